/*
 * Shows a popup with a friend's fight challenge and lets the player reject or accept it. The
 * sender's name, `from_uid` and `serial_source` come from the launching intent's extras. Rejecting
 * sends a reply with code 0 through `NetworkMgr` and closes the popup. Accepting opens
 * `WaitingFightActivity` in mode 2 with the serial and rival id, then closes. The `dismiss(int)`
 * override sends the same code-0 reply as rejecting, whatever result it is given.
 */
package com.lorvevio.wewars.fight;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.widget.PopupWindowActivity;

public class FriendPKActivity extends PopupWindowActivity implements
		View.OnClickListener
{

	private View mRejectBtn;
	private View mAcceptBtn;

	private String mSerial_source;
	private int mFrom_uid;

	@Override
	protected void setContent()
	{
		// The layout is inflated with no parent, so its root layout params are not applied, and
		// the container's height is fixed at 300dp here instead.
		View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.view_popup_fight, null);
		mContainer.getLayoutParams().height = (int) AppUtils.dpToPx(
				getResources(), 300);
		mContainer.addView(contentView);
		setTitle("战书");

		mRejectBtn = contentView.findViewById(R.id.reject_tv);
		mRejectBtn.setOnClickListener(this);
		mAcceptBtn = contentView.findViewById(R.id.accept_tv);
		mAcceptBtn.setOnClickListener(this);

		mSerial_source = getIntent().getStringExtra("serial_source");
		// If the extra is missing, `from_uid` falls back to 0.
		mFrom_uid = getIntent().getIntExtra("from_uid", 0);
		TextView nameView = (TextView) contentView
				.findViewById(R.id.name_tv);
		nameView.setText(getIntent().getStringExtra("from_name"));
	}

	@Override
	protected void dismiss(int result)
	{
		// The result argument is ignored, and this sends exactly the reply that the reject button
		// sends.
		NetworkMgr.getInstance().sendFriendPKReply(mSerial_source, mFrom_uid,
				(byte) 0);
	}

	@Override
	public void onClick(View v)
	{
		// Any click that is not on the reject button is treated as accepting.
		if (v == mRejectBtn)
		{
			NetworkMgr.getInstance().sendFriendPKReply(mSerial_source,
					mFrom_uid, (byte) 0);
			finish();
		}
		else
		{
			Intent intent = new Intent(this, WaitingFightActivity.class);
			// The launched screen is started with no history, so it is dropped from the back stack
			// once left.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("serial", mSerial_source);
			intent.putExtra("mode", 2);
			intent.putExtra("rivalId", mFrom_uid);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		}
	}
}
