/*
 * Supplies a pager with league training fragments, all created up front in the constructor and
 * returned by position. It builds either one fragment per zone in a given array or a single
 * fragment for a given league. Each fragment starts locked when the user's grade is below the
 * zone's unlock level from GameDataManager. setLockLeague can later replace that state using a
 * list of league ids.
 */
package com.lorvevio.wewars.train;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.UserData;

import org.json.JSONArray;

public class GameFragmentAdapter extends FragmentPagerAdapter
{
	private LeagueTrainChildFragment[] mFragments;
	
	/**
	 * Zone objects, each read for its id and name.
	 */
	private JSONArray mZomes;
		
	public	GameFragmentAdapter(FragmentManager fm, JSONArray zones)
	{
		super(fm);
		mZomes = zones;
		int size  = mZomes.length();
		mFragments = new LeagueTrainChildFragment[size];
		for (int i = 0; i < size; i++) 
		{
			int id = mZomes.optJSONObject(i).optInt("id");
			mFragments[i] = LeagueTrainChildFragment.newInstance(id, mZomes.optJSONObject(i).optString("name"));
			checkLockByUserLvel(mFragments[i], id);
		}
	}
	
	public GameFragmentAdapter(FragmentManager fm, int leagueId, String LeagueName)
	{
		super(fm);
		mFragments = new LeagueTrainChildFragment[1];
		mFragments[0]= LeagueTrainChildFragment.newInstance(leagueId, LeagueName);
		checkLockByUserLvel(mFragments[0], leagueId);
	}

	private void checkLockByUserLvel(LeagueTrainChildFragment f, int zoneId)
	{
		// For example, grade 3 against an unlock level of 5 locks the fragment, while equal values
		// unlock it.
		if(UserData.getGradeid() < GameDataManager.getInstance().getUnlockLevel(zoneId))
			f.lock();
		else
			f.unLock();
	}
	
	public void setLockLeague(JSONArray leagues)
	{
		int size = mFragments.length;
		for (int i = 0; i < size; i++)
		{
			LeagueTrainChildFragment f = mFragments[i];
			// Being in the list locks a fragment and being absent unlocks it, replacing the
			// grade-based state.
			if(isLeagueExist(leagues, f.getLeagueId())) f.lock();
			else f.unLock();
		}
	}

	private boolean isLeagueExist(JSONArray leagues, int leagueId)
	{
		boolean result = false;
		int size = leagues.length();
		for (int i = 0; i < size; i++)
		{
			if(leagueId == leagues.optInt(i))
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	@Override
	public Fragment getItem(int position)
	{
		return mFragments[position];
	}

	@Override
	public int getCount()
	{
		return mFragments.length;
	}
}
