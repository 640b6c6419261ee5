/*
 * Builds the training screen: a row of league radio buttons above a pager of
 * LeagueTrainChildFragment pages, one per zone. Zones come from the "RankCache" store or, when
 * nothing is cached, from a server request; initZone then builds the adapter, the buttons and the
 * sliding indicator. Button icons start from the user's grade against each league's "unlock_lv". A
 * lock list from GameGradeLockData later replaces those icons and feeds the adapter. On lower
 * device tiers a single fragment is reused and told which league to show, instead of paging
 * between fragments.
 */
package com.lorvevio.wewars.train;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseFragmentActivity;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.DeviceTier;
import com.lorvevio.wewars.utlis.GameGradeLockData;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.ResourceUtils;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.DrawableCenterRadioButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each zone button is registered as this activity's click listener, so onClick below is the
 * per-zone handler.
 */
public class GameTrainActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ViewPager mViewPager;

	private GameFragmentAdapter mAdapter;
	private View mNavView;

	private RadioGroup zoneRadioGroup;

	private static final String mCacheFile = "RankCache";

	/**
	 * Held only on lower device tiers, where onClick needs a zone's name for the single shared
	 * fragment.
	 */
	private JSONArray mZones;
	private JSONArray mLeagueData;
	/**
	 * Stays null until the first lock-list callback; until then onClick leaves the league locked.
	 */
	private JSONArray mLockList;
	private GameGradeLockData.OnLockListChanged mLockListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks for the training rules before the layout exists; the reply only writes memory data,
		// so it does not depend on the views.
		getTrainRule();
		setContentView(R.layout.activity_game_train);
		// initView must run before initZone, because initZone uses the radio group, pager and
		// indicator it looks up.
		initView();
		mEvent = "m_3";
		String zoneValues = JavaDBMgr.getInstance().getString(mCacheFile, "Zone");
		if (zoneValues != null) {
			try {
				// A cached zone list that fails to parse only prints the exception, and no server
				// request follows.
				initZone(new JSONArray(zoneValues));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			getZone();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		playBGM("bg_normal.mp3");
	}

	@Override
	protected void onDestroy() {
		// The lock list outlives this screen, so the screen's listener leaves it here.
		GameGradeLockData.getInstance().removeListener(mLockListener);
		super.onDestroy();
	}

	private void initView() {
		TextView title = (TextView) (findViewById(R.id.titleview));
		title.setText(R.string.training_field);
		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound("index_add.mp3");
				finish();
			}
		});
		zoneRadioGroup = (RadioGroup) findViewById(R.id.radio_group);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mNavView = findViewById(R.id.radio_bg);
	}

	/**
	 * Sets up the pager, indicator and zone buttons from the zone array, then listens for
	 * lock-list changes. Index i of zones is paired with index i of leagueData.json, so both lists
	 * must be in the same order.
	 */
	private void initZone(JSONArray zones) {
		// Tiers below 3 get a one-page adapter built from the first zone; onClick later switches
		// that page's league.
		if (DeviceTier.getTier() < 3) {
			mZones = zones;
			JSONObject zone = zones.optJSONObject(0);
			mAdapter = new GameFragmentAdapter(getSupportFragmentManager(), zone.optInt("id"), zone.optString("name"));
		} else {
			mAdapter = new GameFragmentAdapter(getSupportFragmentManager(), zones);
		}
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				RadioButton button = (RadioButton) zoneRadioGroup.getChildAt(position);
				button.setChecked(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mNavView.getLayoutParams();
				// The indicator follows the drag. Example: with width 45dp, position 1 and offset
				// 0.5, the margin is 45 × 1.5 = 67.5dp, in pixels.
				params.leftMargin = (int) (params.width * (position + positionOffset));
				mNavView.requestLayout();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mLeagueData = AppUtils.readJsonArray(this, "res/Data/leagueData.json");
		// Published as a static field because the fragment's unlock popup indexes this array by
		// leagueId - 1.
		LeagueTrainChildFragment.LeagueData = mLeagueData;
		int size = (int)AppUtils.dpToPx(getResources(), 30);
		int radioSize = (int)AppUtils.dpToPx(getResources(), 7.5f);
		// Indicator width is one button plus its two side margins (30 + 2 × 7.5 = 45dp), so margin
		// = width × index lines it up with button index.
		mNavView.getLayoutParams().width = size + radioSize * 2;
		DrawableCenterRadioButton lastUnLockRadio = null;
		
		zoneRadioGroup.removeAllViews();
		// Registered before buttons are added, so each later check, including the one from
		// performClick, stores that zone's id as "train_level".
		zoneRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View view = group.findViewById(checkedId);
				setCurrentSelectedGradeId((int) view.getTag());
			}
		});
		int gradeId = UserData.getGradeid();
		for (int i = 0, len = zones.length(); i < len; i++) {
			DrawableCenterRadioButton button = new DrawableCenterRadioButton(this);
			button.setButtonDrawable(android.R.color.transparent);
			button.setSoundEffectsEnabled(false);
			JSONObject zone = zones.optJSONObject(i);
			int zoneId = zone.optInt("id");
			RadioGroup.LayoutParams params1 = new RadioGroup.LayoutParams(size, size);
			params1.leftMargin = radioSize;
			params1.rightMargin = radioSize;

			JSONObject objJson = mLeagueData.optJSONObject(i);
			int ul = objJson.optInt("unlock_lv");
			// A league counts as unlocked when the user's grade is at least its "unlock_lv"; the
			// server lock list may later override this.
			if (gradeId >= ul) {
				int drawable = ResourceUtils.getLevelIcon(true, zoneId);
				button.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
				// The last unlocked button in zone order wins, so the screen opens on the highest
				// league reached.
				lastUnLockRadio = button;
			} else {
				int drawable = ResourceUtils.getLevelIcon(false, zoneId);
				button.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
			}
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(this);
			button.setCompoundDrawablePadding(0);
			button.setPadding(0, 0, 0, 0);
			// The tag holds the zone id, read back by the checked listener and refreshButtonState.
			// The view id holds the position, read by onClick.
			button.setTag(zoneId);
			button.setId(i);
			zoneRadioGroup.addView(button, params1);
		}

		if(lastUnLockRadio != null)
	    	lastUnLockRadio.performClick();
		
		// The listener is kept in a field so onDestroy can unregister this same instance.
		GameGradeLockData.getInstance().addListener(mLockListener = new GameGradeLockData.OnLockListChanged() {
			@Override
			public void onLockListChanged(JSONArray list) {
				mLockList = list;
				mAdapter.setLockLeague(list);
				refreshButtonState(list);
			}
		});
		// The reply arrives through the listener above, which updates the adapter and the button
		// icons.
		GameGradeLockData.getInstance().requestLockList();
	}

	/**
	 * Resets every button to its unlocked icon, then switches it to the locked icon if its zone id
	 * is in the list. An empty list therefore shows all leagues unlocked.
	 */
	private void refreshButtonState(JSONArray lockList) {
		final int count = zoneRadioGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			RadioButton button = (RadioButton) zoneRadioGroup.getChildAt(i);
			int zoneId = (Integer) button.getTag();
			int drawable = ResourceUtils.getLevelIcon(true, zoneId);
			button.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
			for (int j = 0, len = lockList.length(); j < len; j++) {
				if (lockList.optInt(j) == zoneId) {
					drawable = ResourceUtils.getLevelIcon(false, zoneId);
					button.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
					break;
				}
			}
		}
	}

	private void getZone() {
		// Only a successful reply builds the screen; on failure the zones stay empty.
		NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_11003, null, new NetworkMgr.ICallback() {

			@Override
			public void onCompleted(JSONObject res, boolean success) {
				if (success) {
					final JSONArray zones = res.optJSONArray("list");
					// initZone touches views, so it is posted to the UI thread from the network
					// callback.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							initZone(zones);
						}
					});
				}
			}
		});
	}

	private void getTrainRule() {
		NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_11002, null, new NetworkMgr.ICallback() {

			@Override
			public void onCompleted(JSONObject res, boolean success) {
				if (success) {
					JSONArray array = res.optJSONArray("list");
					// Stored as a JSON string under "train_rule" in memory data.
					JavaDBMgr.saveMemoryData("train_rule", array.toString());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// On lower tiers the one fragment is first locked, then unlocked only when a lock list has
		// arrived and does not contain this league.
		if (DeviceTier.getTier() < 3) {
			LeagueTrainChildFragment fragment = (LeagueTrainChildFragment)mAdapter.getItem(0);
			fragment.lock();
			// League ids are taken as position + 1; for example, button id 2 selects league 3.
			int leagueId = v.getId() + 1;
			if(mLockList != null) {
				// a league missing from the lock list is unlocked
				boolean locked = false;
				for(int i = 0, len = mLockList.length(); i < len; i++) {
					if(leagueId == mLockList.optInt(i)) {
						locked = true;
						break;
					}
				}
				if (!locked) {
					fragment.unLock();
				}
			}
			fragment.changeLeague(leagueId, mZones.optJSONObject(v.getId()).optString("name"));
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mNavView.getLayoutParams();
			// With no page scroll on this path, the indicator jumps straight to the button: 45dp ×
			// index.
			params.leftMargin = params.width * v.getId();
			mNavView.requestLayout();
			((RadioButton)v).setChecked(true);
		} else {
			// On higher tiers only the page changes; onPageSelected then checks the matching
			// button.
			mViewPager.setCurrentItem(v.getId(), true);
		}
	}

	private void setCurrentSelectedGradeId(int gradeId) {
		JavaDBMgr.saveMemoryData("train_level",String.valueOf(gradeId));
	}
}
