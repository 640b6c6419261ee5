/*
 * Provides the two ranking tab fragments, creating each on first request and returning the same
 * instance afterwards. This lets RankFragment reach the live world fragment through getItem. Item
 * ids equal positions, and a position other than the two tab constants yields null.
 */
package com.lorvevio.wewars.rank;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvevio.wewars.frame.BaseFragment;
import com.lorvevio.wewars.friends.FriendsRankFragment;

public class RankFragmentAdapter extends FragmentPagerAdapter {

	private FriendsRankFragment mFriendsRankFragment;
	private WorldRankFragment mWorldRankFragment;

	public RankFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment f = null;
		switch (position) {
		case RankFragment.TAB_FRIEND_RANK:
			if (mFriendsRankFragment == null) {
				f = new FriendsRankFragment();
				mFriendsRankFragment = (FriendsRankFragment) f;
			} else {
				f = mFriendsRankFragment;
			}
			break;
		case RankFragment.TAB_WORLD_RANK:
			if (mWorldRankFragment == null) {
				f = new WorldRankFragment();
				mWorldRankFragment = (WorldRankFragment) f;
			} else {
				f = mWorldRankFragment;
			}
			break;
		}
		return f;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
