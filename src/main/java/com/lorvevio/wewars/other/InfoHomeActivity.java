/*
 * Shows one user's profile page: it first renders a JSON copy cached under the user id, then asks
 * the server with message 10004 each time the page resumes, and re-caches the reply. The user id
 * comes from a "uid" extra, or from the "id" query parameter when the intent uses the "wewars"
 * scheme. setView fills every widget from the reply's "user_info" object, then checkButtonStatus
 * picks one of three bottom button sets from the id and the friend flag. The top-right menu sends
 * a report as a form POST on a background thread, and for friends it can also delete the friend
 * with message 15007.
 */
package com.lorvevio.wewars.other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.fight.WaitingFightActivity;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.frame.ImageViewerActivity;
import com.lorvevio.wewars.frame.AppConfig;
import com.lorvevio.wewars.friends.SayHelloActivity;
import com.lorvevio.wewars.im.OpenIMHelper;
import com.lorvevio.wewars.more.PersonalInfoActivity;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.StatusBarUtils;
import com.lorvevio.wewars.utlis.UserDataStore;
import com.lorvevio.wewars.utlis.TimeUtils;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.widget.AttributeView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * User info page
 * Shows the user's avatar, name, level, grade and rank, attributes, number of wins,
 * success percentage, signature and good-at games. The bottom shows one of 3 button sets:
 * the current user gets an edit button,
 * a friend gets challenge and chat buttons,
 * other users get record challenge and add friend buttons
 */
public class InfoHomeActivity extends BaseActivity implements OnClickListener {

	// User ID
	private String mUid = "0";

	// View portion
	private TextView mTitleView; // Title Title
	/**
	 * Header frame passed to setImmerseLayout so it extends under the status bar.
	 */
	private View mHeader;

	/**
	 * Its scroll offset drives the alpha of the title and the status-bar fill, from 0 at the top
	 * to 1 after 400 pixels.
	 */
	private ScrollView mScrollContentView; // ScrollView control, in
											// order to monitor the up and down
											// scroll to fade in the title bar

	private TextView mRightBtn; // Right button top right

	private ImageView mPhoto; // User headshot
	private TextView mNameView; // Users name
	private TextView mLevelView; // Users grade
	private ImageView mFlagView; // User country flag
	private TextView mCityView; // User City
	private TextView mAgeView; // User Age
	private TextView mGradeRankView; // User grade and ranking information

	private AttributeView mAttributeView; // User attribute view
	private TextView mBeatNumberView; // Beaten users number view
	private TextView mSuccessRateView; // Users success rate view

	private GridView mGameView; // User good at game view
	private View mNoGoodAtView; // User Don't have game skilled view
	private TextView mSignatureView; // User own signature view

	/**
	 * Containers of the bottom three function button sets
	 */
	private View mSelfButtonContainer;
	private View mFriendButtonContainer;
	private View mOtherButtonContainer;

	/**
	 * Latest reply that was rendered, from the cache or the server; it stays null until one
	 * arrives, and onClick reads the avatar from it.
	 */
	private JSONObject mCurrentDataInfo; // User data interface initialization
											// data returned

	// User Good at game grid adapter
	private GoodAtGameAdapter mGootAtAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mUid must be set before initView, because initHeader compares it with the logged-in uid
		// to decide whether the menu button is shown.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_home);
		Intent dataReceiveIntent = getIntent();

		// WeWarsURL Processing
		if (!"wewars".equals(getIntent().getScheme())) {
			mUid = dataReceiveIntent.getStringExtra("uid");
		} else {
			mUid = dataReceiveIntent.getData().getQueryParameter("id");
		}
		// Views must be looked up before setViewWithCache, since setView writes straight into
		// them.
		initView();
		setViewWithCache(mUid);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The request is sent again on every return to the foreground, so changes made on the
		// pages opened from here show up when the user comes back.
		getData(mUid);
	}

	private void initView() {

		initHeader();
		initScroll();

		mPhoto = (ImageView) findViewById(R.id.photo_iv);
		mPhoto.setOnClickListener(this);
		mNameView = (TextView) findViewById(R.id.name_tv);
		mFlagView = (ImageView) findViewById(R.id.flag_iv);
		mCityView = (TextView) findViewById(R.id.city_tv);
		mAgeView = (TextView) findViewById(R.id.lbl_age);
		mLevelView = (TextView) findViewById(R.id.lbl_level);
		mGradeRankView = (TextView) findViewById(R.id.lbl_grade_and_rank);
		mAttributeView = (AttributeView) findViewById(R.id.attrView);
		mBeatNumberView = (TextView) findViewById(R.id.beat_number_tv);
		mSuccessRateView = (TextView) findViewById(R.id.success_rate_tv);
		mGameView = (GridView) findViewById(R.id.game_gv);
		mNoGoodAtView = findViewById(R.id.no_good_at_game);
		mSignatureView = (TextView) findViewById(R.id.signature);

		mGootAtAdapter = new GoodAtGameAdapter(this);
		mGameView.setAdapter(mGootAtAdapter);
		// The grid sits inside the ScrollView and is kept from taking focus.
		mGameView.setFocusable(false);

		mSelfButtonContainer = findViewById(R.id.container_button_self);
		mFriendButtonContainer = findViewById(R.id.container_button_friend);
		mOtherButtonContainer = findViewById(R.id.container_button_other);

	}

	private void initHeader() {
		// Back to the previous screen button monitoring
		findViewById(R.id.goback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound("index_add.mp3");
				finish();
			}
		});

		// Right button
		if (!mUid.equals(UserData.getUid())) {
			findViewById(R.id.right_fl).setVisibility(View.VISIBLE);
			mRightBtn = (TextView) findViewById(R.id.right_tv);
			mRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_info_menu, 0);
			mRightBtn.setOnClickListener(this);
		}

		// Header View
		mHeader = findViewById(R.id.header_fl);

		// Title
		mTitleView = (TextView) findViewById(R.id.titleview);

		// The control shall be immersed Header locations in the header view
		setImmerseLayout(mHeader);

		// The title starts empty and invisible; setView supplies the name and scrolling supplies
		// the alpha.
		mTitleView.setText("");
		// Start with a transparent title
		mTitleView.setAlpha(0);

	}

	private void initScroll() {
		// ScrollView controls
		mScrollContentView = (ScrollView) findViewById(R.id.scroll_content);

		final View titleBarFill = findViewById(R.id.title_bar_fill);
		LayoutParams lp = titleBarFill.getLayoutParams();
		// Sizes the fill view to the status bar height so it covers exactly the strip under the
		// immersive header.
		lp.height = StatusBarUtils.getStatusBarHeight(getBaseContext());

		// Up and down slide to listen to event animation fade
		final OnScrollChangedListener scrollListener = new OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				// Offsets are capped at 400 so the alpha never passes 1; for example, scrollY 200
				// gives alpha 0.5, and 650 gives 1.
				int y = Math.min(mScrollContentView.getScrollY(), 400);

				float alpha = y / 400f;

				mTitleView.setAlpha(alpha);
				titleBarFill.setAlpha(alpha);
			}
		};

		// The scroll listener is attached on the first touch instead of during setup. If the
		// stored observer is no longer alive, the listener is moved to the view's current
		// observer. Returning false lets the ScrollView still handle the touch and scroll.
		mScrollContentView.setOnTouchListener(new View.OnTouchListener() {
			private ViewTreeObserver observer;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (observer == null) {
					observer = mScrollContentView.getViewTreeObserver();
					observer.addOnScrollChangedListener(scrollListener);
				} else if (!observer.isAlive()) {
					observer.removeOnScrollChangedListener(scrollListener);
					observer = mScrollContentView.getViewTreeObserver();
					observer.addOnScrollChangedListener(scrollListener);
				}

				return false;
			}
		});
	}

	/**
	 * Gets data from the server interface 10004 user
	 * 
	 * @param id
	 *            User ID
	 */
	private void getData(String id) {
		try {
			JSONObject json = new JSONObject();
			// if enter own home page
			if (id.equals(UserData.getUid()))
				json.put("uid", 0);
			else
				json.put("uid", id);

			// The callback may run off the main thread, so only the view update is posted with
			// runOnUiThread, while saving to the stores happens on the callback's thread. A failed
			// reply changes nothing, and whatever is on screen stays.
			NetworkMgr.getInstance().sendWhenReady(MessageCodes.MSG_10004, json,
					new NetworkMgr.ICallback() {

						@Override
						public void onCompleted(final JSONObject data,
								boolean success) {
							if (success) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Set up page view
										mCurrentDataInfo = data;
										setView(data);
									}
								});
								// The cache key is the uid inside the reply, which
								// setViewWithCache looks up with mUid the next time the page is
								// created.
								JSONObject userInfo = data
										.optJSONObject("user_info");
								UserDataStore.getInstance().saveUserData(
										userInfo.optString("uid"), userInfo);
								// Cache data in the database
								JavaDBMgr.getInstance().putString(mCacheFile,
										userInfo.optString("uid"),
										data.toString());
							}
						}
					}, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets up this page from the cached data
	 * 
	 * @param userId
	 *            User ID
	 */
	private void setViewWithCache(String userId) {
		// On a cache miss nothing is drawn, and the page stays at its layout defaults until the
		// server replies.
		String result = JavaDBMgr.getInstance().getString(mCacheFile, userId);
		if (result != null) {
			try {
				mCurrentDataInfo = new JSONObject(result);
				setView(mCurrentDataInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The incoming data display set for each control
	 * 
	 * @param info
	 */
	private void setView(JSONObject info) {
		// A reply without "user_info" is ignored entirely, including the button sets.
		if (info == null)
			return;

		JSONObject userInfo = info.optJSONObject("user_info");
		if (userInfo == null)
			return;

		// set Gender bottom color and image
		if (1 == userInfo.optInt("gender")) {
			mAgeView.setBackgroundResource(R.drawable.shape_blue_background);
			mAgeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_man,
					0, 0, 0);
			ImageLoader.getInstance().displayImage(
					AppUtils.buildHeadUrl(userInfo.optString("avatar")), mPhoto,
					MediaUtils.bigAvatarOptions);
		} else {
			mAgeView.setBackgroundResource(R.drawable.shape_pink_background);
			mAgeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_woman,
					0, 0, 0);
			ImageLoader.getInstance().displayImage(
					AppUtils.buildHeadUrl(userInfo.optString("avatar")), mPhoto,
					MediaUtils.smallAvatarOptions);
		}

		// set Age
		String birth = userInfo.optString("birthday");
		// optString returns "" for a missing key, so a missing birthday shows age "0".
		if (birth.equals("")) {
			mAgeView.setText("0");
		} else {
			mAgeView.setText(String.valueOf(TimeUtils.yearsSince(birth)));
		}

		// set Username
		String name = userInfo.optString("name");
		mNameView.setText(name);
		mTitleView.setText(name);

		// set City
		mCityView.setText(new StringBuilder(userInfo.optString("province"))
				.append(" ").append(userInfo.optString("city")).toString());

		// set flag
		String code = userInfo.optString("country_code");
		// An empty country code falls back to "CN".
		if (code == null || code.isEmpty()) {
			code = "CN";
		}
		// The drawable name is built from the lower-cased code, e.g. "US" gives country_us.
		// Locale.US keeps locale-specific case rules from changing letters, and getIdentifier
		// returns 0 when no such drawable exists.
		int id = getResources().getIdentifier(
				"country_" + code.toLowerCase(Locale.US), "drawable",
				getPackageName());
		mFlagView.setImageResource(id);

		// set Grade
		mLevelView.setText("Lv" + userInfo.optInt("grade_id"));

		// set grade && rank
		mGradeRankView.setText(String.format(
				getResources().getString(R.string.user_info_grade_rank),
				userInfo.optString("league"), userInfo.optInt("rank")));

		// set Good at game
		setGoodAtGame(info.optJSONArray("three_star_games"));

		// set Attributes
		mAttributeView.setAttributes(userInfo.optInt("speed"),
				userInfo.optInt("judgment"), userInfo.optInt("calculation"),
				userInfo.optInt("accuracy"), userInfo.optInt("outsight"),
				userInfo.optInt("memory"));

		// set Number of beaten users
		mBeatNumberView.setText(String.valueOf(userInfo.optInt("count_win")));

		// set Beaten success rate
		int total = userInfo.optInt("count_pk");
		// With no matches played the rate shows as 50%, which also avoids dividing by zero.
		if (total == 0) {
			mSuccessRateView.setText("50%");
		} else {
			// The float cast makes the division fractional, and the result is rounded up. For
			// example, 3 wins in 7 matches gives 42.86, shown as 43%.
			int percent = (int) Math.ceil((float) userInfo.optInt("count_win")
					/ total * 100);
			mSuccessRateView.setText(new StringBuilder(String.valueOf(percent))
					.append("%").toString());
		}

		// set sign
		mSignatureView.setText(userInfo.optString("signature"));

		// set friend status
		if (1 == info.optInt("friend_status")) {
			mIsFriend = true;
		}

		// Runs after every render, so the cached render and the server render each pick the button
		// set again.
		checkButtonStatus();

	}

	/**
	 * set Good at game logo
	 * 
	 * @param gameInfoArray
	 */
	private void setGoodAtGame(JSONArray gameInfoArray) {
		// A null array leaves both the grid and the placeholder as they were.
		if (gameInfoArray == null)
			return;

		// A non-empty array is shown only if its first entry is a JSON object; an empty array
		// shows the "no good-at game" placeholder.
		if ((gameInfoArray.length() > 0)) {
			// Check data is valid
			if (gameInfoArray != null && gameInfoArray.optJSONObject(0) != null) {
				mGootAtAdapter.setItems(gameInfoArray);
				mNoGoodAtView.setVisibility(View.GONE);
				mGameView.setVisibility(View.VISIBLE);
			}
		} else {
			// No good-at games
			mNoGoodAtView.setVisibility(View.VISIBLE);
			mGameView.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows the bottom button set that fits the viewed user
	 */

	private boolean mIsFriend = false; // If the current user is a friend of
										// ourselves

	private void checkButtonStatus() {
		// The own-page test comes first, so one's own page always gets the edit set, whatever the
		// friend flag says.
		if (mUid.equals(UserData.getUid())) {
			// yourself
			initSelfButtonFuntions();
		} else {
			if (mIsFriend) {
				// Other people but friends
				initFriendButtonFunctions();
			} else {
				// non-friends
				initOtherButtonFunctions();
			}

		}

	}

	/**
	 * Enter the personal information page set the button event
	 */

	private void initSelfButtonFuntions() {
		// Each of the three init methods shows its own container and hides the other two, so
		// exactly one set is visible.
		mSelfButtonContainer.setVisibility(View.VISIBLE);
		mFriendButtonContainer.setVisibility(View.GONE);
		mOtherButtonContainer.setVisibility(View.GONE);

		View btnInfo = mSelfButtonContainer.findViewById(R.id.btn_edit_info);
		btnInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				// The tapped button is disabled for 4 seconds to stop repeated launches. The
				// Handler is created on the main thread, so re-enabling also runs there.
				v.setEnabled(false);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						v.setEnabled(true);

					}
				}, 4000);
				Intent i = new Intent(InfoHomeActivity.this,
						PersonalInfoActivity.class);
				startActivity(i);
			}
		});

	}

	/**
	 * Been friends with Info page set the button event
	 */
	private void initFriendButtonFunctions() {
		mSelfButtonContainer.setVisibility(View.GONE);
		mFriendButtonContainer.setVisibility(View.VISIBLE);
		mOtherButtonContainer.setVisibility(View.GONE);

		final View challengeButton = mFriendButtonContainer
				.findViewById(R.id.btn_challenge_friend);
		final View chatButton = mFriendButtonContainer
				.findViewById(R.id.btn_goto_chat);

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(final View v) {

				v.setEnabled(false);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						v.setEnabled(true);

					}
				}, 4000);
				// One listener serves both buttons and tells them apart by view identity.
				if (v == challengeButton) {
					// Challenge the friend
					Intent intent = new Intent(InfoHomeActivity.this,
							WaitingFightActivity.class);
					// Mode 1 is used for challenging a friend, while the non-friend record
					// challenge uses mode 4.
					intent.putExtra("mode", 1);
					// NO_HISTORY keeps the waiting screen off the back stack once the user leaves
					// it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					// The rival id is sent as an int, so mUid must be numeric here; otherwise
					// parseInt throws NumberFormatException.
					int rivalUserId = Integer.parseInt(mUid);
					intent.putExtra("rivalId", rivalUserId);
					startActivity(intent);
					// A zero transition means the waiting screen appears with no animation.
					InfoHomeActivity.this.overridePendingTransition(0, 0);

				} else if (v == chatButton) {
					// Chat
					OpenIMHelper.getInstance().openChatting(
							InfoHomeActivity.this, mUid);
				}

			}
		};

		challengeButton.setOnClickListener(listener);
		chatButton.setOnClickListener(listener);
	}

	/**
	 * Non-friend personal information page set button event
	 */
	private void initOtherButtonFunctions() {

		mSelfButtonContainer.setVisibility(View.GONE);
		mFriendButtonContainer.setVisibility(View.GONE);
		mOtherButtonContainer.setVisibility(View.VISIBLE);

		final View recordButton = mOtherButtonContainer
				.findViewById(R.id.btn_challenge_record);
		final View addFriendButton = mOtherButtonContainer
				.findViewById(R.id.btn_add_friend);

		// Handles the record challenge and add friend buttons
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(final View v) {
				v.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 4000);
				if (v == recordButton) {

					Intent intent = new Intent(InfoHomeActivity.this,
							WaitingFightActivity.class);
					intent.putExtra("mode", 4);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					int rivalUserId = Integer.parseInt(mUid);
					intent.putExtra("rivalId", rivalUserId);
					startActivity(intent);
					InfoHomeActivity.this.overridePendingTransition(0, 0);
				} else if (v == addFriendButton) {
					// Send a greeting to friends
					Intent intent = new Intent(InfoHomeActivity.this,
							SayHelloActivity.class);
					// The add-friend screen receives source 0 and the target uid as an int.
					intent.putExtra("source", 0);
					int rivalUserId = Integer.parseInt(mUid);
					intent.putExtra("uid", rivalUserId);
					startActivity(intent);
				}

			}
		};

		recordButton.setOnClickListener(listener);
		addFriendButton.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		// Both the avatar tap and the menu button play the click sound.
		playSound("index_add.mp3");// Click sound effect
		if (v == mPhoto) {
			// Enlarge Avatar
			if (mCurrentDataInfo != null) {
				JSONObject userInfo = mCurrentDataInfo
						.optJSONObject("user_info");
				String url = AppUtils.resolveHeadUrl(userInfo
						.optString("avatar"));
				Intent intent = new Intent(this, ImageViewerActivity.class);
				intent.putExtra("ExtraImageUrl", url);
				startActivity(intent);

			}
		} else if (v == mRightBtn) {
			showMenuDialog();
		}
	}

	private void showMenuDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		String[] items = null;
		// "Report" is always at index 0 and "delete friend" exists only for friends, so any other
		// index means delete.
		if (mIsFriend) {
			items = new String[] { getString(R.string.report),
					getString(R.string.delete_friend) };
		} else {
			items = new String[] { getString(R.string.report) };
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					// report
					report();
				} else {
					// delete Friend
					deleteFriend(Integer.parseInt(mUid));
				}

			}
		});

		builder.show();

	}

	/**
	 * Deletion counts as successful only when the call succeeds and the reply's status is 0. On
	 * success the page closes, since the friend relation it shows is gone; both outcomes show a
	 * toast on the UI thread.
	 */
	private void deleteFriend(int uid) {
		try {
			JSONObject params = new JSONObject();
			params.put("uid", uid);
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_15007, params,
					new NetworkMgr.ICallback() {

						@Override
						public void onCompleted(final JSONObject data,
								final boolean success) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (success
											&& data.optInt("status") == 0) {
										Toast.makeText(InfoHomeActivity.this,
												R.string.delete_success,
												Toast.LENGTH_LONG).show();
										finish();
									} else {
										Toast.makeText(InfoHomeActivity.this,
												R.string.delete_fail,
												Toast.LENGTH_LONG).show();

									}

								}
							});

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void report() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("");
		builder.setItems(new String[] {
				getString(R.string.chat_friends_setting_report_1),
				getString(R.string.chat_friends_setting_report_2),
				getString(R.string.chat_friends_setting_report_3),
				getString(R.string.chat_friends_setting_report_4),
				getString(R.string.chat_friends_setting_report_5) },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Dialog indices 0 to 4 map to report reasons 1 to 5.
						List<NameValuePair> params = getParams(which + 1);
						httpPost(String.format(
								AppConfig.GAME_REPORT_URL_FORMAT,
								AppConfig.RES_HOST), params);
					}
				});
		builder.show();
	}

	/**
	 * The POST runs on a new thread because network I/O is not allowed on the main thread. The
	 * response is ignored, and errors are only printed. Each call creates its own client, and the
	 * finally block shuts down its connection manager on every path.
	 */
	private void httpPost(final String url, final List<NameValuePair> params) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpPost httppost = new HttpPost(url);
					httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					client.execute(httppost);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	private List<NameValuePair> getParams(int reasonIndex) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("reason", String.valueOf(reasonIndex)));
		params.add(new BasicNameValuePair("target_uid", mUid));
		// The target nickname is whatever the name view last displayed, which is empty if no data
		// has been rendered yet.
		params.add(new BasicNameValuePair("target_nickname", mNameView
				.getText().toString()));
		params.add(new BasicNameValuePair("nickname", UserData.getUserName()));
		params.add(new BasicNameValuePair("uid", UserData.getUid()));
		return params;
	}

	/**
	 * Table name shared by the write in getData and the read in setViewWithCache.
	 */
	private final String mCacheFile = "InfoHomeCache";

}
