/*
 * Supplies the two pages of the message screen: the conversation fragment from OpenIMHelper and a
 * contact list. Both are created once in the constructor and returned on every getItem call.
 */
package com.lorvevio.wewars.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvevio.wewars.im.OpenIMHelper;

public class MessageAdapter extends FragmentPagerAdapter {
    private Fragment[] mSubFragments = new Fragment[2];

    public MessageAdapter(FragmentManager fm) {
        super(fm);
        mSubFragments[0] = OpenIMHelper.getInstance().getConversationFragment();
        mSubFragments[1] = new ContactSubFragment();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions other than 0 and 1 return null; getCount keeps the pager within those two.
        switch (position) {
            case 0:
                fragment = mSubFragments[0];
                break;
            case 1:
                fragment = mSubFragments[1];
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
