/*
 * Shows the ranking list of one league and hands it to a WorldRankItemAdapter. It fetches the top
 * list from the server and, when the league is the user's own, a second list of players near the
 * user. Each resume calls getWorldRankList, which refetches at most once a minute; its first call
 * also paints the last cached copy straight away. Successful responses are saved in the RankCache
 * store, with top lists keyed by league id and the nearby list under one key, so a failed request
 * can fall back to them. Network callbacks move to the UI thread before touching views and are
 * skipped when there is no activity.
 */
package com.lorvevio.wewars.rank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseFragment;
import com.lorvevio.wewars.other.InfoHomeActivity;
import com.lorvevio.wewars.utlis.GuideUtils;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.StatusBarUtils;
import com.lorvevio.wewars.utlis.UserData;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueRankChildFragment extends BaseFragment {

	public static final String EXTRA_LEAGUE_ID = "extra_league_id";
	private static final String mCacheFile = "RankCache";
	private View mContentView;
	/**
	 * True only until the first getWorldRankList call, so the cached copy is painted just once.
	 */
	private boolean mFirst = true;

	private ListView mWorldRankList;
	private WorldRankItemAdapter mWorldAdapter;

	private JSONArray mItems;
	private JSONArray mOtherItems;
	private int mLeagueId;
	/**
	 * Time in ms of the last load. Zero forces the next getWorldRankList call to refetch.
	 */
	private long mCacheTime;

	/**
	 * The league id travels in the arguments bundle so it survives the system recreating the
	 * fragment.
	 */
	public static final LeagueRankChildFragment newInstance(int leagueId) {
		LeagueRankChildFragment pf = new LeagueRankChildFragment();
		Bundle args = new Bundle(1);
		args.putInt(EXTRA_LEAGUE_ID, leagueId);
		pf.setArguments(args);
		return pf;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mLeagueId = getArguments().getInt(EXTRA_LEAGUE_ID);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		getWorldRankList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and returned on later calls, so initView runs once per
		// fragment instance.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_league_rank_child, container, false);
			initView();
		}
		return mContentView;
	}

	/**
	 * Switches this page to another league. If the list already exists, setting mCacheTime to 0
	 * bypasses the one-minute limit and refetches now. Otherwise the new id is used on the next
	 * resume.
	 */
	public void changeLeagueId(int leagueId) {
		if (mLeagueId != leagueId) {
			mLeagueId = leagueId;
			if (mWorldAdapter != null) {
				mCacheTime = 0;
				getWorldRankList();
			}
		}
	}

	private void initView() {
		mWorldRankList = (ListView) mContentView.findViewById(R.id.listview);
		mWorldAdapter = new WorldRankItemAdapter(getActivity());
		mWorldRankList.setAdapter(mWorldAdapter);

		mWorldRankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Opens the player's profile from the row's data. The name extra is read from the
				// key "username".
				JSONObject jb = mWorldAdapter.getItem(position);
				Intent i = new Intent(getActivity(), InfoHomeActivity.class);
				i.putExtra("uid", jb.optString("uid"));
				i.putExtra("name", jb.optString("username"));
				i.putExtra("gender", jb.optInt("gender"));
				i.putExtra("avatar", jb.optString("avatar"));
				i.putExtra("province", jb.optString("province"));
				i.putExtra("rank", jb.optInt("rank"));
				i.putExtra("credits", jb.optInt("credits"));

				startActivity(i);
			}
		});
	}

	/**
	 * Posting defers the guide until the list has laid out after setSelection, so the row at this
	 * position has a view to measure. The rect is shifted up by the status bar height before it is
	 * used as the highlight.
	 */
	private void checkGuideAlert(final int position) {
		mWorldRankList.post(new Runnable() {

			@Override
			public void run() {
				View view = getViewByPosition(position, mWorldRankList);
				if (view != null) {
					Rect rect = new Rect();
					GuideUtils.FocusBounds focusBounds = new GuideUtils.FocusBounds();
					view.getGlobalVisibleRect(rect);
					rect.offset(0, -StatusBarUtils.getStatusBarHeight(getActivity().getBaseContext()));
					focusBounds.highlightRect = rect;
					GuideUtils.showGuideIfNeeded(GuideUtils.GuidePage.GUIDE_PAGE_RANK, UserData.getUid(), getActivity(), focusBounds);
				}
			}
		});
	}

	/**
	 * Maps an adapter position to a child view, or returns null when it is off screen. For
	 * example, with first visible 10 and 5 children the visible range is 10..14, so position 12
	 * returns child 2 and position 15 returns null.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
		if (pos < firstListItemPosition || pos > lastListItemPosition) { return null; }
		final int childIndex = pos - firstListItemPosition;
		return listView.getChildAt(childIndex);
	}

	/**
	 * Requests the nearby list and renders it with the current top list, scrolling to the user's
	 * row and offering the guide there. On failure it renders the top list alone and zeroes
	 * mCacheTime so the next resume retries.
	 */
	private void getRankNearList() {
		NetworkMgr.getInstance().sendWhenReady(MessageCodes.MSG_14001, null, new NetworkMgr.ICallback() {

			@Override
			public void onCompleted(final JSONObject jb, boolean success) {
				final Activity activity = getActivity();
				if (success) {
					mOtherItems = jb.optJSONArray("list");
					if (activity != null) activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mWorldAdapter.setParams(mItems, mOtherItems, jb.optInt("league_day"), jb.optInt("league_status"));
							mWorldAdapter.notifyDataSetChanged();
							int myRankIndex = mWorldAdapter.getMyRankIndex();
							if (-1 == myRankIndex) {
								mWorldRankList.setSelection(0);
							} else {
								mWorldRankList.setSelection(myRankIndex);
								checkGuideAlert(myRankIndex);
							}
						}
					});
					// The whole response is cached because the cached path also needs league_day
					// and league_status.
					JavaDBMgr.getInstance().putString(mCacheFile, "ZoneNear", jb.toString());
					mCacheTime = new Date().getTime();
				} else {
					mCacheTime = 0;
					if (activity != null) activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
							mOtherItems = new JSONArray();
							mWorldAdapter.setParams(mItems, mOtherItems, 0, 0);
							mWorldAdapter.notifyDataSetChanged();
							mWorldRankList.setSelection(0);
						}
					});
				}
			}
		}, getActivity());
	}

	/**
	 * Throttles requests: with mCacheTime at T, a resume at T+30s does nothing and one at T+61s
	 * refetches. A zero mCacheTime always passes.
	 */
	private void getWorldRankList() {
		long currentTime = new Date().getTime();
		long cacheTime = 60 * 1000;
		if (currentTime - cacheTime > mCacheTime) {
			if (mFirst) {
				getWorldRankListWithCache();
				mFirst = false;
			}
			JSONObject jb = new JSONObject();
			try {
				jb.put("leagueid", mLeagueId);
				NetworkMgr.getInstance().sendWhenReady(MessageCodes.MSG_14000, jb, new NetworkMgr.ICallback() {

					@Override
					public void onCompleted(JSONObject jb, boolean success) {
						final Activity activity = getActivity();
						if (success) {
							mItems = jb.optJSONArray("toplist");
							if (activity != null) activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The nearby list is fetched only for the user's own league;
									// other leagues show just the top list.
									if (UserData.getLeagueId() == mLeagueId) {
										getRankNearList();
									} else {
										mOtherItems = new JSONArray();
										mWorldAdapter.setParams(mItems, mOtherItems, 0, 0);
										mWorldAdapter.notifyDataSetChanged();
										mWorldRankList.setSelection(0);
									}
								}
							});
							JavaDBMgr.getInstance().putString(mCacheFile, "ZoneList" + mLeagueId, mItems.toString());
							mCacheTime = new Date().getTime();
						} else {
							if (activity != null) activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
									// After a failed request the cached copy is shown. If a copy
									// exists, loading it resets mCacheTime, so no retry happens
									// for a minute.
									getWorldRankListWithCache();
								}
							});
						}
					}
				}, getActivity());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Renders the cached top list for this league and adds the cached nearby list only for the
	 * user's own league. With no cached top list it shows an empty list and leaves mCacheTime
	 * unchanged, so the next resume fetches.
	 */
	private void getWorldRankListWithCache() {
		String data = JavaDBMgr.getInstance().getString(mCacheFile, "ZoneList" + mLeagueId);
		if (data != null) {
			try {
				mItems = new JSONArray(data);
				if (UserData.getLeagueId() == mLeagueId) {
					String dataNear = JavaDBMgr.getInstance().getString(mCacheFile, "ZoneNear");
					if (dataNear != null) {
						JSONObject jbNear = new JSONObject(dataNear);
						mOtherItems = jbNear.optJSONArray("list");
						mWorldAdapter.setParams(mItems, mOtherItems, jbNear.optInt("league_day"), jbNear.optInt("league_status"));
						mWorldAdapter.notifyDataSetChanged();
						int myRankIndex = mWorldAdapter.getMyRankIndex();
						if (-1 == myRankIndex) {
							mWorldRankList.setSelection(0);
						} else {
							mWorldRankList.setSelection(myRankIndex);
							checkGuideAlert(myRankIndex);
						}
					}
				} else {
					mOtherItems = new JSONArray();
					mWorldAdapter.setParams(mItems, mOtherItems, 0, 0);
					mWorldAdapter.notifyDataSetChanged();
					mWorldRankList.setSelection(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mCacheTime = new Date().getTime();
		} else {
			mItems = new JSONArray();
			mOtherItems = new JSONArray();
			mWorldAdapter.setParams(mItems, mOtherItems, 0, 0);
			mWorldAdapter.notifyDataSetChanged();
		}
	}
}
