/*
 * Runs the settings screen. Two switches turn background music and sound effects on or off through
 * the SoundManager singleton. Three rows open the notification, language and blacklist screens,
 * and a logout row ends the session. onCreate calls initView to wire every view before setView
 * restores the switch states from UserData, so the change listeners are already attached when
 * those states are applied.
 */
package com.lorvevio.wewars.more;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.core.SoundManager;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.im.OpenIMHelper;
import com.lorvevio.wewars.utlis.UserData;

/**
 * 系统设置界面 实现类
 */
public class MoreSettingActivity extends BaseActivity implements View.OnClickListener{
	private Switch mBGMBtn;
	private Switch mSoundBtn;
	private View mMsgAlertBtn;
    private View mLanguageBtn;
	private View mBlackListBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_setting);
		initView();
		setView();
		mEvent = "m_6";
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
	 /**
	  * Wires each control in turn: the back button, the three navigation rows, the two sound
	  * switches and the logout row.
	  */
	 private void initView(){
		    
		    TextView titleView = (TextView) findViewById(R.id.titleview);
		    titleView.setText(R.string.more);
		    
		    findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	playSound("index_add.mp3");
		            MoreSettingActivity.this.finish();
		        }
		    });
		    
			// These three rows share this activity's onClick, which tells them apart by object
			// identity; any other view given this listener would fall through to the blacklist
			// screen.
			mMsgAlertBtn = findViewById(R.id.msg_alert_tv);
			mMsgAlertBtn.setOnClickListener(this);
			
			mBlackListBtn = findViewById(R.id.black_list_tv);
			mBlackListBtn.setOnClickListener(this);
			
			mLanguageBtn = findViewById(R.id.language_tv);
			mLanguageBtn.setOnClickListener(this);

			mBGMBtn = (Switch)findViewById(R.id.bgm_sw);
			mSoundBtn = (Switch)findViewById(R.id.sound_sw);
			
			// Each toggle writes straight to SoundManager; this class itself writes nothing back
			// to UserData.
			mBGMBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					SoundManager.getInstance().setMusicEnabled(isChecked);
				}
			});
			
			mSoundBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					SoundManager.getInstance().setSoundEnabled(isChecked);
				}
			});
			
			// Logout runs in order: IM logout, a MSG_10007 request with no parameters or callback
			// so its result is not awaited, then finish and the logout broadcast; finish only
			// schedules the close, so the broadcast is still sent.
			findViewById(R.id.logout_tv).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					playSound("index_add.mp3");
				    OpenIMHelper.getInstance().logout();
				    NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_10007, null, null);
				    finish();
				    Intent i = new Intent("com.lorvevio.wewars.frame.MainTabActivity.LOGOUT");
				    sendBroadcast(i);
				}
			});
		}
	
	private void setView(){
		// The listeners already exist, so a stored value that differs from the switch's initial
		// state also reaches SoundManager here, e.g. stored music on calls setMusicEnabled(true).
		mBGMBtn.setChecked(UserData.getBGMusicVolume());
		mSoundBtn.setChecked(UserData.isSoundEnable());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if(mMsgAlertBtn == v){
			intent = new Intent(this, NotificationSettingActivity.class);			
		}else if(mLanguageBtn == v){
			intent = new Intent(this, LanguageActivity.class);
		}else{
			intent = new Intent(this, BlackListActivity.class);
		}
		startActivity(intent);
	}	
}
