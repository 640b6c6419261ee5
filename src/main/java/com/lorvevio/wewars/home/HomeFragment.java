/*
 * Runs the game's home screen: the player header with name, avatar and diamond count, a row of
 * stamina hearts with a live recovery countdown, a three-page center pager for level, mental
 * attribute and rank with a sliding tab highlight, and buttons that open fight, training, room
 * lobby, tasks, sharing and sound. Each time the fragment resumes for a logged-in user,
 * getUserData fetches the profile, stores it in UserData and RankData, and then redraws every
 * section on the UI thread. The heart countdown ticks on a Timer thread and posts its updates to
 * the UI. It shares mPopupTimerView with the stamina popup under mLockObj. Detail popups are built
 * fresh on each click and read the values that the last fetch stored.
 */
package com.lorvevio.wewars.home;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.core.SoundManager;
import com.lorvevio.wewars.fight.WaitingFightActivity;
import com.lorvevio.wewars.frame.BaseFragment;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.pvm.PVMRoomLobbyActivity;
import com.lorvevio.wewars.receivers.AlarmManagerReceiver;
import com.lorvevio.wewars.task.TaskActivity;
import com.lorvevio.wewars.train.GameTrainActivity;
import com.lorvevio.wewars.utlis.GameGradeLockData;
import com.lorvevio.wewars.utlis.GuideUtils;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.RankData;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.TemplateVariables;
import com.lorvevio.wewars.utlis.ShareController;
import com.lorvevio.wewars.utlis.DateTimeUtils;
import com.lorvevio.wewars.utlis.ShareManager;
import com.lorvevio.wewars.utlis.TimeUtils;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.PopupManager;
import com.lorvevio.wewars.utlis.ResourceUtils;
import com.lorvevio.wewars.widget.AttributeViewNew;
import com.lorvevio.wewars.widget.CustomPopupWindow;
import com.lorvevio.wewars.widget.HomeAttributeView;
import com.lorvevio.wewars.widget.HomeLevelView;
import com.lorvevio.wewars.widget.HomeRankView;
import com.lorvevio.wewars.widget.IPlayAnimation;
import com.lorvevio.wewars.widget.StaminaPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * JavaDBMgr file name under which the grade cache entry and the day of the last stamina
	 * notification are stored.
	 */
	private static final String mCacheFile = "HomePage";

	private View mContentView;
	private LayoutInflater mInflater;

	private TextView mUserNameText;
	private ImageView mMyPhoto;
	private TextView mDiamondView;
	private ImageView mDiamondIcon;
	private ImageView mDiamondBg;
	private ImageView mTaskIcon;
	private ImageView mShareIcon;
	private ImageView mSoundIcon;
	private ImageView mFightBtn;
	private ImageView mTrainBtn;
	private ImageView mPVMBtn;

	private LinearLayout mStaminaView; // 体力
	private TextView mPopupTimerView; // 体力补充计时 View
	private ImageView mEmptyHeartView; // 空体力图标

	private HomeLevelView mLevelView;
	private HomeAttributeView mAttrView;
	private HomeRankView mRankView;

	/**
	 * Index of the tab that the highlight currently covers; animationSelectedTab uses it as the
	 * start of each slide.
	 */
	private int mCurrentViewIndex = 0;
	private ViewPager mCenterPager;
	private TextView mLevelText; // 等级
	private TextView mMentalText; // 智力
	private TextView mRankText; // 排名

	private ImageView mSelectedIcon;
	private LinearLayout mBottomContainer;
	/**
	 * Tab strip cells, in the same order as the pager pages: level, mental attribute, rank.
	 */
	private LinearLayout[] mTabContainers = new LinearLayout[3];

	private ImageView mLeftIcon;
	private ImageView mRightIcon;

	private RelativeLayout mStaminaContainer;
	private TextView mLeagueText; // 联盟

	/**
	 * Made visible by showBadge and hidden again when the task icon is clicked.
	 */
	private View mTaskBadgeView;

	/**
	 * Non-null only while the fight button is pulsing, so it also serves as the "is pulsing" flag.
	 */
	private Animation mScaleAnimation;

	/**
	 * Drives the heart recovery countdown; null whenever no countdown is running.
	 */
	private Timer mTimer;

	/**
	 * Analytics attributes collected while the stamina popup is open and sent when it is
	 * dismissed; an empty map means no buy attempt was made.
	 */
	private Map<String, String> mStaminaData = new HashMap<String, String>();

	/**
	 * Guards mPopupTimerView, which the popup sets and clears and the countdown writes to.
	 */
	private Object mLockObj = new Object();

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onFragmentResume() {
		// If the user is logged in, badge counts, the guide and a full user-data refresh run; the
		// sound icon and background music are refreshed in either case.
		super.onFragmentResume();

		if (!UserData.getUid().equals("")) { // 已登陆
			((MainTabActivity) getActivity()).getNoticeCount();

			checkGuideAlert();

			getUserData(); // 获取用户首页信息
		}

		checkSoundButtonStatus();

		((MainTabActivity) getActivity()).playBGM();
	}

	/**
	 * Keeps the icon's tag in step with the audio state, 1 for on and 0 for off, because the sound
	 * click handler flips the tag to decide the new state.
	 */
	private void checkSoundButtonStatus() {
		if (SoundManager.getInstance().isAudioEnabled()) {
			mSoundIcon.setTag(1);
			mSoundIcon.setImageResource(R.drawable.home_icon_sound_o);
		} else {
			mSoundIcon.setTag(0);
			mSoundIcon.setImageResource(R.drawable.home_icon_sound_c);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops the countdown so the timer thread does not keep posting to a paused screen; the
		// next user-data fetch restarts it through setStamina.
		stopClipHeartTimer();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflater is stored on every call, even when the view is reused, because the popup
		// builders inflate their layouts with it.
		this.mInflater = inflater;

		// The first inflated view is reused, so lookups, listeners and the pager are set up only
		// once for the fragment instance.
		if (mContentView != null) {
			return mContentView;
		}

		mContentView = inflater.inflate(R.layout.fragment_home, container,
				false);

		mFightBtn = (ImageView) mContentView.findViewById(R.id.fight_btn);
		mFightBtn.setOnClickListener(this);

		mTrainBtn = (ImageView) mContentView.findViewById(R.id.train_btn);
		mTrainBtn.setOnClickListener(this);

		mPVMBtn = (ImageView) mContentView.findViewById(R.id.pvm_btn);
		mPVMBtn.setOnClickListener(this);

		// These init steps must run in this order: initView calls setStamina and showUserData,
		// which use the views found by the earlier steps.
		initHeader();
		initMenus();
		initCenterInfoView();
		initView();

		mEvent = "m_1";

		return mContentView;
	}

	/**
	 * Finds the header views; the hearts row and its container both open the stamina popup through
	 * onClick.
	 */
	private void initHeader() {
		mUserNameText = (TextView) mContentView.findViewById(R.id.userName_tv);

		mMyPhoto = (ImageView) mContentView.findViewById(R.id.photo_iv);
		mMyPhoto.setOnClickListener(this);

		mStaminaView = (LinearLayout) mContentView.findViewById(R.id.stamina_ll);
		mStaminaView.setOnClickListener(this);

		mDiamondView = (TextView) mContentView.findViewById(R.id.gold_tv);

		mStaminaContainer = (RelativeLayout) mContentView.findViewById(R.id.home_stamina_container);
		mStaminaContainer.setOnClickListener(this);

		mDiamondIcon = (ImageView) mContentView.findViewById(R.id.home_icon_diamond);
		mDiamondBg = (ImageView) mContentView.findViewById(R.id.home_diamond_bg);
	}

	private void initMenus() {
		mTaskIcon = (ImageView) mContentView.findViewById(R.id.btn_task);
		mShareIcon = (ImageView) mContentView.findViewById(R.id.btn_share);
		mSoundIcon = (ImageView) mContentView.findViewById(R.id.btn_sound);

		mTaskBadgeView = mContentView.findViewById(R.id.task_badgeView);

		mTaskIcon.setOnClickListener(this);
		mSoundIcon.setOnClickListener(this);
		mShareIcon.setOnClickListener(this);
	}

	/**
	 * Builds the three center pages, links the attribute and rank pages' animated values to the
	 * tab labels, and wires the pager, arrows and tabs so that each of them moves the same page
	 * index.
	 */
	private void initCenterInfoView() {
		// 中央信息
		mCenterPager = (ViewPager) mContentView
				.findViewById(R.id.centerView_vp);
		mSelectedIcon = (ImageView) mContentView
				.findViewById(R.id.icon_selected_iv);
		mBottomContainer = (LinearLayout) mContentView
				.findViewById(R.id.home_bottom_container);

		mLeftIcon = (ImageView) mContentView
				.findViewById(R.id.home_center_left_arrow);
		mRightIcon = (ImageView) mContentView
				.findViewById(R.id.home_center_right_arrow);

		mLevelText = (TextView) mContentView.findViewById(R.id.myLevel_tv);
		mMentalText = (TextView) mContentView.findViewById(R.id.myMental_tv);
		mRankText = (TextView) mContentView.findViewById(R.id.myRank_tv);
		mLeagueText = (TextView) mContentView.findViewById(R.id.rank_league_tv);

		mTabContainers[0] = (LinearLayout) mBottomContainer
				.findViewById(R.id.level_ll);
		mTabContainers[1] = (LinearLayout) mBottomContainer
				.findViewById(R.id.mental_ll);
		mTabContainers[2] = (LinearLayout) mBottomContainer
				.findViewById(R.id.rank_ll);

		// Final so that the page-change listener can map a selected position back to its page
		// view.
		final ArrayList<View> listViews = new ArrayList<View>();

		FragmentActivity activity = getActivity();
		mLevelView = new HomeLevelView(activity);
		mAttrView = new HomeAttributeView(activity);
		mRankView = new HomeRankView(activity);

		listViews.add(mLevelView);
		listViews.add(mAttrView);
		listViews.add(mRankView);

		mAttrView
				.setAnimationChangeListener(new AttributeViewNew.OnAnimationChangeListener() {

					@Override
					public void onUpdateValue(float newValue) {
						// The attribute view reports its animated value frame by frame, so the tab
						// label counts up together with the chart.
						mMentalText.setText(String.valueOf((int) newValue));
					}

					@Override
					public void onAnimationComplete(float value) {
						mMentalText.setText(String.valueOf((int) value));
					}
				});

		mRankView.setAnimationChangeListener(new AttributeViewNew.OnAnimationChangeListener() {

			@Override
			public void onUpdateValue(float newValue) {
				// Rank values are passed through DateTimeUtils.formatNumber before being shown,
				// both during and at the end of the animation.
				mRankText.setText(DateTimeUtils.formatNumber((int) newValue));
			}

			@Override
			public void onAnimationComplete(float value) {
				mRankText.setText(DateTimeUtils.formatNumber((int) value));
			}
		});

		// Gives the rank page the shared RankData instance, which setRankData fills once a fetch
		// returns six entries.
		mRankView.setRankData(RankData.getInstance());

		mCenterPager.setAdapter(new HomeCenterViewAdapter(listViews));
		mCenterPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int position) {
						// When a page is selected it replays its animation if it supports one,
						// moves the tab highlight, and hides the left arrow on the first page and
						// the right arrow on the last page.
						View view = listViews.get(position);
						if (view instanceof IPlayAnimation) {
							((IPlayAnimation) view).play();
						}

						animationSelectedTab(position);

						if (position == 0) {
							mLeftIcon.setVisibility(View.GONE);
						} else {
							mLeftIcon.setVisibility(View.VISIBLE);
						}

						if (position == 2) {
							mRightIcon.setVisibility(View.GONE);
						} else {
							mRightIcon.setVisibility(View.VISIBLE);
						}
					}
				});

		// The tab widths and positions are known only after layout, so the first highlight
		// placement waits for the first pre-draw and then removes this listener so it runs once.
		mBottomContainer.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// Opens on the middle page. If the pager is already on page 1,
						// setCurrentItem would not fire onPageSelected, so the highlight is moved
						// directly.
						if (mCenterPager.getCurrentItem() != 1) {
							mCenterPager.setCurrentItem(1);
						} else {
							animationSelectedTab(1);
						}

						ViewTreeObserver.OnPreDrawListener listener = this;
						mBottomContainer.getViewTreeObserver()
								.removeOnPreDrawListener(listener);
						return true;
					}
				});

		mLevelView.setOnClickListener(this);
		mAttrView.setOnClickListener(this);
		mRankView.setOnClickListener(this);

		mLeftIcon.setOnClickListener(this);
		mRightIcon.setOnClickListener(this);

		for (int i = 0; i < mTabContainers.length; i++) {
			mTabContainers[i].setOnClickListener(this);
		}
	}

	/**
	 * Sizes the highlight to one third of the strip and 1.9 times its height, then slides it from
	 * the previous tab to the chosen one, centred on each tab. For example, with a strip 300 px
	 * wide at x = 0 and a tab at x = 100 that is 80 px wide, the highlight is 100 px wide and its
	 * target x is 0 + 100 − (100 − 80) / 2 = 90.
	 */
	private void animationSelectedTab(int position) {
		float divide = 3f;

		float width = mBottomContainer.getWidth() / divide;

		ViewGroup.LayoutParams params = mSelectedIcon.getLayoutParams();
		params.width = (int) width;
		params.height = (int) (mBottomContainer.getHeight() + mBottomContainer
				.getHeight() * 0.9f);

		mSelectedIcon.setLayoutParams(params);

		float from = mBottomContainer.getX()
				+ mTabContainers[mCurrentViewIndex].getX()
				- (width - mTabContainers[mCurrentViewIndex].getWidth())
				/ 2;
		float to = mTabContainers[position].getX() + mBottomContainer.getX()
				- (width - mTabContainers[position].getWidth()) / 2;

		// Only the x coordinate moves. fillAfter keeps the icon at the target, which is why the
		// next call can start from the recorded mCurrentViewIndex position.
		TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		mSelectedIcon.startAnimation(animation);

		// Updated only after the animation starts, because from must be computed from the previous
		// tab.
		mCurrentViewIndex = position;
	}

	/**
	 * Starts an endless pulse of the fight button between 100% and 120% around its centre, 500 ms
	 * each way; while one is running, further calls do nothing.
	 */
	private void startAnimationFightButtonScale() {
		if (mScaleAnimation == null) {
			mScaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			mScaleAnimation.setRepeatMode(Animation.REVERSE);
			mScaleAnimation.setRepeatCount(Animation.INFINITE);
			mScaleAnimation.setDuration(500);
			mScaleAnimation.setFillBefore(true);
			mScaleAnimation.setFillAfter(false);

			mFightBtn.startAnimation(mScaleAnimation);
		}
	}

	/**
	 * Cancels the pulse and sets the scale back to 1 so the button does not stay partly enlarged.
	 */
	private void stopAnimationWithFightButtonScale() {
		if (mScaleAnimation != null) {
			mScaleAnimation.cancel();
			mScaleAnimation = null;
			mFightBtn.setScaleX(1);
			mFightBtn.setScaleY(1);
		}
	}

	/**
	 * 显示任务小红点
	 */
	public void showBadge(JSONArray array) {
		// Shows the task badge if any entry has type 3 with a status above zero. The method never
		// hides the badge, so it stays visible until the task icon is clicked.
		if (mTaskBadgeView != null) {
			int count = array.length();
			for (int i = 0; i < count; i++) {
				JSONObject obj = array.optJSONObject(i);
				int type = obj.optInt("type");
				int status = obj.optInt("status");
				if (status > 0) {
					if (type == 3) {
						mTaskBadgeView.setVisibility(View.VISIBLE);
					}
				}
			}

		}
	}

	/**
	 * Returns the tab position of a clicked view, or -1 if it is not one of the tab cells, so that
	 * onClick can fall through to the other buttons.
	 */
	private int getIndexByTabContainer(View view) {
		for (int i = 0; i < mTabContainers.length; i++) {
			if (mTabContainers[i] == view) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 引导
	 */
	private void checkGuideAlert() {
		GuideUtils.GuidePage page = GuideUtils.GuidePage.GUIDE_PAGE_HOME;
		GuideUtils.showGuideIfNeeded(page, UserData.getUid(), getActivity(),
				null);
	}

	private void initView() {
		// Draws an empty placeholder row of hearts until the first user-data response gives the
		// real stamina.
		setStamina(0, 9999);

		showUserData(); // 显示用户数据

		// Passes false so that a cached grade entry lets the level page draw from stored UserData
		// without waiting for the network.
		showExperience(false);
	}

	/**
	 * 显示用户数据
	 */
	private void showUserData() {
		// With no league chosen, the diamond count and all attributes are shown as zero and the
		// rest of the header is left unchanged.
		if (UserData.getLeagueId() == 0) { // 未选择联盟
			setGoldText("0");
			mAttrView.setAttributes(0, 0, 0, 0, 0, 0, 0, 0);
			return;
		}

		setGoldText(String.valueOf(UserData.getGold()));
		int speed = UserData.getSpeed();
		int judgment = UserData.getJudgment();
		int calculation = UserData.getCalculation();
		int accuracy = UserData.getAccuracy();
		int outsight = UserData.getOutsight();
		int memory = UserData.getMemory();
		int rankScore = UserData.getRankScore();

		// The attribute view's last argument is 6000 scaled by the league's grade factor; for
		// example, a factor of 1.5 gives 9000.
		float factor = GameDataManager.getInstance().getGradeFactor(
				UserData.getLeague());
		int beyond = (int) (6000 * factor);
		mAttrView.setAttributes(speed, judgment, calculation, accuracy,
				outsight, memory, rankScore, beyond);

		// Gender 1 uses the big avatar display options and every other value uses the small ones;
		// the URL is built the same way in both cases.
		if (UserData.getGender() == 1) {
			ImageLoader.getInstance().displayImage(
					AppUtils.buildHeadUrl(UserData.getFigure()), mMyPhoto,
					MediaUtils.bigAvatarOptions);
		} else {
			ImageLoader.getInstance().displayImage(
					AppUtils.buildHeadUrl(UserData.getFigure()), mMyPhoto,
					MediaUtils.smallAvatarOptions);
		}

		mUserNameText.setText(UserData.getUserName());
		mMentalText.setText(rankScore + "");
		// Only grade id 1 makes the fight button pulse; any other grade stops the pulse.
		if (UserData.getGradeid() == 1) {
			startAnimationFightButtonScale();
		} else {
			stopAnimationWithFightButtonScale();
		}

		mRankText.setText(RankData.getInstance().getBonus() + "");
		mLeagueText.setText(String.format(getResources().getString(
				R.string.home_center_tab_rank), UserData.getLeague()));
	}

	/**
	 * Resizes the diamond background to fit the text: its width is the measured text width plus 35
	 * dp. For example, 40 px of text at density 2 gives 40 + 70 = 110 px.
	 */
	@SuppressWarnings("deprecation")
	private void setGoldText(String text) {
		mDiamondView.setText(text);

		ViewGroup.LayoutParams params = mDiamondBg.getLayoutParams();
		float size = 35;
		float padding = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, size, getActivity()
						.getResources().getDisplayMetrics());

		params.width = (int) (mDiamondView.getPaint().measureText(text) + padding);

		mDiamondBg.setLayoutParams(params);
	}

	/**
	 * 显示等级经验相关数据,需要请求网络数据才加载
	 * 
	 * @param requireUpdate 要求更新
	 */
	private void showExperience(boolean requireUpdate) {
		// The cached entry is only checked for presence. The display itself reads the experience
		// values held in UserData, which the network branch fills.
		String cachedExp = JavaDBMgr.getInstance().getString(mCacheFile,
				"grade_cache");

		if (cachedExp != null && !requireUpdate) {
			refreshDisplayWithUserLevel();
		} else {
			// Asks for the current and next grade info. It stores the current grade's base
			// experience and the next grade's threshold in UserData and caches the next-grade
			// object, so later calls with requireUpdate false skip the request.
			NetworkMgr.getInstance().sendRequest(
					MessageCodes.MSG_11004, null, new NetworkMgr.ICallback() {

						@Override
						public void onCompleted(JSONObject data,
								boolean hasError) {
							if (!hasError)
								return;

							JSONObject obj = data.optJSONObject("grade_info");
							JSONObject currentObj = data
									.optJSONObject("grade_current");

							int currentHighestExperience = currentObj
									.optInt("exp");
							UserData.setCurrentHighestExperience(currentHighestExperience);
							int nextExp = obj.optInt("exp");
							UserData.setNextExperience(nextExp);
							JavaDBMgr.getInstance().putString(mCacheFile,
									"grade_cache", obj.toString());

							// The view update is posted to the UI thread because it touches views
							// from inside the network callback.
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									refreshDisplayWithUserLevel();
								}
							});
						}
					});
		}
	}

	/**
	 * 显示当前用户等级相关
	 */
	private void refreshDisplayWithUserLevel() {
		// Passes the total experience together with the next threshold and the current grade's
		// base, so the level view can place the player between the two.
		int currentExperience = UserData.getExperience();

		int nextExp = UserData.getNextExperience();
		int currentHighestExperience = UserData
				.getCurrentHighestExperience();

		mLevelView.setExpValues(currentExperience, nextExp,
				currentHighestExperience);

		mLevelText.setText(String.valueOf(UserData.getGradeid()));
	}

	/**
	 * 设置体力
	 */
	@SuppressWarnings("deprecation")
	private void setStamina(int stamina, int recoverySeconds) {
		// The countdown is stopped first: the row is rebuilt from scratch and a previous timer
		// would otherwise keep updating a heart that is no longer shown.
		stopClipHeartTimer();

		mStaminaView.removeAllViews();

		LinearLayout.LayoutParams params = null;
		ImageView imageView = null;

		// Resets an open stamina popup's countdown label. The null check is repeated inside the
		// lock because the popup's dismiss callback may clear the field in between.
		if (mPopupTimerView != null) {
			synchronized (mLockObj) {
				if (mPopupTimerView != null) {
					mPopupTimerView.setText("00:00");
					mPopupTimerView.invalidate();
				}
			}
		}
		// 已有心的尺寸
		Point stampSize = AppUtils.getResourceSize(getResources(),
				R.drawable.home_icon_heart);
		// 空心尺寸
		final Point emptyStampSize = AppUtils.getResourceSize(getResources(),
				R.drawable.home_icon_heart_bg);

		// Filled hearts are drawn at 70% of the drawable's size, except the first in the row,
		// which is drawn at 90%, so the leading icon stands out.
		for (int i = 0; i < stamina; i++) {
			imageView = new ImageView(getActivity());
			params = new LinearLayout.LayoutParams((int) (stampSize.x * 0.7f),
					(int) (stampSize.y * 0.7f));

			if (i == 0) {
				params.width = (int) (stampSize.x * 0.9f);
				params.height = (int) (stampSize.y * 0.9f);
			}

			imageView.setLayoutParams(params);

			imageView.setImageResource(R.drawable.home_icon_heart);
			mStaminaView.addView(imageView);
		}

		// Fills the row up to five hearts. For example, stamina 3 gives three filled hearts and
		// two empty ones. At stamina 5 no empty heart is drawn and no countdown starts.
		if (stamina < 5) {
			int count = 5 - stamina;
			for (int i = 0; i < count; i++) {
				imageView = new ImageView(getActivity());
				params = new LinearLayout.LayoutParams(
						(int) (emptyStampSize.x * 0.7f),
						(int) (emptyStampSize.y * 0.7f));
				// The width and height are changed after this call but still apply, because the
				// same params object is mutated before the view is added.
				imageView.setLayoutParams(params);

				if (i == 0) {
					// The first empty heart is enlarged only when there are no filled hearts, so
					// that it becomes the leading icon in the row.
					if (stamina == 0) {
						params.width = (int) (emptyStampSize.x * 0.9f);
						params.height = (int) (emptyStampSize.y * 0.9f);
					}

					// Only the first empty heart is recorded, and it is shown as a clip drawable
					// over the empty-heart background; setClipHeartProgress fills it to show
					// recovery progress.
					mEmptyHeartView = imageView;

					imageView.setImageResource(R.drawable.clip_heart);
					imageView
							.setBackgroundResource(R.drawable.home_icon_heart_bg);

					setClipHeartProgress(recoverySeconds);
					// 添加剪切体力计时器
					startClipHeartTimer(recoverySeconds);
				} else {
					imageView.setImageResource(R.drawable.home_icon_heart_bg);
				}

				mStaminaView.addView(imageView);
			}
		}

		// Ends the row with a plus icon with 2 dp margins; clicking the row opens the stamina
		// popup.
		imageView = new ImageView(getActivity());
		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int padding = 2;
		int scaledPadding = (int) AppUtils.dpToPx(getResources(), padding);
		params.setMargins(scaledPadding, scaledPadding, scaledPadding,
				scaledPadding);
		imageView.setLayoutParams(params);

		imageView.setImageResource(R.drawable.home_icon_plus);

		mStaminaView.addView(imageView);
	}

	/**
	 * 
	 * @param recoverySeconds
	 *            有某一个心到满需要的时间（秒）
	 */
	private void startClipHeartTimer(int recoverySeconds) {
		// Any earlier countdown is cancelled so that only one timer ever updates mEmptyHeartView.
		stopClipHeartTimer();
		TimerTask timerTask = new TimerTask() {

			// The deadline is fixed when the task is created, so the remaining time comes from the
			// clock rather than from counting ticks; delayed ticks do not make it drift.
			private long endTime = System.currentTimeMillis()
					+ recoverySeconds * 1000;

			@Override
			public void run() {

				final long remaining = endTime - System.currentTimeMillis();

				// Once the deadline has passed, the task cancels itself and a new user-data request
				// redraws the hearts from the server's stamina and recovery time. This branch runs
				// on the timer thread, not the UI thread.
				if (remaining < 0) {
					// cancel stops only this task. The refresh that follows reaches setStamina,
					// which releases mTimer through stopClipHeartTimer.
					cancel();

					getUserData(); // 体力恢复了，重新请求用户数据
				} else {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Each tick passes the whole seconds left. For example, with 300 s of
							// recovery the first tick after 1 s sends about 299.
							setClipHeartProgress((int) (remaining / 1000));
						}
					});
				}
			}
		};

		// A daemon timer thread does not keep the process alive on its own.
		boolean isDeamon = true;
		mTimer = new Timer(isDeamon);
		// The first tick comes after one second and the rest follow once a second.
		mTimer.schedule(timerTask, 1000, 1000);
	}

	private void stopClipHeartTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * 设置体力恢复完成通知
	 * 
	 * @param stamina
	 * @param recoverySeconds
	 */
	private void setFullStaminaAlarm(int stamina, int recoverySeconds) {
		// Schedules only when stamina is zero, and at most once per calendar day. The stored value
		// is the day of the year, compared as a string.
		if (stamina != 0) {
			return;
		}

		String key = "staminaLocalNotif";
		String day = JavaDBMgr.getInstance()
				.getString(mCacheFile, key);
		int thisDay = Calendar.getInstance(TimeZone.getDefault()).get(
				Calendar.DAY_OF_YEAR);
		String currentDay = String.valueOf(thisDay);

		if (!currentDay.equals(day)) {
			JavaDBMgr.getInstance().putString(mCacheFile, key,
					currentDay);

			Intent intent = new Intent(getActivity(),
					AlarmManagerReceiver.class);

			// The notification delay is the recovery time plus one hour. For example, 600 s of
			// recovery gives 600000 + 3600000 = 4200000 ms, and the broadcast carries the absolute
			// target time in "millis".
			long delayTime = recoverySeconds * 1000L + 60 * 60 * 1000;
			intent.putExtra("type", AlarmManagerReceiver.TYPE_STAMINA_DELAYED);

			long millis = new Date().getTime() + delayTime;
			intent.putExtra("millis", millis);
			getActivity().sendBroadcast(intent);
		}

	}

	/**
	 * 取消体力恢复完成通知
	 */
	private void cancelStaminaAlarm() {
		// Sent when a purchase fills stamina to five, so that a pending full-stamina notification
		// is dropped.
		Intent intent = new Intent(getActivity(), AlarmManagerReceiver.class);
		// This broadcast carries TYPE_CANCEL_STAMINA, while scheduling in setFullStaminaAlarm uses
		// TYPE_STAMINA_DELAYED.
		intent.putExtra("type", AlarmManagerReceiver.TYPE_CANCEL_STAMINA);

		getActivity().sendBroadcast(intent);
	}

	/**
	 * 设置有某一个心到满需要的时间（秒）,取值范围 0~900
	 * 
	 * @param seconds
	 */
	@SuppressWarnings("deprecation")
	private void setClipHeartProgress(int seconds) {
		// Maps the seconds remaining to the clip level, where 10000 is fully revealed. For
		// example, 300 s gives (1 − 300/900) × 10000 ≈ 6666, so about two thirds of the heart is
		// shown; 900 s or more shows none of it.
		ClipDrawable drawable = (ClipDrawable) mEmptyHeartView.getDrawable();
		drawable.setLevel((int) ((1 - seconds / 900.0f) * 10000));
		// postInvalidate is used so the redraw request is valid from any thread.
		mEmptyHeartView.postInvalidate();

		// Mirrors the same countdown into the stamina popup's timer label while the popup is open.
		if (mPopupTimerView != null) {
			synchronized (mLockObj) {
				if (mPopupTimerView != null) {
					mPopupTimerView.setText(TimeUtils
							.formatRecoveryTime(seconds));
					mPopupTimerView.invalidate();
				}
			}
		}
	}

	/**
	 * 获取用户数据
	 */
	private void getUserData() {
		// Sends uid 0 as the request parameter and, on response, refreshes UserData, RankData and
		// the whole screen.
		JSONObject params = new JSONObject();
		try {
			params.put("uid", 0);
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_10004,
					params, new NetworkMgr.ICallback() {

						@Override
						public void onCompleted(JSONObject data, boolean hasError) {
							if (!hasError) {
								return;
							}

							JSONObject user_info = data
									.optJSONObject("user_info");
							JSONArray updown_detail = data
									.optJSONArray("updown_detail");
							int checkin_gold = data.optInt("checkin_gold");// 领取签到奖励数量

							int checkin_times = data.optInt("checkin_times");// 第几次签到

							// A share_stamina of 0 is stored as true under "shareResumeStamina",
							// which makes an empty-stamina fight tap offer the share-to-recover
							// popup instead of the buy popup.
							int share_stamina = data.optInt("share_stamina");
							boolean shareResumeStamina = share_stamina == 0;

							// 检查联盟是否需要更新
							int leagueId = UserData.getLeagueId();
							String league = UserData.getLeague();
							String grade = UserData.getGrade();
							checkLeagueUpdate(leagueId, league);

							final int stamina = user_info.optInt("stamina");
							final int expendTime = user_info.optInt("expend_time");

							JavaDBMgr.putMemory("shareResumeStamina",
									shareResumeStamina);

							// Must run before setRankData, which reads credits, rank and league
							// back from UserData.
							setUserData(user_info);

							setRankData(updown_detail);

							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {

									// Forces a fresh grade request, since the experience values
									// may have changed since the cached ones.
									showExperience(true);

									showUserData();

									// expend_time is passed on as the seconds until the next
									// heart, which both starts the countdown and sets the
									// notification delay.
									setStamina(stamina, expendTime);

									setFullStaminaAlarm(stamina, expendTime);

									// The sign-in reward popup is offered only when the response
									// reports a non-zero check-in reward.
									if (checkin_gold != 0) {
										showSignPopupView(checkin_times); // 显示签到奖励窗口
									}

									showAndCheckLevelPopupView(grade,
											UserData.getGrade(),
											UserData.getGradeid());
								}
							});
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置用户数据
	 */
	private void setUserData(JSONObject object) {
		// Copies the profile into UserData. Missing keys become 0 or an empty string through
		// org.json's optInt and optString defaults.
		UserData.setUserName(object.optString("name"));
		UserData.setGradeid(object.optInt("grade_id"));
		UserData.setGrade(object.optString("grade"));
		UserData.setExperience(object.optInt("exp"));
		UserData.setSpeed(object.optInt("speed"));
		UserData.setJudgment(object.optInt("judgment"));
		UserData.setCalculation(object.optInt("calculation"));
		UserData.setAccuracy(object.optInt("accuracy"));
		UserData.setOutsight(object.optInt("outsight"));
		UserData.setCredits(object.optInt("credits"));
		UserData.setMemory(object.optInt("memory"));
		UserData.setGold(object.optInt("gold"));
		UserData.setLeague(object.optString("league")); // 当前赛联名字
		UserData.setLeagueId(object.optInt("league_id")); // 联盟Id 0：未选择
		UserData.setRank(object.optInt("rank")); // 联盟排名
		UserData.setStamina(object.optInt("stamina"));
		UserData.setWeiBoBinding(object.optInt("weibo"));
		UserData.setWechatBinding(object.optInt("weixin"));
		UserData.setQQBinding(object.optInt("qq"));
		UserData.setCellToday(object.optInt("cell_today"));
		UserData.setCellTotal(object.optInt("cell_total"));
		UserData.setSignature(object.optString("signature"));
		UserData.setGender(object.optInt("gender"));
	}

	/**
	 * Converts the array to ints; an entry that is not an int is logged and left as 0. RankData is
	 * updated only when exactly six values arrive, and any other length keeps the previous data.
	 */
	private void setRankData(JSONArray array) {
		int count = array.length();
		int[] ranks = new int[count];
		for (int i = 0; i < count; i++) {
			try {
				ranks[i] = array.getInt(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (ranks.length == 6) {
			RankData.getInstance().update(ranks, UserData.getCredits(),
					UserData.getRank(), UserData.getLeague());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mMyPhoto) {
			((MainTabActivity) getActivity()).getSlidingMenu().toggle();
		} else if (v == mFightBtn) {
			// Any tap on fight stops the pulse, including taps that end up opening a stamina
			// popup.
			stopAnimationWithFightButtonScale();
			MobclickAgent.onEvent(getActivity(), "pvp_1");
			// At zero or negative stamina no match starts: a sound plays and either the share or
			// the buy popup opens, depending on the flag stored by the last user-data fetch.
			if (UserData.getStamina() <= 0) {
				((MainTabActivity) getActivity()).playSound("index_null.mp3");
				// 体力不够
				Object ss = JavaDBMgr.getMemory("shareResumeStamina");
				if (ss != null && ((Boolean) ss).booleanValue() == true) { // 分享恢复体力
					showShareStaminaPopupView();
				} else { // 窗口购买体力
					showStaminaPopupView();
				}
			} else {
				Intent intent = new Intent(getActivity(),
						WaitingFightActivity.class);
				// FLAG_ACTIVITY_NO_HISTORY keeps the waiting screen out of the back stack, and
				// overridePendingTransition with zeros removes the switch animation.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(0, 0);
				// The button is disabled for 2 seconds so that repeated taps do not launch another
				// waiting screen.
				mFightBtn.setEnabled(false);
				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {

					@Override
					public void run() {
						mFightBtn.setEnabled(true);
					}
				}, 2000);
			}
		} else if (v == mTrainBtn) {
			startActivity(new Intent(getActivity(), GameTrainActivity.class));
			((MainTabActivity) getActivity()).playSound("index_menu.mp3");
		} else if (v == mPVMBtn) {
			startActivity(new Intent(getActivity(), PVMRoomLobbyActivity.class));
			MobclickAgent.onEvent(getActivity(), "dr_1");
			((MainTabActivity) getActivity()).playSound("index_menu.mp3");
		} else if (v == mStaminaView || v == mStaminaContainer) {
			showStaminaPopupView();
		} else if (v == mLevelView) {
			showLevelPopupView();
		} else if (v == mAttrView) {
			showAttributePopupView();
		} else if (v == mRankView) {
			showRankPopupView();
		} else {
			// Tab cells are checked before the menu icons; any other view that is neither a tab
			// nor a known icon does nothing.
			int tabIndex = getIndexByTabContainer(v);
			if (tabIndex != -1) {
				mCenterPager.setCurrentItem(tabIndex);
			} else if (v == mTaskIcon) {
				startActivity(new Intent(getActivity(), TaskActivity.class));
				mTaskBadgeView.setVisibility(View.INVISIBLE);
				MobclickAgent.onEvent(getActivity(), "rw_1");
				((MainTabActivity) getActivity()).playSound("index_menu.mp3");
			} else if (v == mShareIcon) {
				JSONObject config = GameDataManager.getInstance()
						.getShareContentConfig(10);
				// Sharing goes ahead only if share config 10 exists.
				if (config != null) {
					ShareManager sm = ShareManager.getInstance();
					sm.shareToAll(getActivity(), config, null, null);
				}
			} else if (v == mSoundIcon) {
				// Flips the stored tag, so 1 becomes 0 and 0 becomes 1, then reads the state back
				// to redraw the icon.
				int toBeEnabled = 1 - (Integer) mSoundIcon.getTag();
				SoundManager.getInstance().setAllEnabled(toBeEnabled == 1);
				checkSoundButtonStatus();
			} else if (v == mLeftIcon) {
				// The arrows step one page and are bounded to 0 and adapter.getCount() − 1.
				int index = mCenterPager.getCurrentItem() - 1;
				if (index >= 0) {
					mCenterPager.setCurrentItem(index);
				}
			} else if (v == mRightIcon) {
				int index = mCenterPager.getCurrentItem() + 1;
				PagerAdapter adapter = mCenterPager.getAdapter();
				if (index < adapter.getCount()) {
					mCenterPager.setCurrentItem(index);
				}
			}
		}
	}

	/**
	 * 显示体力弹出窗口
	 */
	private void showStaminaPopupView() {
		View contentView = mInflater.inflate(R.layout.view_popup_stamina, null);
		final CustomPopupWindow popup = new CustomPopupWindow(getActivity(),
				contentView);

		// Registers the popup's timer label so that the heart countdown writes into it while the
		// popup is open.
		synchronized (mLockObj) {
			mPopupTimerView = (TextView) contentView.findViewById(R.id.time_tv);
		}

		((TextView) contentView.findViewById(R.id.gold_tv)).setText(String
				.valueOf(UserData.getGold()));

		contentView.findViewById(R.id.buy_ll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Each purchase attempt records its outcome in mStaminaData, which the
						// dismiss callback sends to analytics.
						requestBuyHeart();
						MobclickAgent.onEvent(getActivity(), "h_2");
					}
				});

		popup.setTitle(getString(R.string.home_popup_buy_stamina_title));

		popup.setCallback(new CustomPopupWindow.IPopupWinCallback() {

			@Override
			public void isShowed() {

			}

			@Override
			public void dismiss(int type) {
				// The label is cleared before anything else so that countdown ticks stop touching
				// the closed popup's view.
				synchronized (mLockObj) {
					mPopupTimerView = null;
				}
				// Sends the "h_5" event when the popup closes with no purchase attempt; the
				// collected map is always sent with "h_1" and then cleared for the next popup.
				if (mStaminaData.size() == 0) {
					MobclickAgent.onEvent(getActivity(), "h_5");
				}
				MobclickAgent.onEventValue(getActivity(), "h_1", mStaminaData,
						type);
				mStaminaData.clear();
			}
		});

		((MainTabActivity) getActivity()).playSound("index_add.mp3");
		popup.show();
	}

	/**
	 * 显示分享恢复体力弹出窗口
	 */
	private void showShareStaminaPopupView() {
		View contentView = mInflater.inflate(R.layout.popup_stamina_share, null);
		final CustomPopupWindow popup = new CustomPopupWindow(getActivity(),
				contentView);

		popup.setTitleStyle3(getString(R.string.home_popup_share_stamina_title));

		try {
			// A successful share asks the server to restore stamina, turns the share option off
			// for later fight taps, and closes the popup. Share config 5 supplies the content.
			ShareController shareController = new ShareController(getActivity()) {

				@Override
				protected void onShareSuccess() {
					NetworkMgr.getInstance().sendRequest(
							MessageCodes.MSG_10010, null,
							new NetworkMgr.ICallback() {

								@Override
								public void onCompleted(JSONObject data,
										boolean hasError) {
									if (!hasError)
										return;

									final int stamina = data.optInt("stamina");

									UserData.setStamina(stamina);

									HomeFragment.this.getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Zero seconds is passed because the restored stamina
											// comes without a recovery time.
											setStamina(stamina, 0);
										}
									});
								}
							});

					JavaDBMgr.putMemory("shareResumeStamina", false);
					HomeFragment.this.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							popup.dismiss();
						}
					});
				}

				@Override
				protected void onShareFailure() {

				}

				@Override
				protected JSONObject createShareContent() {
					JSONObject config = GameDataManager.getInstance()
							.getShareContentConfig(5);
					return config;
				}

				@Override
				protected TemplateVariables createTemplateVariables() {
					return null;
				}
			};
			shareController.bindShareButtons(contentView);
			shareController.setInnerDocView((TextView) contentView
					.findViewById(R.id.lbl_share_innner_doc));
			shareController.hideUnavailableButtons();

		} catch (Exception e) {
			e.printStackTrace();
		}

		popup.show();
	}

	/**
	 * 显示等级弹出窗口
	 */
	@SuppressWarnings("deprecation")
	private void showLevelPopupView() {
		View contentView = mInflater
				.inflate(R.layout.popup_home_center_level, null);
		final CustomPopupWindow popup = new CustomPopupWindow(getActivity(),
				contentView);

		final TextView levelText = (TextView) contentView
				.findViewById(R.id.lbl_level);
		final TextView currentExpText = (TextView) contentView
				.findViewById(R.id.lbl_current_exp);
		final TextView nextExpText = (TextView) contentView
				.findViewById(R.id.lbl_next_exp);
		final TextView expProgressText = (TextView) contentView
				.findViewById(R.id.lbl_popup_exp_progress);
		final View expProgressView = contentView
				.findViewById(R.id.progress_popup_exp);
		// Progress is measured within the current grade. For example, with 1500 experience, a
		// grade base of 1000 and a next threshold of 2000, this gives 500 of 1000, 50%, and the
		// bar scaled to 0.5.
		final int currentHighestExperience = UserData
				.getCurrentHighestExperience();
		final int currentExp = UserData.getExperience()
				- currentHighestExperience;
		final int nextLevelExp = UserData.getNextExperience();
		final int nextLevelNeedExp = nextLevelExp - currentHighestExperience;
		final float progress = ((float) currentExp) / nextLevelNeedExp;

		levelText.setText(String.valueOf(UserData.getGradeid()));

		nextExpText.setText("/" + nextLevelNeedExp);

		// Over one second, the experience number, the percentage and the bar all grow from zero to
		// their final values together.
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (Float) animation.getAnimatedValue();

				currentExpText.setText(String.valueOf((int) (currentExp
						* fraction)));
				expProgressText.setText(String.valueOf((int) (progress
						* fraction * 100))
						+ "%");
				expProgressView.setScaleX(progress * fraction);
			}
		});

		View levelUnlockTip = contentView
				.findViewById(R.id.item_grade_unlock_tip);
		final TextView titleBlack = (TextView) levelUnlockTip
				.findViewById(R.id.lbl_title_black);
		TextView contentText = (TextView) levelUnlockTip
				.findViewById(R.id.lbl_content);
		TextView centerButton = (TextView) levelUnlockTip
				.findViewById(R.id.btn_guide_button);
		contentView.findViewById(R.id.lbl_title_theme).setVisibility(View.GONE);

		// Holds a placeholder until the lock list arrives through the listener below.
		titleBlack.setText("Loading...");
		contentText.setText(R.string.home_popup_level_bottom_tip);
		centerButton.setText(R.string.home_popup_level_start_button);
		centerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				mFightBtn.performClick();
			}
		});

		// With a non-empty lock list, the title names the first locked grade, the level that
		// unlocks it and the theme color. Otherwise it shows the all-unlocked tip.
		final GameGradeLockData.OnLockListChanged listener = new GameGradeLockData.OnLockListChanged() {

			@Override
			public void onLockListChanged(JSONArray lockList) {
				if (lockList.length() > 0) {
					int gradeId = lockList.optInt(0);
					int level = GameDataManager.getInstance().getUnlockLevel(
							gradeId);
					String gradeName = GameDataManager.getInstance()
							.getGradeName(gradeId);
					// The alpha byte is masked off so the color prints as six hex digits for the
					// HTML string.
					String themeColorStr = String.format("%06x",
							getResources().getColor(R.color.main_color) & 0xFFFFFF);
					String strWithHTML = getString(
							R.string.home_popup_level_lock_tip, level,
							gradeName, themeColorStr);
					titleBlack.setText(Html.fromHtml(strWithHTML));
				} else {
					titleBlack.setText(R.string.home_popup_level_unlock_tip);
				}
			}
		};
		GameGradeLockData.getInstance().addListener(listener);
		GameGradeLockData.getInstance().requestLockList();

		popup.setTitleStyle4(getString(R.string.home_popup_level_title), -10.0f);
		popup.show();
		// The lock listener is removed when the popup closes, so later lock-list changes do not
		// write into its views.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				GameGradeLockData.getInstance().removeListener(listener);
			}
		});

		animator.start();
	}

	/**
	 * 显示属性弹出窗口
	 */
	private void showAttributePopupView() {
		View contentView = mInflater.inflate(
				R.layout.popup_home_center_attribute, null);
		final CustomPopupWindow popup = new CustomPopupWindow(getActivity(),
				contentView);

		ListView listView = (ListView) contentView.findViewById(R.id.listview);
		TextView mentalValueText = (TextView) contentView
				.findViewById(R.id.lbl_mentalValue);
		TextView beyondRatioText = (TextView) contentView
				.findViewById(R.id.lbl_beyond_ratio);
		AttributeItemAdapter adapter = new AttributeItemAdapter(getActivity());

		int rankScore = UserData.getRankScore();
		// The percentage of players beaten is 1 − 10^(−score/7200). For example, a score of 0
		// gives 0%, 7200 gives 90% and 14400 gives 99%.
		double ratio = 1 - 1 / (Math.pow(10, rankScore / 7200f));
		int percent = (int) (ratio * 100);

		String themeColorStr = String.format("%06x",
				getResources().getColor(R.color.main_color) & 0xFFFFFF);
		String textWithHTML = getString(R.string.home_popup_mental_beyond_user,
				themeColorStr, percent);
		beyondRatioText.setText(Html.fromHtml(textWithHTML));

		View mentalTip = contentView.findViewById(R.id.item_tip);

		TextView contentText = (TextView) mentalTip
				.findViewById(R.id.lbl_content);
		TextView centerButton = (TextView) mentalTip
				.findViewById(R.id.btn_guide_button);
		View container = mentalTip.findViewById(R.id.container_title);
		container.setVisibility(View.GONE);

		contentText.setText(R.string.home_popup_mental_bottom_tip);
		centerButton.setText(R.string.home_popup_mental_start_button);
		centerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				// Both popup buttons close the popup first and then reuse the fight button's click
				// path, including its stamina check.
				mFightBtn.performClick();
			}
		});

		listView.setAdapter(adapter);

		mentalValueText.setText(String.valueOf(UserData.getRankScore()));

		popup.setTitleStyle4(getString(R.string.home_popup_mental_title));

		popup.show();
	}

	/**
	 * 排名弹出窗口
	 */
	private void showRankPopupView() {
		View contentView = mInflater
				.inflate(R.layout.popup_home_center_rank, null);
		final CustomPopupWindow popup = new CustomPopupWindow(getActivity(),
				contentView);

		View worldRankView = contentView.findViewById(R.id.item_world_rank);
		View friendRankView = contentView.findViewById(R.id.item_friedn_rank);

		TextView centerButton = (TextView) worldRankView
				.findViewById(R.id.btn_guide_button);
		centerButton.setText(R.string.home_popup_rank_button_goto_world_rank);
		centerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				popup.dismiss();

				((MainTabActivity) getActivity())
						.changePage(MainTabActivity.TAB_WORLD_RANK);
			}
		});

		final TextView titleBlack = (TextView) worldRankView
				.findViewById(R.id.lbl_title_black);
		final TextView titleTheme = (TextView) worldRankView
				.findViewById(R.id.lbl_title_theme);
		final TextView worldRankDesText = (TextView) worldRankView
				.findViewById(R.id.lbl_content);

		// The world rank panel is filled from UserData at once. The friend rank title stays empty
		// until the rank request below returns.
		titleBlack.setText(R.string.home_popup_rank_title_world);
		titleTheme.setText(getString(R.string.home_popup_rank_title_world_rank,
				UserData.getLeague(), UserData.getRank()));
		worldRankDesText.setText(R.string.home_popup_rank_description_world);

		centerButton = (TextView) friendRankView
				.findViewById(R.id.btn_guide_button);
		centerButton.setText(R.string.home_popup_rank_button_goto_friend_rank);
		centerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				popup.dismiss();

				((MainTabActivity) getActivity())
						.changePage(MainTabActivity.TAB_FRIEND_RANK);
			}
		});

		final TextView titleBlack2 = (TextView) friendRankView
				.findViewById(R.id.lbl_title_black);
		final TextView titleTheme2 = (TextView) friendRankView
				.findViewById(R.id.lbl_title_theme);
		final TextView friendRankDesText = (TextView) friendRankView
				.findViewById(R.id.lbl_content);

		titleBlack2.setText(R.string.home_popup_rank_title_friend);
		titleTheme2.setText("");
		friendRankDesText.setText(R.string.home_popup_rank_description_friend);

		NetworkMgr.getInstance().sendRequest(
				MessageCodes.MSG_15015, null, new NetworkMgr.ICallback() {

					@Override
					public void onCompleted(JSONObject data, boolean hasError) {
						if (!hasError)
							return;
						final int rank = data.optInt("rank");
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								titleTheme2
										.setText(getString(
												R.string.home_popup_rank_title_friend_rank,
												rank));
							}
						});
					}
				});

		popup.setTitleStyle4(getString(R.string.home_popup_rank_title));

		popup.show();
	}

	/**
	 * 显示并判断等级提示弹出窗口
	 */
	private void showAndCheckLevelPopupView(String oldGrade,
			String currentGrade, int grade_id) {
		// 友盟
		UMGameAgent.setPlayerLevel(grade_id);
		// The player level and the bonus event are reported on every call, before the early
		// return.
		UMGameAgent.bonus(0.0, 1);
		// No popup is shown when the old grade is empty or when the grade did not change.
		if (oldGrade.equals("") || oldGrade.equals(currentGrade)) {
			return;
		}
		((MainTabActivity) getActivity()).playSound("index_experience.mp3");
		View contentView = mInflater.inflate(R.layout.view_popup_update, null);
		final CustomPopupWindow popup = new CustomPopupWindow(getActivity(),
				contentView);

		contentView.findViewById(R.id.update_rank).setVisibility(View.GONE);

		contentView.findViewById(R.id.now_iv).setVisibility(View.GONE);

		((ImageView) contentView.findViewById(R.id.update_text))
				.setImageResource(R.drawable.update_text2);

		TextView updateText = ((TextView) contentView
				.findViewById(R.id.update_content));
		updateText.setTextSize(13);
		updateText.setText(getString(R.string.home_popup_upgrade_desc));

		final TextView nowGradeText = (TextView) contentView
				.findViewById(R.id.now_grade_tv);
		nowGradeText.setText(oldGrade);
		nowGradeText.setVisibility(View.VISIBLE);

		final TextView nextGradeText = (TextView) contentView
				.findViewById(R.id.next_grade_tv);
		nextGradeText.setText(currentGrade);
		nextGradeText.setVisibility(View.VISIBLE);

		((TextView) contentView.findViewById(R.id.now_tv))
				.setText(R.string.home_popup_upgrade_before);
		((TextView) contentView.findViewById(R.id.next_tv))
				.setText(R.string.home_popup_upgrade_after);

		try {
			// A successful share closes the upgrade popup; share config 9 supplies the content.
			ShareController shareController = new ShareController(getActivity()) {

				@Override
				protected void onShareSuccess() {
					HomeFragment.this.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							popup.dismiss();
						}
					});
				}

				@Override
				protected void onShareFailure() {

				}

				@Override
				protected JSONObject createShareContent() {
					return GameDataManager.getInstance()
							.getShareContentConfig(9);
				}

				@Override
				protected TemplateVariables createTemplateVariables() {
					return null;
				}
			};
			shareController.bindShareButtons(contentView);
			shareController.setInnerDocView((TextView) contentView
					.findViewById(R.id.lbl_share_innner_doc));
			shareController.hideUnavailableButtons();

		} catch (Exception e) {
			e.printStackTrace();
		}

		popup.setTitle("");
		popup.show();
	}

	// 检查联盟更新
	private void checkLeagueUpdate(int leagueId, String league) {
		// On the first call in a new year-week, the league id and name passed in are saved per
		// user, and the week is recorded so later calls in the same week change nothing.
		int week = TimeUtils.currentYearWeek();
		String tId = JavaDBMgr.getInstance().getString(
				"CACHE_FILE", "firstInWeek");
		if (tId == null || Integer.parseInt(tId) != week) {
			JavaDBMgr.getInstance().putString("CACHE_FILE",
					UserData.getUid() + "_old_league_id",
					String.valueOf(leagueId));
			JavaDBMgr.getInstance().putString("CACHE_FILE",
					UserData.getUid() + "_old_league", league);
			JavaDBMgr.getInstance().putString("CACHE_FILE",
					"firstInWeek", String.valueOf(week));
		}
	}

	/**
	 * 请求购买体力
	 */
	private void requestBuyHeart() {
		// The gold and full-stamina checks are made on local data before any request. Here 10 gold
		// is the price checked, and 5 is the number of hearts in the row.
		if (UserData.getGold() < 10) {
			Toast.makeText(getActivity(),
					R.string.home_popup_buy_diamond_not_enough,
					Toast.LENGTH_LONG).show();
			// The outcome is recorded so that the popup's dismiss analytics can tell an attempt
			// from no action.
			mStaminaData.put("gold", "not enough");
			MobclickAgent.onEvent(getActivity(), "h_4");
			return;
		}

		if (UserData.getStamina() == 5) {
			Toast.makeText(getActivity(), R.string.home_popup_buy_diamond_stamina_full,
					Toast.LENGTH_LONG).show();
			return;
		}

		JSONObject params = new JSONObject();
		try {
			params.put("ticket", UserData.getTicket());

			// sendWhenReady sends the player's ticket and passes the activity; on response it
			// updates stamina and gold in UserData.
			NetworkMgr.getInstance().sendWhenReady(MessageCodes.MSG_13001,
					params, new NetworkMgr.ICallback() {

						@Override
						public void onCompleted(JSONObject data, boolean hasError) {
							if (!hasError)
								return;
							// 友盟
							UMGameAgent.buy("buy_stamina", 1, 10.0);
							UMGameAgent.setPlayerLevel(UserData.getGradeid());

							final int newStamina = data.optInt("stamina");
							UserData.setStamina(newStamina); // 更新体力
							UserData.setGold(data.optInt("gold")); // 更新钻石

							// When stamina is full, the row, the header and the notification are
							// updated locally and a confirmation window opens. Otherwise a full
							// user-data fetch redraws the row with the server's recovery time.
							if (newStamina == 5) { // 体力满，则不用更新用户数据
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										setStamina(5, 0);
										cancelStaminaAlarm();
										showUserData();

										mStaminaData.put("gold", "buy ok");
										MobclickAgent.onEvent(getActivity(), "h_3");

										new StaminaPopupWindow(getActivity())
												.show((MainTabActivity) getActivity());
									}
								});
							} else {
								getUserData(); // 重新刷新用户数据
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mStaminaData.put("gold", "buy fail");
									}
								});
							}
						}

					}, getActivity());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示签到奖励窗口
	 * 
	 * @param checkin_times
	 *            累计签到次数
	 */
	private void showSignPopupView(int checkin_times) {
		// A "show_sign_window" entry means the popup is handled elsewhere: it reports the current
		// popup dismissed to PopupManager, clears the entry and shows nothing.
		Object objSignPopup = JavaDBMgr.getMemory("show_sign_window");

		if (objSignPopup != null) {
			PopupManager.onCurrentDismissed();
			JavaDBMgr.removeMemory("show_sign_window");
		} else {
			Object hasShowSignPopup = JavaDBMgr
					.getMemory("has_show_sign_window");
			if (hasShowSignPopup != null) {
				return;
			} else {
				// Marks the popup as shown in memory storage, so it appears at most once while
				// that entry exists.
				JavaDBMgr.putMemory("has_show_sign_window", new Object());

				// Days beyond seven are capped at seven. For example, checkin_times 10 shows day 7
				// and the seventh reward.
				int showIndex = checkin_times <= 7 ? checkin_times : 7;
				View contentView = mInflater.inflate(R.layout.popup_sign_window,
						null);
				final CustomPopupWindow popup = new CustomPopupWindow(
						getActivity(), contentView);
				popup.setTitleStyle1(getString(R.string.home_popup_sign_title));
				popup.setAttachManager(true, PopupManager.PRIORITY_3);
				// The flag is shared by the button and the dismiss callback, so the reward request
				// goes out once whichever path closes the popup first.
				final boolean[] rewardRequested = new boolean[1];
				popup.setCallback(new CustomPopupWindow.IPopupWinCallback() {

					@Override
					public void isShowed() {

					}

					@Override
					public void dismiss(int pos) {
						if (!rewardRequested[0]) {
							rewardRequested[0] = true;
							requestGetSignReward();
						}
					}
				});
				popup.show();
				
				TextView btn = (TextView)contentView.findViewById(R.id.btn_sign_get_reward);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The flag is set before dismiss, because dismiss also fires the callback
						// that would otherwise request the reward a second time.
						playSignTakeRewardAnimation();
						rewardRequested[0] = true;
						requestGetSignReward();
						popup.dismiss();
					}
				});

				JSONArray rewardList = GameDataManager.getInstance()
						.getSignData();

				String desc = getString(R.string.home_popup_sign_desc);
				
				((TextView)contentView.findViewById(R.id.lbl_signInfo)).setText(Html.fromHtml(String.format(desc, rewardList.optInt(showIndex - 1))));

				for (int i = 0; i < 7; i++) {
					int day = i + 1;
					int dayId = ResourceUtils.getSignDayId(day);
					View dayLayout = contentView.findViewById(dayId);
					TextView dayTitleText = (TextView) dayLayout.findViewById(R.id.item_sign_day_title);
					TextView rewardNumber = (TextView) dayLayout.findViewById(R.id.item_sign_reward_number);
					ImageView rewardState = (ImageView) dayLayout.findViewById(R.id.item_sign_reward_state);
					View border = dayLayout.findViewById(R.id.item_sign_border);
					
					rewardNumber.setText("x" + rewardList.optInt(i));
					
					// Days before the current one get the red "already" style and the current day
					// gets the green style; later days keep the layout's default look.
					if (day < showIndex) {
						border.setBackgroundResource(R.drawable.shape_sign_item_border_red);
						rewardState.setImageResource(R.drawable.sign_icon_already);
					} else if (day == showIndex || showIndex >= 7) {
						border.setBackgroundResource(R.drawable.shape_sign_item_border_green);
						rewardState.setImageResource(R.drawable.sign_icon_current);
					}
					
					// Day seven spans two table columns and uses the diamond reward icon.
					if (i == 6) {
						ViewGroup.LayoutParams oldParams = dayLayout.getLayoutParams();
						
						TableRow.LayoutParams params = new TableRow.LayoutParams(oldParams);
						params.span = 2;
						dayLayout.setLayoutParams(params);
						
						((ImageView) dayLayout.findViewById(R.id.item_sign_reward_icon)).setImageResource(R.drawable.icon_diamond1);
						dayTitleText.setText(getString(R.string.home_popup_sign_day_num, day));
					} else {
						dayTitleText.setText(getString(R.string.home_popup_sign_day_num, day));
					}
				}
			}
		}
	}
	
	private void requestGetSignReward() {
		NetworkMgr.getInstance().sendRequest(
				MessageCodes.MSG_13003, null, new NetworkMgr.ICallback() {

					@Override
					public void onCompleted(JSONObject data, boolean hasError) {
						if (!hasError)
							return;
						final int gold = data.optInt("gold");
						
						// The response carries the new gold total, which replaces the stored value
						// and resizes the header label.
						UserData.setGold(gold);
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								setGoldText(String.valueOf(gold));
							}
						});
					}
				});
	}
	
	/**
	 * Opens a full-screen overlay, pops the reward box in with an overshoot, then flies ten copies
	 * of an image from the box to the header diamond icon and closes the overlay one second after
	 * the last one lands.
	 */
	private void playSignTakeRewardAnimation() {
		
		final ViewGroup container = (ViewGroup) mInflater.inflate(R.layout.popup_animation_sign, null);
		final ImageView imageBox = (ImageView) container.findViewById(R.id.sign_animation_image_box);
		final PopupWindow popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.popup_win_animation);
		popupWindow.showAtLocation((View) getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
		
		ScaleAnimation anm = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anm.setInterpolator(new OvershootInterpolator());
		anm.setDuration(500);
		anm.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Posted so the rectangles are measured after the scale animation has finished and
				// the box has settled.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						
						final FragmentActivity activity = getActivity();
						Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.task_animation_image);
						Rect startRgn = new Rect();
						Rect endRgn = new Rect();
						imageBox.getGlobalVisibleRect(startRgn);
						mDiamondIcon.getGlobalVisibleRect(endRgn);
						
						int w2 = b.getWidth() / 2;
						int h2 = b.getHeight() / 2;
						final int insertIndex = container.indexOfChild(imageBox) + 1;
						
						// Shifts each rectangle so that the bitmap is centred on it. For example,
						// with left 100, width 200 and a bitmap 60 px wide, left becomes 100 + 100
						// − 30 = 170.
						startRgn.left += startRgn.width() / 2 - w2;
						endRgn.left += endRgn.width() / 2 - w2;
						
						startRgn.top += startRgn.height() / 2 - h2;
						endRgn.top += endRgn.height() / 2 - h2;
						
						for (int i = 0; i < 10; i++) {
							BitmapDrawable bd = new BitmapDrawable(getResources(), b);
							ImageView image = new ImageView(activity);
							image.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							image.setImageDrawable(bd);
							// Alpha falls from 1.0 for the first copy to 0 for the tenth.
							image.setAlpha(1.0f - ((float) i / 9.0f));
							
							// Every copy goes in at the same index, so each later copy sits behind
							// the earlier ones, and the opaque first copy is drawn on top.
							container.addView(image, insertIndex);
							
							// 从奖励图标飞向钻石图标
							TranslateAnimation flyAnimation = new TranslateAnimation(
									startRgn.left, endRgn.left, startRgn.top, endRgn.top);
							// Durations grow by 50 ms per copy, from 500 to 950 ms, so the copies
							// arrive as a trail. The tenth copy is the slowest, which is why its
							// end closes the overlay.
							flyAnimation.setDuration(500 + i * 50);
							
							if (i == 9) {
								flyAnimation.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										new Handler().postDelayed(new Runnable() {
											
											@Override
											public void run() {
												popupWindow.dismiss();
											}
										}, 1000);
									}
								});
							}
							
							image.startAnimation(flyAnimation);
						}
					}
				});
				
			}
		});
		
		imageBox.startAnimation(anm);
	}

}
