/*
 * Shows incoming friend-related messages in a list under a header holding the user's ID,
 * find-friend and contacts entries, and share buttons. onCreate builds the views, binds a
 * NewFriendsAdapter, requests the message list from the server and may prompt for phone binding.
 * The network callback fills the adapter on the UI thread and switches the empty-state views. Row
 * taps are routed by the item's "type" and "status" to a greeting screen, a response screen or a
 * profile screen.
 */
package com.lorvevio.wewars.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.UMengShareActivity;
import com.lorvevio.wewars.other.InfoHomeActivity;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.PhoneBindingHelper;
import com.lorvevio.wewars.utlis.ShareController;
import com.lorvevio.wewars.utlis.TemplateVariables;
import com.lorvevio.wewars.utlis.UserData;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFriendsActivity extends UMengShareActivity implements View.OnClickListener{

	private NewFriendsAdapter mAdapter;

	private View mAddContactsView;
	private TextView mMyIDView;
    private View mHeadLineView;
	private View mFindFriendView;
	private View mNoneNewFriendsView;
	private View mNoneNewFriendsView2;
	private ListView mListView;

	/**
	 * initView must run before setView, because setView reads mListView, mMyIDView and
	 * mHeadLineView. setView must create mAdapter before getMessageList's callback can fill it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends);
		initView();
		setView();
		getMessageList();
		checkIsAlertBindingView();
	}

	private void initView() {
		((TextView) findViewById(R.id.titleview)).setText(R.string.new_friends);

		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    playSound("index_add.mp3");
				finish();
			}
		});

		mNoneNewFriendsView = findViewById(R.id.no_new_friends_tv);
		mNoneNewFriendsView2 = findViewById(R.id.no_new_friends_tv2);

		mListView = (ListView) findViewById(R.id.listview);
		// The header is added here, before setView calls setAdapter, which older Android releases
		// require. Passing false keeps the header from being selectable.
		View header = getLayoutInflater().inflate(R.layout.header_new_friends, mListView, false);
		mListView.addHeaderView(header, null, false);

		initListHeader(header);
	}

	private void initListHeader(View header) {
		mFindFriendView = header.findViewById(R.id.find_ll);
		mFindFriendView.setOnClickListener(this);
		mMyIDView = (TextView) header.findViewById(R.id.my_id_tv);

		// Unlike the other header views, this one is looked up in the activity's content view
		// rather than in the header.
		mAddContactsView = findViewById(R.id.add_contacts_friend_tv);
		mAddContactsView.setOnClickListener(this);
		
		mHeadLineView = header.findViewById(R.id.head_line);

		initShareButtons();
	}

	/**
	 * The ShareController subclass supplies share config entry 12 and fills the UID and USER_NAME
	 * template variables from UserData. Any exception is caught, so the screen still opens without
	 * working share buttons.
	 */
	private void initShareButtons() {
		try {
			ShareController shareController = new ShareController(this) {
				
				@Override
				protected void onShareSuccess() {}
				@Override
				protected void onShareFailure() {}

				@Override
				protected JSONObject createShareContent() {
					return GameDataManager.getInstance().getShareContentConfig(12);
				}

				@Override
				protected TemplateVariables createTemplateVariables() {
					TemplateVariables variables = new TemplateVariables();
					variables.put("UID", UserData.getUid());
					variables.put("USER_NAME", UserData.getUserName());
					return variables;
				}
			};

			shareController.setWechatButton(findViewById(R.id.add_wechat_friend_tv));
			shareController.setQqButton(findViewById(R.id.add_qq_friend_tv));

			// This runs after both buttons are registered, so the controller has them to hide.
			shareController.hideUnavailableButtons();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setView() {
		mAdapter = new NewFriendsAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
				// position is shifted by one because of the list header
				JSONObject friend_obj = mAdapter.getItem(position - 1);
				// Type 3 opens SayHelloActivity with the sender uid. Type 1 with status 2 opens
				// FriendResponseActivity with the full request; other type 1 items and all type 2
				// items open InfoHomeActivity with placeholder province, rank and credits. Any
				// other type does nothing.
				int type = friend_obj.optInt("type");
				int status = friend_obj.optInt("status");
				if (type == 3) {
					Intent intent = new Intent(NewFriendsActivity.this, SayHelloActivity.class);
					intent.putExtra("uid", friend_obj.optInt("from_uid"));
					intent.putExtra("source", 1);
					startActivity(intent);
				} else if (type == 1) {
					// NewFriendsAdapter writes status 1 into an item after its agree button is
					// tapped, so an accepted request falls to the profile branch here.
					if (status == 2) {
						Intent intent = new Intent(NewFriendsActivity.this, FriendResponseActivity.class);
						intent.putExtra("from_uid", friend_obj.optInt("from_uid"));
						intent.putExtra("from_name", friend_obj.optString("from_name"));
						intent.putExtra("from_avatar", friend_obj.optString("from_avatar"));
						intent.putExtra("league_id", friend_obj.optInt("league_id"));
						intent.putExtra("grade", friend_obj.optString("grade"));
						intent.putExtra("gender", friend_obj.optInt("gender"));
						intent.putExtra("id", friend_obj.optString("id"));
						intent.putExtra("content", friend_obj.optString("content"));
						startActivity(intent);
					} else {
						Intent intent = new Intent(NewFriendsActivity.this, InfoHomeActivity.class);
						// InfoHomeActivity is given uid as a string, so the numeric from_uid is
						// converted.
						intent.putExtra("uid", String.valueOf(friend_obj.optInt("from_uid")));
						intent.putExtra("name", friend_obj.optString("from_name"));
						intent.putExtra("gender", friend_obj.optInt("gender"));
						intent.putExtra("avatar", friend_obj.optString("from_avatar"));
						intent.putExtra("province", "未知");
						intent.putExtra("rank", 0);
						intent.putExtra("credits", 0);
						startActivity(intent);
					}
				} else if (type == 2) {
					Intent intent = new Intent(NewFriendsActivity.this, InfoHomeActivity.class);
					intent.putExtra("uid", String.valueOf(friend_obj.optInt("from_uid")));
					intent.putExtra("name", friend_obj.optString("from_name"));
					intent.putExtra("gender", friend_obj.optInt("gender"));
					intent.putExtra("avatar", friend_obj.optString("from_avatar"));
					intent.putExtra("province", "未知");
					intent.putExtra("rank", 0);
					intent.putExtra("credits", 0);
					startActivity(intent);
				}
			}
		});

		mMyIDView.setText(String.format(getString(R.string.my_id), UserData.getUid()));
		
		// The divider stays hidden until a non-empty message list arrives; a failed request leaves
		// it hidden.
		mHeadLineView.setVisibility(View.GONE);
	}

	private void getMessageList() {
		NetworkMgr
		.getInstance()
		.sendWhenReady(MessageCodes.MSG_15003 , null, new NetworkMgr.ICallback() {

			@Override
			public void onCompleted(JSONObject rsp, boolean succ) {
				if (succ) {
					final JSONArray messageList = rsp.optJSONArray("list");
					// The callback changes views only through runOnUiThread, so it may be invoked
					// from a background thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// For example, a list of 3 items replaces the adapter's rows and hides
							// both empty-state views. A list of 0 leaves the adapter untouched and
							// shows them.
							if (messageList.length() > 0) {
								mAdapter.setItems(messageList);
								mNoneNewFriendsView.setVisibility(View.GONE);
								mNoneNewFriendsView2.setVisibility(View.GONE);
								mHeadLineView.setVisibility(View.VISIBLE);
							} else {
								mNoneNewFriendsView.setVisibility(View.VISIBLE);
								mNoneNewFriendsView2.setVisibility(View.VISIBLE);
								mHeadLineView.setVisibility(View.GONE);
							}
						}
					});
				}
			}

		}, this);
	}

	@Override
	public void onClick(View v) {
		// Both header entries share this listener, so the target is chosen by comparing the
		// clicked view's identity.
		if (mAddContactsView == v) {
			startActivity(new Intent(this, ContactActivity.class));
		} else if (mFindFriendView == v) {
			startActivity(new Intent(this, FindFriendActivity.class));
		}
	}
	
	/**
	 * This only runs for users whose phone binding flag is 0; the cache holds the earliest time in
	 * milliseconds for the next prompt. For example, with no stored value and now = 1,000,000, the
	 * dialog shows and 173,800,000 is saved. A later check at 50,000,000 then skips the dialog.
	 */
	private void checkIsAlertBindingView() {
		if (UserData.getPhoneBinding() == 0) {
			final String CACHE_FILE = "CACHE_FILE";
			final String CHECK_KEY = "new_friends_activity_check_binding";
			
			String bindPhoneDate = JavaDBMgr.getInstance().getString(CACHE_FILE, CHECK_KEY);
			long currentTime = System.currentTimeMillis();
			
			if (bindPhoneDate == null ||
					currentTime >= Long.valueOf(bindPhoneDate)) {
				PhoneBindingHelper.showBindPhoneDialog(this);
				// ask again after 48 hours
				JavaDBMgr.getInstance().putString(CACHE_FILE, CHECK_KEY, String.valueOf(currentTime + 172800000L));
			}
		}
	}

	public class InviteShareListener implements SocializeListeners.SnsPostListener {
	    @Override
	    public void onStart() {}

	    @Override
	    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
	        // Code 200 toasts the invited text. Any other code toasts the failure text plus a
	        // bracketed suffix: a fixed one for -101, otherwise the numeric code, so 500 ends in
	        // "[500]".
	        String showText = getResources().getString(R.string.invited);
	        if (eCode != 200) {
	            showText = getResources().getString(R.string.invite_fail);
	            if (eCode == -101) {
	                showText += "[没有授权]";
	            } else {
	                showText += "[" + eCode + "]";
	            }
	        }
	        Toast.makeText(NewFriendsActivity.this, showText, Toast.LENGTH_SHORT).show();
	    }
	}
}
