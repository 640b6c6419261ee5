/*
 * Hosts the friend and world ranking tabs in a ViewPager and keeps it in step with two radio
 * buttons. Tapping a button moves the pager, and swiping checks the matching button. changePage
 * may be called before the view exists; the index is then held in mTmpIndex and applied on the
 * next onFragmentResume. The fragment also controls a badge dot shown by a week-and-hour check.
 */
package com.lorvevio.wewars.rank;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseFragment;
import com.lorvevio.wewars.utlis.TimeUtils;
import com.lorvevio.wewars.utlis.UserData;

import java.util.Calendar;

public class RankFragment extends BaseFragment implements View.OnClickListener {
	public static final int TAB_FRIEND_RANK = 0;
	public static final int TAB_WORLD_RANK = 1;
	private View mContentView;
	private RadioButton mFriendsRankBtn;
	private RadioButton mWorldRankBtn;
	private ViewPager mViewPager;
	private RankFragmentAdapter mAdapter;
	/**
	 * Page index requested by changePage before the pager existed, or -1 when none is pending.
	 */
	private int mTmpIndex = -1;

	private View mBadgePoint;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mContentView != null) {
			return mContentView;
		}
		mContentView = inflater.inflate(R.layout.fragment_rank, container, false);
		initView(mContentView);
		return mContentView;
	}

	private void initView(View mContentView) {
		mFriendsRankBtn = (RadioButton) mContentView.findViewById(R.id.friend_rank_btn);
		mFriendsRankBtn.setOnClickListener(this);
		mWorldRankBtn = (RadioButton) mContentView.findViewById(R.id.world_rank_btn);
		mWorldRankBtn.setOnClickListener(this);
		mViewPager = (ViewPager) mContentView.findViewById(R.id.viewpager);
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == TAB_FRIEND_RANK) {
					mFriendsRankBtn.setChecked(true);
				} else {
					mWorldRankBtn.setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mAdapter = new RankFragmentAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mBadgePoint = mContentView.findViewById(R.id.badgeViewPoint);
	}

	public void hideRankUpgradeNotice() {
		mBadgePoint.setVisibility(View.GONE);
	}

	public void showRankUpgradeNotice() {
		int currentYearWeek = TimeUtils.currentYearWeek();
		int loginYearWeek = UserData.getLoginWeek();
		// The badge appears only when a login week is recorded (above 0), that week differs from
		// the current year-week, and the local hour is 8 or later. This method never hides it;
		// hideRankUpgradeNotice does.
		if (loginYearWeek > 0 && currentYearWeek != loginYearWeek && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 8) {
			mBadgePoint.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		if (-1 != mTmpIndex) {
			changePage(mTmpIndex);
			mTmpIndex = -1;
		}
		showRankUpgradeNotice();
	}

	/**
	 * Index 0 selects the friend tab. Any other value selects the world tab and is passed
	 * unchanged to the world fragment's changeZome. That step relies on the adapter returning its
	 * cached fragment instance.
	 */
	public void changePage(int index) {
		if (mViewPager == null) {
			mTmpIndex = index;
		} else {
			if (index == TAB_FRIEND_RANK) {
				mViewPager.setCurrentItem(TAB_FRIEND_RANK, true);
			} else {
				mViewPager.setCurrentItem(TAB_WORLD_RANK, true);
				WorldRankFragment f = (WorldRankFragment) mAdapter.getItem(TAB_WORLD_RANK);
				f.changeZome(index);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v == mFriendsRankBtn) {
			mViewPager.setCurrentItem(TAB_FRIEND_RANK, true);
		} else if (v == mWorldRankBtn) {
			mViewPager.setCurrentItem(TAB_WORLD_RANK, true);
		}
	}

}
