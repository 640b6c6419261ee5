/*
 * Lets the user switch eight notification settings, each kept in UserData as "ON" or "OFF" under
 * the key at the same index of mSettingKeys. initView tags every switch with its index. setView
 * loads the stored values with defaults for each index, and only then does handlerEvent attach the
 * listeners. onResume asks the server for the friend, challenge and like settings and applies
 * them. onCheckedChanged saves each change locally, applies its immediate effect and sets
 * mValueChanged, and onPause uploads the three server-side settings while that flag is set.
 */
package com.lorvevio.wewars.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.AppConfig;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.im.CustomNotification;
import com.lorvevio.wewars.receivers.AlarmManagerReceiver;
import com.lorvevio.wewars.utlis.UserData;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private Switch mPushBtn;
	private Switch mSoundBtn;
	private Switch mVibrateBtn;
	private Switch mStrangerBtn;
	private Switch mPKAlertBtn;
	private Switch mPraiseAlertBtn;
	private Switch mLeagueAlertBtn;
	private Switch mFriendRankAlertBtn;
	/**
	 * Switches in the same order as mSettingKeys and their tags; index 0 is the master push
	 * switch.
	 */
	private Switch[] mSws;
	/**
	 * Set by any checked change, including changes caused by server values, and never cleared
	 * here, so every pause after the first change uploads again.
	 */
	private boolean mValueChanged = false;

	//"ON" 开启 ｜ 'OFF' 关闭 
	private static final String[] mSettingKeys = new String[] {
		AppConfig.NOTIFICATION_PUSH_KEY,
		AppConfig.NOTIFICATION_SOUND_KEY,
		AppConfig.NOTIFICATION_VIBRATE_KEY,
		AppConfig.NOTIFICATION_STRANGER_KEY,
		AppConfig.NOTIFICATION_CHALLENGE_KEY,
		AppConfig.NOTIFICATION_PRAISE_KEY,
		AppConfig.NOTIFICATION_LEAGUE_KEY,
		AppConfig.NOTIFICATION_RANK_KEY,
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_setting);
		initView();
		setView();
		handlerEvent();
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		getSettingFromServer();
	}
	
	private void getSettingFromServer(){
		// MSG_10012 is sent with no parameters; the result is applied through runOnUiThread
		// because switches must be changed on the UI thread, and a failed request leaves the local
		// values untouched.
		NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_10012, null, new NetworkMgr.ICallback() {
            @Override
            public void onCompleted(final JSONObject json, boolean isSuccess) {
                if (isSuccess) {       
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run()
                       {
                           // optInt yields 0 for a missing field, so an absent "notice_friend"
                           // turns the stranger setting off; {"notice_friend":1} stores "ON" and
                           // checks the switch.
                           int value = json.optInt("notice_friend");
                           UserData.setString(AppConfig.NOTIFICATION_STRANGER_KEY, value == 1 ? "ON" : "OFF");
                           // Listeners are already attached, so a server value that differs from
                           // the switch fires onCheckedChanged, which rewrites the key from the
                           // switch and sets mValueChanged.
                           mStrangerBtn.setChecked(value == 1);
                           		        	
                           value = json.optInt("notice_pk");
                           UserData.setString(AppConfig.NOTIFICATION_CHALLENGE_KEY, value == 1 ? "ON" : "OFF");
                           mPKAlertBtn.setChecked(value == 1);
                           
                           // 本地的点赞设置沿用 pk 的值
                           UserData.setString(AppConfig.NOTIFICATION_PRAISE_KEY, value == 1 ? "ON" : "OFF");
                           			        	
                           value = json.optInt("notice_like");
                           mPraiseAlertBtn.setChecked(value == 1);                   		        	
                       }
                   });
                }
            }
        });
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mValueChanged){
			uploadSettingToServer();
		}
	}
	
	private void uploadSettingToServer(){
		try {
			JSONObject param = new JSONObject();
			// Only these three values are uploaded with MSG_10011, read from the current switch
			// states; push, sound, vibrate, league and friend-rank settings stay local.
			param.put("notice_friend", mStrangerBtn.isChecked() ? 1:0);
			param.put("notice_pk", mPKAlertBtn.isChecked() ? 1:0);
			param.put("notice_like", mPraiseAlertBtn.isChecked() ? 1:0);
			
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_10011, param, null);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mPushBtn = (Switch) findViewById(R.id.msg_alert_sw);
		// The tag is the index read back in onCheckedChanged to pick the key and the action, so
		// each tag must match the switch's position in mSettingKeys and mSws.
		mPushBtn.setTag(0);
		
		mSoundBtn = (Switch) findViewById(R.id.sound_sw);
		mSoundBtn.setTag(1);

		mVibrateBtn = (Switch) findViewById(R.id.vibrate_sw);
		mVibrateBtn.setTag(2);

		mStrangerBtn = (Switch) findViewById(R.id.stranger_sw);
		mStrangerBtn.setTag(3);

		mPKAlertBtn = (Switch) findViewById(R.id.pk_sw);
		mPKAlertBtn.setTag(4);

		mPraiseAlertBtn = (Switch) findViewById(R.id.praise_sw);
		mPraiseAlertBtn.setTag(5);

		mLeagueAlertBtn = (Switch) findViewById(R.id.league_sw);
		mLeagueAlertBtn.setTag(6);

		mFriendRankAlertBtn = (Switch) findViewById(R.id.friend_rank_sw);
		mFriendRankAlertBtn.setTag(7);

		mSws = new Switch[] { 
				mPushBtn,
				mSoundBtn,
				mVibrateBtn,
				mStrangerBtn,
				mPKAlertBtn,
				mPraiseAlertBtn,
				mLeagueAlertBtn,
				mFriendRankAlertBtn
		};
	}
	
	private void setView() {
		TextView titleView = (TextView) findViewById(R.id.titleview);
		titleView.setText(R.string.notifications);

		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playSound("index_add.mp3");
				NotificationSettingActivity.this.finish();
			}
		});

		// Defaults are used when a key is stored as null or empty, matched by index; only vibrate
		// (index 2) starts OFF, so a fresh install shows every switch on except vibrate.
		String[] defaultValue = new String[]{"ON","ON","OFF","ON","ON","ON","ON","ON"};
		
		for (int i = 0; i < mSettingKeys.length; i++) {
			String key = UserData.getString(mSettingKeys[i]);
		    if(key == null || key.isEmpty()){
		    	key = defaultValue[i];
		    }
		    
			mSws[i].setChecked(key.equals("ON"));
		}
		// Starts at 1 so the push switch itself stays usable while the other seven follow its
		// state.
		for (int i = 1; i < mSettingKeys.length; i++) {
			mSws[i].setEnabled(mPushBtn.isChecked());
		}
		
	}
	
	/**
	 * Must run after setView; attaching earlier would let the loading calls to setChecked save
	 * values, toggle PushAgent and send alarm broadcasts.
	 */
	private void handlerEvent() {
		mPushBtn.setOnCheckedChangeListener(this);
		mSoundBtn.setOnCheckedChangeListener(this);
		mVibrateBtn.setOnCheckedChangeListener(this);
		mStrangerBtn.setOnCheckedChangeListener(this);
		mPKAlertBtn.setOnCheckedChangeListener(this);
		mPraiseAlertBtn.setOnCheckedChangeListener(this);
		mLeagueAlertBtn.setOnCheckedChangeListener(this);
		mFriendRankAlertBtn.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag was stored as an int and autoboxed, so the cast to Integer holds for every
		// switch registered in handlerEvent.
		int index = (Integer) buttonView.getTag();
		UserData.setString(mSettingKeys[index], buttonView.isChecked() ? "ON" : "OFF");
		mValueChanged = true;
		switch(index){
		case 0:
			// The push switch turns Umeng PushAgent on or off, then passes its enabled state to
			// the other switches, as setView does on load.
			if(buttonView.isChecked()){
				PushAgent.getInstance(this).enable();
			}else{
				PushAgent.getInstance(this).disable();
			}
			
			for (int i = 1; i < mSettingKeys.length; i++) {
				mSws[i].setEnabled(buttonView.isChecked());
			}
			break;
		case 1:
			// Sound and vibrate only change CustomNotification flags; neither is sent to the
			// server.
			CustomNotification.setNeedSound(buttonView.isChecked());
			break;
		case 2:
			CustomNotification.setNeedVibrator(buttonView.isChecked());
			break;
		// League alerts send TYPE_RANK_ALARM to the receiver when on and TYPE_CANCEL_RANK when off.
		// Switches 3 to 5 have no immediate action and are only uploaded on pause.
		case 6:
			Intent intent = new Intent(NotificationSettingActivity.this, AlarmManagerReceiver.class); 
			if(buttonView.isChecked()){
				intent.putExtra("type", AlarmManagerReceiver.TYPE_RANK_ALARM);
			}else{
				intent.putExtra("type", AlarmManagerReceiver.TYPE_CANCEL_RANK);
			}
			sendBroadcast(intent);
			break;
		// Friend-rank alerts follow the league case with the friends-rank alarm types; both send
		// an explicit broadcast to AlarmManagerReceiver.
		case 7:
			intent = new Intent(NotificationSettingActivity.this, AlarmManagerReceiver.class); 
			if(buttonView.isChecked()){
				intent.putExtra("type", AlarmManagerReceiver.TYPE_FRIENDS_RANK_ALARM);
			}else{
				intent.putExtra("type", AlarmManagerReceiver.TYPE_CANCEL_FRIENDS_RANK);
			}
			sendBroadcast(intent);
			break;
		}
	}
}
