/*
 * Builds the "more" tab: a profile header plus rows that share an invite, open settings, feedback,
 * tasks, gifts, about, and an optional rating link. onCreateView binds the views, fills the
 * header, starts the feedback agent and initializes the share manager. onResume fills the header
 * again, so it reflects UserData as it is whenever the tab comes back. A single onClick serves
 * every registered view by comparing the clicked view with the stored fields. onActivityResult
 * passes results on to ShareManager.
 */
package com.lorvevio.wewars.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.AppConfig;
import com.lorvevio.wewars.frame.BaseFragment;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.task.TaskActivity;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.ShareManager;
import com.lorvevio.wewars.utlis.UserData;

public class MoreFragment extends BaseFragment implements OnClickListener {
	private String assessUrl;
	private com.umeng.fb.FeedbackAgent feedbackAgent;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_more,container,false);
		bindViews(view);
		refreshUserInfo();
		initFeedbackAgent();
		ShareManager.getInstance().init(getActivity());
		mEvent="m_4";
		return view;
	}
	
	/**
	 * Runs on each onCreateView, so a recreated view builds a new agent and syncs again.
	 */
	private void initFeedbackAgent() {
		feedbackAgent = new com.umeng.fb.FeedbackAgent(getActivity());
        feedbackAgent.sync();
        feedbackAgent.openFeedbackPush();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to ShareManager, whatever its requestCode.
		ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	private View weixinView;
	private View circleView;
	private View qqView;
	private View weiboView;
	private View personalInfoView;
	private View settingView;
	private View feedbackView;
	private View assessView;
	private View aboutView;
	private TextView nameView;
	private TextView uidView;
	private ImageView photoView;
	
	private View taskView;
	private View giftView;
	private View assessLineView;
	
	private void bindViews(View view){
		weixinView=view.findViewById(R.id.weixin_iv);
		circleView=view.findViewById(R.id.pengyouquan_iv);
		qqView=view.findViewById(R.id.qq_iv);
		weiboView=view.findViewById(R.id.sinaweibo_iv);
		personalInfoView=view.findViewById(R.id.personal_info_ll);
		settingView=view.findViewById(R.id.setting_tv);
		feedbackView=view.findViewById(R.id.feedback_tv);
		assessView=view.findViewById(R.id.assess_tv);
		assessLineView=view.findViewById(R.id.assess_line);
		aboutView=view.findViewById(R.id.about_tv);
		nameView=(TextView)view.findViewById(R.id.name_tv);
		uidView=(TextView)view.findViewById(R.id.uid_tv);

		photoView=(ImageView)view.findViewById(R.id.minePhoto);

		taskView=view.findViewById(R.id.task_tv);
		giftView=view.findViewById(R.id.gift_tv);
		
		weixinView.setOnClickListener(this);
		circleView.setOnClickListener(this);
		qqView.setOnClickListener(this);
		weiboView.setOnClickListener(this);
		personalInfoView.setOnClickListener(this);
		settingView.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		// assessView is not registered here; refreshUserInfo adds its listener only when the
		// rating row stays visible.
		aboutView.setOnClickListener(this);

		taskView.setOnClickListener(this);
		giftView.setOnClickListener(this);
	}
	
	private void refreshUserInfo(){
		// The "Assess" online config value is either "close", which hides the row and its divider
		// line, or a URI that onClick opens with ACTION_VIEW.
		assessUrl = com.umeng.analytics.game.UMGameAgent.getConfigParams(getActivity(), "Assess");
		if (assessUrl.equals("close")){
			assessView.setVisibility(View.GONE);
			assessLineView.setVisibility(View.GONE);
		}else {
			assessView.setOnClickListener(this);
		}
		
		nameView.setText(UserData.getUserName());
		uidView.setText("ID:"+UserData.getUid());
		// Same rule as the feedback rows: gender 1 uses the big avatar options, any other value
		// the small ones.
		if (UserData.getGender() == 1) {
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(UserData.getFigure()), photoView, MediaUtils.bigAvatarOptions);
		}else {
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(UserData.getFigure()), photoView, MediaUtils.smallAvatarOptions);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUserInfo();
	}
	
	
	@Override
	public void onClick(View v) {
		((MainTabActivity) getActivity()).playSound("index_add.mp3");
		//分享微信
		if(v==weixinView){
			// The invite branches build the same title and text, the text being shareUrlPrefix
			// followed by the uid; the Weibo branch sends only the text.
			String title=getResources().getString(R.string.invitation_title, UserData.getUserName());
			String text=getResources().getString(R.string.share_content, AppConfig.shareUrlPrefix+ UserData.getUid());
			ShareManager.getInstance().shareWeixin(title, text, null, ShareManager.getInstance().getShareImage());
		}else if(v==circleView){
			String title=getResources().getString(R.string.invitation_title, UserData.getUserName());
			String text=getResources().getString(R.string.share_content, AppConfig.shareUrlPrefix+ UserData.getUid());
			ShareManager.getInstance().shareWeixinCircle(title, text, null, ShareManager.getInstance().getShareImage());
		}else if(v==qqView){
			String title=getResources().getString(R.string.invitation_title, UserData.getUserName());
			String text=getResources().getString(R.string.share_content, AppConfig.shareUrlPrefix+ UserData.getUid());
			ShareManager.getInstance().shareQq(title, text, null, ShareManager.getInstance().getShareImage());
		}else if(v==weiboView){
			String text=getResources().getString(R.string.share_content, AppConfig.shareUrlPrefix+ UserData.getUid());
			ShareManager.getInstance().shareSina(text, null, ShareManager.getInstance().getShareImage());
		}else if(v==personalInfoView){
			startActivity(new Intent(getActivity(),PersonalInfoActivity.class));
		}else if(v==settingView){
			startActivity(new Intent(getActivity(),MoreSettingActivity.class));
		}else if(v==feedbackView){
			com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "m_7");
			startActivity(new Intent(getActivity(),FeedbackActivity.class));
		}else if(v==assessView){
			// assessUrl holds the config value read by the latest refreshUserInfo, which runs
			// again on each onResume.
			Uri uri = Uri.parse(assessUrl);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			com.umeng.analytics.MobclickAgent.onEvent(getActivity(),"m_8");
		}else if(v == giftView){
			startActivity(new Intent(getActivity(),ExchangeActivity.class));
		}else if(v==taskView){
			startActivity(new Intent(getActivity(),TaskActivity.class));
		}else{
			com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "m_9");
			startActivity(new Intent(getActivity(),AboutActivity.class));
		}
	}
}
