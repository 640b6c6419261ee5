/*
 * Hosts a Cocos2d-x mini-game on a GL surface below a header chosen by mode: training, one-on-one
 * PK or multi-player PK. Native code is driven on the GL thread through runOnGLThread, while
 * gameBegan, setMyScore and gameEnd push countdown, score and result updates onto the UI thread.
 * Own scores are kept as [elapsed ms, score] pairs in mRecords. In training the stored best is
 * replayed as the rival, and at the end the result is compared with the stored best before upload.
 * Rival scores arrive through a pending NetworkMgr callback registered in onResume.
 */
package com.lorvevio.wewars.frame;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.core.SoundManager;
import com.lorvevio.wewars.pvm.PVMFightPlayersAdapter;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.Cocos2dxUIHelper;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.ResourceUtils;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.AnimateProgressBar;
import com.lorvevio.wewars.widget.CustomPopupWindow;
import com.lorvevio.wewars.widget.ImageNumberView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.PushAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.Semaphore;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRootActivity extends Cocos2dxActivity implements View.OnClickListener {
	private static final String TAG = GameRootActivity.class.getSimpleName();

	/**
	 * Values of the "mode" intent extra read in initModeView; a missing extra means GAME_TRAIN.
	 */
	public static final int GAME_TRAIN = 0;// 训练模式
	public static final int GAME_PK = 1;// PK模式
	public static final int GAME_MPK = 2;// 多人PK模式

	/**
	 * Static, so the id read from "gameId" outlives this instance; it stays -1 until an intent
	 * supplies one.
	 */
	private static int mPlayGame = -1;// 需要打開哪个游戏
	/**
	 * Holds the field default 0, which equals GAME_TRAIN, until initModeView reads the intent.
	 */
	private int mGameMode;// 游戏模式：GAME_TRAIN,GAME_PK,GAME_MPK
	private int mRound;// 局
	private String mLeagueId;// 服务器保存分数时需要

	private ImageView mMinePhoto;// PK:我自己的头像
	private ImageView mMineFlag;// PK:我游戏国家标志
	private ImageView mHisPhoto;// PK:对方的头像
	private ImageView mHisFlag;// PK:对方游戏国家标志
	private ImageView mMineCrown;// PK:我自己的皇冠
	private ImageView mHisCrown;// PK:对方的皇冠

	private TextView mMineScore;// PK:我的分数
	private TextView mHisScore;// PK:对方的分数

	/**
	 * Package-visible so CountDownTickTask can write each second into it; found in whichever
	 * header initModeView picked.
	 */
	ImageNumberView mTimeNumberView;// 游戏剩余显示时间控件 PVM与PK通用
	/**
	 * Set true in onCreate and false in onDestroy; static, so every instance writes the same flag.
	 */
	public static boolean sRunning = false;

	/**
	 * Pairs of [ms since previous entry, score], reset by every gameBegan call and appended by
	 * setMyScoreInPK.
	 */
	private JSONArray mRecords;
	/**
	 * Stored best record for this game, user and level, in the same pair form; loaded only in
	 * training.
	 */
	private JSONArray mHighRecords;
	/**
	 * Time in ms of game start or of the last record, the base for the next pair's elapsed value.
	 */
	private long mRecordTime;

	private PVMFightPlayersAdapter mPlayersAdapter;
	private GridView mPlayersGV;// 显示参加游戏玩家
	private View mTrainHeader;// 训练模式主菜单
	private View mPKHeader;// PK对战头： 显示比分小时钟
	/**
	 * MPK only: latest score per uid, the local user included, used for the maximum shown and for
	 * right/error marks.
	 */
	private HashMap<String, Float> mScores;// 多人分数

	/**
	 * Last instance whose init ran; returned by getInstance.
	 */
	private static GameRootActivity mSelf;
	/**
	 * Set when onStop frees the native side; the next onResume then cancels the activity instead
	 * of resuming.
	 */
	private boolean mStop = false;
	/**
	 * When true, stop and resume only notify the application instead of tearing down or setting up
	 * the game.
	 */
	private boolean mCanPause = false;

	/**
	 * Daemon timer, package-visible so CountDownTask can cancel it; countDownUseNumber replaces it
	 * because a cancelled Timer cannot schedule again.
	 */
	Timer mCountDownTimer = new Timer(true);

	private ImageView mMyRightScoreView;
	private ImageView mMyErrorScoreView;
	private ImageView mRivalRightScoreView;
	private ImageView mRivalErrorScoreView;
	private float mMyScore;
	private float mRivalScore;
	/**
	 * Kept so a new mark animation can cancel the running one, whose cancel callback hides its
	 * view.
	 */
	private ValueAnimator mMyScoreAnimator;
	private ValueAnimator mRivalScoreAnimator;

	private AnimateProgressBar mScoreBar;
	private View mFlashScoreBar;
	private AlphaAnimation mFlashAlphaAnimation;

	private View mMaskView;
	private RelativeLayout mGameContent;
	private RelativeLayout mMinePhotoContainer;// 头像视图
	private RelativeLayout mHisPhotoContainer;

	private int mRightCount;
	private int mErrorCount;

	/**
	 * Fair, with one permit that init takes at once, so onStop's acquire waits until the GL-thread
	 * teardown releases it.
	 */
	private Semaphore mSemaphore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sRunning = true;
		PushAgent.getInstance(this).onAppStart();
		// Until initModeView has run, mGameMode holds its default, which equals GAME_TRAIN.
		if (mGameMode == GAME_TRAIN) {
			playBGM("bg_battlel.mp3");
		}
	}

	@Override
	protected void onLoadNativeLibraries() {
	}

	@Override
	public void init() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_game_root);
		initModeView();
		mFrameLayout = new FrameLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The game area sits under the multi-player header in MPK and under the PK header
		// otherwise; training also uses the PK header.
		params.addRule(RelativeLayout.BELOW, mGameMode == GAME_MPK ? R.id.game_mpk : R.id.game_pk);
		mFrameLayout.setLayoutParams(params);
		mGameContent = (RelativeLayout) findViewById(R.id.gameContent);
		mGameContent.addView(mFrameLayout);

		// Grey view with the same bounds, added after the frame layout so it covers the GL surface
		// until gameBegan removes it.
		mMaskView = new View(GameRootActivity.this);
		mMaskView.setLayoutParams(params);
		mMaskView.setBackgroundColor(Color.rgb(237, 237, 237));
		mGameContent.addView(mMaskView);

		mGLSurfaceView = onCreateView();
		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
		mFrameLayout.addView(mGLSurfaceView);
		mSelf = GameRootActivity.this;
		mRightCount = 0;
		mErrorCount = 0;
		mMyScore = 0;
		mRivalScore = 0;
		// Hands the application's pkid to native code on the GL thread, before anything else is
		// posted there from this class.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				initPKID(((BaseApplication) getApplication()).pkid);
			}
		});
		// Leaves zero permits; see onStop for the wait that relies on this.
		mSemaphore = new Semaphore(1, true);
		try {
			mSemaphore.acquire();// 得到一个锁
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void playBGM(String bgm) {
		SoundManager.getInstance().playMusic(bgm);
	}

	private void stopBGM() {
		SoundManager.getInstance().stopMusic();
	}

	/**
	 * Tries three launch routes in order on the GL thread: a native scene by id, then a Lua
	 * BaseScene run with the game's "require" entry from the application's game data, then a
	 * JavaScript entry. A later route runs only when the one before returned false.
	 */
	private void startGame() {
		Log.d(TAG, "====================>startGame");
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (!runWithScene(mPlayGame)) {
					if (!executeLuaScript("require(\"app.scenes.BaseScene\"):run(\"" + ((BaseApplication) getApplication()).gameData.optJSONObject(mPlayGame).optString("require") + "\")")) {
						executeJavaScript(mPlayGame);
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		UMGameAgent.onResume(this);
		// Re-registers the rival-score callback on every resume in PK and MPK.
		if (mGameMode != GAME_TRAIN) {
			bindPK();
		}
		if (mCanPause) {
			BaseApplication app = (BaseApplication) getApplication();
			app.applicationWillEnterForeground();
		} else {
			// Returning after onStop freed the native side: the game cannot continue, so the
			// activity ends as cancelled with the music stopped.
			if (mStop) {
				this.setResult(Activity.RESULT_CANCELED);
				stopBGM();
				super.finish();
			} else {
				// First resume: the native interface and round number are set up on the GL thread,
				// posted after the initPKID call from init.
				final BaseApplication app = (BaseApplication) getApplication();
				app.applicationWillEnterForeground();
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						initGameInterface();
						initPKRound(app.round);
					}
				});
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		UMGameAgent.onPause(this);
		BaseApplication app = (BaseApplication) getApplication();
		app.applicationWillEnterBackground();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "=========================>onStop");
		// Unless pausing is allowed, leaving the screen ends the game. The native helpers are
		// freed on the GL thread, and the UI thread blocks on the semaphore until that runnable
		// releases it, so teardown is done before onStop returns.
		if (!mCanPause) {
			mStop = true;
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxUIHelper.destroyInstance();
					Cocos2dxHelper.free();
					Log.d(TAG, "=========================>Cocos2dxUIHelper.destroyInstance()");
					mSemaphore.release();
				}
			});
			try {
				mSemaphore.acquire();// 得到一个锁
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "====================>onDestroy");
		sRunning = false;
		super.onDestroy();
		// Only MPK created the players adapter, in setMPKHeader.
		if (mGameMode == GAME_MPK) {
			mPlayersAdapter.destroy();
		}
	}

	private void bindPK() {
		NetworkMgr.getInstance().setPendingCallback(new NetworkMgr.ICallback() {
			@Override
			public void onCompleted(JSONObject json, boolean success) {
				// Only rival scores for this PK session and the current round are applied;
				// failures and other messages are ignored. The int score widens to float for
				// setRivalScore.
				if (success && json.optInt("protocol") == MessageCodes.MSG_12110) { // 12110: PK对方分数
					BaseApplication app = (BaseApplication) getApplication();
					JSONObject data = json.optJSONObject("data");
					if (app.pkid.equals(data.optString("pkid"))) {
						int score = data.optInt("score");
						if (data.optInt("round") == mRound) {
							String uid = json.optString("uid");
							setRivalScore(uid, score);
						}
					}
				}
			}
		});
	}

	// 1:游戏模式(0:训练模式 1:PK模式 2:多人PK模式) 2:游戏ID 3:局数
	private void initModeView() {
		// Defaults: mode is training, round is -1 and gameId is -1; gameName is read only in
		// training.
		Intent intent = getIntent();
		mGameMode = intent.getIntExtra("mode", GAME_TRAIN);
		// Training shares the PK header; gameBegan shows it once timeNum is 0.
		if (mGameMode != GAME_MPK) {
			mPKHeader = findViewById(R.id.game_pk);// 获取PK对战视图
			initPKHeader();
			setPKHeader();
		} else {
			mPKHeader = findViewById(R.id.game_mpk);// 获取多人PK对战视图
			initMPKHeader();
			setMPKHeader();
			// Created only here, so only MPK code may touch mScores.
			mScores = new HashMap<String, Float>();
		}
		if (mGameMode == GAME_TRAIN) {
			mTrainHeader = findViewById(R.id.game_train);// 获取训练模式菜单视图
			// 设置标题
			((TextView) mTrainHeader.findViewById(R.id.titleview)).setText(intent.getStringExtra("gameName"));
			((ImageView) findViewById(R.id.goback)).setOnClickListener(this);
		} else {
			mRound = intent.getIntExtra("round", -1);
		}
		mPlayGame = intent.getIntExtra("gameId", -1);
	}

	// 初始化多人对战视图
	private void initMPKHeader() {
		// No score bar, flags or mark views are looked up for MPK; setMyScore and setRivalScore
		// route MPK to the MPK methods, which do not use them.
		mPlayersGV = (GridView) mPKHeader.findViewById(R.id.game_gv);
		mMineScore = (TextView) mPKHeader.findViewById(R.id.mineScore_tv);
		mHisScore = (TextView) mPKHeader.findViewById(R.id.hisScore_tv);
		mTimeNumberView = (ImageNumberView) mPKHeader.findViewById(R.id.time_tv);
	}

	// 设置多人对战视图
	private void setMPKHeader() {
		findViewById(R.id.game_pk).setVisibility(View.GONE);
		mPKHeader.setVisibility(View.VISIBLE);
		mPlayersAdapter = new PVMFightPlayersAdapter(this, mPlayersGV);
		// Players come from the in-memory store under "pvm_players".
		JSONArray players = (JSONArray) JavaDBMgr.getMemory("pvm_players");
		mPlayersAdapter.setItems(players);
		mPlayersGV.setAdapter(mPlayersAdapter);
	}

	// 获取设置PK视图头
	private void initPKHeader() {
		mMinePhoto = (ImageView) mPKHeader.findViewById(R.id.minePhoto);
		// In training the own avatar acts as an exit button handled in onClick; the PK modes get
		// country flags instead.
		if (mGameMode == GAME_TRAIN) {
			mMinePhoto.setClickable(true);
			mMinePhoto.setOnClickListener(this);
		} else {
			mMineFlag = (ImageView) mPKHeader.findViewById(R.id.mine_flag_iv);
			mHisFlag = (ImageView) mPKHeader.findViewById(R.id.his_flag_iv);
		}
		mMineCrown = (ImageView) mPKHeader.findViewById(R.id.mine_crown_iv);
		mHisPhoto = (ImageView) mPKHeader.findViewById(R.id.hisPhoto);
		mHisCrown = (ImageView) mPKHeader.findViewById(R.id.his_crown_iv);
		mMineScore = (TextView) mPKHeader.findViewById(R.id.mineScore_tv);
		mHisScore = (TextView) mPKHeader.findViewById(R.id.hisScore_tv);
		mTimeNumberView = (ImageNumberView) mPKHeader.findViewById(R.id.time_tv);
		mScoreBar = (AnimateProgressBar) mPKHeader.findViewById(R.id.score_bar);
		mFlashScoreBar = mPKHeader.findViewById(R.id.score_bar_flash);
		mMinePhotoContainer = (RelativeLayout) mPKHeader.findViewById(R.id.minePhoto_rl);
		mHisPhotoContainer = (RelativeLayout) mPKHeader.findViewById(R.id.hisPhoto_rl);
		initScoreView();
	}

	/**
	 * Adds a hidden mark at the bottom-right of the own avatar with a 5 dp margin; the error mark
	 * and the right mark share this spot.
	 */
	private void initMyScoreView(ImageView scoreView) {
		scoreView.setVisibility(View.INVISIBLE);
		int margin = (int) AppUtils.dpToPx(getResources(), 5);
		RelativeLayout.LayoutParams headViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		headViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		headViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		headViewParams.bottomMargin = margin;
		headViewParams.rightMargin = margin;
		mMinePhotoContainer.addView(scoreView, headViewParams);
	}

	/**
	 * Mirror of initMyScoreView for the rival: bottom-left of the rival avatar.
	 */
	private void initRivalScoreView(ImageView scoreView) {
		scoreView.setVisibility(View.INVISIBLE);
		int margin = (int) AppUtils.dpToPx(getResources(), 5);
		RelativeLayout.LayoutParams headViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		headViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		headViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		headViewParams.bottomMargin = margin;
		headViewParams.leftMargin = margin;
		mHisPhotoContainer.addView(scoreView, headViewParams);
	}

	/**
	 * Each side gets an error mark and a right mark; the score animations make one of them visible
	 * when a score changes.
	 */
	private void initScoreView() {
		mMyErrorScoreView = new ImageView(this);
		mMyErrorScoreView.setImageResource(R.drawable.icon_error);
		initMyScoreView(mMyErrorScoreView);
		mMyRightScoreView = new ImageView(this);
		mMyRightScoreView.setImageResource(R.drawable.icon_correct);
		initMyScoreView(mMyRightScoreView);
		mRivalErrorScoreView = new ImageView(this);
		mRivalErrorScoreView.setImageResource(R.drawable.icon_error);
		initRivalScoreView(mRivalErrorScoreView);
		mRivalRightScoreView = new ImageView(this);
		mRivalRightScoreView.setImageResource(R.drawable.icon_correct);
		initRivalScoreView(mRivalRightScoreView);
	}

	private void setPKHeader() {
		// The timer display starts at "00" until the first countdown tick.
		mTimeNumberView.setNumber("00");
		// Gender 1 selects the big avatar display options, and any other value the small ones.
		if (UserData.getGender() == 1) {
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(UserData.getFigure()), mMinePhoto, MediaUtils.bigAvatarOptions);
		} else {
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(UserData.getFigure()), mMinePhoto, MediaUtils.smallAvatarOptions);
		}
		// Training compares the player against themselves: both sides show the user's own avatar,
		// and the right side is labelled as the historical score with its crown shown.
		if (mGameMode == GAME_TRAIN) {
			TextView tv = (TextView) mPKHeader.findViewById(R.id.mineScoreTitle_tv);
			tv.setText(R.string.current_score);
			tv.setTextSize(10);
			tv = (TextView) mPKHeader.findViewById(R.id.hisScoreTitle_tv);
			tv.setText(R.string.historical_score);
			tv.setTextSize(10);
			mHisCrown.setVisibility(View.VISIBLE);
			if (UserData.getGender() == 1) {
				ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(UserData.getFigure()), mHisPhoto, MediaUtils.bigAvatarOptions);
			} else {
				ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(UserData.getFigure()), mHisPhoto, MediaUtils.smallAvatarOptions);
			}
		} else {
			initFlagView();
			BaseApplication app = (BaseApplication) getApplication();
			if (app.rivalData.optInt("gender") == 1) {
				ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(app.rivalData.optString("avatar")), mHisPhoto, MediaUtils.bigAvatarOptions);
			} else {
				ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(app.rivalData.optString("avatar")), mHisPhoto, MediaUtils.smallAvatarOptions);
			}
		}
	}

	/**
	 * Maps a country code to a drawable named country_ plus the code in lower case, e.g. "US"
	 * gives country_us. Lower-casing uses Locale.US so it does not depend on the device locale. An
	 * empty code falls back to CN, and getIdentifier returns 0 when no such drawable exists.
	 */
	private void initFlagView() {
		String country = UserData.getCountryCode();
		if (country == null || country.isEmpty()) {
			country = "CN";// 如果为空，默认中国CN
		}
		int resId = getResources().getIdentifier("country_" + country.toLowerCase(Locale.US), "drawable", getPackageName());
		mMineFlag.setImageResource(resId);
		mMineFlag.setVisibility(View.VISIBLE);

		BaseApplication app = (BaseApplication) getApplication();
		// optString gives an empty string for a missing key, so only the empty check is needed
		// here.
		String rival = app.rivalData.optString("country_code");
		if (rival.isEmpty()) {
			rival = "CN";// 默认中国CN
		}
		resId = getResources().getIdentifier("country_" + rival.toLowerCase(Locale.US), "drawable", getPackageName());
		mHisFlag.setImageResource(resId);
		mHisFlag.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The own avatar (training only) goes through finish and its confirm dialog. Any other
		// view that uses this listener, which is the back button in training, quits at once
		// without the dialog.
		if (v == mMinePhoto) {
			this.finish();
		} else {
			mCanPause = false;
			mCountDownTimer.cancel();
			super.finish();
		}
	}

	@Override
	public void finish() {
		playSound("index_add.mp3");
		mCanPause = false;
		if (mGameMode == GAME_TRAIN) {
			new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("").setMessage(R.string.quit_train_alert).setPositiveButton(R.string.train, null).setNegativeButton(R.string.pvm_room_exit_dialog_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mCountDownTimer.cancel();
					GameRootActivity.super.finish();
				}
			}).create().show();
		} else {
			mCountDownTimer.cancel();
			super.finish();
		}
	}

	/**
	 * Static accessor for the instance stored by init; null before any init.
	 */
	private static Object getInstance() {
		return mSelf;
	}

	/**
	 * On the UI thread it restarts the countdown from timeNum seconds and resets mRecords, then
	 * acts on the mode and the value of timeNum.
	 */
	private void gameBegan(final int timeNum) {
		Log.d(TAG, "====================>gameBegan");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				countDownUseNumber(timeNum);
				mRecords = new JSONArray();
				if (mGameMode == GAME_TRAIN) {
					// Training with 0: switch to the score header and load the stored best record
					// under the same key recordHighestScore saves to, or an empty array when
					// nothing is saved.
					if (timeNum == 0) {
						mPKHeader.setVisibility(View.VISIBLE);
						mTrainHeader.setVisibility(View.GONE);
						mMineScore.setText("0");
						mHisScore.setText("0");
						try {
							mLeagueId = JavaDBMgr.getMemoryData("train_level");// 获取服务器保存需要的数据
							String string = UserData.getString("gameId" + mPlayGame + "_" + UserData.getUid() + "_" + mLeagueId);
							if (string == null || "".equals(string)) {
								mHighRecords = new JSONArray();
							} else {
								mHighRecords = new JSONArray(string);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// Any other value in training starts the record clock and replays the
						// stored best as the opponent.
						mRecordTime = new Date().getTime();
						playHighestScoreRecord();
					}
				} else {
					if (mGameMode == GAME_PK) {
						// In PK a count above 5 reports the round to the server and starts the
						// record clock. A count of 5 or less only logs an analytics event for
						// rounds 1 to 3.
						if (timeNum > 5) {
							NetworkMgr.getInstance().sendRoundInfo(mRound);
							mRecordTime = new Date().getTime();
						} else {
							if (mRound == 1) {
								MobclickAgent.onEvent(GameRootActivity.this, "pvp_4");
							} else if (mRound == 2) {
								MobclickAgent.onEvent(GameRootActivity.this, "pvp_6");
							} else if (mRound == 3) {
								MobclickAgent.onEvent(GameRootActivity.this, "pvp_8");
							}
						}
					} else {
						if (timeNum > 5) {
							NetworkMgr.getInstance().sendRoundInfo(mRound);
						}
					}
				}
				// Five seconds or less: the GL surface is raised to the top and the grey mask is
				// removed, uncovering the game.
				if (timeNum <= 5) {
					mGLSurfaceView.setZOrderOnTop(true);
					mGameContent.removeView(mMaskView);
					Log.d(TAG, "mMaskView remove");
				}
			}
		});
	}

	/**
	 * Replays the stored best as the rival. Each entry's first value is the delay in ms since the
	 * previous entry, so [[1200,10],[800,25]] shows 10 after 1.2 s and 25 after 2.0 s. Each step
	 * posts the next one on the same Handler, and mStop is checked before each step, so stopping
	 * ends the chain.
	 */
	private void playHighestScoreRecord() {
		if (mHighRecords != null) {
			if (mHighRecords.length() != 0) {
				JSONArray record = mHighRecords.optJSONArray(0);
				final Handler h = new Handler();
				h.postDelayed(new Runnable() {
					int index = 0;

					@Override
					public void run() {
						if (!mStop) {
							JSONArray score = mHighRecords.optJSONArray(index++);
							setRivalScoreInPK((float) score.optDouble(1));
							if (mHighRecords.length() != index) {
								JSONArray recordNext = mHighRecords.optJSONArray(index);
								h.postDelayed(this, recordNext.optInt(0));
							}
						}
					}
				}, record.optInt(0));
			}
		}
	}

	/**
	 * Called from the network callback thread; it switches to the UI thread and routes by mode.
	 */
	private void setRivalScore(final String uid, final float score) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mGameMode != GAME_MPK) {
					setRivalScoreInPK(score);
				} else {
					setRivalScoreInMPK(uid, score);
				}
			}
		});
	}

	/**
	 * Updates the rival's text, the bar and the mark. The bar shows my share of the combined
	 * score, e.g. 30 against 10 gives 0.75; when both are zero it shows 0.5 instead of dividing 0
	 * by 0.
	 */
	private void setRivalScoreInPK(final float error_score) {
		playScoreTextAnimation(mHisScore, mRivalScore, error_score);
		if (mMyScore == 0 && error_score == 0) {
			mScoreBar.setProgress(0.5f);
		} else {
			mScoreBar.setProgress(mMyScore / (mMyScore + error_score));
			playFlashScoreBarAnimation();
		}
		// mRivalScore changes only inside this posted runnable, after the comparison, so a rising
		// score shows the right mark and an equal or lower one the error mark.
		final Handler h = new Handler();
		h.post(new Runnable() {
			@Override
			public void run() {
				if (error_score > mRivalScore) {
					setRivalScoreAnimation(mRivalRightScoreView);
				} else {
					setRivalScoreAnimation(mRivalErrorScoreView);
				}
				mRivalScore = error_score;
			}
		});
	}

	/**
	 * Counts the text from the old value to the new one over 200 ms, rounding half up. The
	 * animator is kept in the view's tag so a newer update cancels one still running. A null view
	 * or an unchanged score does nothing.
	 */
	private void playScoreTextAnimation(TextView textview, float oldScore, float newScore) {
		if (textview != null && oldScore != newScore) {
			final TextView score = textview;
			ValueAnimator animator = (ValueAnimator) score.getTag();
			if (animator != null) {
				animator.cancel();
			}
			animator = ValueAnimator.ofFloat(oldScore, newScore);
			animator.setDuration(200);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					score.setText(String.valueOf((int) (value + 0.5)));
				}
			});
			animator.start();
			score.setTag(animator);
		}
	}

	/**
	 * Flashes the bar overlay from alpha 0 to 0.5 and back, 150 ms each way. A non-null
	 * mFlashAlphaAnimation means a flash is running, so updates during it start no new one. The
	 * end callback hides the overlay and clears the field.
	 */
	private void playFlashScoreBarAnimation() {
		if (mFlashAlphaAnimation == null) {
			mFlashAlphaAnimation = new AlphaAnimation(0, 0.5f);
			mFlashAlphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
			mFlashAlphaAnimation.setRepeatCount(1);
			mFlashAlphaAnimation.setDuration(150);
			mFlashAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							mFlashScoreBar.setVisibility(View.GONE);
							mFlashAlphaAnimation = null;
						}
					});
				}
			});
			mFlashScoreBar.setVisibility(View.VISIBLE);
			mFlashScoreBar.startAnimation(mFlashAlphaAnimation);
		}
	}

	/**
	 * A player's mark is right when the new score beats the last stored one, with 0 for a first
	 * report. The old value is read first because showHighestScoreInMPK overwrites it.
	 */
	private void setRivalScoreInMPK(String uid, float score) {
		float s = 0;
		if (mScores.containsKey(uid)) {
			s = mScores.get(uid);
		}
		showHighestScoreInMPK(uid, score);
		mPlayersAdapter.showRightOrError(uid, score > s);
	}

	/**
	 * Pops a mark in, with alpha and scale going from 0 to 1.3 on an overshoot curve; the mark is
	 * visible from start until end or cancel. Cancelling the previous animator first hides the
	 * mark it was showing.
	 */
	private synchronized void setMyScoreAnimation(final View view) {
		if (mMyScoreAnimator != null) {
			mMyScoreAnimator.cancel();
		}
		mMyScoreAnimator = ValueAnimator.ofFloat(0, 1.3f);
		mMyScoreAnimator.setInterpolator(new OvershootInterpolator());
		mMyScoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				synchronized (view) {
					view.setAlpha(value);
					view.setScaleX(value);
					view.setScaleY(value);
				}
			}
		});
		mMyScoreAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						synchronized (view) {
							view.setVisibility(View.INVISIBLE);
						}
					}
				});
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				synchronized (view) {
					view.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationStart(Animator animation) {
				synchronized (view) {
					view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		mMyScoreAnimator.start();
	}

	/**
	 * Same pop-in as setMyScoreAnimation, but with its own animator so the rival's marks and the
	 * own marks can animate at once.
	 */
	private synchronized void setRivalScoreAnimation(final View view) {
		if (mRivalScoreAnimator != null) {
			mRivalScoreAnimator.cancel();
		}
		mRivalScoreAnimator = ValueAnimator.ofFloat(0, 1.3f);
		mRivalScoreAnimator.setInterpolator(new OvershootInterpolator());
		mRivalScoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				synchronized (view) {
					view.setAlpha(value);
					view.setScaleX(value);
					view.setScaleY(value);
				}
			}
		});
		mRivalScoreAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						synchronized (view) {
							view.setVisibility(View.INVISIBLE);
						}
					}
				});
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				synchronized (view) {
					view.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationStart(Animator animation) {
				synchronized (view) {
					view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		mRivalScoreAnimator.start();
	}

	/**
	 * Expects [score, right count, wrong count]. The counts are truncated and stored on the
	 * calling thread, while the score is shown on the UI thread.
	 */
	private void setMyScore(final float[] str) {
		final float score = str[0];
		mRightCount = (int) str[1];
		mErrorCount = (int) str[2];
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mGameMode != GAME_MPK) {
					setMyScoreInPK(score);
				} else {
					setMyScoreInMPK(score);
				}
			}
		});
	}

	/**
	 * Stores the player's score, then shows the highest value in the map, rounded half up: e.g.
	 * 12.4 and 30.6 give "31". The search starts at 0, so if every score is negative it shows 0.
	 */
	private synchronized void showHighestScoreInMPK(String uid, float s) {
		mScores.put(uid, s);
		float max = 0;
		Iterator<Float> it = mScores.values().iterator();
		while (it.hasNext()) {
			float score = it.next().floatValue();
			if (score > max) {
				max = score;
			}
		}
		mHisScore.setText(String.valueOf((int) (max + 0.5)));
	}

	private void setMyScoreInMPK(final float myScore) {
		showHighestScoreInMPK(UserData.getUid(), myScore);
		// The right/error check reads mMyScore before this same runnable updates it.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mPlayersAdapter.showRightOrError(UserData.getUid(), myScore > mMyScore);
				mMyScore = myScore;
				mMineScore.setText(String.valueOf((int) (myScore + 0.5)));
			}
		});
		// Sent rounded half up as a short, with the round as a byte; e.g. 17.5 sends 18.
		NetworkMgr.getInstance().sendGameScore((short) (int) (myScore + 0.5), (byte) mRound);
	}

	private void setMyScoreInPK(final float score) {
		// Only PK reports each score to the server; training just records it.
		if (mGameMode == GAME_PK) {
			NetworkMgr.getInstance().sendGameScore((short) (int) (score + 0.5), (byte) mRound);
		}
		// Appends [ms since previous record, score], the pair form that playHighestScoreRecord
		// replays and recordHighestScore saves. put(double) throws JSONException for NaN or
		// infinite values; that is only logged, and the pair then holds just the time.
		final long recordTimeNew = new Date().getTime();
		JSONArray scores = new JSONArray();
		scores.put((int) (recordTimeNew - mRecordTime));
		try {
			scores.put((double) score);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mRecords.put(scores);
		mRecordTime = recordTimeNew;

		playScoreTextAnimation(mMineScore, mMyScore, score);
		if (score == 0 && mRivalScore == 0) {
			mScoreBar.setProgress(0.5f);
		} else {
			// My share of the combined score, e.g. 20 against 60 gives 0.25.
			mScoreBar.setProgress(score / (mRivalScore + score));
			playFlashScoreBarAnimation();
		}
		final Handler h = new Handler();
		h.post(new Runnable() {
			@Override
			public void run() {
				if (score > mMyScore) {
					setMyScoreAnimation(mMyRightScoreView);
				} else {
					setMyScoreAnimation(mMyErrorScoreView);
				}
				mMyScore = score;
			}
		});
	}

	private void gameEnd() {
		Log.d(TAG, "============================>gameEnd");
		// Sets RESULT_OK and checks the best score, then acts by mode. PK stores its own rounded
		// score and right/wrong counts, plus the rival's score, under keys carrying the round,
		// e.g. "c2" for round 2, and leaves with no transition. Training reports the end and goes
		// back to the training header. MPK stores only its own values.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setResult(Activity.RESULT_OK);
				recordHighestScore();
				if (mGameMode == GAME_PK) {
					BaseApplication app = (BaseApplication) getApplication();
					app.myScore.put("c" + mRound, (int) (mMyScore + 0.5));
					app.myScore.put("right" + mRound, mRightCount);
					app.myScore.put("error" + mRound, mErrorCount);

					app.rivalScore.put("c" + mRound, (int) (mRivalScore + 0.5));

					GameRootActivity.super.finish();
					overridePendingTransition(0, 0);
				} else if (mGameMode == GAME_TRAIN) {
					NetworkMgr.getInstance().sendEmptyProtocol(MessageCodes.MSG_12006);
					mPKHeader.setVisibility(View.INVISIBLE);
					mTrainHeader.setVisibility(View.VISIBLE);
				} else {
					BaseApplication app = (BaseApplication) getApplication();
					app.myScore.put("c" + mRound, (int) (mMyScore + 0.5));
					app.myScore.put("right" + mRound, mRightCount);
					app.myScore.put("error" + mRound, mErrorCount);
					GameRootActivity.super.finish();
					overridePendingTransition(0, 0);
				}
			}
		});
	}

	private void recordHighestScore() {
		// The last record holds the final score; optInt truncates it, e.g. 42.7 becomes 42.
		if (mRecords.length() != 0) {
			JSONArray record = mRecords.optJSONArray(mRecords.length() - 1);
			int score = record.optInt(1);
			String uid = UserData.getUid();
			if (mGameMode == GAME_TRAIN) {
				String key = "train_" + "gameId" + mPlayGame + "_" + uid + "_" + mLeagueId; // 需要保存训练分数
				int historyScore = 0;
				if (mHighRecords != null && mHighRecords.length() != 0) {
					JSONArray highestRecord = mHighRecords.optJSONArray(mHighRecords.length() - 1);
					historyScore = highestRecord.optInt(1);
				}

				String keyState = key + "_status";
				String state = UserData.getString(keyState);

				// Uploads when the server has not yet confirmed this level (status absent, empty
				// or "false") or when the stored best was beaten.
				if (state == null || state.length() == 0 || state.equals("false") || score > historyScore) { // 检查玩是否玩过这个等级关卡或者打破最高分纪录
					// A new best replaces the stored records, marks the status unconfirmed, saves
					// the score and puts the old best in memory before uploading.
					if (score > historyScore) {
						String gameRecord = "gameId" + mPlayGame + "_" + uid + "_" + mLeagueId;
						String rs = mRecords.toString();
						UserData.setString(gameRecord, rs);
						UserData.setString(keyState, "false");
						UserData.setString(key, String.valueOf(score));
						JavaDBMgr.putMemory("gameId" + mPlayGame + "_" + "history" + "_" + uid + "_" + mLeagueId, Integer.valueOf(historyScore));
						sendTrainScoreToServer(score, mPlayGame, mRecords, keyState);
					} else {
						// Not beaten but unconfirmed: the stored best is uploaded again, unless no
						// best exists.
						if (historyScore != 0) {
							sendTrainScoreToServer(historyScore, mPlayGame, mHighRecords, keyState);
						}
					}
				}
			} else if (mGameMode == GAME_PK) {
				// PK keeps one best per game and user. The old best goes to memory first, and only
				// a higher score is saved and uploaded.
				String key = "pk_gameId" + mPlayGame + "_" + uid;
				String value = UserData.getString(key);
				int pkScore = 0;
				if (!value.equals("")) {
					pkScore = Integer.parseInt(value);
				}
				JavaDBMgr.putMemory(key, Integer.valueOf(pkScore));
				if (score > pkScore) {
					UserData.setString(key, String.valueOf(score));
					sendPKHightScoreToServer(score, mGameMode);
				}
			}
		}
	}

	/**
	 * Turns each [time, score] pair into a {time, score} object and sends them with the best score
	 * and level. A non-zero "award" in a successful reply opens the reward popup after 100 ms, and
	 * status 0 marks the level confirmed so recordHighestScore stops resending it.
	 */
	private void sendTrainScoreToServer(final int higeScore, final int gameId, JSONArray records, final String statusKey) {
		JSONArray operation = new JSONArray();
		JSONObject body = new JSONObject();
		try {
			int length = records.length();
			for (int i = 0; i < length; i++) {
				JSONObject score = new JSONObject();
				score.put("time", records.optJSONArray(i).optInt(0));
				score.put("score", records.optJSONArray(i).optInt(1));
				operation.put(score);
			}
			final int leagueId = Integer.parseInt(mLeagueId);
			body.put("gameid", gameId);
			body.put("operations", operation);
			body.put("score_high", higeScore);
			body.put("leagueid", leagueId);
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_12005, body, new NetworkMgr.ICallback() {
				@Override
				public void onCompleted(JSONObject json, boolean success) {
					if (success) {
						final int jewel = json.optInt("award");
						if (jewel != 0) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									showTreeStarGameRewardsPopupView(gameId, leagueId, jewel);
								}
							}, 100);
						}
						if (json.optInt("status") == 0) {
							UserData.setString(statusKey, "true");
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts the current mRecords the same way; type carries the game mode, and the reply is not
	 * handled.
	 */
	private void sendPKHightScoreToServer(final int higeScore, final int type) {
		JSONArray operation = new JSONArray();
		JSONObject body = new JSONObject();
		try {
			int length = mRecords.length();
			for (int i = 0; i < length; i++) {
				JSONObject score = new JSONObject();
				score.put("time", mRecords.optJSONArray(i).optInt(0));
				score.put("score", mRecords.optJSONArray(i).optInt(1));
				operation.put(score);
			}
			body.put("gameid", mPlayGame);
			body.put("operations", operation);
			body.put("score_high", higeScore);
			body.put("type", type);
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_12008, body, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the reward popup with the game name, the reward amount, the icon read from
	 * res/game/<gameImg>.png and a border chosen by level. The claim button sends the game and
	 * level, sets gold from a successful reply, and closes the popup without waiting for that
	 * reply.
	 */
	private void showTreeStarGameRewardsPopupView(final int gameId, final int leagueId, final int jewel) {
		LayoutInflater layoutInflater = getLayoutInflater();
		View rewardsView = layoutInflater.inflate(R.layout.popup_train_three_star_reward, null);
		final CustomPopupWindow popupWindow = new CustomPopupWindow(GameRootActivity.this, rewardsView);
		JSONObject gameData = GameDataManager.getInstance().getGameDataById(gameId);
		TextView lblGameName = (TextView) rewardsView.findViewById(R.id.lbl_game_name);
		TextView lblRewardNumber = (TextView) rewardsView.findViewById(R.id.lbl_reward_number);
		TextView btnGetReward = (TextView) rewardsView.findViewById(R.id.btn_get_reward);
		ImageView imgGameIcon = (ImageView) rewardsView.findViewById(R.id.img_game_icon);
		ImageView imgGameIconBorder = (ImageView) rewardsView.findViewById(R.id.img_game_icon_border);

		lblGameName.setText(gameData.optString("gameName"));
		lblRewardNumber.setText(jewel + "");
		imgGameIcon.setImageBitmap(AppUtils.readBitmap(GameRootActivity.this, "res/game/" + gameData.optString("gameImg") + ".png"));
		imgGameIconBorder.setImageResource(ResourceUtils.getTrainGameBorder(leagueId));

		btnGetReward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject body = new JSONObject();
				try {
					body.put("gameid", gameId);
					body.put("leagueid", leagueId);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_13004, body, new NetworkMgr.ICallback() {
					@Override
					public void onCompleted(JSONObject json, boolean success) {
						if (success) {
							UserData.setGold(json.optInt("gold"));
						}
					}
				});
				popupWindow.dismiss();
			}
		});
		popupWindow.setTitle("训练奖励");
		popupWindow.show();
	}

	/**
	 * Plays nothing when sound is off; names are resolved under res/sounds/mp3/.
	 */
	public void playSound(String sound) {
		if (UserData.isSoundEnable()) {
			Cocos2dxHelper.playEffect("res/sounds/mp3/" + sound, false, 1, 0, 1);
		}
	}

	/**
	 * Quits at once on the UI thread with no dialog, stopping the countdown first.
	 */
	private void goback() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playSound("index_add.mp3");
				mCanPause = false;
				mCountDownTimer.cancel();
				GameRootActivity.super.finish();
			}
		});
	}

	/**
	 * Swallows a back-key press in every mode, but only training reacts to it, through finish and
	 * its dialog. Other back-key actions, such as the release, get the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mGameMode == GAME_TRAIN) {
				finish();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * A cancelled Timer takes no new tasks, so a fresh daemon timer replaces it. The task runs at
	 * once and then every second, so 30 shows 30 first and counts down to 00.
	 */
	private void countDownUseNumber(int arg) {
		mCountDownTimer.cancel();
		mCountDownTimer = new Timer(true);
		CountDownTask task = new CountDownTask(this, arg);
		mCountDownTimer.schedule(task, 0, 1000);
	}

	/**
	 * Implemented in native code; every call to these in this class goes through runOnGLThread.
	 */
	private static native void initPKID(String pkid);

	private static native boolean runWithScene(int gameId);

	private static native boolean executeJavaScript(int mPlayGame);

	private static native boolean executeLuaScript(String script);

	private static native void initGameInterface();

	private static native void initPKRound(int round);
}
