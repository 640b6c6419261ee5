package com.lorvevio.wewars.frame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvevio.wewars.home.HomeFragment;
import com.lorvevio.wewars.message.MessageFragment;
import com.lorvevio.wewars.rank.RankFragment;

/**
 * The three main pages: home, messages and ranks. getItem gives the same instance each time, so
 * the tab screen can call the pages it shows.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	private final Fragment[] mFragments = { new HomeFragment(), new MessageFragment(), new RankFragment() };

	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments[position];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}
}
