/*
 * Shows a popup inviting the user into a multiplayer room and lets them accept or reject.
 * setContent inflates the layout, then initInfo reads the invite from the in-memory JavaDBMgr
 * store under "ReceiveInviteData"; with no entry the popup closes at once. Accept joins the room
 * id kept from that entry. On a MSG_12161 reply with status 0 it opens PVMRoomActivity in mode 1
 * and closes the popup.
 */
package com.lorvevio.wewars.pvm;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.widget.CircularImageView;
import com.lorvevio.wewars.widget.PopupWindowActivity;

import org.json.JSONObject;

public class PopupReceiverInviteActivity extends PopupWindowActivity implements View.OnClickListener {
	private CircularImageView mHeaderImage;
	private ImageView mSexImage;
	private TextView mTipText;
	private TextView mAcceptButton;
	private TextView mRejectButton;
	/**
	 * Room id taken from the stored invite; it stays 0 if no invite was found.
	 */
	private int mRoomId = 0;

	@Override
	protected void setContent() {
		mContainer.getLayoutParams().height = (int) AppUtils.scaleFor320Dpi(getResources(), 578);

		View content = getLayoutInflater().inflate(R.layout.popup_receive_invite, null);
		mContainer.addView(content);

		mHeaderImage = (CircularImageView) content.findViewById(R.id.img_head);
		mSexImage = (ImageView) content.findViewById(R.id.img_sex);
		mTipText = (TextView) content.findViewById(R.id.lbl_tip);
		mAcceptButton = (TextView) content.findViewById(R.id.btn_accept);
		mRejectButton = (TextView) content.findViewById(R.id.btn_reject);
		mAcceptButton.setOnClickListener(this);
		mRejectButton.setOnClickListener(this);

		// Must run after the views above are bound, since it writes into them.
		initInfo();
	}
	
	private void initInfo() {
		setTitle("多人对战邀请");
		// The entry is read here but not removed from memory.
		JSONObject inviteInfo = (JSONObject)JavaDBMgr.getMemory("ReceiveInviteData");
		if ( null != inviteInfo ) {
			mRoomId = inviteInfo.optInt("roomid");
			String name = inviteInfo.optString("name");
			String avstar = inviteInfo.optString("avatar");
			// gender 1 selects the man icon and bigAvatarOptions; any other value, including a
			// missing key, selects the woman icon and smallAvatarOptions.
			boolean isMale = 1 == inviteInfo.optInt("gender");

			DisplayImageOptions diop;
			if (isMale) {
				diop = MediaUtils.bigAvatarOptions;
				mSexImage.setImageResource(R.drawable.man);
			} else {
				diop = MediaUtils.smallAvatarOptions;
				mSexImage.setImageResource(R.drawable.woman);
			}
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(avstar), mHeaderImage, diop, new SimpleImageLoadingListener());

			String tipString;
			// The alpha byte is masked off and six hex digits go into the HTML tip along with the
			// inviter's name, e.g. 0xFF12AB34 becomes "12ab34".
			String colorHex = String.format("%06x", getResources().getColor(R.color.main_color) & 0xFFFFFF);
			tipString = getResources().getString(R.string.invite_receive_tip, colorHex, name);
			mTipText.setText(Html.fromHtml(tipString));
		} else {
			close();
		}
	}

	@Override
	protected void dismiss(int mode) {
	}

	@Override
	public void onClick(View v) {
		if (v == mAcceptButton) {
			enterRoom(mRoomId);
		} else if (v == mRejectButton) {
			close();
		}
	}

	private void enterRoom(final int roomid) {
		NetworkMgr.getInstance().joinRoom(roomid, new NetworkMgr.ICallback() {
			@Override
			public void onCompleted(JSONObject order, final boolean isSuccess) {
				// Only replies with protocol MSG_12161 are handled; other replies on this callback
				// are ignored.
				if (MessageCodes.MSG_12161 == order.optInt("protocol")) {
					final int status = order.optInt("status");
					// UI changes are posted to the UI thread, since this runs inside a network
					// callback.
					runOnUiThread(new Runnable(){
					@Override
						public void run() {
							if (isSuccess) {
								if (status == 0) {
									Intent i = new Intent(PopupReceiverInviteActivity.this, PVMRoomActivity.class);
									// The intent carries the room id that was requested, not one
									// read from the reply.
									i.putExtra("roomid", roomid);
									i.putExtra("mode", 1);
									PopupReceiverInviteActivity.this.startActivity(i);
									// The popup closes only after the room starts; on statuses 1
									// to 3 it stays open with a toast, so the user can still
									// reject.
									PopupReceiverInviteActivity.this.close();
								} else if (1 == status) {
									Toast.makeText(PopupReceiverInviteActivity.this, R.string.none_room, Toast.LENGTH_LONG).show();
								} else if (2 == status) {
									Toast.makeText(PopupReceiverInviteActivity.this, R.string.room_game_began, Toast.LENGTH_LONG).show();
								} else if (3 == status) {
									Toast.makeText(PopupReceiverInviteActivity.this, R.string.room_full_player, Toast.LENGTH_LONG).show();
								}
							}
						}});
				}
			}
		});
	}
}
