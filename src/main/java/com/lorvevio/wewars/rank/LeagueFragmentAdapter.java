/*
 * Supplies pages of league ranking child fragments. It makes either one page per entry of a zones
 * array, using each entry's "id", or a single page for one league id. All fragments are created up
 * front in the constructor and getItem returns them by index, so the page count stays fixed for
 * the adapter's life.
 */
package com.lorvevio.wewars.rank;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeagueFragmentAdapter extends FragmentPagerAdapter {

	private LeagueRankChildFragment[] mFragments;
	private JSONArray mZomes;

	public LeagueFragmentAdapter(FragmentManager fm, JSONArray zomes) {
		super(fm);
		mZomes = zomes;
		int count = mZomes.length();
		mFragments = new LeagueRankChildFragment[count];
		for (int i = 0; i < count; i++) {
			JSONObject jb = mZomes.optJSONObject(i);
			mFragments[i] = LeagueRankChildFragment.newInstance(jb.optInt("id"));
		}
	}

	public LeagueFragmentAdapter(FragmentManager fm, int leagueId) {
		super(fm);
		mFragments = new LeagueRankChildFragment[1];
		mFragments[0] = LeagueRankChildFragment.newInstance(leagueId);
	}

	@Override
	public Fragment getItem(int index) {
		return mFragments[index];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}
}
