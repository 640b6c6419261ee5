/*
 * Hosts the main screen: a tab bar of three radio buttons over a ViewPager, plus a sliding side
 * menu. onCreate loads the native library and JNI helper, builds the menu and tabs, then starts
 * side work: location, a background database copy, push, alarms, logout and exit receivers, and a
 * background bulletin check. changePage is the shared navigation entry for launch intents,
 * onNewIntent and popup callbacks; it turns a page code into a pager position plus an optional
 * delayed sub-page switch. onResume sends a logged-out user to login or runs the deep-link,
 * bulletin and rank-notice checks; a second back press within 1500 ms ends the process.
 */
package com.lorvevio.wewars.frame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.core.SoundManager;
import com.lorvevio.wewars.fight.FriendPKActivity;
import com.lorvevio.wewars.friends.NewFriendsActivity;
import com.lorvevio.wewars.home.HomeFragment;
import com.lorvevio.wewars.im.OpenIMHelper;
import com.lorvevio.wewars.login.LoginActivity;
import com.lorvevio.wewars.message.MessageFragment;
import com.lorvevio.wewars.more.MoreSlidingFragment;
import com.lorvevio.wewars.other.BulletinActivity;
import com.lorvevio.wewars.other.InfoHomeActivity;
import com.lorvevio.wewars.rank.RankFragment;
import com.lorvevio.wewars.receivers.AlarmManagerReceiver;
import com.lorvevio.wewars.train.GameTrainActivity;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.IPopupViewManagerTarget;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.LocaleManager;
import com.lorvevio.wewars.utlis.LocationHelper;
import com.lorvevio.wewars.utlis.PopupManager;
import com.lorvevio.wewars.utlis.ShareManager;
import com.lorvevio.wewars.utlis.TimeUtils;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.NewGameBulletinPopupWindow;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Slideout Toolbar Menu

public class MainTabActivity extends SlidingFragmentActivity implements View.OnClickListener,
		IAudioSupport {

	private static final String TAG = MainTabActivity.class.getSimpleName();

	/**
	 * Actions for the two receivers registered in registerAction. A LOGOUT_ACTION broadcast sends
	 * the user back to the login screen, and an EXIT_ACTION broadcast calls exitApp.
	 */
	public static final String LOGOUT_ACTION = "com.lorvevio.wewars.frame.MainTabActivity.LOGOUT";
	public static final String EXIT_ACTION = "com.lorvevio.wewars.frame.MainTabActivity.EXIT";

	/**
	 * Page codes for changePage. Codes 0 to 2 are ViewPager positions, and 3 launches training and
	 * then falls back to home. The two-digit codes pick a tab plus a sub-page; for the friend
	 * codes the sub-page is the code minus 10, so 11 gives 1.
	 */
	public static final int TAB_HOME = 0;
	public static final int TAB_FRIEND = 1;
	public static final int TAB_FRIEND_CHAT = 10;
	public static final int TAB_FRIEND_CONTACT = 11;
	public static final int TAB_RANK = 2;
	public static final int TAB_GAME = 3;
	public static final int TAB_FRIEND_RANK = 20;
	public static final int TAB_WORLD_RANK = 21;

	/**
	 * Request code used when onResume starts LoginActivity; onActivityResult passes every result
	 * to ShareManager without checking it.
	 */
	private static final int REQUEST_LOGIN = 10086;

	/**
	 * Back presses counted by clickTwiceToExitApp; a posted runnable sets it back to 0 1500 ms
	 * after the first press.
	 */
	private int mKeyBackClickCount = 0;
	/**
	 * Cleared on the first onResume with a logged-in user, so the new-game bulletin check runs
	 * only once per activity instance.
	 */
	private boolean mIsFirst = true;

	private ViewPager viewPager;

	private FragmentAdapter mAdapter;

	private RadioButton main_tab_home;
	private RadioButton main_tab_friend;
	private RadioButton main_tab_rank;

	private View mRankBadgePoint;

	/**
	 * Numeric badge and plain dot for the friend tab; getNoticeCount positions both and shows at
	 * most one of them.
	 */
	private TextView mBadgeView;
	private View mBadgePoint;
	/**
	 * Kept as a field so LocationListener can stop updates after its first callback.
	 */
	private LocationHelper mGPSLoc;
	/**
	 * Fragments added by registerFragmentOnTouchListener; dispatchTouchEvent hands each touch to
	 * them before normal dispatch.
	 */
	private List<FragmentOnTouchListener> mTouchListeners = new ArrayList<FragmentOnTouchListener>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "onCreate");

		// load native
		onLoadNativeLibraries();
		
		// getCocos2dxWritablePath, which checkWriteableDB uses later, comes from this helper, so
		// it is set up before the other steps.
		Cocos2dxHelper.initJniHelper(this, getAssets());
		
		// end of load native

		setContentView(R.layout.activity_main_tab);

		// initView creates viewPager and the tab buttons, so it must run before addListener
		// attaches the page listener.
		initSlidingMenu(savedInstanceState);
		initView();
		addListener();
		getGPS();
		
		checkWriteableDB();

		initPush();
		initAlarm();
		registerAction();
		initAnalytics();

		// Both notification handlers defer their work with a Handler (1000 ms and 200 ms), so it
		// runs after onCreate has returned and the pager is set up.
		runRemoteNotificationAction();

		runLocalNotificationAction();
		
		ShareManager.getInstance().init(this);
		getNewBulletin();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

	private void runLocalNotificationAction() {
		// Index 0 means the home tab, which is already showing, so only non-zero codes are passed
		// to changePage, after 200 ms.
		final int index = getIntent().getIntExtra("index", 0);
		if (index != 0) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					changePage(index);
				}
			}, 200);
		}
	}

	/**
	 * Reads extra "k" from the launch intent. Two values open NewFriendsActivity. A third value
	 * parses extra "v" as a JSON array and opens FriendPKActivity with its entries. A missing "k"
	 * matches no branch, and a malformed "v" is only logged.
	 */
	private void runRemoteNotificationAction() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if ("15001".equals(getIntent().getStringExtra("k"))
						|| "15002".equals(getIntent().getStringExtra("k"))) {
					Intent intent = new Intent(MainTabActivity.this,
							NewFriendsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else if ("12181".equals(getIntent().getStringExtra("k"))) {
					try {
						// Array positions are 0 for the serial string, 1 for the sender uid and 2
						// for the sender name; optString and optInt return defaults for missing
						// entries.
						JSONArray obj = new JSONArray(getIntent()
								.getStringExtra("v"));
						Intent intent = new Intent(MainTabActivity.this,
								FriendPKActivity.class);
						intent.putExtra("serial_source", obj.optString(0));
						intent.putExtra("from_uid", obj.optInt(1));
						intent.putExtra("from_name", obj.optString(2));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, 1000);
	}

	/**
	 * Does not start BulletinActivity directly. It queues a target that PopupManager shows by
	 * priority and calls back when it is dismissed. The dismiss callback is stored in
	 * BulletinActivity's static onFinishCallBack field.
	 */
	public void showBulletin() {
		PopupManager.enqueue(new IPopupViewManagerTarget() {

			@Override
			public void showAsFromManager() {
				Intent intent = new Intent(MainTabActivity.this,
						BulletinActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}

			@Override
			public void setOnDismissCallBack(Runnable onFinishCallBack) {
				BulletinActivity.onFinishCallBack = onFinishCallBack;
			}

			@Override
			public int getPriority() {
				return PopupManager.PRIORITY_4;
			}
		});
	}

	/**
	 * Reads a locale-prefixed online config value and compares its "ver" with the cached one. If
	 * the version is new and gameId is below the length of application.gameData, it shows the
	 * popup and caches the version. Example: cached "3", config ver "4", gameId 5 and length 8
	 * show the popup and store "4". With gameId 9, nothing is stored and the next check tries
	 * again.
	 */
	private void getNewGameBulletin() {
		String gameJsonStr = UMGameAgent.getConfigParams(this,LocaleManager
				.getInstance().getLocalizedPrefix("new_game_bulletin"));
		if(gameJsonStr == null || gameJsonStr.length() == 0 ) return;
		try {
			JSONObject newGameObj = new JSONObject(gameJsonStr);
			String gameBulletinVer = newGameObj.optString("ver");

			String oldVer = JavaDBMgr.getInstance().getString(
					"CACHE_FILE", "new_game_bulletin_ver");
			// A null cached version, as on the first run, counts as a new version.
			if (oldVer == null || !gameBulletinVer.equals(oldVer)) {
				int gameId = newGameObj.optInt("gameId");
				BaseApplication application = (BaseApplication) getApplicationContext();
				// A missing gameId reads as 0 through optInt.
				if(gameId < application.gameData.length()){
					NewGameBulletinPopupWindow newGameBulletin = new NewGameBulletinPopupWindow(
							this);
					newGameBulletin.setData(newGameObj);
					// Queues the popup in PopupManager at the same priority as showBulletin.
					newGameBulletin.setAttachManager(true, PopupManager.PRIORITY_4);
					newGameBulletin.setTrainingCallback(new NewGameBulletinPopupWindow.ITrainingButtonEvent() {

						@Override
						public void onClicked() {
							// TAB_GAME opens training.
							changePage(TAB_GAME);
						}
					});
					newGameBulletin.show();
					
					// The version is cached only after show(), so a popup that was skipped is
					// offered again later.
					JavaDBMgr.getInstance().putString("CACHE_FILE",
							"new_game_bulletin_ver", gameBulletinVer);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a worker thread. It fetches config.json, asks for a server refresh when "expire" has
	 * passed, and compares "versions.gameboard" with the copy cached for this user. It queues the
	 * bulletin and caches the new config only when the board version differs or no copy was
	 * cached.
	 */
	private void getNewBulletin() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String cfg = NetworkMgr
							.httpRequest(
									String.format(
											"http://%s/wewars/ot/gameres/config.json",
											AppConfig.RES_HOST), false, null);
					JSONObject configObj = new JSONObject(cfg);
					// Seconds since the epoch, the unit "expire" is compared in. Example: expire
					// 1000 and now 2000 trigger the refresh request. The refresh response is
					// ignored, and the config fetched before it is the one used below.
					long currentTime = new Date().getTime() / 1000;
					int expire = configObj.optInt("expire");
					if (expire > 0 && expire < currentTime) {
						NetworkMgr
								.httpRequest(
										String.format(
												"http://%s/wewars/ot/index.php?s=/home/game_config/refresh.html",
												AppConfig.RES_HOST), false, null);
					}

					// The cache key includes the uid, so each account tracks its own seen board
					// version.
					String oldConfKey = "new_bulletin"
							+ UserData.getUid();
					String oldConfigContent = JavaDBMgr.getInstance()
							.getString("CACHE_FILE", oldConfKey);
					if (oldConfigContent != null) {
						JSONObject oldConfig = new JSONObject(oldConfigContent);
						JSONObject oldVersions = oldConfig
								.optJSONObject("versions");
						String oldBoardVer = oldVersions.optString("gameboard");
						JSONObject newVersions = configObj
								.optJSONObject("versions");
						String newBoardVer = newVersions.optString("gameboard");
						// board version already seen
						if (oldBoardVer.equals(newBoardVer)) {
							return;
						}
					}
					showBulletin();
					JavaDBMgr.getInstance().putString("CACHE_FILE",
							oldConfKey, cfg);
				} catch (Exception e) {
				}
				// Reached after the bulletin is queued or after any exception thrown above.
				NetworkMgr.getInstance().markInitialized();
			}
		}).start();

	}

	/**
	 * The menu fragment is added only when there is no saved state, because on recreation the
	 * fragment manager restores the existing one and a second replace would rebuild it.
	 */
	private void initSlidingMenu(Bundle savedInstanceState) {
		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			t.replace(R.id.menu_frame, new MoreSlidingFragment());
			t.commit();
		}

		// customize the SlidingMenu
		SlidingMenu menu = getSlidingMenu();
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.sliding_shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setAboveHideOffsetRes(R.dimen.main_page_offset);
		menu.setFadeDegree(0.0f);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setBehindScrollScale(0.0f);

		setSlidingActionBarEnabled(true);
		
		// 平移缩小效果
		SlidingMenu.CanvasTransformer transformer = new SlidingMenu.CanvasTransformer() {

			@Override
			public void transformCanvas(Canvas canvas, float scalePercentage) {
				// The scale goes linearly from 0.75 when closed to 1.0 when open; for example, 0.5
				// gives 0.875. The canvas scales about its centre, and both panes share this
				// transformer.
				float scale = (float) (.75 + scalePercentage * .25f);
				canvas.scale(scale, scale, canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}
		};
		menu.setBehindCanvasTransformer(transformer);
		menu.setAboveCanvasTransformer(transformer);
	}

	/**
	 * Each alarm broadcast is sent unless its setting is exactly "OFF", so an unset (null) setting
	 * counts as on.
	 */
	private void initAlarm() {
		if (!"OFF".equals(UserData
				.getString(AppConfig.NOTIFICATION_LEAGUE_KEY))) {
			Intent intent = new Intent(this, AlarmManagerReceiver.class);
			intent.putExtra("type", AlarmManagerReceiver.TYPE_RANK_ALARM);
			sendBroadcast(intent);
		}

		if (!"OFF".equals(UserData.getString(AppConfig.NOTIFICATION_RANK_KEY))) {
			Intent intent = new Intent(this, AlarmManagerReceiver.class);
			intent.putExtra("type", AlarmManagerReceiver.TYPE_FRIENDS_RANK_ALARM);
			sendBroadcast(intent);
		}
	}

	private void registerAction() {
		IntentFilter logoutFilter = new IntentFilter(LOGOUT_ACTION);
		registerReceiver(new LogoutReceiver(), logoutFilter);

		IntentFilter exitFilter = new IntentFilter(EXIT_ACTION);
		registerReceiver(new MainTabActivityExitReceiver(), exitFilter);
	}
	
	/**
	 * The no-argument form plays the default track and is used by changePage and onClick to resume
	 * music.
	 */
	public void playBGM(){
		SoundManager.getInstance().playMusic("bg_normal.mp3");
	}
	
	@Override
	public void playBGM(String musicFileName){
		SoundManager.getInstance().playMusic(musicFileName);
	}
	
	@Override
	public void stopBGM(){
		SoundManager.getInstance().stopMusic();
	}

	private void initAnalytics() {
		UMGameAgent.updateOnlineConfig(this);
	}

	private void initPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		// Push stays on unless the setting is exactly "OFF"; onAppStart is called in both cases.
		if ("OFF".equals(UserData
				.getString(AppConfig.NOTIFICATION_PUSH_KEY))) {
			mPushAgent.disable();
		} else {
			mPushAgent.enable();
		}

		PushAgent.getInstance(this).onAppStart();

	}

	private void getGPS() {
		// Location results go to LocationListener, which stops mGPSLoc in every branch, so at most
		// one fix is used.
		mGPSLoc = new LocationHelper(this, new LocationListener());
		mGPSLoc.requestLocation();
	}

	// load native libraries
	private void onLoadNativeLibraries() {
		try {
			// The library name comes from the manifest meta-data key android.app.lib_name. Any
			// failure, including missing meta-data, is logged and the activity carries on.
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			String libName = bundle.getString("android.app.lib_name");
			System.loadLibrary(libName);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike onCreate, index 0 is not skipped. A new intent without the extra moves the pager to
	 * the home tab and restarts the default music. getIntent is not replaced here.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int pagerIndex = intent.getIntExtra("index", 0);
		changePage(pagerIndex);
	}

	/**
	 * An empty uid means no logged-in user, so login is started after 100 ms with REQUEST_LOGIN.
	 * Otherwise each resume runs the deep-link and rank-notice checks, and the first resume also
	 * runs the new-game bulletin check.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d("BaseFragment", "MainTabActivity onResume");
		((BaseApplication) getApplication()).applicationWillEnterForeground();

		if (UserData.getUid().equals("")) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(MainTabActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN);
				}
			}, 100);

		} else {
			if ("wewars".equals(getIntent().getScheme())) {
				Intent intent = new Intent(this, InfoHomeActivity.class);
				intent.setData(getIntent().getData());
				startActivity(intent);
				// getScheme reads the intent data, so clearing it stops the same deep link from
				// opening InfoHomeActivity again on the next resume.
				getIntent().setData(null);
			}

			if (mIsFirst) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						getNewGameBulletin();
					}
				}, 200);
				mIsFirst = false;
			}

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					showRankUpgradeNotice();
				}
			}, 200);
		}
		UMGameAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		((BaseApplication) getApplication()).applicationWillEnterBackground();
		UMGameAgent.onPause(this);
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		main_tab_home = (RadioButton) findViewById(R.id.main_tab_home);
		main_tab_friend = (RadioButton) findViewById(R.id.main_tab_friend);
		main_tab_rank = (RadioButton) findViewById(R.id.main_tab_rank);
		main_tab_home.setOnClickListener(this);
		main_tab_friend.setOnClickListener(this);
		main_tab_rank.setOnClickListener(this);

		// Keeps up to three pages on each side of the current one attached, so switching tabs does
		// not destroy their fragments.
		viewPager.setOffscreenPageLimit(3);
		mAdapter = new FragmentAdapter(getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);
		mBadgeView = (TextView) findViewById(R.id.badgeView);
		mBadgePoint = findViewById(R.id.badgeViewPoint);
		mRankBadgePoint = findViewById(R.id.badgeViewPoint2);
	}

	/**
	 * Keeps the radio buttons in step with swipes; positions other than the three tabs leave them
	 * unchanged.
	 */
	private void addListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case TAB_HOME:
					main_tab_home.setChecked(true);
					break;
				case TAB_FRIEND:
					main_tab_friend.setChecked(true);
					break;
				case TAB_RANK:
					main_tab_rank.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/** 
	 * change main page fragment view
	 * @param pageType
	 * 			TAB_HOME  			= 0; 
	 * 			TAB_FRIEND  		= 1; 
	 * 			TAB_FRIEND_CHAT  	= 10;
	 * 			TAB_FRIEND_CONTACT	= 11;
	 * 			TAB_RANK  			= 2; 
	 * 			TAB_GAME  			= 3; 
	 * 			TAB_FRIEND_RANK  	= 20;
	 * 			TAB_WORLD_RANK  	= 21;
	 */
	public void changePage(int pageType) {
		// page is adjusted while the switch below tests the original pageType. TAB_GAME launches
		// training, falls to default and selects page 0 (home). The friend codes fall through to
		// one case that derives the sub-page.
		int page = pageType;
		if (page == TAB_GAME) {
			// game train
			startActivity(new Intent(this, GameTrainActivity.class));
			page = TAB_HOME;
		}

		switch (pageType) {
		case TAB_FRIEND_CHAT: // chat tab
		case TAB_FRIEND_CONTACT: // contact tab
			viewPager.setCurrentItem(TAB_FRIEND);

			// TAB_FRIEND_CHAT gives 0 and TAB_FRIEND_CONTACT gives 1 for
			// MessageFragment.changePage.
			final int subPage = page - TAB_FRIEND_CHAT;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					((MessageFragment) mAdapter.getItem(TAB_FRIEND))
							.changePage(subPage);

				}
			}, 200);
			break;

		case TAB_FRIEND_RANK: // friend rank
			playBGM(); //resume bgm
			viewPager.setCurrentItem(TAB_RANK);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					((RankFragment) mAdapter.getItem(TAB_RANK))
							.changePage(RankFragment.TAB_FRIEND_RANK);
				}
			}, 200);
			break;
			
		case TAB_WORLD_RANK: // world rank
			playBGM(); //resume bgm
			viewPager.setCurrentItem(TAB_RANK);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					((RankFragment) mAdapter.getItem(TAB_RANK))
							.changePage(UserData.getLeagueId());
				}
			}, 200);
			break;
			
		default:
			playBGM(); //resume bgm
			viewPager.setCurrentItem(page);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The click sound plays for every tab. Only home and rank restart the background music;
		// the friend tab leaves the current music as it is.
		playSound("index_menu.mp3");
		switch (v.getId()) {

		case R.id.main_tab_home:
			playBGM(); //resume bgm

			viewPager.setCurrentItem(TAB_HOME);
			break;
		case R.id.main_tab_friend:
			viewPager.setCurrentItem(TAB_FRIEND);
			break;
		case R.id.main_tab_rank:
			playBGM(); //resume bgm

			viewPager.setCurrentItem(TAB_RANK);
			break;
		}
	}

	@Override
	public void playSound(String resFile) {
		SoundManager.getInstance().playEffect(resFile);
	}

	/**
	 * On a worker thread, copies the bundled database from assets into the writable path, but only
	 * when no file exists there. It creates the folder first, then copies in 4096-byte chunks.
	 * Errors are logged, and both streams are closed again in finally.
	 */
	private void checkWriteableDB() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				File dbCopy = new File(new StringBuilder(Cocos2dxHelper.getCocos2dxWritablePath()).append(File.separator).append("res/Data/brain_game.sqlite").toString());
				if(!dbCopy.exists()){
					new File(new StringBuilder(Cocos2dxHelper.getCocos2dxWritablePath()).append(File.separator).append("res/Data").toString()).mkdirs();		
					InputStream in = null;
					OutputStream out = null;
					try {						
						in = getAssets().open("res/Data/brain_game.sqlite");
						out = new FileOutputStream(dbCopy);

						byte[] buffer = new byte[4096];
						int len = 0;
						
						// read returns -1 at end of stream, which ends the loop.
						while((len = in.read(buffer)) > 0)
						{
							out.write(buffer, 0, len);
						}
						in.close();
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						try{
							if(in!=null)
							in.close();
							if(out!=null)
							out.close();
						}catch(Exception e){
							e.printStackTrace();
							
						}
					}
				}
				
			}
		}).start();
		
		
		
	}

	/**
	 * Only the release of the back key is intercepted. Because that release is consumed, the
	 * activity's default back handling does not run, and back presses only count toward exiting.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			clickTwiceToExitApp();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	 /**
	  * Lets fragments watch raw touch events on this activity without consuming them.
	  */
	 public interface FragmentOnTouchListener {
	 public boolean onTouch(MotionEvent ev);
	 }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Listeners see each event before the view hierarchy, and their return values are ignored.
		// A listener must not register or unregister from inside onTouch while this loop iterates
		// the list.
		for(FragmentOnTouchListener listener: mTouchListeners){
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	 public void registerFragmentOnTouchListener(FragmentOnTouchListener listener) {
			mTouchListeners.add(listener);
	}

	public void unregisterFragmentOnTouchListener(FragmentOnTouchListener
			listener) {
			mTouchListeners.remove(listener);
	}
	/**
	 * Uses the count before incrementing it. The first press (0) shows a toast and schedules a
	 * reset after 1500 ms. A press within that window finds 1 and exits; a later press starts over
	 * at 0.
	 */
	private void clickTwiceToExitApp() {
		switch (mKeyBackClickCount++) {
		case 0:
			Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT)
					.show();
			// reset the back press count after a short delay
			Handler recordTimersHandler = new Handler();
			recordTimersHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mKeyBackClickCount = 0;
				}
			}, 1500);
			break;
		case 1:
			exitApp();
			break;

		}
	}

	/**
	 * Opens the home screen in a new task, finishes this activity, then System.exit(0) ends the
	 * process, so nothing after it runs.
	 */
	public void exitApp() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
		System.gc();
		System.exit(0);
	}

	/**
	 * Returns the pager to home and closes the side menu without animation before opening
	 * LoginActivity as single-top.
	 */
	public class LogoutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			viewPager.setCurrentItem(TAB_HOME);
			getSlidingMenu().showContent(false);

			Intent i = new Intent(MainTabActivity.this, LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		}

	};

	public class MainTabActivityExitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			exitApp();
		}

	};

	/**
	 * A location with a city always updates the stored longitude and latitude. Province and city
	 * are stored only when no city has been saved yet, so the first saved city is kept across
	 * later fixes.
	 */
	class LocationListener implements BDLocationListener {
	
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (null != location && location.getCity() != null) {
				UserData.setLngLat(location.getLongitude(),location.getLatitude());
				String city = UserData.getCity();
				
				if (city==null || city.length() <= 0) {
					
					UserData.setState(stripRegionSuffix(location.getProvince()));
					UserData.setCity(stripRegionSuffix(location.getCity()));
					mGPSLoc.stop();
				}else {
					mGPSLoc.stop();
				}
			} else {
				mGPSLoc.stop();
			}

		}

	
		/**
		 * replace removes every occurrence of each listed word anywhere in the name, not only at
		 * its end.
		 */
		private String stripRegionSuffix(String AddrName){
			
			return AddrName.replace("省", "").replace("市", "")
					.replace("自治区","").replace("壮族","")
					.replace("回族", "").replace("维吾尔", "")
					.replace("特别行政区", "");
		}
	}

	/**
	 * Shows the rank-tab dot when a login week is stored (positive), it differs from the current
	 * year-week, and the local hour is 8 or later. Example: stored 12, current 13, at 09:00 shows
	 * the dot; at 07:00 it does not. The dot is placed at the tab's screen x plus half its width
	 * plus 7 dp.
	 */
	public void showRankUpgradeNotice() {
		int currentWeek = TimeUtils.currentYearWeek();
		int lastWeek = UserData.getLoginWeek();
		if (lastWeek > 0 && currentWeek != lastWeek
				&& Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 8) {
			int[] location = new int[2];
			main_tab_rank.getLocationOnScreen(location);
			int pointWidth = (int) AppUtils.dpToPx(this.getResources(), 7);
			FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) mRankBadgePoint
					.getLayoutParams();
			layoutParam.leftMargin = location[0] + main_tab_rank.getWidth() / 2
					+ pointWidth;
			mRankBadgePoint.setVisibility(View.VISIBLE);
		}
	}

	public void hideRankUpgradeNotice() {
		mRankBadgePoint.setVisibility(View.GONE);
	}

	/**
	 * Sends the cached "dynamic_pos" ("0" if none) with MSG_55001. On success with a non-empty
	 * status_list, it updates the friend-tab badge and both fragments' badges on the UI thread.
	 */
	public void getNoticeCount() {
		try {
			JSONObject jsonObject = new JSONObject();
			String dynamic_pos = JavaDBMgr.getInstance().getString(
					"CACHE_FILE", "dynamic_pos");
			jsonObject.put("dynamic_pos", dynamic_pos == null ? "0"
					: dynamic_pos);
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_55001, jsonObject, new NetworkMgr.ICallback() {

				@Override
				public void onCompleted(JSONObject json, boolean ok) {
					if(ok){
						final JSONArray statusList = json.optJSONArray("status_list");
						if (statusList.length() <= 0) {
							return;
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								int[] location = new int[2];
								main_tab_friend.getLocationOnScreen(location);
								int pointWidth = (int) AppUtils.dpToPx(MainTabActivity.this.getResources(), 7);
								
								FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) mBadgeView
								.getLayoutParams();
								FrameLayout.LayoutParams layoutParam1 = (FrameLayout.LayoutParams) mBadgePoint
										.getLayoutParams();
										
								layoutParam.leftMargin = location[0] + main_tab_friend.getWidth() / 2
										+ pointWidth;
								layoutParam1.leftMargin = layoutParam.leftMargin;

								int messageCount = 0;
								int contactCount = 0;
								int messageCountTmp;

								int num = statusList.length();
								JSONObject object;
								// Entries with status 0 or below are skipped. Type 2 sets
								// contactCount, and the first type 0 or 1 sets messageCount and
								// stops the scan. Example: [{type 2, status 3}, {type 1, status
								// 5}] gives contacts 3 and messages 5.
								for (int i = 0; i < num; i++) {
									object = statusList.optJSONObject(i);
									int type = object.optInt("type");
									int count = object.optInt("status");
									if(count > 0 ){
										if (type == 2) {
											// 联系人
											contactCount = count;
										}
										if (type == 1 || type == 0) {
											// 评论和动态
										   messageCount = count;
										   break;
										} 
									}
								}
								mBadgePoint.setVisibility(View.GONE);
								mBadgeView.setVisibility(View.GONE);
								// Unread IM messages are added to the feed count. With messages 5
								// and 2 unread the badge shows 7. A total of 0 with pending
								// contacts shows only the dot, and if both are zero, both stay
								// hidden.
								messageCountTmp = messageCount + OpenIMHelper.getInstance().getUnreadCount();
								if (messageCountTmp == 0 && contactCount > 0) {
									mBadgePoint.setVisibility(View.VISIBLE);
								} else if (messageCountTmp > 0) {
									mBadgeView.setVisibility(View.VISIBLE);
									mBadgeView.setText(String
											.valueOf(messageCountTmp));
								}

								((MessageFragment) mAdapter.getItem(TAB_FRIEND))
										.showBadge(messageCount, contactCount);
								((HomeFragment) mAdapter.getItem(TAB_HOME))
										.showBadge(statusList);
							}
						});
					
					} 
				}
				
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	@Override
	protected void onDestroy() {
		// The native cleanup runs before super.onDestroy and needs the library loaded in
		// onLoadNativeLibraries.
		onNativeDestroy();
		
		super.onDestroy();
	}

	//native method
	private static native void onNativeDestroy();
	
}
