/*
 * Shows the result screen after a head-to-head match and lets the player react, share and move on.
 * onCreate registers a pending network callback and then sends this player's round scores. A
 * 20-second timer is started before the send, and either the server's result or the timer's local
 * fallback builds a GameOverAdapter for the score list. Once the adapter reports the outcome
 * through its callback, showResult and setAttributeView run; setAttributeView shows the attribute
 * and rank changes, flips the page and may open a win-streak popup. While the screen is open,
 * emoji and quick-chat messages are sent and received through the same NetworkMgr. finish cancels
 * the timer and clears the match id so late messages are ignored.
 */
package com.lorvevio.wewars.fight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.core.NetworkMgr.ICallback;
import com.lorvevio.wewars.fight.GameOverAdapter.IShownCallback;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.frame.UMengShareActivity;
import com.lorvevio.wewars.other.InfoHomeActivity;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.ShareController;
import com.lorvevio.wewars.utlis.TemplateVariables;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.ChatEmojiPannel;
import com.lorvevio.wewars.widget.ChatEmojiPannelAdapter;
import com.lorvevio.wewars.widget.CustomPopupWindow;
import com.lorvevio.wewars.widget.EmojiSurface;
import com.lorvevio.wewars.widget.PartakePopupWindow;
import com.lorvevio.wewars.widget.SimpleFaceGridView;
import com.lorvevio.wewars.widget.SimpleFaceGridView.OnFaceTouchListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnGestureListener so that horizontal flings on the ViewFlipper page through the
 * result panels, and OnClickListener for every button registered in initViewFlipper and setView.
 */
public class GameOverActivity extends UMengShareActivity implements OnGestureListener, OnClickListener {

	private RelativeLayout mContentView;
	private ImageView mMinePhoto, mHisPhoto, mMineFlag, mHisFlag;
	private TextView mMineName, mHisName, mMineState, mHisState;
	private ImageView mMineGender, mHisGender; //man/woman
	private View mHisPhotoContainer, mMinePhotoContainer;
	private ListView mScoreListView;
	private View mGoback, mShareBtn;
	private ImageView mResultImgView;
	private TextView mResultTxtView;
	private View mInfoBtn;
	private View mLeftBtn, mRightBtn, mLeftBtn2, mRightBtn2;
	private EmojiSurface mEmojiSurface;
	private SimpleFaceGridView mFaceGV;
	private View mShareRectView;
	/**
	 * Guards mTimeoutTimer, which is created on the UI thread in getPKResult and cancelled both
	 * from the network callback and from finish.
	 */
	private Object mLockObj = new Object();
	private GameOverAdapter mAdapter;
	private Timer mTimeoutTimer;
	/**
	 * mResult keeps the last outcome passed to showResult (0 tie, negative loss, positive win) so
	 * that showPopupView can choose share levels later; mPageIndex tracks the flipper page that
	 * onFling and onClick move to.
	 */
	private int mResult = 0, mPageIndex;
	private View mContainerButtons;
	private GestureDetector mGestureDetector;
	private ViewFlipper mViewFlipper;
	private View mMentalContainer;
	private TextView mMentalValue, mMentalChangeValue;
	private TextView mExpValue, mExpLimitValue, mExpChangeValue;
	private TextView mRankOldValue, mRankNewValue;
	private TextView mCreditsChangeValue;
	private ChatEmojiPannel mChatEmojiPannel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_over);
		// initView must run before setView, because setView writes into the views that initView
		// looks up.
		initView();
		setView();
		// The pending callback is registered before getPKResult sends the scores, so a fast server
		// reply cannot arrive before anything is listening for it.
		bindPK();
		getPKResult();
		stopBGM();
		mEvent = "pvp_9";
	}
	
	private void initView() {
		mContentView = (RelativeLayout) findViewById(R.id.contentView);
		mMinePhotoContainer = findViewById(R.id.minePhoto_rl);
		mMinePhoto = (ImageView) mMinePhotoContainer.findViewById(R.id.minePhoto);
		mMineFlag = (ImageView) mMinePhotoContainer.findViewById(R.id.mine_flag_iv);
		
		mHisPhotoContainer = findViewById(R.id.hisPhoto_rl);
		mHisPhoto = (ImageView) mHisPhotoContainer.findViewById(R.id.hisPhoto);
		mHisFlag = (ImageView) mHisPhotoContainer.findViewById(R.id.his_flag_iv);
		
		mMineName = (TextView) findViewById(R.id.mineName);
		mHisName = (TextView) findViewById(R.id.hisName);
		mMineState = (TextView) findViewById(R.id.mineState);
		mHisState = (TextView) findViewById(R.id.hisState);
		mMineGender = (ImageView) findViewById(R.id.mineGender);
		mHisGender = (ImageView) findViewById(R.id.hisGender);
		mScoreListView = (ListView) findViewById(R.id.score_lv);
		mGoback = findViewById(R.id.goback_tv);
		mResultImgView = (ImageView) findViewById(R.id.result_iv);
		mResultTxtView = (TextView) findViewById(R.id.result_tv);
		mShareBtn = findViewById(R.id.share_tv);
		mInfoBtn = findViewById(R.id.info_iv);
		mShareRectView = findViewById(R.id.view_draw_rect);
		mContainerButtons = findViewById(R.id.container_buttons);
		
		initViewFlipper();
	}
	
	private void initViewFlipper() {
		// The gesture detector calls back into this activity's onFling; long press is left
		// enabled, but onLongPress does nothing.
		mGestureDetector = new GestureDetector(this,this);
		mGestureDetector.setIsLongpressEnabled(true);
		
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		// The touch listener returns whatever the detector returns, and onDown returns false. A
		// long-clickable view still consumes ACTION_DOWN in its own onTouchEvent, which keeps the
		// later move and up events, and so the fling, coming to the listener.
		mViewFlipper.setLongClickable(true);
		mViewFlipper.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		mFaceGV = (SimpleFaceGridView) mViewFlipper.findViewById(R.id.face_gv);
		mLeftBtn = mViewFlipper.findViewById(R.id.left_btn);
		// Both left buttons and both right buttons go to onClick; each right button lands in its
		// final else branch, which shows the next page.
		mLeftBtn.setOnClickListener(this);
		mRightBtn = mViewFlipper.findViewById(R.id.right_btn);
		mRightBtn.setOnClickListener(this);	
		mLeftBtn2 = mViewFlipper.findViewById(R.id.left_btn2);
		mLeftBtn2.setOnClickListener(this);
		mRightBtn2 = mViewFlipper.findViewById(R.id.right_btn2);
		mRightBtn2.setOnClickListener(this);
		initAttributeView(mViewFlipper);
		initChatGridView(mViewFlipper);
	}

	private void initChatGridView(View view) {
		mChatEmojiPannel = (ChatEmojiPannel)view.findViewById(R.id.grid_chat_emoji);
		ChatEmojiPannelAdapter adapter = new ChatEmojiPannelAdapter(this, true);
		mChatEmojiPannel.setAdapter(adapter);
		mChatEmojiPannel.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The adapter's item id, not the position, is the value sent as the quick-chat
				// index.
				sendQuickChat((int) id);
			}
		});
	}
	
	private void initAttributeView(View view) {
		mMentalContainer = view.findViewById(R.id.container_mental);
		
		mMentalValue = (TextView)view.findViewById(R.id.lbl_mental_value);
		mMentalChangeValue = (TextView)view.findViewById(R.id.lbl_mental_change_value);
		mExpValue = (TextView)view.findViewById(R.id.lbl_exp_value);
		mExpLimitValue = (TextView)view.findViewById(R.id.lbl_exp_limit);
		mExpChangeValue = (TextView)view.findViewById(R.id.lbl_exp_change_value);
		mRankOldValue = (TextView)view.findViewById(R.id.lbl_old_rank_value);
		mRankNewValue = (TextView)view.findViewById(R.id.lbl_new_rank_value);
		mCreditsChangeValue = (TextView)view.findViewById(R.id.lbl_credits_change_value);
	}
	
	/**
	 * Covers the whole content view with a fresh EmojiSurface that handles both face emoji and
	 * quick-chat animations.
	 */
	private void initEmojiSurface(){
		mEmojiSurface = new EmojiSurface(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mEmojiSurface.setLayoutParams(params);
		mEmojiSurface.supportQuickChat();
		mContentView.addView(mEmojiSurface);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On every resume the previous surface is taken out before a new one is added, so at most
		// one overlay is stacked on the content view.
		if (mEmojiSurface != null) {
			mContentView.removeView(mEmojiSurface);
		}
		initEmojiSurface();
	}
	
	/**
	 * The caller owns the returned bitmap. showShareView recycles it once a share succeeds.
	 */
	public Bitmap getShareBitmap() {
		mShareRectView.setDrawingCacheEnabled(true);

		Rect rect = new Rect();
		mScoreListView.getGlobalVisibleRect(rect);
		Bitmap bm = mShareRectView.getDrawingCache();
		// Keeps the full height of the drawn area but crops it horizontally to the score list's
		// on-screen x range. For example, a list spanning global x 40 to 680 gives a
		// 640-pixel-wide crop starting at x 40.
		Bitmap bitmap = Bitmap.createBitmap(bm, rect.left, 0, rect.width(), bm.getHeight());
		// The cached bitmap is recycled and the cache destroyed once the cropped copy exists, so
		// each call captures a fresh drawing.
		bm.recycle();
		mShareRectView.destroyDrawingCache();
		mShareRectView.setDrawingCacheEnabled(false);

		return bitmap;
	}
	
	private void setView() {
		mMineName.setText(UserData.getUserName());
		mMineState.setText(UserData.getState());
		// Gender 1 gets the man icon and the big avatar load options; any other value gets the
		// woman icon and the small options. The rival block below follows the same rule.
		if (UserData.getGender() == 1) {
			mMineGender.setImageResource(R.drawable.man);
			ImageLoader.getInstance().displayImage(
					AppUtils.buildHeadUrl(UserData.getFigure()), mMinePhoto,
					MediaUtils.bigAvatarOptions);
		} else {
			mMineGender.setImageResource(R.drawable.woman);
			ImageLoader.getInstance().displayImage(
					AppUtils.buildHeadUrl(UserData.getFigure()), mMinePhoto,
					MediaUtils.smallAvatarOptions);
		}
		// The rival's profile comes from the application-wide rivalData JSON, so missing keys read
		// as 0 or an empty string through optInt and optString.
		BaseApplication application = (BaseApplication)getApplication();
		
		if (application.rivalData.optInt("gender") == 1) {
			mHisGender.setImageResource(R.drawable.man);
			ImageLoader.getInstance().displayImage(
					AppUtils.buildHeadUrl(application.rivalData.optString("avatar")),
					mHisPhoto, MediaUtils.bigAvatarOptions);
		} else {
			mHisGender.setImageResource(R.drawable.woman);
			ImageLoader.getInstance().displayImage(
					AppUtils.buildHeadUrl(application.rivalData.optString("avatar")),
					mHisPhoto, MediaUtils.smallAvatarOptions);
		}
		
		mHisName.setText(application.rivalData.optString("name"));
		mHisState.setText(application.rivalData.optString("province"));
		mGoback.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		mInfoBtn.setOnClickListener(this);
		mHisPhotoContainer.setOnClickListener(this);
		mMinePhotoContainer.setOnClickListener(this);
		initFlagView();
		initFaceGridView();
	}
	
	private void initFlagView(){
		String flagCode = UserData.getCountryCode();
		// An unset or empty country code falls back to "CN". The drawable is then found by name,
		// for example "US" gives the drawable country_us.
		if(null == flagCode || flagCode.isEmpty())
			flagCode = "CN";
		
		// Locale.US keeps the lowercase conversion independent of the device language when the
		// resource name is built.
		int resId = this.getResources().getIdentifier("country_" + flagCode.toLowerCase(Locale.US), "drawable", this.getPackageName());
		mMineFlag.setImageResource(resId);
		
		flagCode = ((BaseApplication) getApplication()).rivalData.optString("country_code");
		// optString never returns null, so only the empty case needs the fallback for the rival.
		if(flagCode.isEmpty())
			flagCode = "CN";
		resId = this.getResources().getIdentifier("country_" + flagCode.toLowerCase(Locale.US), "drawable", this.getPackageName());
		mHisFlag.setImageResource(resId);
	}

	/**
	 * A quick-chat message is sent with size 0. The receiving side tells it apart from a face
	 * emoji by its index, not by its size.
	 */
	private void sendQuickChat(int index) {
		/* Send to host. */
		NetworkMgr.getInstance().sendEmoji((byte)index, (byte)0);
		/* Play animation. */
		mEmojiSurface.playQuickChatAnimation(index, true);
	}
	
	/**
	 * Turns a press length into the one-byte size carried by the network message. The duration is
	 * capped at 1.5 s and sent as tenths of half-seconds: a 500 ms click gives 0.5 s and size 10,
	 * and a 2000 ms hold is capped to 1.5 s and size 30. receiveEmoji reverses this.
	 */
	private void sendEmoji(int index, long duration) {
		float durationSeconds = duration / 1000.f;
		if (durationSeconds > 1.5f) {
			durationSeconds = 1.5f;
		}
		
		NetworkMgr.getInstance().sendEmoji((byte) index, (byte) (durationSeconds/0.5f * 10));
		// The grid position is what goes over the network, while the local animation plays the
		// grid's item id at that position.
		mEmojiSurface.playEmojiAnimation((int)mFaceGV.getItemIdAtPosition(index), durationSeconds, true);
	}
	
	private void initFaceGridView() {	
		mFaceGV.setOnFaceTouchListener(new OnFaceTouchListener() {
			
			@Override public void onLongPress(int index, long duration) {
				sendEmoji(index, duration);
			}
			
			@Override public void onClicked(int index) {
				// A plain tap is sent as a 500 ms press, which gives the smallest common size of
				// 10.
				sendEmoji(index, 500);
			}
		});
	}
	
	private void bindPK() {
		NetworkMgr.getInstance().setPendingCallback(new ICallback() {

			@Override
			public void onCompleted(JSONObject json, boolean success) {
				// Every message is checked against a non-null pkid, which finish clears, so emoji
				// and results that arrive after leaving the screen are dropped.
				int protocol = json.optInt("protocol");
				if (protocol == MessageCodes.MSG_12111) {
					final JSONObject data = json.optJSONObject("data");
					if (((BaseApplication) getApplication()).pkid != null) {
						receiveEmoji(data.optInt("emoji"), data.optInt("size"));
					}
				} else if (protocol == MessageCodes.MSG_12104) {
					/* PK result received, show it. */
					if (((BaseApplication) getApplication()).pkid != null) {
						synchronized (mLockObj) {
							// The server result has arrived, so the 20-second local fallback in
							// getPKResult must not also build an adapter.
							mTimeoutTimer.cancel();
						}
						mAdapter = new GameOverAdapter(GameOverActivity.this,json.optJSONArray("explist"));
						mAdapter.setCallback(new IShownCallback() {
							// On the server path, the attribute panel is filled from the full
							// reply JSON once the adapter reports the outcome; the timeout path
							// only calls showResult.
							@Override public void end(int result) {
								showResult(result);
								setAttributeView(result, json); //相应属性更新
							}
						});
						
						// The adapter is built inside the callback, but attaching it to the
						// ListView is posted to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showScoreBar();
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Shows the change in rank score, experience and credits as new value minus current UserData
	 * value, with negative changes drawn in green, then reveals the flipper and schedules a page
	 * flip and the streak check.
	 */
	private void setAttributeView(int result , JSONObject valueJson){
		// A reply with no brain value is filled with the player's current stats, so every
		// difference below comes out as +0 and the popup shows no change.
		if (valueJson.optInt("brain") == 0) {
			try {
				valueJson.put("speed", UserData.getSpeed());
				valueJson.put("accuracy", UserData.getAccuracy());
				valueJson.put("judgment", UserData.getJudgment());
				valueJson.put("calculation", UserData.getCalculation());
				valueJson.put("outsight", UserData.getOutsight());
				valueJson.put("memory", UserData.getMemory());
				valueJson.put("brain", UserData.getRankScore());
				valueJson.put("exp", UserData.getExperience());
				valueJson.put("rank", UserData.getRank());
				valueJson.put("credits", UserData.getCredits());
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		
		int greenColor = getResources().getColor(R.color.green_color);		
		int brian = valueJson.optInt("brain");
		// For example, brain 1230 against a stored rank score of 1200 shows "1230" and "+30"; 1180
		// shows "-20" in green.
		int besultChalge = brian - UserData.getRankScore();
		mMentalValue.setText(new StringBuilder().append(brian).toString());
		mMentalChangeValue.setText(getTextByNumber(besultChalge));
		if(besultChalge < 0) {
			mMentalValue.setTextColor(greenColor);
			mMentalChangeValue.setTextColor(greenColor);
		}
		
		int curExp = valueJson.optInt("exp");
		int expChallge = curExp - UserData.getExperience();
		// Experience is shown relative to the current level's base. With exp 1250, base 1000 and
		// next level 2000, the labels read "250" and "/1000".
		int expBase = UserData.getCurrentHighestExperience();
		mExpValue.setText(String.valueOf(curExp - expBase));
		mExpLimitValue.setText("/" + (UserData.getNextExperience() - expBase));
		mExpChangeValue.setText(getTextByNumber(expChallge));
		if(expChallge < 0) {
			mExpValue.setTextColor(greenColor);
			mExpChangeValue.setTextColor(greenColor);
		}
		
		int newRank = valueJson.optInt("rank");
		int creditsChallge = valueJson.optInt("credits") - UserData.getCredits();
		mRankOldValue.setText(new StringBuilder().append(UserData.getRank()).toString());
		mRankNewValue.setText(new StringBuilder().append(newRank).toString());
		mCreditsChangeValue.setText(getTextByNumber(creditsChallge));
		if(creditsChallge < 0) {
			mRankOldValue.setTextColor(greenColor);
			mRankNewValue.setTextColor(greenColor);
			mCreditsChangeValue.setTextColor(greenColor);
		}
		
		// The attribute popup reads the same valueJson, so on the fallback-filled path it compares
		// the stored stats with themselves.
		mMentalContainer.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view)
			{
				showAttrChangeView(valueJson); //显示属性变化详情
			}
		});
		
		mViewFlipper.setVisibility(View.VISIBLE);
		mContainerButtons.setVisibility(View.VISIBLE);
		
		// After 500 ms the win-streak check runs; after 1500 ms a click on the right button moves
		// the flipper to the next page and adds 1 to mPageIndex.
		android.os.Handler handler = new android.os.Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRightBtn.performClick();
			}
		}, 1500);
		
		handler = new android.os.Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkPopupView(result, valueJson);
			}
		}, 500);
	}
	
	/**
	 * Lists the six attributes as the new value minus the stored one, and passes the new value
	 * divided by 1000 as each item's third argument; for example speed 850 passes 0.85.
	 */
	private void showAttrChangeView(JSONObject json)
	{
		int currSpeed, currAccuracy, currJudgment, currCalculation, currOutsight, currMemory;
		int destSpeed, destAccuracy, destJudgment, destCalculation, destOutsight, destMemory;
		
		currSpeed = UserData.getSpeed();
		currAccuracy = UserData.getAccuracy();
		currJudgment = UserData.getJudgment();
		currCalculation = UserData.getCalculation();
		currOutsight = UserData.getOutsight();
		currMemory = UserData.getMemory();
		
		destSpeed = json.optInt("speed");
		destAccuracy = json.optInt("accuracy");
		destJudgment = json.optInt("judgment");
		destCalculation = json.optInt("calculation");
		destOutsight = json.optInt("outsight");
		destMemory = json.optInt("memory");
		
		GameOverAttrChangeAdapter attrAdapter = new GameOverAttrChangeAdapter(this);
		attrAdapter.addAttrChangeItem(getResources().getString(R.string.speed), destSpeed - currSpeed, destSpeed/1000.0f);
		attrAdapter.addAttrChangeItem(getResources().getString(R.string.accuracy), destAccuracy - currAccuracy, destAccuracy/1000.0f);
		attrAdapter.addAttrChangeItem(getResources().getString(R.string.judgment), destJudgment - currJudgment, destJudgment/1000.0f);
		attrAdapter.addAttrChangeItem(getResources().getString(R.string.calculation), destCalculation - currCalculation, destCalculation/1000.0f);
		attrAdapter.addAttrChangeItem(getResources().getString(R.string.outsight), destOutsight - currOutsight, destOutsight/1000.0f);
		attrAdapter.addAttrChangeItem(getResources().getString(R.string.memory), destMemory - currMemory, destMemory/1000.0f);
		
		View view = getLayoutInflater().inflate(R.layout.popup_game_over_attr_change, null);
		final CustomPopupWindow popupWindow = new CustomPopupWindow(this, view);
		GridView attrsListView = (GridView)view.findViewById(R.id.list_attrs_change);
		TextView orgMental = (TextView)view.findViewById(R.id.lbl_org_mental);
		TextView newMental = (TextView)view.findViewById(R.id.lbl_new_mental);
		
		// The header pairs the stored rank score with the reply's brain value, the same pair
		// setAttributeView used for its change label.
		orgMental.setText(new StringBuilder().append(UserData.getRankScore()).toString());
		newMental.setText(new StringBuilder().append(json.optInt("brain")).toString());
		
		attrsListView.setAdapter(attrAdapter);
		popupWindow.setTitle((getString(R.string.mental_change)));
		
		popupWindow.show();
	}
	
	private String getTextByNumber(int value) {
		// Zero and positive values get an explicit sign: 0 gives "+0", 15 gives "+15" and -3 gives
		// "-3".
		return (value >= 0) ? "+" + value : "" + value;
	}
	
	/**
	 * The intent's mode defaults to 0. Only a win in mode 0 can open a popup here, and only when
	 * the streak is a positive multiple of 5; for example win_repeat 10 opens it and 7 does
	 * nothing.
	 */
	public void checkPopupView(final int result, final JSONObject json) {
		int mode = getIntent().getIntExtra("mode", 0);
		if (result > 0 && mode != 4) {
			
			if (mode == 0) {
				int winCount = json.optInt("win_repeat");
				if (winCount > 0 && (winCount%5 == 0)) {
					showWinCountPopupView(winCount);
					return;
				}
			}
		}
	}
	
	public void showWinCountPopupView(final int winCount) {
		View view = getLayoutInflater().inflate(R.layout.view_popug_partake_cont_win_up, null);
		final PartakePopupWindow popupWindow = new PartakePopupWindow(this, view);
		popupWindow.setTitle("夺得连胜");
		
		TextView winCountView = (TextView)view.findViewById(R.id.partake_win_up_num);
		winCountView.setText(String.valueOf(winCount));
		
		// The share level depends on the streak: 5 to 9 wins gives level 1, 10 to 19 gives level
		// 2, and 20 or more gives level 3.
		final int level;
		if (winCount >= 20) level = 3;
		else if (winCount >= 10) level = 2;
		else level = 1;
		
		// Any exception while setting up sharing is only printed, so the popup and its animation
		// are still shown.
		try {
			final ShareController shareController = new ShareController(this) {
				@Override protected JSONObject createShareContent() {
					return GameDataManager.getInstance().getShareContentConfig(level);
				}
				
				@Override protected TemplateVariables createTemplateVariables() {
					TemplateVariables templateVariables = new TemplateVariables();
					// The streak count fills the WIN_COUNT placeholder in the chosen share
					// template.
					templateVariables.put("WIN_COUNT", String.valueOf(winCount));
					return templateVariables;
				}
				
				@Override protected void onShareSuccess() {
					GameOverActivity.this.runOnUiThread(new Runnable() {
						@Override public void run() {
							popupWindow.dismiss();
						}
					});
				}
				
				@Override protected void onShareFailure() {
				}
			};
			
			shareController.bindShareButtons(view);
			shareController.setInnerDocView((TextView)view.findViewById(R.id.lbl_share_innner_doc));
			shareController.hideUnavailableButtons();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		popupWindow.show();
		playAnimationWithWinPopupView(winCountView);
	}
	
	/**
	 * Draws a full-screen transparent overlay on top of the streak popup: a rotating light that
	 * fades out and closes the overlay, and a ring that grows from the center and fades.
	 */
	private void playAnimationWithWinPopupView(final TextView winCountView)
	{
		View animationView = getLayoutInflater().inflate(R.layout.animation_layer_win, null);
		final PopupWindow window = new PopupWindow(animationView,
				WindowManager.LayoutParams.MATCH_PARENT, 
				WindowManager.LayoutParams.MATCH_PARENT);
		
		window.setFocusable(true);
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setAnimationStyle(R.style.popup_win_animation);
		window.showAtLocation((View) this.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
		
		final ImageView lightImage = (ImageView)animationView.findViewById(R.id.img_light);
		final ImageView roundImage = (ImageView)animationView.findViewById(R.id.img_round);
		final TextView winCountText = (TextView)animationView.findViewById(R.id.lbl_win_count);
		
		// The overlay's copy of the count is placed at the popup label's global top-left position
		// so the two line up on screen.
		winCountText.setText(winCountView.getText());
		
		runOnUiThread(new Runnable() {
			@Override public void run() {
				Rect rect = new Rect();
				winCountView.getGlobalVisibleRect(rect);
				winCountText.setX(rect.left);
				winCountText.setY(rect.top);
			}
		});
		
		/* Handle light animation. */
		RotateAnimation ra = new RotateAnimation(360f, 0f,Animation.RELATIVE_TO_SELF, 0.5f, 
				 Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setRepeatCount(RotateAnimation.INFINITE);
		ra.setInterpolator(new LinearInterpolator()); 
		ra.setDuration(2000);
		
		AlphaAnimation aa = new AlphaAnimation(1f, 0f);
		aa.setStartOffset(1000);
		aa.setDuration(500);
		
		// AnimationSet(false) lets each child keep its own interpolator, so the rotation stays
		// linear while the fade runs; fill-after keeps the faded state.
		final AnimationSet as = new AnimationSet(false);
		as.addAnimation(ra);
		as.addAnimation(aa);
		as.setFillAfter(true);
		
		lightImage.startAnimation(as);
		
		// The listener is attached to the first fade before aa is reused for the ring. When that
		// fade ends, 1.5 s after the start, the overlay is dismissed and both images are hidden.
		aa.setAnimationListener(new AnimationListener()
		{
			@Override public void onAnimationStart(Animation arg0) {
			}
			
			@Override public void onAnimationRepeat(Animation animation) {
			}
			
			@Override public void onAnimationEnd(Animation arg0) {
				android.os.Handler handler = new android.os.Handler();
				handler.post(new Runnable() {
					
					@Override 
					public void run() {
						window.dismiss();
						as.cancel();
						lightImage.setVisibility(View.GONE);
						roundImage.setVisibility(View.GONE);
					}
				});
				
			}
		});
		
		/* Handle round animation. */
		ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(500);
		
		aa = new AlphaAnimation(1f, 0f);
		aa.setStartOffset(400);
		aa.setDuration(500);
		
		final AnimationSet as2 = new AnimationSet(false);
		as2.addAnimation(sa);
		as2.addAnimation(aa);
		as2.setFillAfter(true);
		
		roundImage.startAnimation(as2);
	}
	
	public void showChallengeRankPopupView(final int level, final int result) {
		View view = getLayoutInflater().inflate(R.layout.view_popug_partake_challenge, null);
		final CustomPopupWindow popupWindow = new CustomPopupWindow(this, view);
		popupWindow.setTitle("");
		
		TextView prefix = (TextView)view.findViewById(R.id.lbl_prefix);
		TextView suffix = (TextView)view.findViewById(R.id.lbl_suffix);
		TextView rankTextView = (TextView)view.findViewById(R.id.partake_challenge_rank_tv);
		TextView ratioTextView = (TextView)view.findViewById(R.id.partake_challenge_ratio_tv);
		
		BaseApplication application = (BaseApplication)getApplication();
		// The rival's rank, league id and league name are read with opt and turned into strings;
		// the rank and league id are then parsed back to integers for the ratio.
		String rankText = String.valueOf(application.rivalData.opt("rank"));
		String leagueId = String.valueOf(application.rivalData.opt("league_id"));
		String league = String.valueOf(application.rivalData.opt("league"));
		String content = new StringBuilder().append(league)
				.append(getResources().getString(R.string.partake_rank_my, rankText)).toString();
		
		// The division is done on ints before widening, so it truncates toward zero. With rank
		// 2500 and league id 3: a is -2, 1.65^-2 is about 0.367, b is about 0.367 - 0.5 + 0.3 =
		// 0.167, and the label reads "17%".
		double a = -Integer.valueOf(rankText).intValue() /1000;
		double b = Math.pow(1.65, a) - 0.5 + Integer.valueOf(leagueId).intValue() * 0.1;
		// The floor keeps b positive, so the lowest label is "0%".
		b = Math.max(0.0001, b);
		String ratio = new StringBuilder().append(Math.round(b * 100)).append("%").toString();
		String prefixContent;
		String suffixContent;
		// A tie uses its own prefix and suffix; a win or a loss shares the suffix and differs only
		// in the prefix.
		if (result == 0) {
			prefixContent = getString(R.string.partake_ranklist_tie);
			suffixContent = getString(R.string.partake_dewanjiadapinle);
		} else {
			suffixContent = getString(R.string.partake_dewanjia);
			prefixContent = (result < 0) ? getString(R.string.partake_ranklist_loss) : getString(R.string.partake_ranklist);
		}
		
		rankTextView.setText(content);
		ratioTextView.setText(ratio);
		prefix.setText(prefixContent);
		suffix.setText(suffixContent);
		
		ImageView bitmapView = (ImageView)view.findViewById(R.id.img_result_draw);
		// A fresh crop of the score area is put into the popup. This path does not recycle it.
		bitmapView.setImageBitmap(getShareBitmap());
	
		try {
			final ShareController shareController = new ShareController(this) {
				@Override protected JSONObject createShareContent() {
					return GameDataManager.getInstance().getShareContentConfig(level);
				}
				
				@Override protected TemplateVariables createTemplateVariables() {
					return null;
				}
				
				@Override protected void onShareSuccess() {
					GameOverActivity.this.runOnUiThread(new Runnable() {
						@Override public void run() {
							popupWindow.dismiss();
						}
					});
				}
				
				@Override protected void onShareFailure() {
				}
			};
			
			shareController.bindShareButtons(view);
			shareController.setInnerDocView((TextView)view.findViewById(R.id.lbl_share_innner_doc));
			shareController.hideUnavailableButtons();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		popupWindow.show();
	}
	
	private void getPKResult() {
		BaseApplication application = (BaseApplication)getApplication();
		JSONObject json = new JSONObject();
		try {
			// The request carries the match id plus, for rounds 1 to 3, this player's score (c1 to
			// c3), right count and error count, all read from the application's myScore map.
			json.put("pkid", application.pkid);
			json.put("score1", application.myScore.get("c1"));
			json.put("score2", application.myScore.get("c2"));
			json.put("score3", application.myScore.get("c3"));
			json.put("right1", application.myScore.get("right1"));
			json.put("right2", application.myScore.get("right2"));
			json.put("right3", application.myScore.get("right3"));
			json.put("error1", application.myScore.get("error1"));
			json.put("error2", application.myScore.get("error2"));
			json.put("error3", application.myScore.get("error3"));
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		// The timer is created before sendPKData, so a reply handled in bindPK's callback always
		// finds a timer to cancel.
		synchronized (mLockObj) {
			mTimeoutTimer = new Timer();
			mTimeoutTimer.schedule(new TimerTask() {
				
				/* WARNING: This function is executed in a new thread. */				
				@Override
				public void run() {
					// Runs on the Timer's own background thread 20 seconds after scheduling,
					// unless it has been cancelled. It builds a two-entry list, rival first and
					// this player second, from locally kept round scores.
					BaseApplication application = (BaseApplication) getApplication();
					try {
						JSONArray explist = new JSONArray();
						JSONObject obj = new JSONObject();
						obj.put("uid", application.rivalData.optString("uid"));
						obj.put("score1", application.rivalScore.get("c1"));
						obj.put("score2", application.rivalScore.get("c2"));
						obj.put("score3", application.rivalScore.get("c3"));
						explist.put(obj);
						
						obj = new JSONObject();
						obj.put("uid", UserData.getUid());
						obj.put("score1", application.myScore.get("c1"));
						obj.put("score2", application.myScore.get("c2"));
						obj.put("score3", application.myScore.get("c3"));
						explist.put(obj);
						
						mAdapter = new GameOverAdapter(GameOverActivity.this, explist);
						mAdapter.setCallback(new IShownCallback() {
							
							@Override
							public void end(int result) {
								showResult(result);
							}
						});
						
						// Attaching the adapter and showing the toast must happen on the UI
						// thread; the adapter field itself is written from the timer thread.
						runOnUiThread(new Runnable() {
							
							/* WARNING: This function is executed in UI thread. */
							@Override
							public void run() {
								showScoreBar();
								Toast.makeText(GameOverActivity.this,R.string.server_lost, Toast.LENGTH_LONG).show();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, 20 * 1000);
		}
		NetworkMgr.getInstance().sendPKData(json);
	}

	private void showScoreBar() {
		mScoreListView.setAdapter(mAdapter);
	}
	
	/**
	 * Ties animate the text label, losses switch to the lose image first, and wins animate the
	 * image as laid out. Only wins and losses update the streak counters.
	 */
	private void showResult(int result) {
		mResult = result;
		if (result == 0) {
			/* Tie. */
			startResultAnimation(mResultTxtView);
		} else if (result < 0) {
			/* Lost. */
			playSound("pvp_lost.mp3");
			mResultImgView.setImageResource(R.drawable.pvp_lose);
			startResultAnimation(mResultImgView);
			
			recordResultCount(false);
			// The check runs after recordResultCount, so it sees the loss that was just counted.
			checkLostCount();
		} else {
			playSound("pvp_win.mp3");
			/* Win. */
			startResultAnimation(mResultImgView);
			
			recordResultCount(true);
		}
	}
	
	/**
	 * Both counters are removed before one is written back, so a win resets the losing streak and
	 * a loss resets the winning streak. For example, after two losses a win leaves the loss key
	 * absent and the win count at 1.
	 */
	private void recordResultCount(boolean win) {
		Integer lostCount = (Integer) JavaDBMgr.removeMemory("ContinuousLostCount");
		Integer winCount = (Integer) JavaDBMgr.removeMemory("ContinuousWinCount");
		
		if (win) {
			if (winCount == null) {
				winCount = 0;
			}
			
			JavaDBMgr.putMemory("ContinuousWinCount", winCount + 1);	
		} else {
			if (lostCount == null) {
				lostCount = 0;
			}
			
			JavaDBMgr.putMemory("ContinuousLostCount", lostCount + 1);
		}
	}
	
	private void checkLostCount() {
		Integer lostCount = (Integer)JavaDBMgr.getMemory("ContinuousLostCount");
		// Three or more losses in a row offer the training tip.
		if (lostCount != null && lostCount >= 3) {
			showHelperTipView();
		}
	}
	
	private void showHelperTipView() {
		// The marker object is stored on first use, so later losing streaks skip the tip for as
		// long as the marker stays in JavaDBMgr's memory store.
		Object flag = JavaDBMgr.getMemory("temp_flag_show_tio_once");
		if (flag == null) {
			JavaDBMgr.putMemory("temp_flag_show_tio_once", new Object());
		} else {
			return;
		}
		
		View popupView = getLayoutInflater().inflate(R.layout.popup_goto_train, null);
		final CustomPopupWindow popupWindow = new CustomPopupWindow(this, popupView);

		TextView cancelBtn = (TextView) popupView.findViewById(R.id.btn_goto_train);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
				Intent intent = new Intent(GameOverActivity.this, MainTabActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainTabActivity forward and finishes
				// the activities above it, this one included; the index extra selects the game
				// tab.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("index", MainTabActivity.TAB_GAME);
				startActivity(intent);
			}
		});

		popupWindow.setTitle("");
		popupWindow.show();
	}
	
	/**
	 * The popup shows the raw cropped score bitmap, while sharing uses a copy drawn over the
	 * bg_color2 background.
	 */
	private void showShareView(final int level) {
		View popupView = getLayoutInflater().inflate(R.layout.popup_pk_share, null);
		final CustomPopupWindow popupWindow = new CustomPopupWindow(this, popupView);

		final Bitmap shareImage = getShareBitmap();
		ImageView shareImageView = (ImageView)popupView.findViewById(R.id.img_result_draw);
		shareImageView.setImageBitmap(shareImage);
		
		try {
			final ShareController shareController = new ShareController(this) {
				@Override protected JSONObject createShareContent() {
					return GameDataManager.getInstance().getShareContentConfig(level);
				}

				@Override protected TemplateVariables createTemplateVariables() {
					// The opponent's name fills the OPPONENT_NAME placeholder in the share
					// template.
					BaseApplication application = (BaseApplication)GameOverActivity.this.getApplication();
					String oppnentName = application.rivalData.optString("name");
					TemplateVariables templateVariables = new TemplateVariables();
					templateVariables.put("OPPONENT_NAME", oppnentName);
					return templateVariables;
				}
				
				@Override protected void onShareSuccess() {
					GameOverActivity.this.runOnUiThread(new Runnable() {
						@Override public void run() {
							popupWindow.dismiss();
							// The raw crop is recycled only after a share succeeds; after a
							// failure or a plain dismissal it stays in memory.
							shareImage.recycle();
						}
					});
				}
				
				@Override protected void onShareFailure() {
				}
			};
			
			Bitmap excut = AppUtils.copyWithBackground(shareImage, getResources().getColor(R.color.bg_color2));
			shareController.setShareImage(excut);
			shareController.bindShareButtons(popupView);
			shareController.setInnerDocView((TextView)popupView.findViewById(R.id.lbl_share_innner_doc));
			shareController.hideUnavailableButtons();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		popupWindow.setTitle("");
		popupWindow.show();
	}
	
	private void startResultAnimation(View view) {
		view.setVisibility(View.VISIBLE);
		// The pivot is the bottom center, so the view grows upward from its base while fading in
		// over 300 ms. The pivot uses the view's current size.
		view.setPivotY(view.getHeight());
		view.setPivotX(view.getWidth() / 2.0f);
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
				PropertyValuesHolder.ofFloat("scaleY", 0f, 1f),
				PropertyValuesHolder.ofFloat("scaleX", 0f, 1f));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				android.os.Handler handler = new android.os.Handler();
				// The closing background music starts 1.8 s after the pop-in animation ends.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						playBGM("bg_overl.mp3");
					}
				}, 1800);
			}
		});
		animator.setDuration(300);
		animator.start();
	}
	
	private void receiveEmoji(int index, int size) {
		// Reverses sendEmoji's encoding: size 20 gives 20/10 × 0.5 = 1.0 s, and anything above 30
		// is capped at 1.5 s.
		float durationSeconds = size/10.0f * 0.5f;
		if (durationSeconds > 1.5f) {
			durationSeconds = 1.5f;
		}
		
		// Indices of 100 and above are played as quick chat, where the size is unused; smaller
		// indices are played as face emoji.
		if (index >= 100) {
			mEmojiSurface.playQuickChatAnimation(index, false);
		} else {
			mEmojiSurface.playEmojiAnimation(index, durationSeconds, false);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity. Any registered view not matched earlier, which means the
		// two right buttons, falls through to the final else branch and shows the next page.
		if(mShareBtn == v) {
			showPopupView();
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "share");
			MobclickAgent.onEvent(this, "pvp_10", map);
		} else if(mGoback == v) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "hone");
			MobclickAgent.onEvent(this, "pvp_10", map);
			finish();
		} else if(mLeftBtn == v || mLeftBtn2 == v){
			// The left buttons move back without the lower bound check that onFling applies to
			// mPageIndex.
			mViewFlipper.setInAnimation(this, R.anim.push_left_in);
			mViewFlipper.setOutAnimation(this, R.anim.push_right_out);
			mViewFlipper.showPrevious();
			mPageIndex -= 1;
		} else if(mInfoBtn == v || mHisPhotoContainer == v) {	
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "info");
			MobclickAgent.onEvent(this, "pvp_10", map);
			
			Intent it = new Intent(this, InfoHomeActivity.class);
			// The rival's profile opens through a share-style URI that carries the rival's uid as
			// the id parameter; the player's own photo below uses the same form with their own
			// uid.
			it.setData(Uri.parse("wewars://www.wewars.com/share?id=" + ((BaseApplication) getApplication()).rivalData.optString("uid")));
			startActivity(it);
		} else if (v == mMinePhotoContainer) {
			Intent it = new Intent(this, InfoHomeActivity.class);
			BaseApplication application = (BaseApplication)getApplication();
			it.setData(Uri.parse("wewars://www.wewars.com/share?id=" + UserData.getUid()));
			startActivity(it);
		} else {
			mViewFlipper.setInAnimation(this, R.anim.push_right_in);
			mViewFlipper.setOutAnimation(this, R.anim.push_left_out);
			mViewFlipper.showNext();
			mPageIndex += 1;
		}
	}
	
	private void showPopupView()
	{
		// The share level follows the outcome kept in mResult: mode 4 uses the challenge level,
		// mode 0 the second level and modes 1 and 2 the third. Any other mode opens no share
		// popup.
		int mode = getIntent().getIntExtra("mode", 0);
		int challengeShareLevel, pkWinShareLevel, pkLossShareLevel;
		
		if (mResult == 0) {
			/* Tie. */
			challengeShareLevel = 17;
			pkWinShareLevel = 13;
			pkLossShareLevel = 15;
		} else if (mResult < 0) {
			/* Lost. */
			challengeShareLevel = 18;
			pkWinShareLevel = 14;
			pkLossShareLevel = 16;
		} else {
			challengeShareLevel = 11;
			pkWinShareLevel = 7;
			pkLossShareLevel = 4;
		}

		if (mode == 4) {
			showChallengeRankPopupView(challengeShareLevel, mResult);
		} else if (mode == 0) {
			showShareView(pkWinShareLevel);
		} else if (mode == 2 || mode == 1) {
			showShareView(pkLossShareLevel);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		synchronized (mLockObj) {
			// Cancelling here stops the 20-second fallback from building an adapter and showing a
			// toast after the screen has closed.
			mTimeoutTimer.cancel();
		}
		
		BaseApplication application = (BaseApplication)getApplication();
		// Clearing pkid makes the still-registered network callback ignore later emoji and result
		// messages for this match.
		application.pkid = null;
		application.round = 0;
		
		MobclickAgent.onEvent(this, "pvp_10");
		stopBGM();
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
		// Flings are ignored while the flipper is auto-flipping.
		if(mViewFlipper.isFlipping())
			return false;
		// A leftward drag of more than 100 px moves forward, and a rightward drag of more than 100
		// px moves back. The page checks keep mPageIndex between 0 and 2.
		if (e1.getX() - e2.getX() > 100 && mPageIndex != 2) {
			// 左滑
			mViewFlipper.setInAnimation(this, R.anim.push_right_in);
			mViewFlipper.setOutAnimation(this, R.anim.push_left_out);
			mViewFlipper.showNext();
			mPageIndex += 1;
			return true;
		} else if (e1.getX() - e2.getX() < -100 && mPageIndex != 0) {
			// 右滑
			mViewFlipper.setInAnimation(this, R.anim.push_left_in);
			mViewFlipper.setOutAnimation(this, R.anim.push_right_out);
			mViewFlipper.showPrevious();
			mPageIndex -= 1;
			return true;
		}
		// Short or vertical flings are not consumed, so the touch continues through the flipper's
		// normal handling.
		return false; 
	}
	
	@Override public void onLongPress(MotionEvent e) {
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
