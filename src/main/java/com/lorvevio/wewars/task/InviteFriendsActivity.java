/*
 * Screen for inviting friends. On creation it wires the title, back button and three share
 * buttons, binds an empty adapter to the list, and sends request MSG_16005. When that request
 * succeeds, the response's "inviter_list" array fills the adapter. Each share button builds an
 * invitation from the user's name and uid and passes it to ShareManager, and ShareListener shows a
 * toast with the outcome.
 */
package com.lorvevio.wewars.task;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.UMengShareActivity;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.utlis.ShareManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteFriendsActivity extends UMengShareActivity implements View.OnClickListener{
	private ListView mListView;
	private InviteFriendsAdapter mAdapter;
	
	private View mWeixinBtn;
	private View mQQBtn;
	private View mSinaWeiboBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		initView();
		// initView must run first, because the response callback writes into mAdapter, which
		// initView creates.
		getInviterList();
	}

	private void initView() {
		((TextView)findViewById(R.id.titleview)).setText(R.string.invite_friends);
		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound("index_add.mp3");
				finish();
			}
		});
		
		mWeixinBtn = findViewById(R.id.weixin_iv);
		mQQBtn = findViewById(R.id.qq_iv);
		mSinaWeiboBtn = findViewById(R.id.sinaweibo_iv);
		
		mWeixinBtn.setOnClickListener(this);
		mQQBtn.setOnClickListener(this);
		mSinaWeiboBtn.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new InviteFriendsAdapter(InviteFriendsActivity.this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 获取邀请者列表
	 */
	private void getInviterList(){
		NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_16005, null, new NetworkMgr.ICallback() {
			@Override
			public void onCompleted(JSONObject response, boolean isSuccess) {
				if(isSuccess){
					// optJSONArray returns null when the key is absent; a failed request leaves
					// the list empty.
					JSONArray arr = response.optJSONArray("inviter_list");
					mAdapter.setItemsSafely(arr);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The title is filled with the user name and the content with the uid; the Sina share gets
		// only the content.
		String title = getResources().getString(R.string.invitation_title, UserData.getUserName());
		String content = getResources().getString(R.string.invitation_content, UserData.getUid());
		// Only the three share buttons use this listener, so any view other than the Weixin or QQ
		// button is taken as the Sina button.
		if(v == mWeixinBtn)
			ShareManager.getInstance().shareWeixin(title, content, new ShareListener());
		else if(v == mQQBtn) 
			ShareManager.getInstance().shareQq(title, content, new ShareListener());
		else ShareManager.getInstance().shareSina(content, new ShareListener());
	}
	
	class ShareListener implements SocializeListeners.SnsPostListener{
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			String msg = getResources().getString(R.string.invited);
			// 200 counts as success; -101 adds a "not authorized" suffix to the failure text, and
			// any other code is appended in brackets.
			if (stCode != 200) {
				msg = getResources().getString(R.string.invite_fail);
				if(stCode == -101)
					msg += "[没有授权]";
				else msg += "[" + stCode + "]";
			}
			Toast.makeText(InviteFriendsActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
