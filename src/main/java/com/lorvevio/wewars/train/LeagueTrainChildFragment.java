/*
 * Shows one league's games in a grid, with a lock overlay that opens a purchase popup for that
 * league. Tapping a game launches GameRootActivity and remembers the tapped item, so
 * onFragmentResume can refresh its score when the player returns. New-star callbacks from
 * GameListAdapter scroll to the item and play a star animation over its rating bar in a
 * full-screen popup. Buying an unlock sends MSG_13005; on success the fragment deducts gold
 * locally and asks GameGradeLockData for a fresh lock list, which reaches the hosting activity's
 * listener.
 */
package com.lorvevio.wewars.train;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseFragment;
import com.lorvevio.wewars.frame.GameRootActivity;
import com.lorvevio.wewars.frame.IAudioSupport;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.GameGradeLockData;
import com.lorvevio.wewars.utlis.GuideUtils;
import com.lorvevio.wewars.utlis.StatusBarUtils;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.CustomPopupWindow;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueTrainChildFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		GameListAdapter.INewStarCallBack {

	private GridView mGridView;

	private GameListAdapter mAdapter;

	/**
	 * Static, so a single 2-second launch guard covers all instances of this fragment.
	 */
	private static boolean sIgnoreLaunch = false;

	private View mLockView;
	private View mContentView;

	/**
	 * Starts locked; the overlay stays visible until unLock is called.
	 */
	private boolean mIsLock = true;

	private int mLeagueId;
	private String mLeagueName;

	/**
	 * Set when a game is launched; an id of 0 means there is no pending score refresh.
	 */
	private View mClickedView = null;
	private int mClickedId = 0;

	/**
	 * Filled by the hosting activity from leagueData.json and indexed by leagueId - 1.
	 */
	public static JSONArray LeagueData;

	public static LeagueTrainChildFragment newInstance(int leagueId, String leagueName) {

		LeagueTrainChildFragment f = new LeagueTrainChildFragment();
		// Runs before the view exists, so only the fields are set; initView later builds the
		// adapter from mLeagueId.
		f.changeLeague(leagueId, leagueName);
		return f;
	}

	public int getLeagueId(){
		return mLeagueId;
	}
	
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		if (mClickedId != 0) {
			mAdapter.updateScore(mClickedId, mClickedView);
			mClickedId = 0;
		}
		checkGuideAlert();
	}

	public void changeLeague(int leagueId, String leagueName) {
		// A repeat of the current league id is ignored, and so is league 0 on a fresh instance,
		// since 0 is the starting value.
		if (mLeagueId != leagueId) {
			mLeagueId = leagueId;
			mLeagueName = leagueName;
			if (mAdapter != null) {
				mAdapter.changeLeagueId(mLeagueId);
			}
		}
	}

	public void checkGuideAlert() {
		// Without a user id there is no guide state to check.
		if (UserData.getUid().equals("")) {
			return;
		}
		if (GuideUtils.shouldShowGuide(GuideUtils.GuidePage.GUIDE_PAGE_TRAIN, UserData.getUid())) {
			// scroll position 1 to top.
			mGridView.smoothScrollToPositionFromTop(1, 0, 0);

			// The 300 ms delay gives the smooth scroll time to settle before item 1's position is
			// measured.
			mGridView.postDelayed(new Runnable() {
				@Override
				public void run() {
					View view = getViewByPosition(1, mGridView);
					if (view != null) {
						Rect rect = new Rect();
						GuideUtils.FocusBounds bounds = new GuideUtils.FocusBounds();
						view.getGlobalVisibleRect(rect);
						// Shifted up by the status bar height before being used as the guide's
						// focus rectangle.
						rect.offset(0, -StatusBarUtils.getStatusBarHeight(getActivity().getBaseContext()));
						bounds.anchorRect = rect;
						GuideUtils.showGuideIfNeeded(GuideUtils.GuidePage.GUIDE_PAGE_TRAIN, UserData.getUid(), getActivity(),
								bounds);
					}
				}

			}, 300);

		}
	}

	/**
	 * Maps an adapter position to a visible child. Example: first visible 4 with 6 children covers
	 * 4–9, so position 6 is child 2 and position 10 gives null.
	 */
	public View getViewByPosition(int pos, AbsListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return null;
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	public void lock() {
		mIsLock = true;
		invalidateLockView();
	}

	public void unLock() {
		mIsLock = false;
		invalidateLockView();
	}

	private void invalidateLockView() {
		if (mLockView != null) {
			mLockView.setVisibility(mIsLock ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept, so re-creating the view reuses the same grid and adapter.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_league_train_child, container, false);
			initView();
		}
		return mContentView;
	}

	private void initView() {
		mGridView = (GridView) mContentView.findViewById(R.id.game_gv);
		mGridView.setOnItemClickListener(this);
		mAdapter = new GameListAdapter(getActivity(), mLeagueId);
		mAdapter.setNewStarCallBack(this);
		mGridView.setAdapter(mAdapter);
		mLockView = mContentView.findViewById(R.id.lock_iv);
		mLockView.setOnClickListener(this);
		// Applies any lock() or unLock() call that arrived before the lock view existed.
		invalidateLockView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores taps during the 2-second window after a launch, or while a game activity is
		// already running.
		if (sIgnoreLaunch || GameRootActivity.sRunning) {
			return;
		}
		sIgnoreLaunch = true;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				sIgnoreLaunch = false;
			}
		}, 2000);
		mClickedId = (int) mAdapter.getItemId(position);
		Intent intent = new Intent(getActivity(), GameRootActivity.class);
		intent.putExtra("gameId", mClickedId);
		intent.putExtra("mode", 0);
		intent.putExtra("gameName", mAdapter.getItem(position).optString("gameName"));
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(0, 0);
		mClickedView = view;
		MobclickAgent.onEvent(getActivity(), "xl_" + mClickedId);
	}

	public void playNewStarMovie(final View itemView, final int index) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int p = mGridView.getPositionForView(itemView);
				mGridView.smoothScrollToPositionFromTop(p, 0, 0);
				// Posted so the item's bounds are read after the scroll request has been handled.
				mGridView.post(new Runnable() {
					@Override
					public void run() {
						Rect bounds = new Rect();
						itemView.findViewById(R.id.ratingBar).getGlobalVisibleRect(bounds);
						float width = AppUtils.dpToPx(getResources(), 15f);
						// Centres on the index-th 15dp star: index 3 gives 45 - 7.5 = 37.5dp right
						// of the rating bar's left edge. Y is half a star below its top.
						float x = width * index - width / 2;
						playMovie(x + bounds.left, width / 2 + bounds.top);
						((IAudioSupport)getActivity()).playSound("effect_star.mp3");
					}
				});

			}
		});
	}

	public void playMovie(float x, float y) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popup_animation_game_star, null);
		final ImageView imageView = (ImageView) contentView.findViewById(R.id.image_movie);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();

		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.popup_win_animation);
		popupWindow.showAtLocation((View) getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
		float size = AppUtils.scaleFor320Dpi(getActivity().getResources(), 118);
		// Offsets by half the scaled 118 size so the animation is centred on (x, y).
		imageView.setX(x - size / 2);
		imageView.setY(y - size / 2);
		animationDrawable.start();
		int duration = 0;
		// The popup is dismissed after the sum of all frame durations; for example, five 100 ms
		// frames give 500 ms.
		for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
			duration += animationDrawable.getDuration(i);
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				imageView.setVisibility(View.INVISIBLE);
				popupWindow.dismiss();
			}
		}, duration);

	}

	@Override
	public void newStarCallBack(View view, int flag) {
		playNewStarMovie(view, flag);
	}

	CustomPopupWindow mLockWin;

	@Override
	public void onClick(View v) {
		// Clicks other than the lock overlay come from the popup's buy button, which this fragment
		// also listens to.
		if (v == mLockView) {
			showUnlockWin();
		} else {
			unlockLeague();
		}
	}

	private void showUnlockWin() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.view_popup_train_unlock_league, null);
		TextView unlock_tip_tv = (TextView) view.findViewById(R.id.unlock_tip_tv);
		// The popup is built only when LeagueData has an entry for this league.
		JSONObject objJson = LeagueData.optJSONObject(mLeagueId - 1);
		if (objJson != null) {
			int ul = objJson.optInt("unlock_lv");
			String lv = "Lv" + ul;
			unlock_tip_tv.setText(Html.fromHtml(getResources().getString(R.string.train_unlock_tip, lv)));

			TextView league_lock_tv = (TextView) view.findViewById(R.id.league_lock_tv);
			league_lock_tv.setText(getResources().getString(R.string.train_unlock_league, mLeagueName));

			TextView gold_tv = (TextView) view.findViewById(R.id.gold_tv);
			gold_tv.setText(String.valueOf(UserData.getGold()));
			View buyView = view.findViewById(R.id.buy_ll);
			TextView buy_tv = (TextView) buyView.findViewById(R.id.buy_tv);
			buy_tv.setText(String.valueOf(objJson.optString("unlock_m")));
			buyView.setOnClickListener(this);
			mLockWin = new CustomPopupWindow(getActivity(), view);
			mLockWin.setTitle(getString(R.string.league_unlock));
			mLockWin.show();
		}

	}

	private void unlockLeague() {
		JSONObject objJson = new JSONObject();
		try {
			objJson.put("leagueid", mLeagueId);
			// The request carries only this league's id and a type of 0.
			objJson.put("type", 0);
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_13005, objJson, new NetworkMgr.ICallback() {
				@Override
				public void onCompleted(JSONObject res, boolean success) {
					if (success) {
						final int ret = res.optInt("ret");
						final Activity activity = getActivity();
						// The reply may arrive after the fragment has detached, so a missing
						// activity ends the handling.
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A "ret" of 0 means the unlock succeeded; any other value shows
								// the failure toast. Network failure shows nothing.
								if (ret == 0) {
									((IAudioSupport)activity).playSound("index_experience.mp3");
									JSONObject objJson = LeagueData.optJSONObject(mLeagueId - 1);
									mLockWin.dismiss();
									mLockView.setVisibility(View.GONE);
									// Gold is reduced locally by the league's "unlock_m" price.
									UserData.setGold(UserData.getGold() - objJson.optInt("unlock_m"));
									// The refreshed lock list reaches the activity's listener,
									// which updates icons and the adapter.
									GameGradeLockData.getInstance().requestLockList();
								} else {
									Toast.makeText(activity, R.string.unlock_fail, Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
