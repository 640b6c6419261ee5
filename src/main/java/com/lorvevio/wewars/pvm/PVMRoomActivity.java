/*
 * Runs a multiplayer room screen: it shows the players and room number, and lets the owner start a
 * match of up to three rounds. Incoming room messages arrive through a NetworkMgr pending callback
 * and are routed to the receive methods. Those methods update the players adapter, owner state,
 * emoji overlays and the per-round data. A game-start message stores the round list and then
 * starts a round. Each round plays a rolling pick animation, opens GameRootActivity after 5.5
 * seconds, and on its result moves to the next round or to the game-over screen. The round
 * counter, the owner-only start button and the back button's visibility decide which actions are
 * allowed.
 */
package com.lorvevio.wewars.pvm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.fight.ChooseGameAdapter;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.frame.GameRootActivity;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.utlis.StatusBarUtils;
import com.lorvevio.wewars.utlis.RegisteredIdSet;
import com.lorvevio.wewars.utlis.RankHelper;
import com.lorvevio.wewars.widget.ChatEmojiControllerProxy;
import com.lorvevio.wewars.widget.ChatEmojiPannel;
import com.lorvevio.wewars.widget.ChatEmojiPannelAdapter;
import com.lorvevio.wewars.widget.ChatEmojiShowLayer;
import com.lorvevio.wewars.widget.EmojiSurface;
import com.lorvevio.wewars.widget.SimpleFaceGridView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PVMRoomActivity extends BaseActivity implements View.OnClickListener {
	public static final int MODE_CREATE = 0;
	public static final int MODE_ENTER = 1;
	public static final int MAX_PLAYER = 8;
	
	/**
	 * One-based index of the current round; it also selects the entry in mPKData (round 1 reads
	 * index 0).
	 */
	private int gameRound;
	/**
	 * Game id the server chose for the current round; the animations and GameRootActivity compare
	 * against it.
	 */
	int mSelectGame = 0;
	private int mRoomId;
	private int mMode;
	/**
	 * One JSON object per round, each holding "gamelist" and "gameselected"; null until a
	 * game-start message arrives.
	 */
	private JSONArray mPKData;
	GridView mGameGV;
	private GridView mPlayerGV;
	private PVMPlayersAdapter mPlayersAdapter;

	private View mGobackBtn, mStartPlayBtn;
	ChooseGameAdapter mGameAdapter;
	private ViewFlipper mFlipper;
	private View mToRightBtn, mToLeftBtn;
	private EmojiSurface mEmojiSurface;
	private SimpleFaceGridView mFaceGV;
	private ChatEmojiPannel mChatEmojiPannel;
	private ChatEmojiShowLayer mChatEmojiLayer;
	private ChatEmojiControllerProxy mChatEmojiProxy;
	private Handler mHandler;
	private AlertDialog mAlertDialog;
	private String mRoomOwner;
	/**
	 * Records which flipper page the last arrow press moved to; only onClick writes it.
	 */
	private boolean mIsLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pvmroom);
		mHandler = new Handler();
		initData();
		initActivityView();
		initReceiverDataFromServer();
		playBGM("bg_battlel.mp3");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance starts over at round 1 and returns to the waiting layout, with the
		// game grid hidden and the back button usable again.
		gameRound = 1;
		mGameGV.setVisibility(View.GONE);
		mGobackBtn.setVisibility(View.VISIBLE);
		initReceiverDataFromServer();
		playBGM("bg_battlel.mp3");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the game screen. RESULT_OK advances the round, while any other result
		// closes the room through super.finish so the exit confirmation dialog is skipped.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				initNextRound();
			} else {
				super.finish();
				overridePendingTransition(0, 0);
			}
		} else {
			// Returning from any other screen, such as the invite screen (code 1), installs this
			// activity's message callback again.
			initReceiverDataFromServer();
		}
	}

	private void initData() {
		gameRound = 1;
		mSelectGame = 0;
		mIsLeft = true;
		mRoomId = getIntent().getIntExtra("roomid", 0);
		mMode = getIntent().getIntExtra("mode", 0);
	}

	private void initActivityView() {
		TextView titleView = (TextView) findViewById(R.id.titleview);
		titleView.setText(getResources().getString(R.string.room_num, mRoomId));
		initGameView();
		initFaceAndChat();
	}

	private void initGameView() {
		mGobackBtn = findViewById(R.id.goback);
		mGobackBtn.setOnClickListener(this);
		mPlayersAdapter = new PVMPlayersAdapter(this);
		
		mPlayerGV = (GridView) findViewById(R.id.player_gv);
		mPlayerGV.setAdapter(mPlayersAdapter);

		mGameAdapter = new ChooseGameAdapter(this);
		mGameAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				startAnimator();
			}
		});
		mGameGV = (GridView) findViewById(R.id.game_gv);
		mGameGV.setAdapter(mGameAdapter);

		// A room created here shows the start button right away; in entered rooms it appears only
		// if a players message names this user as owner.
		if (mMode == MODE_CREATE)
			showOwnerButton();
	}

	private void initFaceAndChat() {
		mFlipper = (ViewFlipper) findViewById(R.id.flipper_emotion_and_chat);
		mToRightBtn = findViewById(R.id.btn_to_right);
		mToLeftBtn = findViewById(R.id.btn_to_left);
		mToRightBtn.setOnClickListener(this);
		mToLeftBtn.setOnClickListener(this);
		initFaceGridView();
		initChatGridView();
	}

	private void initChatGridView() {
		mChatEmojiPannel = (ChatEmojiPannel) findViewById(R.id.grid_chat_emoji);
		ChatEmojiPannelAdapter adapter = new ChatEmojiPannelAdapter(this, false);
		mChatEmojiPannel.setAdapter(adapter);

		mChatEmojiLayer = new ChatEmojiShowLayer(this);
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		content.addView(mChatEmojiLayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mChatEmojiProxy = new ChatEmojiControllerProxy(this, mChatEmojiPannel, mChatEmojiLayer);
		mChatEmojiProxy.setListener(new ChatEmojiControllerProxy.ChatEmojiControllerListener() {
			@Override
			public void onUserSelectedEmoji(int emojiIndex) {
				// Chat emojis go to the server with a fixed size byte and are also drawn at once
				// over this user's own player cell, so the sender does not wait for the echo.
				NetworkMgr.getInstance().sendRoomEmoji(mRoomId, (byte) emojiIndex, (byte) -12);
				showChatEmojiByUID(emojiIndex, UserData.getUid());
			}
		});
	}

	private void initFaceGridView() {
		mFaceGV = (SimpleFaceGridView) findViewById(R.id.face_gv);
		mFaceGV.setOnFaceTouchListener(new SimpleFaceGridView.OnFaceTouchListener() {
			@Override
			public void onLongPress(int position, long pressTime) {
				sendEmoji(position, pressTime);
			}
			@Override
			public void onClicked(int position) {
				// A plain tap counts as a 500 ms press, which sendEmoji turns into size 0.5.
				sendEmoji(position, 500);
			}
		});
		mEmojiSurface = new EmojiSurface(this);
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// The emoji surface and chat layer are full-screen overlays added on top of the content
		// view, so animations can cover the whole room.
		content.addView(mEmojiSurface, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void initNextRound() {
		gameRound++;
		// Rounds 1 to 3 are played; after round 3 returns OK the counter reaches 4 and the
		// game-over screen opens instead.
		if (gameRound < 4) {
			setGlobalGameRound(gameRound);
			initReceiverDataFromServer();
			initCurrentRoundAndStartGame();
			// Resets the three game tiles that the previous round's animation dimmed, disabled or
			// marked selected; tiles without a view yet are skipped.
			for (int i = 0; i < 3; i++) {
				View viewItem = mGameGV.getChildAt(i);
				if (viewItem == null)
					continue;
				ChooseGameAdapter.ViewHolder holder = (ChooseGameAdapter.ViewHolder) viewItem.getTag();
				holder.picView.setSelected(false);
				holder.picView.setAlpha(1f);
				holder.picView.setEnabled(true);
			}
		} else {
			openPVMGameOverActivity();
		}
	}

	private void initCurrentRoundAndStartGame() {
		// Requires mPKData from a game-start message. Round n reads element n-1 and picks up that
		// round's candidate list and chosen game.
		JSONObject object = mPKData.optJSONObject(gameRound - 1);
		final JSONArray gameList = object.optJSONArray("gamelist");
		mSelectGame = object.optInt("gameselected");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
					mAlertDialog = null;
				}
				// The players adapter is put into started mode, which showOwnerButton undoes.
				mPlayersAdapter.setIsStarted(true);
				mGameAdapter.setItems(gameList);
				mGameGV.setVisibility(View.VISIBLE);
				mGobackBtn.setVisibility(View.GONE);
				if (mMode == MODE_CREATE) {
					mStartPlayBtn.setVisibility(View.GONE);
				}
				// Only the first round saves the player list, 2.5 s after the start, so later
				// screens can read it through "pvm_players".
				if (1 == gameRound) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							JavaDBMgr.putMemory("pvm_players", mPlayersAdapter.getPlayersData());
						}
					}, 2500);
				}
				// The 5.5 s delay covers the rolling animation and the 3 s twinkle start, so the
				// chosen game is shown before the game screen opens.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openGameRootActivity();
					}
				}, 5500);
			}
		});
	}

	private void initReceiverDataFromServer() {
		// Replaces the pending callback, so only the latest callback installed receives messages;
		// messages on a lost connection are ignored.
		NetworkMgr.getInstance().setPendingCallback(new NetworkMgr.ICallback() {
			@Override
			public void onCompleted(JSONObject result, boolean connected) {
				if (connected) {
					// Dispatch room messages by their protocol id
					int protocol = result.optInt("protocol");
					if (protocol == MessageCodes.MSG_12165) {
						receivePlayersData(result);
					} else if (protocol == MessageCodes.MSG_12163) {
						receivePlayerJoinRoom(result);
					} else if (protocol == MessageCodes.MSG_12164) {
						receivePlayerLeaveRoom(result);
					} else if (protocol == MessageCodes.MSG_12166) {
						receiveGameStart(result);
					} else if (protocol == MessageCodes.MSG_12169) {
						receiveEmoji(result);
					}
				}
			}
		});
		// The quitRoom request is sent only after the callback is in place.
		NetworkMgr.getInstance().quitRoom(mRoomId);
	}

	private void sendEmoji(int position, long pressTime) {
		// Press time maps to an animation size capped at 1.5 and sent as a byte in tenths of 0.05.
		// For example, 500 ms gives 0.5 and byte 10, and any press of 1500 ms or more gives 1.5
		// and byte 30. receiveEmoji reverses this scale.
		float res = Math.min(pressTime / 1000f, 1.5f);
		NetworkMgr.getInstance().sendRoomEmoji(mRoomId, (byte) position, (byte) (10 * (res / 0.5f)));
		mEmojiSurface.playEmojiAnimation((int) mFaceGV.getItemIdAtPosition(position), res, true);
	}

	private void receivePlayersData(JSONObject result) {
		mRoomOwner = result.optString("owner_uid");
		mPlayersAdapter.setItemsSafely(result);
		// Owner promotion only happens before the first round has ended; mode and button changes
		// run on the UI thread because this is called from the network callback.
		if (mRoomOwner.equals(UserData.getUid()) && 1 == gameRound) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMode = MODE_CREATE;
					showOwnerButton();
				}
			});
		}
	}

	private void receivePlayerJoinRoom(JSONObject result) {
		int pos = result.optInt("pos");
		JSONObject newPlayer = result.optJSONObject("newplayer");
		mPlayersAdapter.addPalyerSafely(pos, newPlayer);
	}

	private void receivePlayerLeaveRoom(JSONObject result) {
		int hangleaveid = result.optInt("player_id");
		int newnum = result.optInt("owner_uid");
		mRoomOwner = result.optString("owner_uid");
		mPlayersAdapter.removePlayerSafely(hangleaveid, newnum);
		// If the player who left was the owner and this user now owns the room during round 1,
		// this user is promoted and gets the start button.
		if (mRoomOwner.equals(UserData.getUid()) && 1 == gameRound) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMode = MODE_CREATE;
					showOwnerButton();
				}
			});
		}
	}

	private void receiveGameStart(JSONObject result) {
		mPKData = result.optJSONArray("gamerounds");
		// The round data is kept both as a string and as the live array, and the registered id set
		// is cleared before the new match's rounds begin.
		JavaDBMgr.saveMemoryData("pkData", mPKData.toString());
		JavaDBMgr.putMemory("pkData", mPKData);
		RegisteredIdSet.clear();
		String pkId = result.optString("pkid");
		setGlobalGameRound(gameRound);
		setGlobalPKId(pkId);
		initCurrentRoundAndStartGame();
	}

	private void receiveEmoji(JSONObject result) {
		JSONObject data = result.optJSONObject("data");
		int emoji = data.optInt("emoji");
		// Ids of 100 and above are chat emojis placed over the sender's player cell; lower ids are
		// face emojis scaled from the size byte. For example, size 10 gives 0.5 and size 30 gives
		// 1.5.
		if (emoji >= 100) {
			showChatEmojiByUID(emoji, result.optString("uid"));
		} else {
			int size = data.optInt("size");
			float res = Math.min(size / 10f * 0.5f, 1.5f);
			mEmojiSurface.playEmojiAnimation(emoji, res, false);
		}
	}

	private void showChatEmojiByUID(int emojiIndex, String uid) {
		int position = mPlayersAdapter.getPlyaerPositionByUID(uid);
		// Senders not found in the players adapter (-1) are ignored.
		if (position != -1)
			showChatEmojiByPosition(emojiIndex, position);
	}

	private void showChatEmojiByPosition(int emojiIndex, int position) {
		Rect rect = new Rect();
		View child = getViewByPosition(position, mPlayerGV);
		// If the player's cell is scrolled out of view the rect stays empty; otherwise it is
		// shifted up by the status bar height before it goes to the proxy.
		if (child != null) {
			child.getGlobalVisibleRect(rect);
			rect.offset(0, -StatusBarUtils.getStatusBarHeight(this));
		}
		mChatEmojiProxy.addEmoji(emojiIndex, position, rect);
	}

	private View getViewByPosition(int pos, AbsListView listView) {
		// Converts an adapter position to a child index of the visible range. For example, with
		// first 2 and 4 children, the visible range is 2 to 5 and position 4 maps to child 2.
		final int first = listView.getFirstVisiblePosition();
		final int last = first + listView.getChildCount() - 1;
		if (pos < first || pos > last) {
			return null;
		} else {
			return listView.getChildAt(pos - first);
		}
	}

	/**
	 * Round and pk id are stored on the application object so that other activities can read them;
	 * leaveRoom resets them to 0 and null.
	 */
	private void setGlobalGameRound(int gameRound) {
		BaseApplication application = (BaseApplication) getApplication();
		application.round = gameRound;
	}
	
	private void setGlobalPKId(String pkId){
		BaseApplication application = (BaseApplication) getApplication();
		application.pkid = pkId;
	}

	private void openGameRootActivity() {
		Intent toGame = new Intent(PVMRoomActivity.this, GameRootActivity.class);
		// Passes mode 2, the round number and the chosen game id to the game screen; its result
		// comes back to onActivityResult with request code 0.
		toGame.putExtra("mode", 2);
		toGame.putExtra("round", gameRound);
		toGame.putExtra("gameId", mSelectGame);
		startActivityForResult(toGame, 0);
		overridePendingTransition(0, 0);
		playSound("pvp_start.mp3");
	}

	private void openPVMGameOverActivity() {
		Intent intent = new Intent(PVMRoomActivity.this, PVMGameOverActivity.class);
		intent.putExtra("owner", mRoomOwner);
		intent.putExtra("roomid", mRoomId);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	public void openInviteGamerActivity() {
		Intent intent = new Intent(PVMRoomActivity.this, InviteGamerActivity.class);
		intent.putExtra("extraRoomId", mRoomId);
		startActivityForResult(intent, 1);
	}

	private void showOwnerButton() {
		// The start button view is looked up once and reused when ownership is granted again.
		if (mStartPlayBtn == null) {
			mStartPlayBtn = findViewById(R.id.start_game_tv);
			mStartPlayBtn.setOnClickListener(this);
		}
		mStartPlayBtn.setVisibility(View.VISIBLE);
		mPlayersAdapter.setIsStarted(false);
	}

	private void leaveRoom() {
		NetworkMgr.getInstance().closeRoom(mRoomId);
		RegisteredIdSet.clear();
		RankHelper.clear();
		setGlobalGameRound(0);
		setGlobalPKId(null);
		stopBGM();
	}

	private void startAnimator() {
		// Runs on every data change of the game adapter: the rolling highlight starts at once and
		// the chosen tile twinkles 3 s later.
		animatorRollingChooseGame();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animatorTwinkleSelectedGame();
			}
		}, 3000);
	}

	private void animatorTwinkleSelectedGame() {
		for (int i = 0; i < 3; i++) {
			// Finds the grid slot whose item equals the chosen game and restores its full opacity.
			if (mGameAdapter.getItem(i) == mSelectGame) {
				View viewItem = mGameGV.getChildAt(i);
				final ChooseGameAdapter.ViewHolder tag = (ChooseGameAdapter.ViewHolder) viewItem.getTag();
				tag.picView.setAlpha(1f);
				final Timer timer = new Timer(true);
				timer.schedule(new TimerTask() {
					// Six toggles at 200 ms make three on/off blinks over about 1.2 s, and the
					// even count leaves the selected state where it started.
					private int remainingBlinks = 6;

					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tag.picView.setSelected(!tag.picView.isSelected());
								if (--remainingBlinks == 0) {
									timer.cancel();
								}
							}
						});
					}
				}, 0, 200);
				playSound("pvp_chosen.mp3");
				break;
			}
		}
	}

	private void animatorRollingChooseGame() {
		final Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			private int tickCount = 0;

			@Override
			public void run() {
				// Highlights slot 0, 1, 2, 0 and so on every 500 ms, dimming and disabling all
				// three slots.
				final int selected = tickCount % 3;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < 3; i++) {
							View viewItem = mGameGV.getChildAt(i);
							ChooseGameAdapter.ViewHolder tag = (ChooseGameAdapter.ViewHolder) viewItem.getTag();
							if (i == selected) {
								tag.picView.setSelected(true);
								tag.picView.setAlpha(0.7f);
								tag.picView.setEnabled(false);
								// Stops only after more than one full lap (tickCount > 2) and on
								// the chosen slot. For example, if the chosen game is in slot 1
								// the roll stops at tick 4.
								if (mGameAdapter.getItem(selected) == mSelectGame && tickCount > 2) {
									timer.cancel();
								}
							} else {
								tag.picView.setSelected(false);
								tag.picView.setAlpha(0.7f);
								tag.picView.setEnabled(false);
							}
						}
						tickCount++;
					}
				});
			}
		}, 0, 500);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a match is running, because the back button is hidden then; when
		// the button is visible, back goes through the confirming finish.
		if (mGobackBtn.getVisibility() == View.VISIBLE) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mStartPlayBtn) {
			// Starting needs more than one player; the button is hidden after the request so that
			// it cannot be sent twice.
			if (mPlayersAdapter.getPlayerCount() > 1) {
				NetworkMgr.getInstance().startMatch(mRoomId);
				mStartPlayBtn.setVisibility(View.GONE);
			} else {
				Toast.makeText(this, R.string.wait_more_player, Toast.LENGTH_LONG).show();
			}
		} else if (v == mGobackBtn) {
			finish();
		} else if (v == mToRightBtn) {
			mFlipper.setInAnimation(this, R.anim.push_right_in);
			mFlipper.setOutAnimation(this, R.anim.push_left_out);
			mFlipper.showPrevious();
			mIsLeft = false;
		} else if (v == mToLeftBtn) {
			mFlipper.setInAnimation(this, R.anim.push_left_in);
			mFlipper.setOutAnimation(this, R.anim.push_right_out);
			mFlipper.showNext();
			mIsLeft = true;
		}
	}

	@Override
	public void finish() {
		// Leaving always asks for confirmation first. The negative button carries the confirm
		// label and runs super.finish, the sound and leaveRoom, while the positive button closes
		// the dialog only. The dialog is kept in mAlertDialog so that a round start can dismiss
		// it.
		mAlertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("")
				.setMessage(R.string.pvm_room_exit_dialog_content)
				.setPositiveButton(R.string.pvm_room_exit_dialog_cancel, null)
				.setNegativeButton(R.string.pvm_room_exit_dialog_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (mAlertDialog != null) {
							mAlertDialog = null;
						}
						PVMRoomActivity.super.finish();
						playSound("index_add.mp3");
						leaveRoom();
					}
				})
				.create();
		mAlertDialog.show();
	}

}
