/*
 * Shows the list of multiplayer rooms and routes the user to creating, finding, quick-joining or
 * joining one. Every onResume reloads the list with request MSG_12011 and hands its "list" array
 * to PVMRoomLobbyAdapter. Tapping a row joins that room, after a confirm popup when the room's
 * league is more than two above the user's. The activity is itself the NetworkMgr callback for
 * both row joins and quick join. onCompleted tells the two apart by the reply's protocol and opens
 * PVMRoomActivity with mode 1 or 0, leaving the lobby on the back stack.
 */
package com.lorvevio.wewars.pvm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.CustomPopupWindow;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PVMRoomLobbyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
											NetworkMgr.ICallback 
{
	private ListView mRoomListView;
	private PVMRoomLobbyAdapter mRoomsAdapter;
	private Handler mHandler;
	private View mCreateView, mQuickJoinView, mRefreshRoomsView;
	private TextView mFinderView;
	/**
	 * Last toast shown by onCompleted; it is cancelled before a new one is shown, so messages do
	 * not queue up.
	 */
	private Toast mToast;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		this.setContentView(R.layout.activity_pvm_room_lobby);
		initView();
		mEvent = "dr_1";
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume also refreshes the list when the user comes back from a room,
		// the creator or the finder.
		requestRereshRooms();
		playBGM("bg_normal.mp3");
	}

	@Override
	public void onClick(final View v) {
		// Every view routed here, the finder view included, is disabled for 1500 ms so a quick
		// second tap is ignored; the delayed runnable re-enables that same view.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, 1500);
		v.setEnabled(false);

		if (v == mCreateView) {
			createPVMRoom();
			
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("type", "create");
			// Records which lobby button was used as the "type" field of event "dr_2"; the finder
			// button sends no event.
			com.umeng.analytics.MobclickAgent.onEvent(this, "dr_2", m);
		} else if (v == mQuickJoinView) {
			quickJoinRoom();
			
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("type", "quick_enter");
			com.umeng.analytics.MobclickAgent.onEvent(this, "dr_2", m);
		} else if (v == mRefreshRoomsView) {
			refreshRooms();
			
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("type", "refresh");
			com.umeng.analytics.MobclickAgent.onEvent(this, "dr_2", m);
		} else if (v == mFinderView) {
			findRooms();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
		JSONObject room = mRoomsAdapter.getItem(position);
		if (null != room) {
			// Example: with user league 3 and room league 6, the test 5 < 6 holds and the popup is
			// shown; a room in league 5 is joined directly.
			int leagueid = room.optInt("leagueid");
			int roomid = room.optInt("roomid");
			
			// Warn before joining a room more than two leagues above the user's own
			if ( UserData.getLeagueId() + 2 < leagueid ) {
				alertGradeTip(leagueid, roomid);
			} else {
				requestJoinRoom(roomid);
			}
		}
	}

	private void initView() {
		initHeader();
		mRoomListView = (ListView) findViewById(R.id.list_rooms);
		mCreateView = findViewById(R.id.btn_create_pvm_room);
		mQuickJoinView = findViewById(R.id.btn_quick_join);
		mRefreshRoomsView = findViewById(R.id.btn_refresh_rooms);
		
		mCreateView.setOnClickListener(this);
		mQuickJoinView.setOnClickListener(this);
		mRefreshRoomsView.setOnClickListener(this);
		
		mRoomsAdapter = new PVMRoomLobbyAdapter(this);
		mRoomListView.setAdapter(mRoomsAdapter);
		mRoomListView.setOnItemClickListener(this);
	}

	private void initHeader() {
		TextView title = (TextView) findViewById(R.id.titleview);
		title.setText(getString(R.string.pvm_room_lobby_mutiple_pk));
		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound("index_add.mp3");
				finish();
			}
		});

		findViewById(R.id.right_fl).setVisibility(View.VISIBLE);
		mFinderView = (TextView) findViewById(R.id.right_tv);
		mFinderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_finder, 0, 0, 0);
		mFinderView.setCompoundDrawablePadding((int)AppUtils.dpToPx(getResources(), 3));
		mFinderView.setOnClickListener(this);
	}

	private void alertGradeTip(int leagueid, final int roomid) {
		View contentView = getLayoutInflater().inflate(R.layout.popup_alert_confirm, null);
		TextView label = (TextView) contentView.findViewById(R.id.lbl_description);
		TextView confirmButton = (TextView) contentView.findViewById(R.id.btn_confirm);
		final CustomPopupWindow popupWindow = new CustomPopupWindow(this, contentView);
		
		GameDataManager gdm = GameDataManager.getInstance();
		int gradeMainColor = getResources().getColor(R.color.main_color);
		// Masks off the alpha byte and prints six hex digits for the HTML tip, e.g. 0xFF12AB34
		// becomes "12ab34".
		String colorHex = String.format("%06x", gradeMainColor & 0xFFFFFF);
		String tiptext = getString(R.string.pvm_room_lobby_join_tip, colorHex, gdm.getGradeName(leagueid));
		
		int leftAndRightPadding = (int)AppUtils.dpToPx(getResources(), 40);
		int topAndBottomPadding = (int)AppUtils.dpToPx(getResources(), 10);
		confirmButton.setPadding(leftAndRightPadding, topAndBottomPadding, leftAndRightPadding, topAndBottomPadding);
		
		
		label.setText(Html.fromHtml(tiptext));
		confirmButton.setText(getString(R.string.pvm_room_lobby_join_button));
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The join happens only on confirm; leaving the popup any other way keeps the user
				// in the lobby.
				requestJoinRoom(roomid);
				popupWindow.dismiss();
			}
		});
		
		popupWindow.setTitle("");
		popupWindow.show();
	}

	private void createPVMRoom() {
		Intent i = new Intent(this, PVMCreateRoomActivity.class);
		// NO_HISTORY keeps the started screen off the back stack once the user leaves it.
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(i);
	}

	private void quickJoinRoom() {
		requestQuickJoinRoom();
	}

	private void refreshRooms() {
		requestRereshRooms();
	}

	private void findRooms() {
		Intent i = new Intent(this, PVMRoomFinderActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(i);
	}

	private void requestRereshRooms() {
		// Made cancelable so the user can close the loading dialog with back; the callback
		// dismisses it when the reply succeeds.
		final ProgressDialog progDialog = ProgressDialog.show(this, null, getString(R.string.app_loading));
		progDialog.setCancelable(true);

		NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_12011, null, new NetworkMgr.ICallback() {
			@Override
			public void onCompleted(JSONObject order, boolean isSuccess) {
				if (isSuccess) {
					JSONArray roomArray = order.optJSONArray("list");
					mRoomsAdapter.setItemsSafely(roomArray);
					progDialog.dismiss();
				}
			}
		});
	}

	private void requestJoinRoom(int roomid) {
		// Passing this routes the reply to onCompleted below.
		NetworkMgr.getInstance().joinRoom(roomid, this);
	}

	private void requestQuickJoinRoom() {
		// Quick join also reports to onCompleted, which treats a reply with protocol MSG_12160 as
		// its result.
		NetworkMgr.getInstance().requestLeagueList(this);
	}

	@Override
	public void onCompleted(JSONObject order, boolean isSuccess) {
		// Only replies with protocol MSG_12161 or MSG_12160 are handled; any other reply reaching
		// this callback returns early.
		boolean isEnterRoomReply = false;
		isEnterRoomReply = MessageCodes.MSG_12161 == order.optInt("protocol") ? true : isEnterRoomReply;

		boolean isQuickEnterReply = false;
		isQuickEnterReply = MessageCodes.MSG_12160 == order.optInt("protocol") ? true : isQuickEnterReply;

		if ( isEnterRoomReply == false && isQuickEnterReply == false ) {
			return;
		}

		// Status 0 opens the room; statuses 1, 2 and 3 pick specific messages; other statuses and
		// failed requests keep the generic enter_room_fail text.
		int status = order.optInt("status");
		int roomid = order.optInt("roomid");
		int resId = R.string.enter_room_fail;

		if (isSuccess) {
			if (status == 0) {
				Intent i = new Intent(this, PVMRoomActivity.class);
				i.putExtra("roomid", roomid);
				// Quick join passes mode 0 and a chosen room passes mode 1, the same value the
				// finder and invite screens send.
				if ( isQuickEnterReply ) {
					i.putExtra("mode", 0);
				} else {
					i.putExtra("mode", 1);
				}
				// The lobby is not finished, so going back from the room returns here and onResume
				// reloads the list.
				startActivity(i);
				return;
			} else if (1 == status) {
				resId = R.string.none_room;
			} else if (2 == status) {
				resId = R.string.room_game_began;
			} else if (3 == status) {
				resId = R.string.room_full_player;
			}
		}

		final int result_resid = resId;
		// The toast work is posted to the UI thread, which also covers callbacks delivered from
		// another thread.
		runOnUiThread(new Runnable(){@Override
			public void run() {
				if ( null != mToast ) {
					mToast.cancel();
					mToast = null;
				}
				mToast = Toast.makeText(PVMRoomLobbyActivity.this, result_resid, Toast.LENGTH_SHORT);
				mToast.show();
			}});
	}
}
