/*
 * Shows text from the "content" extra as a popup and closes it four seconds after the latest
 * message. A what-1 message sets the text and schedules what 0, and what 0 finishes the activity
 * with the popup animations.
 */
package com.lorvevio.wewars.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.widget.TextView;

import com.lorvevio.wewars.R;

/**
 * 屏幕消息通知
 */

public class MsgNoticeActivity extends Activity implements Callback {

	private TextView mMsgView;// 消息内容
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_msg);
		mMsgView = (TextView) findViewById(R.id.notice_msg);

		mHandler = new Handler(this);

		// 首次创建Activity
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.obj = getIntent().getStringExtra("content");
		mHandler.sendMessage(msg);

		overridePendingTransition(R.anim.popup_win_enter_anim,
				R.anim.popup_win_exit_anim);
	}

	// Activity复用时收到新的消息
	@Override
	public void onNewIntent(Intent intent) {

		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.obj = intent.getStringExtra("content");
		// The new text is handled before anything already queued. Removing what-0 messages cancels
		// the previous countdown, and the what-1 handler then starts a fresh four seconds.
		mHandler.sendMessageAtFrontOfQueue(msg);
		mHandler.removeMessages(0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (1 == msg.what) {
			mMsgView.setText((String) msg.obj);
			mHandler.sendEmptyMessageDelayed(0, 4 * 1000);// 在某段 时间后发送一个空的消息
		} else {
			finish();
			overridePendingTransition(R.anim.popup_win_enter_anim,
					R.anim.popup_win_exit_anim);
		}
		return false;
	}
}
