/*
 * Builds the "more" side panel: a profile header filled from UserData, a set of menu entries and a
 * block of share buttons. onCreateView inflates the layout and calls initView, which binds every
 * menu entry to this fragment's onClick and configures sharing. The profile header is filled in
 * onResume instead, so it is refreshed every time the fragment resumes. onClick plays a click
 * sound through the host activity, then opens a screen, the IM service chat or the bulletin,
 * logging analytics events for some entries. The host must be a MainTabActivity, because onClick
 * casts to it.
 */
package com.lorvevio.wewars.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseFragment;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.im.OpenIMHelper;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.ShareController;
import com.lorvevio.wewars.utlis.TemplateVariables;
import com.lorvevio.wewars.utlis.UserData;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MoreSlidingFragment extends BaseFragment implements View.OnClickListener{
	private View mPersonalInfoBtn;
	private View mSettingBtn;
	private View mFeedbackBtn;
	private View mNoticeBtn;
	private View mAboutBtn;
	private View mGiftBtn;
	
	private TextView mNameTxtView;
	private TextView mUserIDView;
	private TextView mSignatureView;
	private ImageView mUserImg;
	
	private String mAssessUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_more_sliding, container, false);
		initView(v);
		mEvent = "m_15";
		return v;
	}
	
	/**
	 * Only view lookups and listener wiring happen here; no user data is read, so the header stays
	 * blank until onResume runs setView.
	 */
	private void initView(View v) {
		mPersonalInfoBtn = v.findViewById(R.id.personal_info_ll);
		mSettingBtn = v.findViewById(R.id.setting_tv);
		mFeedbackBtn = v.findViewById(R.id.feedback_tv);
		mNoticeBtn = v.findViewById(R.id.notice_tv);
		mAboutBtn = v.findViewById(R.id.about_tv);
		
		mNameTxtView = (TextView) v.findViewById(R.id.name_tv);
		mUserIDView = (TextView) v.findViewById(R.id.uid_tv);
		
		mUserImg = (ImageView) v.findViewById(R.id.minePhoto);
		
		mGiftBtn = v.findViewById(R.id.gift_tv);
		
		mSignatureView = (TextView) v.findViewById(R.id.signature);
		
		mPersonalInfoBtn.setOnClickListener(this);
		mSettingBtn.setOnClickListener(this);
		mFeedbackBtn.setOnClickListener(this);
		mAboutBtn.setOnClickListener(this);
		mGiftBtn.setOnClickListener(this);
		mNoticeBtn.setOnClickListener(this);
		
		initShareButtons(v.findViewById(R.id.container_share));
	}
	
	/**
	 * Any exception while building or binding the share module is caught and printed, so a share
	 * setup failure leaves the buttons unconfigured but does not stop the fragment's view from
	 * being returned.
	 */
	private void initShareButtons(View ll) {
        try {
            ShareController shareModule = new ShareController(getActivity()) {
                @Override
                protected void onShareSuccess() {
                    // A successful share sends MSG_16003 with no body and no callback, so its
                    // outcome is not checked; a failed share does nothing.
                    NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_16003, null, null);
                }

                @Override
                protected void onShareFailure() {

                }

                @Override
                protected JSONObject createShareContent() {
                    // Share content is entry 10 of the share config from GameDataManager, and no
                    // template variables are supplied.
                    return GameDataManager.getInstance().getShareContentConfig(10);
                }

                @Override
                protected TemplateVariables createTemplateVariables() {
                    return null;
                }
            };

            shareModule.bindShareButtons(ll);
            shareModule.setInnerDocView((TextView)ll.findViewById(R.id.lbl_share_innner_doc));
            shareModule.hideUnavailableButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	private void setView(){
		mNameTxtView.setText(UserData.getUserName());
		// The ID label is "ID: " followed by the uid, e.g. uid 12345 shows "ID: 12345".
		mUserIDView.setText("ID: " + UserData.getUid());
		mSignatureView.setText(UserData.getSignature());
		// Both branches load the same URL built from getFigure; gender 1 uses bigAvatarOptions and
		// any other value, including 0, uses smallAvatarOptions.
		if(UserData.getGender() == 1){
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(UserData.getFigure()), mUserImg, MediaUtils.bigAvatarOptions);
		}else{
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(UserData.getFigure()), mUserImg, MediaUtils.smallAvatarOptions);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setView();
	}
	
	@Override
	public void onClick(View v) {
		((MainTabActivity)getActivity()).playSound("index_add.mp3");
		// Views are compared by reference to the fields set in initView; a click on a view not
		// listed here still plays the sound but opens nothing.
		if (v == mPersonalInfoBtn) {
			startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
		} else if (v == mSettingBtn) {
			startActivity(new Intent(getActivity(), MoreSettingActivity.class));
		} else if (v == mFeedbackBtn) {
			// Feedback logs event m_7, then opens the IM service chat instead of starting an
			// activity.
			MobclickAgent.onEvent(getActivity(), "m_7");
			OpenIMHelper.getInstance().openServiceChat(getActivity());
		}else if(v == mGiftBtn){
			startActivity(new Intent(getActivity(), ExchangeActivity.class));
		}else if(v == mAboutBtn){
			MobclickAgent.onEvent(getActivity(), "m_9");
		    startActivity(new Intent(getActivity(), AboutActivity.class));
		}else if(v == mNoticeBtn){
			((MainTabActivity)getActivity()).showBulletin();
			MobclickAgent.onEvent(getActivity(), "gg_1");
			((MainTabActivity)getActivity()).playSound("index_menu.mp3");
		}
	}
}
