/*
 * Sets the look of the IM chat page: bubble backgrounds for incoming and outgoing text and image
 * messages, and a custom title bar. For one-to-one chats the title comes from the contact's show
 * name, then the registered profile callback, then the raw user id; unless the contact is a
 * service contact, a settings button opens ChatSettingActivtiy with that user's details. The back
 * button finishes the hosting activity. For other conversation types the title stays null.
 */
package com.lorvevio.wewars.im;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.chat.ChatSettingActivtiy;

public class CustomChattingUI extends IMChattingPageUI {

	public CustomChattingUI(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public int getLeftImageMsgBackgroundResId() {
		// Incoming image and text messages share one background; outgoing ones use two separate
		// drawables.
		return R.drawable.talk_pop_l_bg;
	}

	@Override
	public int getLeftTextMsgBackgroundResId() {
		return R.drawable.talk_pop_l_bg;
	}

	@Override
	public int getRightImageMsgBackgroundResId() {
		return R.drawable.talk_pic_pop_r_bg;
	}

	@Override
	public int getRightTextMsgBackgroundResId() {
		return R.drawable.talk_pop_r_bg;
	}
	
	@Override
	public View getCustomTitleView(final Fragment fragment, Context context, LayoutInflater inflater, YWConversation mConversation) {
		View headerView = inflater.inflate(R.layout.view_custom_header, null);
		TextView titleView = (TextView) headerView.findViewById(R.id.titleview);
		//若是一对一聊天，标题直接显示联系人名称
		String title = null;
		if (mConversation.getConversationType() == YWConversationType.P2P) {
			final IYWContact contact = ((YWP2PConversationBody)mConversation.getConversationBody()).getContact();
			if(!TextUtils.isEmpty(contact.getShowName())){
					title = contact.getShowName();
			}else{
				// When the kit's contact has no show name, the registered profile callback, if
				// any, is asked for one.
				IYWContactProfileCallback yWContactProfileCallback = WXAPI.getInstance().getContactProfileCallback();
				if(yWContactProfileCallback != null){
					IYWContact contactProfileInfo = yWContactProfileCallback.onFetchContactInfo(contact.getUserId());
					if(contactProfileInfo != null && !TextUtils.isEmpty(contactProfileInfo.getShowName())){
						title = contactProfileInfo.getShowName();
					}
				}
			}
			// Last fallback, so a one-to-one title is never empty.
			if(TextUtils.isEmpty(title)){
				title = contact.getUserId();
			}
			//与客服聊天时不显示聊天设置入口
			if(!OpenIMHelper.getInstance().isServiceContact(contact.getUserId())){
				View rightView = headerView.findViewById(R.id.right_fl);
				rightView.setVisibility(View.VISIBLE);
				TextView op = (TextView) headerView.findViewById(R.id.right_tv);
				op.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_chatting_setting, 0, 0, 0);
				op.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(fragment.getActivity(), ChatSettingActivtiy.class);
						// User info is looked up when tapped, so it reflects OpenIMHelper's data
						// at that moment.
						OpenIMHelper.IMUserInfo userInfo = OpenIMHelper.getInstance().getUserInfo(contact.getUserId());
						intent.putExtra("uid", userInfo.getUserId());
						intent.putExtra("name", userInfo.getShowName());
						intent.putExtra("avatar", userInfo.getAvatarPath());
						intent.putExtra("gender", userInfo.getGender());
						String birthday = userInfo.getBirthday();
						// A null birthday becomes an empty string, so the extra is always a
						// String.
						intent.putExtra("birthday", birthday == null ? "" : birthday);
						fragment.startActivity(intent);
					}
				});
			}
		} 
		titleView.setText(title);
		
		TextView backBtn = (TextView) headerView.findViewById(R.id.goback);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the whole hosting activity.
				fragment.getActivity().finish();
			}
		});
		
		return headerView;
	}
}
