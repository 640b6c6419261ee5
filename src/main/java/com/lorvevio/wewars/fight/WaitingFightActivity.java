/*
 * Runs the waiting screen for a player-versus-player match, from finding a rival to opening the
 * game-choice screen. onCreate reads the mode extras, builds both panels and sends the first
 * request for the normal and friend-challenge modes. onResume slides the panels in, then chains a
 * connecting ticker or a 30-second countdown, the earth animation and startMatchPK, which sends
 * the other modes' requests and starts the orbiting magnifier with popping heads. A successful
 * reply reaching onCompleted fills the rival panel and plays the reveal, which ends in goToPK.
 * mTimer, mFindAnimator and the mHeads pool are shared by these steps, and each step cancels what
 * the previous step left running.
 */
package com.lorvevio.wewars.fight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.LocaleManager;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.AttributeView;
import com.lorvevio.wewars.widget.WaitingBackgroundView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class WaitingFightActivity extends BaseActivity implements View.OnClickListener,NetworkMgr.ICallback {
	/**
	 * Values of the "mode" intent extra; NORMAL is used when the extra is absent. Modes 0 and 1
	 * send their request in onCreate, while modes 2 to 4 send theirs in startMatchPK after the
	 * entry and earth animations.
	 */
	public final static int PK_TYPE_NORMAL = 0;
	public final static int PK_TYPE_FRIEND_REQ = 1; // 陌生人－挑战
	public final static int PK_TYPE_FRIEND_REP = 2; // 陌生人－应战
	public final static int PK_TYPE_SCORE = 3; // 好友－挑战最高分
	public final static int PK_TYPE_RANK = 4; // 排名－挑战

	/**
	 * Values of the "subMode" extra. CHAT makes onCreate use the chat invite, and responseFriendPK
	 * checks for the value 1 to reject instead of accept.
	 */
	public final static int PK_SUB_TYPE_NORMAL = 0;
	public final static int PK_SUB_TYPE_CHAT = 1; // 聊天好友PK

	/**
	 * Default-pattern formatter for rank numbers, which groups digits by locale; for example,
	 * 12345 shows as "12,345" where the comma is the grouping sign.
	 */
	private final static DecimalFormat mFormatter = new DecimalFormat();
	private static final String TAG = WaitingFightActivity.class.getSimpleName();

	private RelativeLayout mContentView;
	private View mMineView;
	private View mHisView;
	private View mHisPropView;
	private View mMinePropView;
	private AttributeView mMineAttrView;
	private AttributeView mHisAttrView;
	private View mAttrViews;

	private TextView mMineNameView;
	private ImageView mMineGradeView;
	private TextView mMineRankView;
	private TextView mMineStateView;
	private ImageView mMinePhoto;
	private ImageView mMineGender;
	private TextView mHisNameView;
	private ImageView mHisGradeView;
	private TextView mHisRankView;
	private TextView mHisStateView;
	private ImageView mHisPhoto;
	private ImageView mHisGender;
	private View mEarthView;
	private View mMagnifierView;
	private RelativeLayout mEarthViewContainer;
	private View mFindFlag;
	private ImageView mHisPhoto2;
	private View mFindFlagBg;
	/**
	 * Endless magnifier orbit. It is cancelled before a new one starts, when the rival is revealed
	 * and in onDestroy.
	 */
	private ValueAnimator mFindAnimator;
	private ImageView mHisCrown;
	private ImageView mMineCrown;
	private ImageView mMineFlag;
	private ImageView mHisFlag;
	private LinearLayout mMatchLayout;
	private ImageView mCancelMatchButton;
	private TextView mConnectView;
	/**
	 * Single timer shared by the friend countdown and the connecting ticker; each starter cancels
	 * the old one before making its own.
	 */
	private Timer mTimer = null;
	private int mPKTypeMode;
	private int mPKSubType;
	private WaitingBackgroundView mHisWaitingBgView;
	private View mWaittingView;
	private TextView mWaittingMsgView;
	private View mWaittingCancelBtn;
	private Timer mFindingTimer;
	private View mOfflineView;
	private View mGoHomeBtn;
	private View mPKHighestScoreBtn;
	private View mTryAgainBtn;
	/**
	 * The "oppuser" object from the match reply; null until onCompleted succeeds, and read by
	 * setBackgroundImage.
	 */
	private JSONObject mRivalData;
	/**
	 * The "gamerounds" array from the match reply; the "gamelist" of its first element feeds the
	 * game grid.
	 */
	private JSONArray mPKData;
	/**
	 * Pool of head views that are not on screen; getRandomHead takes from the end and recycleHead
	 * appends.
	 */
	private ArrayList<View> mHeads = new ArrayList<View>();
	/**
	 * The "serial" extra, sent with the chat invite and with the friend reply or reject.
	 */
	private String mSerial;
	/**
	 * The "rivalId" extra, 0 when absent, sent with every friend and rank request.
	 */
	private int mRivalId;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waiting_fight);
		Intent it=getIntent();
		mPKTypeMode=it.getIntExtra("mode",PK_TYPE_NORMAL);
		mPKSubType = it.getIntExtra("subMode",PK_SUB_TYPE_NORMAL);
		mSerial = it.getStringExtra("serial");
		mRivalId = it.getIntExtra("rivalId", 0);
		// initView must run before the mode-specific setup below, because that setup looks up its
		// views inside mMineView.
		initView();
		playBGM("bg_waitl.mp3");
		playSound("index_add.mp3");
		mEvent = "pvp_2";
		// Only these two modes start a request here. Modes 2 to 4 wait for startMatchPK, so their
		// request goes out only after the entry and earth animations finish.
		if (mPKTypeMode == PK_TYPE_NORMAL) {
			initWorldPKView(); // 初始化世界匹配
			requestPK();
		}else if (PK_TYPE_FRIEND_REQ == mPKTypeMode){
			initFriendPKView(); // 初始化好友挑战
			if(PK_SUB_TYPE_CHAT == mPKSubType){ // 聊天(关卡)好友挑战
				requestChatFriendPK();
			}else{ // 好友列表挑战
				// The byte is passed to sendFriendPKInvite as is: 0 here and for "try again", 1
				// for the highest-score challenge and PK_TYPE_SCORE.
				requestFriendPK((byte)0);
			}
		}
	}

	/**
	 * Looks up the panel widgets. The attribute views and the earth container sit under mMineView
	 * and the rival widgets under mHisView. It then builds the detached find flag and fills the
	 * player's own panel, which needs no server data.
	 */
	private void initView() {
		mContentView=(RelativeLayout) findViewById(R.id.contentView);
		mMineView=findViewById(R.id.mineView_rl);
		mMinePropView=mMineView.findViewById(R.id.mineView_ll);
		mHisView=findViewById(R.id.hisView_rl);
		mHisPropView=mHisView.findViewById(R.id.hisView_ll);

		mMineAttrView=(AttributeView) mMineView.findViewById(R.id.mine_attrView);
		mHisAttrView=(AttributeView) mMineView.findViewById(R.id.his_attrView);
		mAttrViews=mMineView.findViewById(R.id.attrViews_fl);
		mMineNameView=(TextView) mMineView.findViewById(R.id.mineName);
		mMineGradeView=(ImageView) mMineView.findViewById(R.id.mineGrade);
		mMineRankView=(TextView) mMineView.findViewById(R.id.mineRank);
		mMineStateView=(TextView) mMineView.findViewById(R.id.mineState);
		mMinePhoto=(ImageView) mMineView.findViewById(R.id.minePhoto);
		mMineGender =(ImageView) mMineView.findViewById(R.id.mineGender);
		mMineCrown = (ImageView) mMineView.findViewById(R.id.mine_crown_iv);
		mMineFlag = (ImageView) mMineView.findViewById(R.id.mine_flag_iv);

		mHisNameView=(TextView) mHisView.findViewById(R.id.hisName);
		mHisGradeView=(ImageView) mHisView.findViewById(R.id.hisGrade);
		mHisRankView=(TextView) mHisView.findViewById(R.id.hisRank);
		mHisStateView=(TextView) mHisView.findViewById(R.id.hisState);
		mHisPhoto=(ImageView) mHisView.findViewById(R.id.hisPhoto);
		mHisGender =(ImageView) mHisView.findViewById(R.id.hisGender);
		mHisCrown = (ImageView) mHisView.findViewById(R.id.his_crown_iv);
		mHisFlag = (ImageView) mHisView.findViewById(R.id.his_flag_iv);
		mHisWaitingBgView=(WaitingBackgroundView) mHisView.findViewById(R.id.his_waitting_bg);
		mEarthViewContainer=(RelativeLayout) mMineView.findViewById(R.id.earth_rl);
		mEarthView=mEarthViewContainer.findViewById(R.id.earth);
		mMagnifierView=mEarthViewContainer.findViewById(R.id.magnifier);
		initEarthAnimationView();
		initMineView();

	}

	/**
	 * Called only in PK_TYPE_FRIEND_REQ, so these views stay null in every other mode.
	 * startHisAnimation and startCountBackwards reach them only in that mode.
	 */
	private void initFriendPKView(){
		mWaittingView = mMineView.findViewById(R.id.waitting_ll);
		mWaittingMsgView = (TextView) mWaittingView.findViewById(R.id.waitting_time_tv);
		mWaittingCancelBtn = mWaittingView.findViewById(R.id.cancel_tv);
		mWaittingCancelBtn.setOnClickListener(this);
		mOfflineView = mMineView.findViewById(R.id.offline_ll);
		mGoHomeBtn = mOfflineView.findViewById(R.id.go_home_iv);
		mGoHomeBtn.setOnClickListener(this);
		mPKHighestScoreBtn = mOfflineView.findViewById(R.id.pk_highest_tv);
		mPKHighestScoreBtn.setOnClickListener(this);
		mTryAgainBtn = mOfflineView.findViewById(R.id.try_again_tv);
		mTryAgainBtn.setOnClickListener(this);
	}

	/**
	 * Called only in PK_TYPE_NORMAL; mMatchLayout stays null otherwise, which is why
	 * startHisAnimation null-checks it.
	 */
	private void initWorldPKView() {
		mMatchLayout = (LinearLayout) mMineView.findViewById(R.id.container_match);
		mCancelMatchButton = (ImageView) mMineView.findViewById(R.id.btn_cancel_match);
		mConnectView = (TextView) mMineView.findViewById(R.id.connect_tv);
		mCancelMatchButton.setOnClickListener(this);
	}

	/**
	 * The flag is inflated with no parent and stays detached until startHisAnimation adds it to
	 * the earth container. mHisPhoto2 inside it gets the rival avatar in initHisView.
	 */
	private void initEarthAnimationView() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFindFlag = inflater.inflate(R.layout.view_waiting_findflag, null);
		mHisPhoto2 = (ImageView) mFindFlag.findViewById(R.id.hisPhoto2);
		mFindFlagBg = mFindFlag.findViewById(R.id.findflagBg);

	}

	private void requestPK() {
		NetworkMgr.getInstance().requestPK(this);
	}

	private void initMineView() {
		mMineNameView.setText(UserData.getUserName());
		mMineRankView.setText(mFormatter.format(Integer.valueOf(UserData.getRank())));
		// Builds the drawable name from the league id, so league 3 looks up "lv3". getIdentifier
		// returns 0 when no drawable has that name.
		mMineGradeView.setImageResource(getResources().getIdentifier("lv"+ UserData.getLeagueId(), "drawable", getPackageName()));
		// Gender 1 selects the man icon and the big avatar options; any other value selects the
		// woman icon and the small options.
		if (UserData.getGender() == 1) {
			mMineGender.setImageResource(R.drawable.man);
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(UserData.getFigure()), mMinePhoto,
					MediaUtils.bigAvatarOptions);
		} else {
			mMineGender.setImageResource(R.drawable.woman);
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(UserData.getFigure()), mMinePhoto,
					MediaUtils.smallAvatarOptions);
		}

		String country = UserData.getCountryCode();
		// A missing or empty country code falls back to "CN" for both the flag and the country
		// name.
		if (country == null || country.isEmpty()) {
			country = "CN";
		}

		// For example, "US" becomes "country_us". Lower-casing with Locale.US keeps the result
		// independent of the device locale's case rules.
		String flagName = "country_" + country.toLowerCase(Locale.US);
		int resId = getResources().getIdentifier(flagName, "drawable", getPackageName());
		mMineFlag.setImageResource(resId);

		// A locale with an empty language and only a region, whose country name is rendered in the
		// app's chosen display locale.
		Locale origin_locale = new Locale("", country);
		Locale display_locale = LocaleManager.getInstance().getLocale();
		String country_str = origin_locale.getDisplayCountry(display_locale);
		// When the language ends in "zh", the country comes first; otherwise the state comes
		// first, so state "Texas" with country "United States" shows "Texas.United States".
		if (display_locale.getLanguage().endsWith("zh")) {
			mMineStateView.setText(String.format("%s.%s", country_str, UserData.getState()));
		} else {
			mMineStateView.setText(String.format("%s.%s", UserData.getState(), country_str));

		}
		// The order of the six values must match the parameter order of
		// AttributeView.setAttributes.
		mMineAttrView.setAttributes(UserData.getSpeed(), UserData.getJudgment(), UserData.getCalculation(),
				UserData.getAccuracy(), UserData.getOutsight(), UserData.getMemory());
	}

	/**
	 * Same layout as initMineView but reads the rival's JSON. optString gives "" and optInt gives
	 * 0 for missing keys, so a missing league shows "lv0".
	 */
	private void initHisView(JSONObject hisData) {
		mHisNameView.setText(hisData.optString("name"));
		mHisGradeView.setImageResource(getResources().getIdentifier("lv"+ hisData.optInt("league_id"),"drawable",getPackageName()));
		mHisRankView.setText(mFormatter.format(hisData.optInt("rank")));
		if (hisData.optInt("gender") == 1) {
			mHisGender.setImageResource(R.drawable.man);
			// The avatar is loaded twice: into the rival panel and into mHisPhoto2 inside the find
			// flag, which flies to that panel during the reveal.
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(hisData.optString("avatar")), mHisPhoto,MediaUtils.bigAvatarOptions);
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(hisData.optString("avatar")), mHisPhoto2,MediaUtils.bigAvatarOptions);
		} else {
			mHisGender.setImageResource(R.drawable.woman);
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(hisData.optString("avatar")), mHisPhoto,MediaUtils.smallAvatarOptions);
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(hisData.optString("avatar")), mHisPhoto2,MediaUtils.smallAvatarOptions);
		}

		String country = hisData.optString("country_code");
		// optString returns "" rather than null for a missing key, so an empty check is enough to
		// fall back to "CN".
		if (country.isEmpty()) {
			country = "CN";
		}

		String flagName = "country_" + country.toLowerCase(Locale.US);
		int resId = getResources().getIdentifier(flagName, "drawable", getPackageName());
		mHisFlag.setImageResource(resId);

		Locale origin_locale = new Locale("", country);
		Locale display_locale = LocaleManager.getInstance().getLocale();
		String country_str = origin_locale.getDisplayCountry(display_locale);
		if (display_locale.getLanguage().endsWith("zh")) {
			mHisStateView.setText(String.format("%s.%s", country_str, hisData.optString("province")));
		} else {
			mHisStateView.setText(String.format("%s.%s", hisData.optString("province"), country_str));

		}

		mHisAttrView.setAttributes(hisData.optInt("speed"), hisData.optInt("judgment"),
				hisData.optInt("calculation"), hisData.optInt("accuracy"), hisData.optInt("outsight"),
				hisData.optInt("memory"));
	}

	/**
	 * Plays the rival reveal once the match reply arrives: flag appears on the magnifier, flashes,
	 * the magnifier leaves, the flag flies to the rival photo while the earth fades, and the rival
	 * panel fades in. The last step's end calls goToPK.
	 */
	private void startHisAnimation() {

		// Stop the ticker or countdown and the magnifier orbit first, so no further ticks or orbit
		// frames update the views this sequence animates.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mFindAnimator != null) {
			mFindAnimator.cancel();
		}
		if (mFindingTimer != null) {
			mFindingTimer.cancel();
			mFindingTimer = null;
		}
		if (mMatchLayout != null) {
			mMatchLayout.setVisibility(View.GONE);
		}
		playSound("pvp_find.mp3");

		// The waiting and offline views exist only in this mode; see initFriendPKView.
		if (PK_TYPE_FRIEND_REQ == mPKTypeMode) { // 好友PK
			mOfflineView.setVisibility(View.GONE);
			mWaittingView.setVisibility(View.GONE);
		}
		int[] currentLocation = new int[2];
		mMagnifierView.getLocationInWindow(currentLocation);

		// addView throws if the view already has a parent, so the flag is detached first in case a
		// previous reveal added it.
		if (mFindFlag.getParent() != null) {
			((ViewGroup) mFindFlag.getParent()).removeView(mFindFlag);
		}
		mEarthViewContainer.addView(mFindFlag);
		// Measured before layout so its size is known for placement and pivot. The flag's bottom
		// edge is set at the magnifier's top, so the flag stands on the magnifier.
		mFindFlag.measure(-1, -1);
		mFindFlag.setX(currentLocation[0]);
		mFindFlag.setY(currentLocation[1] - mFindFlag.getMeasuredHeight());
		// Pivot at bottom centre, so the 0-to-1 scale grows the flag upward from its base.
		mFindFlag.setPivotY(mFindFlag.getMeasuredHeight());
		mFindFlag.setPivotX(mFindFlag.getMeasuredWidth() / 2f);

		// 第一步出现
		PropertyValuesHolder PropertyShowAlpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);
		PropertyValuesHolder PropertyShowScaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
		PropertyValuesHolder PropertyShowScaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
		ObjectAnimator animationShow = ObjectAnimator.ofPropertyValuesHolder(mFindFlag, PropertyShowAlpha,
				PropertyShowScaleY, PropertyShowScaleX);
		animationShow.setDuration(300);

		// 第二步闪烁
		ObjectAnimator animationFlash = ObjectAnimator.ofFloat(mFindFlag, "alpha", 0f, 1f);
		animationFlash.setDuration(300);
		// Two reverse repeats play 0→1, 1→0, 0→1: 900 ms in all, ending fully visible.
		animationFlash.setRepeatCount(2);
		animationFlash.setRepeatMode(ObjectAnimator.REVERSE);

		// 第三步，放大镜移出并消失

		PropertyValuesHolder PropertyXEarth = PropertyValuesHolder.ofFloat("x", mEarthViewContainer.getWidth());
		PropertyValuesHolder PropertyEarthAlpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);

		ObjectAnimator animationScaleEarth = ObjectAnimator.ofPropertyValuesHolder(mMagnifierView, PropertyXEarth,
				PropertyEarthAlpha);
		animationScaleEarth.setDuration(300);

		// 第四步，旗子飞到头像处
		int[] hisPhotoLocation = new int[2];
		View hisPhotoContainer = (View) mHisPhoto.getParent();
		hisPhotoContainer.getLocationInWindow(hisPhotoLocation);
		// Target is the rival photo container's window position, moved 5 dp left and 25.5 dp up.
		PropertyValuesHolder PorpertyFlyFlagX = PropertyValuesHolder.ofFloat("x", mFindFlag.getX(),
				hisPhotoLocation[0] - AppUtils.dpToPx(getResources(), 5.0f));
		PropertyValuesHolder PorpertyFlyFlagY = PropertyValuesHolder.ofFloat("y", mFindFlag.getY(),
				hisPhotoLocation[1] - AppUtils.dpToPx(getResources(), 25.5f));
		ObjectAnimator animationFlyFlag = ObjectAnimator.ofPropertyValuesHolder(mFindFlag, PorpertyFlyFlagX,
				PorpertyFlyFlagY);
		animationFlyFlag.setDuration(400);

		// 第五步，旗子背景消失
		ObjectAnimator animationEarthBigLight = ObjectAnimator.ofFloat(mFindFlagBg, "alpha", 1f, 0f);
		animationEarthBigLight.setDuration(300);

		// 第六步，地球消失
		ObjectAnimator animationEarth = ObjectAnimator.ofFloat(mEarthView, "alpha", 1f, 0f);
		animationEarth.setDuration(400);

		// 第七步，对手信息出现
		ObjectAnimator animationBlockShow = ObjectAnimator.ofFloat(mHisPropView, "alpha", 0f, 1f);
		animationBlockShow.setDuration(400);
		// The end callback posts to a Handler, so hiding the flag and starting goToPK run after
		// this animation callback returns.
		animationBlockShow.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				Handler mHandler = new Handler();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mFindFlag.setVisibility(View.GONE);
						goToPK();
					}
				});
			}

			@Override
			public void onAnimationStart(Animator animation) {
				mHisPropView.setVisibility(View.VISIBLE);
				playSound("pvp_start2.mp3");
			}

		});

		// Blends the rival background's bottom colour between two theme colours over 400 ms;
		// invalidate forces the custom view to redraw each frame.
		int startColor = getResources().getColor(R.color.bg_color3);
		int endColor = getResources().getColor(R.color.main_color2);
		ValueAnimator animationBgChange = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
		animationBgChange.setDuration(400);
		animationBgChange.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				mHisWaitingBgView.setBottomBgColor((Integer) animator.getAnimatedValue());
				mHisWaitingBgView.invalidate();
			}
		});

		ObjectAnimator animationAttrView = ObjectAnimator.ofFloat(mAttrViews, "alpha", 0f, 1f);
		animationAttrView.setDuration(300);
		animationAttrView.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				mAttrViews.setVisibility(View.VISIBLE);
			}

		});

		// Group run in parallel; it lasts 400 ms, the length of its longest members.
		AnimatorSet animator0 = new AnimatorSet();
		animator0.playTogether(animationFlyFlag, animationEarthBigLight, animationEarth, animationBgChange,
				animationAttrView);

		// Sequential total: 300 + 900 + 300 + 400 + 400 = 2300 ms from flag appearance to goToPK.
		AnimatorSet animator = new AnimatorSet();
		animator.playSequentially(animationShow, animationFlash, animationScaleEarth, animator0, animationBlockShow);
		animator.start();

	}

	/**
	 * Needs mRivalData and mPKData from onCompleted. It inflates the game-choice layout with both
	 * avatars and the first round's game grid, then inserts it at index 0 so it is drawn behind
	 * the existing panels and shows as they slide away.
	 */
	private void setBackgroundImage() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View chooseGameRoot = inflater.inflate(R.layout.activity_choose_game, null);
		ImageView meSmall = (ImageView)chooseGameRoot.findViewById(R.id.minePhoto);
		ImageView heSmall = (ImageView)chooseGameRoot.findViewById(R.id.hisPhoto);
		//设置头像
		if (UserData.getGender() == 1) {
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(UserData.getFigure()), meSmall,
					MediaUtils.bigAvatarOptions);
		} else {
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(UserData.getFigure()), meSmall,
					MediaUtils.smallAvatarOptions);
		}
		
		if (mRivalData.optInt("gender") == 1) {
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(mRivalData.optString("avatar")), heSmall,
					MediaUtils.bigAvatarOptions);
		} else {
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(mRivalData.optString("avatar")), heSmall,
					MediaUtils.smallAvatarOptions);
		}
		
		//设置游戏图标
		GridView gvGame = (GridView)chooseGameRoot.findViewById(R.id.game_gv);
		JSONObject round = mPKData.optJSONObject(0);
		ChooseGameAdapter clInd = new ChooseGameAdapter(this);
		clInd.setItems(round.optJSONArray("gamelist"));
		gvGame.setAdapter(clInd);
		
		mContentView.addView(chooseGameRoot,0);
	}

	/**
	 * Shrinks the attribute views to their centre (200 ms delay, 250 ms), then slides the rival
	 * panel down and the player panel up by 70% of their own heights. When the player panel's
	 * slide ends, ChooseGameActivity opens with no transition.
	 */
	private void goToPK() {
		// 加载游戏页面并添加进入
		setBackgroundImage();
		
		//控制队队伍view
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setStartOffset(200);
		
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				playSound("pvp_start3.mp3");

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Handler mHandler = new Handler();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mAttrViews.setVisibility(View.GONE);
						
						
						//双方队队伍退场，仅在数据请求完成后启动
						TranslateAnimation hisAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
								Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
								Animation.RELATIVE_TO_SELF, 0.7f);
						hisAnimation.setDuration(300);
						// fillAfter keeps both panels at their moved positions after the 300 ms
						// slides end, so they do not snap back before the next screen shows.
						hisAnimation.setFillAfter(true);
						mHisView.startAnimation(hisAnimation);

						TranslateAnimation mineAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
								Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
								Animation.RELATIVE_TO_SELF, -0.7f);
						mineAnimation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								Handler mHandler = new Handler();
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Intent it = new Intent(WaitingFightActivity.this, ChooseGameActivity.class);
										it.putExtra("mode", mPKTypeMode);
										startActivity(it);
										overridePendingTransition(0, 0);
									}
								});
							}

						});
						
						mineAnimation.setDuration(300);
						mineAnimation.setFillAfter(true);
						mMineView.startAnimation(mineAnimation);

					}

				});

			}
		});
		mAttrViews.startAnimation(animation);
	}

	/**
	 * Runs on the first show and on every return to this screen, so the entry animation and the
	 * steps it chains start again each time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		playSound("index_add.mp3");
		startEntryAnimation();

	}

	/**
	 * 开始进入动画
	 */
	private void startEntryAnimation() {

		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		// dy is half the screen width times tan 30°. For width 1080, dy ≈ 311.8, so the player
		// panel starts at (−1080, 623.5) and the rival panel at (1080, −623.5), both moving in
		// along a 30° diagonal.
		float dy = (float) (point.x / 2f * Math.tan(Math.PI / 6));

		TranslateAnimation mineAnimation = new TranslateAnimation(Animation.ABSOLUTE, -point.x, Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, 2 * dy, Animation.ABSOLUTE, 0f);
		mineAnimation.setDuration(400);
		mMineView.startAnimation(mineAnimation);

		TranslateAnimation hisAnimation = new TranslateAnimation(Animation.ABSOLUTE, point.x, Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, -2 * dy, Animation.ABSOLUTE, 0f);
		hisAnimation.setDuration(400);
		hisAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Handler mHandler = new Handler();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						startMineAnimation();
						if (mPKTypeMode == PK_TYPE_NORMAL) {
							startConnectAnimation();
						} else if (PK_TYPE_FRIEND_REQ == mPKTypeMode) {
							startCountBackwards();
						}
						startEarthAnimation();
					}
				});
			}
		});
		mHisView.startAnimation(hisAnimation);
	}

	/**
	 * Counts down 30 seconds on a daemon timer, first tick at once, then every 1000 ms. Each tick
	 * posts the current number to the waiting text and decrements it on the UI thread. When the
	 * counter reads 0, the timer stops and the waiting view is swapped for the offline view with
	 * home, highest-score and try-again buttons.
	 */
	private void startCountBackwards() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer(true);
		TimerTask task = new TimerTask() {
			int count = 30;

			@Override
			public void run() {
				if (count == 0) {
					mTimer.cancel();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWaittingView.setVisibility(View.GONE);
							mOfflineView.setVisibility(View.VISIBLE);
						}
					});

				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWaittingMsgView.setText(String.format(getResources().getString(R.string.pk_waitting_msg),
									count--));
						}
					});

				}

			}
		};
		mTimer.schedule(task, 0, 1000);
		// Also resets the screen when "try again" restarts the countdown after the offline view
		// was shown.
		mOfflineView.setVisibility(View.GONE);
		mWaittingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Ticks once a second. dot starts at 1, so the text cycles through one dot, two dots, no dots:
	 * 1 % 3 = 1, 2 % 3 = 2, 3 % 3 = 0.
	 */
	private void startConnectAnimation() {

		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer(true);
		TimerTask task = new TimerTask() {
			int dot = 1;

			@Override
			public void run() {
				final String connect;
				switch (dot++ % 3) {
				case 0:
					connect = getString(R.string.connect);
					break;
				case 1:
					connect = getString(R.string.connect) + ".";
					break;
				default:
					connect = getString(R.string.connect) + "..";
					break;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mConnectView.setText(connect);
					}
				});
			}
		};
		mTimer.schedule(task, 0, 1000);
		mMatchLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Drops the player's content from one own-height above while fading it in over 400 ms.
	 * AnimationSet(false) lets only the slide use the overshoot. The set is attached with
	 * setAnimation and the view made visible, so it runs when the view is next drawn.
	 */
	private void startMineAnimation() {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(400);
		animation.setInterpolator(new OvershootInterpolator());
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(400);

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(animation);
		animationSet.addAnimation(alphaAnimation);

		mMinePropView.setAnimation(animationSet);
		mMinePropView.setVisibility(View.VISIBLE);
	}

	/**
	 * Grows the earth container from its centre while fading it in over 400 ms. Its end posts
	 * startMatchPK, so matching for modes 2 to 4 starts only after this animation.
	 */
	private void startEarthAnimation() {
		AlphaAnimation earthViewAlphaAnimation = new AlphaAnimation(0, 1);
		earthViewAlphaAnimation.setDuration(400);
		ScaleAnimation earthViewAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		earthViewAnimation.setDuration(400);
		AnimationSet earthAnimationSet = new AnimationSet(false);
		earthAnimationSet.addAnimation(earthViewAnimation);
		earthAnimationSet.addAnimation(earthViewAlphaAnimation);
		earthAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Handler mHandler = new Handler();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						startMatchPK();
					}

				});

			}

		});
		mEarthViewContainer.setAnimation(earthAnimationSet);
		mEarthViewContainer.setVisibility(View.VISIBLE);

	}

	/**
	 * Modes 0 and 1 sent their request in onCreate. Every mode, including those two, starts the
	 * magnifier search here.
	 */
	private void startMatchPK() {
		if(PK_TYPE_FRIEND_REP == mPKTypeMode){
			responseFriendPK();
		}else if(PK_TYPE_SCORE == mPKTypeMode){
			requestFriendPK((byte)1);
		}else if(PK_TYPE_RANK == mPKTypeMode){
			requestRankPK();
		}
		findPlayerAnimation();
	}

	/**
	 * Moves the magnifier round a circle at the container centre once every 3 s, with radius half
	 * the earth width less 20 dp. Angle 0 is the top and the motion is clockwise: x = cx + r·sin
	 * a, y = cy − r·cos a, so a quarter turn puts it at the right edge.
	 */
	private void findPlayerAnimation() {
		// Measured explicitly because the magnifier is made visible only after the animator
		// starts, so its size may not come from layout yet.
		mMagnifierView.measure(-1, -1);
		final float magnifierXRadius = mMagnifierView.getMeasuredWidth() / 2f;
		final float magnifierYRadius = mMagnifierView.getMeasuredHeight() / 2f;
		final float magnifierRotateRadius = mEarthView.getWidth() / 2f - AppUtils.dpToPx(getResources(), 20f);
		final float xCenter = mEarthViewContainer.getWidth() / 2f;
		final float yCenter = mEarthViewContainer.getHeight() / 2f;
		// Cancels a previous orbit so two animators do not drive the magnifier at once.
		if (mFindAnimator != null) {
			mFindAnimator.cancel();
		}

		mFindAnimator = ValueAnimator.ofFloat(0, 1);
		mFindAnimator.setDuration(3000);
		mFindAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mFindAnimator.setInterpolator(new LinearInterpolator());
		mFindAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float currentAngle = (Float) animation.getAnimatedValue();
				currentAngle = (float) (currentAngle * Math.PI * 2);
				mMagnifierView.setX((float) (xCenter + magnifierRotateRadius * Math.sin(currentAngle)
						- magnifierXRadius));
				mMagnifierView.setY((float) (yCenter - magnifierRotateRadius * Math.cos(currentAngle)
						- magnifierYRadius));

				// Spawns heads only on frames inside the first 20 ms of a wall-clock second, so
				// roughly one head per second, depending on frame timing. Each head goes to a
				// random point on the orbit, offset by its 55×156 pivot.
				if (System.currentTimeMillis() % 1000 < 20) {
					float headAngle = (float) (Math.random() * 2 * Math.PI);
					final View headContainer = getRandomHead();
					headContainer.setX((float) (xCenter + magnifierRotateRadius * Math.sin(headAngle) - AppUtils
							.scaleFor320Dpi(getResources(), 55f)));
					headContainer.setY((float) (yCenter - magnifierRotateRadius * Math.cos(headAngle) - AppUtils
							.scaleFor320Dpi(getResources(), 156f)));
					setHeadRadianAndRandomImage(headContainer, headAngle);
					mEarthViewContainer.addView(headContainer);
					animationHead(headContainer);
				}

			}
		});
		mFindAnimator.start();

		mMagnifierView.setVisibility(View.VISIBLE);
	}

	/**
	 * Pops a head in over 1 s and out over 1 s. Alpha follows the value, and scale goes 0.7 → 1.0;
	 * the overshoot can push both past 1 briefly. At the end the head is detached and returned to
	 * the pool.
	 */
	private void animationHead(final View headView) {

		ValueAnimator headAnimator = ValueAnimator.ofFloat(0, 1);
		headAnimator.setRepeatMode(ValueAnimator.REVERSE);
		headAnimator.setRepeatCount(1);
		headAnimator.setDuration(1000);
		headAnimator.setInterpolator(new OvershootInterpolator());
		headAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				headView.setAlpha(value);
				headView.setScaleX(0.7f + value * 0.3f);
				headView.setScaleY(0.7f + value * 0.3f);
			}
		});
		headAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// 动画结束后移除并回收头像
				Handler mHandler = new Handler();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) headView.getParent()).removeView(headView);
						recycleHead(headView);
					}

				});

			}
		});
		headAnimator.start();
	}

	/**
	 * Reuses the last pooled head when one exists, otherwise inflates a new one. The pool
	 * therefore grows only to the largest number of heads on screen at once.
	 */
	private View getRandomHead() {
		View headView;
		int size = mHeads.size();
		if (size > 0) {
			headView = mHeads.remove(size - 1);
		} else {
			headView = createRandomHead();
		}
		return headView;
	}

	/**
	 * Picks one of head_1 to head_15: Math.random()·15 is in [0, 15), so the cast gives 0 to 14
	 * before adding 1. The container is rotated by the angle (π/2 → 90°) to point outward, and the
	 * image is turned back by the same amount so the face stays upright.
	 */
	private void setHeadRadianAndRandomImage(View headContainer, float radian) {
		ImageView head = (ImageView) headContainer.findViewById(R.id.head);
		int randomHeadId = (int) (Math.random() * 15) + 1;
		headContainer.setRotation((float) Math.toDegrees(radian));
		head.setRotation((float) -Math.toDegrees(radian));
		head.setImageResource(getResources().getIdentifier("head_" + randomHeadId, "drawable", getPackageName()));
	}

	private void recycleHead(View headContainer) {
		mHeads.add(headContainer);
	}

	@SuppressLint("NewApi")
	private View createRandomHead() {
		View headContainer = LayoutInflater.from(this).inflate(R.layout.view_match_userhead, null);
		headContainer.setPivotX(AppUtils.scaleFor320Dpi(getResources(), 55f));
		headContainer.setPivotY(AppUtils.scaleFor320Dpi(getResources(), 156f));
		headContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		return headContainer;
	}

	/**
	 * Cancel, go-home and cancel-match all leave through backHome. The highest-score button sends
	 * the invite with 1 without restarting the countdown. "Try again" restarts the countdown and
	 * resends with 0.
	 */
	@Override
	public void onClick(View view) {
		if (view == mWaittingCancelBtn || view == mGoHomeBtn || view == mCancelMatchButton) {
			backHome();
		} else if (view == mPKHighestScoreBtn) {
			requestFriendPK((byte)1);
		} else if (view == mTryAgainBtn) {
			startCountBackwards();
			requestFriendPK((byte)0);
		}
	}

	/**
	 * In world-match mode, asks the server for status and stores the returned stamina when the
	 * reply's protocol is MSG_12190. The activity finishes right away without waiting for that
	 * reply.
	 */
	private void backHome() {
		// 取消匹配，重置体力
		if (mPKTypeMode == PK_TYPE_NORMAL) {
			NetworkMgr.getInstance().requestServerStatus(new NetworkMgr.ICallback() {

				@Override
				public void onCompleted(JSONObject result, boolean isSuccess) {
					if (isSuccess) {
						if (result.optInt("protocol") == MessageCodes.MSG_12190) {
							UserData.setStamina(result.optInt("stamina"));
						}
					}
				}
			});
		}
		finish();
		overridePendingTransition(0, 0);
		stopBGM();
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mFindAnimator != null) {
			mFindAnimator.cancel();
		}
		super.onDestroy();
	}

	private void requestRankPK() {
		NetworkMgr.getInstance().requestRanking(this, mRivalId);
	}

	private void requestFriendPK(byte isPerfect) {	
		NetworkMgr.getInstance().sendFriendPKInvite(this, mRivalId, isPerfect);
	}

	private void requestChatFriendPK() {
		NetworkMgr.getInstance().sendFriendChatPK(this, mRivalId, mSerial);
	}

	/**
	 * The reply and reject calls take no callback argument, so this activity is registered with
	 * setPendingCallback first. Sub type 1 rejects; any other value accepts with byte 1.
	 */
	private void responseFriendPK() {
		NetworkMgr.getInstance().setPendingCallback(this);
		if(1 == mPKSubType){
			NetworkMgr.getInstance().rejectFriendPK(mSerial, mRivalId);
		}else{
			NetworkMgr.getInstance().sendFriendPKReply(mSerial, mRivalId,(byte)1);
		}
	}

	@Override
	public void onCompleted(JSONObject result, boolean isSuccess) {
		if (isSuccess) {
			if (result.optInt("protocol") == MessageCodes.MSG_12101) {
				mPKData = result.optJSONArray("gamerounds");
				JavaDBMgr.saveMemoryData("pkData", mPKData.toString());
				JavaDBMgr.putMemory("pkData", mPKData);
				mRivalData = result.optJSONObject("oppuser");// 对手数据
				/*保存对手数据和PKID*/
				BaseApplication app = (BaseApplication)getApplication();
				app.rivalData = mRivalData;
				app.pkid = result.optString("pkid");
				runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	initHisView(mRivalData);
        				startHisAnimation();
		            } 
				});
			}
		}else{
			finish();
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Checks the head pool with ten heads, starting from an empty pool. Taking ten must leave it
	 * empty, recycling them must give sizes 1 to 10, taking again must give 9 down to 0, and
	 * recycling again must end at 10. The outcome is logged under "test_tag".
	 */
	private void testHeadCache() {

		final int n = 10;

		ArrayList<View> list = new ArrayList<View>();

		for (int i = 0; i < n; i++) {
			list.add(getRandomHead());
			if (mHeads.size() != 0) {
				Log.d("test_tag",
						"WaitingFightActivity -> testHeadCache:\t" + "Test Failed! Cache size exception!");
				return;
			}
		}

		for (int i = 0; i < n; i++) {

			recycleHead(list.remove(list.size() - 1));

			if (mHeads.size() != i + 1) {
				Log.d("test_tag",
						"WaitingFightActivity -> testHeadCache:\t" + "Test Failed! Cache not recycle!");
				return;
			}
		}

		for (int i = 0; i < n; i++) {

			list.add(getRandomHead());

			if (mHeads.size() != n - (i + 1)) {
				Log.d("test_tag",
						"WaitingFightActivity -> testHeadCache:\t" + "Test Failed! Not get item from cache!");
				return;
			}
		}

		for (int i = 0; i < n; i++) {

			recycleHead(list.remove(list.size() - 1));

			if (mHeads.size() != i + 1) {
				Log.d("test_tag",
						"WaitingFightActivity -> testHeadCache:\t" + "Test Failed! Cache not recycle!");
				return;
			}
		}

		if (mHeads.size() != n) {
			Log.d("test_tag",
					"WaitingFightActivity -> testHeadCache:\t" + "Test Failed! Cache size not complete.");
			return;
		}

		Log.d("test_tag", "WaitingFightActivity -> testHeadCache:\t" + "Test ok!");

	}
}
