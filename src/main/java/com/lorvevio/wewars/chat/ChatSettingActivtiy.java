/*
 * Chat settings screen for one other user, whose uid, name, gender, avatar and birthday arrive as
 * intent extras. onCreate reads the uid first, then initView binds the views and wires the two
 * switches, then setView fills the views from the intent. initView must run before setView,
 * because setView writes into fields that initView assigns. The mute choice is saved per uid
 * through JavaDBMgr, while the blacklist switch calls OpenIMHelper directly. Taps on the info row,
 * the clear-history label and the report label all go through onClick.
 */
package com.lorvevio.wewars.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.im.OpenIMHelper;
import com.lorvevio.wewars.other.InfoHomeActivity;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.TimeUtils;
import com.lorvevio.wewars.utlis.MediaUtils;

public class ChatSettingActivtiy extends BaseActivity implements android.view.View.OnClickListener {
	
	private TextView mNameView, mAgeView;
    private TextView mIDView;

	private TextView mCleanupView;
	private TextView mAccusationView;
	
	
	private View mInfoView;
	
	private ImageView mPhotoView;
	private Switch mAlertMsg, mInBlackList;
	
	/**
	 * Taken from the "uid" extra and used as the key suffix and the target id for every setting
	 * here.
	 */
	private String mUid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtiy_chat_setting);
		
		// Must be set before initView, which builds the mute key and checks the blacklist from
		// this value.
		mUid = this.getIntent().getStringExtra("uid");
		
		initView();
		setView();
	}
	
	private void initView() {

		((TextView)findViewById(R.id.titleview)).setText(R.string.chat_setting);
		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mInfoView = findViewById(R.id.info_ll);
		mInfoView.setOnClickListener(this);
		mNameView = (TextView)findViewById(R.id.name_tv);
		mAgeView = (TextView)findViewById(R.id.lbl_age);
	    mIDView = (TextView)findViewById(R.id.id_tv);
	    mPhotoView = (ImageView)findViewById(R.id.photo_iv);
	    
	    mAlertMsg = (Switch)findViewById(R.id.msg_alert_sw);
	    // The key is "needQuiet" plus the uid. A missing value or "false" means alerts are on, so
	    // the switch is checked. Any other stored value, for example "true", leaves it unchecked.
	    String needQuiet = JavaDBMgr.getInstance().getString("CustomNotification", "needQuiet" + mUid);
	    if(needQuiet == null || "false".equalsIgnoreCase(needQuiet)) {
	    	mAlertMsg.setChecked(true);
	    }else {
	    	mAlertMsg.setChecked(false);
	    }
	    mAlertMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
	    	@Override
	    	public void onCheckedChanged(CompoundButton buttonView,
	    			boolean isChecked) {
	    		// Stores the inverse of the switch. Turning alerts on writes "false"; turning them
	    		// off writes "true".
	    		JavaDBMgr.getInstance().putString("CustomNotification", "needQuiet" + mUid, String.valueOf(!isChecked));
	    		
	    	}});
	    
	    mInBlackList = (Switch)findViewById(R.id.black_list_sw);
	    // The initial state is set before the listener is attached, so restoring it does not fire
	    // addBlackContact or removeBlackContact.
	    mInBlackList.setChecked(OpenIMHelper.getInstance().isBlackContact(mUid));
	    mInBlackList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
	    	@Override
	    	public void onCheckedChanged(CompoundButton buttonView,
	    			boolean isChecked) {
	    		if(isChecked) {
	    			OpenIMHelper.getInstance().addBlackContact(mUid);
	    		}else {
	    			OpenIMHelper.getInstance().removeBlackContact(mUid);
	    		}
	    	}});
	    
	    mAccusationView = (TextView)findViewById(R.id.accusation_tv);
	    mAccusationView.setOnClickListener(this);
	    
	    mCleanupView = (TextView)findViewById(R.id.clean_up_tv);	    
	    mCleanupView.setOnClickListener(this);
	}
	
	private void setView() {
	    Intent intent = getIntent();

		mNameView.setText(intent.getStringExtra("name"));
		int gender = intent.getIntExtra("gender", 0);
		String avatar = intent.getStringExtra("avatar");
		// Gender 1 gets the blue style, the man icon and the big avatar options. Any other value,
		// including 0 when the extra is missing, gets the pink style, the woman icon and the small
		// avatar options.
		if(1 == gender) {
			mAgeView.setBackgroundResource(R.drawable.shape_blue_background);
			mAgeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_man, 0, 0, 0);
			ImageLoader.getInstance().displayImage(avatar, mPhotoView, MediaUtils.bigAvatarOptions);
		}else {
			mAgeView.setBackgroundResource(R.drawable.shape_pink_background);
			mAgeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_woman, 0, 0, 0);
			ImageLoader.getInstance().displayImage(avatar, mPhotoView, MediaUtils.smallAvatarOptions);
		}
		mIDView.setText(getString(R.string.user_id, mUid));

		String birthday = intent.getStringExtra("birthday");
		// An empty birthday shows age "0". Otherwise TimeUtils turns the birthday into whole
		// years.
		if(birthday.equals("")) {
			mAgeView.setText("0");
		} else{
			mAgeView.setText(String.valueOf(TimeUtils.yearsSince(birthday)));
		}
	}
	
		
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields that initView registered.
		if(v == mInfoView){
	        Intent intent = getIntent();

			Intent infoIntent = new Intent(this, InfoHomeActivity.class);
			infoIntent.putExtra("uid", mUid);
			infoIntent.putExtra("name", intent.getStringExtra("name"));
			infoIntent.putExtra("gender", intent.getIntExtra("gender", 0));
			
			//头像地址
			infoIntent.putExtra("avatar", intent.getStringExtra("avatar"));
			// This screen's intent carries no province, rank or credits, so fixed values are
			// passed for them.
			infoIntent.putExtra("province", "未知");
			infoIntent.putExtra("rank", 0);
			infoIntent.putExtra("credits", 0);
			
			startActivity(infoIntent);
		}else if(v == mCleanupView){
			// Only the button labelled ok clears the conversation. The button labelled cancel has
			// a null listener and just closes the dialog.
			new AlertDialog.Builder(this, 3).setTitle("")
				.setMessage(R.string.clean_up_message)
				.setPositiveButton(R.string.cancel, null)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						OpenIMHelper.getInstance().clearConversation(mUid);						
					}
					
				}).create().show();
		}else if(v == mAccusationView) {
			// This is the same "uid" extra already held in mUid.
			String uid = getIntent().getStringExtra("uid");
			String nickname = getIntent().getStringExtra("name");
			new ReportDialog(this, uid, nickname).show();
		}
	}
}
