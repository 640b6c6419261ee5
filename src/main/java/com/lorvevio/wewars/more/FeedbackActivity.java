/*
 * Shows a feedback conversation as a chat-style list and lets the user add replies to it. onCreate
 * binds the views, takes the default conversation from the feedback agent, attaches
 * FeedbackAdapter and starts a sync. The adapter reads the conversation's reply list on every
 * call, so a redraw only needs notifyDataSetChanged. Row 0 is a fixed greeting shown on the
 * developer side, and row n shows reply n-1. Sending adds a reply to the conversation and posts a
 * delayed message; its handler syncs again and scrolls to the last row.
 */
package com.lorvevio.wewars.more;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.UserData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedbackActivity extends BaseActivity{
	
	private Button sendButton;
	private ListView replyList;
	private com.umeng.fb.FeedbackAgent feedbackAgent;
	private Context context;
	SwipeRefreshLayout refreshLayout;
	EditText contentInput;
	com.umeng.fb.model.Conversation conversation;

	/**
	 * typeCount must match the number of distinct values getItemViewType returns (typeUser and
	 * typeDev), so ListView keeps one recycle pool per row layout.
	 */
	private final int typeCount = 2;
	private final int typeUser = 0;
	private final int typeDev = 1;
	private final String tag = FeedbackActivity.class.getSimpleName();
	FeedbackAdapter adapter;
	// reloads the reply list some time after a reply has been sent
	Handler handler = new Handler(){

		// The handler is built during activity construction on the main thread, so this runs there
		// and may touch the adapter and ListView directly; getCount()-1 is the last reply because
		// the greeting row adds one.
		@Override
		public void handleMessage(Message msg) {

			adapter.notifyDataSetChanged();
			loadReplies();
			replyList.setSelection(adapter.getCount() - 1);
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		context = this;
		bindViews();
		feedbackAgent = new com.umeng.fb.FeedbackAgent(this);
		// conversation must be set before the adapter is attached, because getCount reads its
		// reply list as soon as the ListView asks for rows.
		conversation = new com.umeng.fb.FeedbackAgent(this).getDefaultConversation();
		adapter = new FeedbackAdapter();
		replyList.setAdapter(adapter);
		loadReplies();
	}

	private void bindViews() {
		((TextView) findViewById(R.id.titleview)).setText("反馈");
		findViewById(R.id.goback).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		replyList = (ListView) findViewById(R.id.fb_reply_list);
		sendButton = (Button) findViewById(R.id.fb_send_btn);
		contentInput = (EditText)findViewById(R.id.fb_send_content);
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.fb_reply_refresh);
		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = contentInput.getText().toString();
				// Text made only of spaces still passes, since the input is not trimmed.
				if (!content.isEmpty()){
					conversation.addReply(new com.umeng.fb.model.Reply(content));
					Message msg = handler.obtainMessage();
					// The reload runs 5000 ms later through handleMessage, not straight after
					// addReply.
					handler.sendMessageDelayed(msg, 5000);
				}
			}
		});
		
		refreshLayout.setOnRefreshListener(new OnRefreshListener(){

			@Override
			public void onRefresh() {
				
			}
			
		});
	}
	
	/**
	 * 
	 * load feedback datas in to replyList
	 */
	final void loadReplies(){
		// sync is given a FeedbackSyncListener built with this activity; the notifyDataSetChanged
		// that follows redraws from the reply list as it is now, without waiting for the sync.
		conversation.sync(new FeedbackSyncListener(this));
		adapter.notifyDataSetChanged();
		
	}
	
	
	class FeedbackAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The extra 1 is the greeting row at position 0, so an empty reply list still gives
			// one row.
			return conversation.getReplyList().size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Positions are shifted by one to skip the greeting row: position 1 maps to reply 0.
			return conversation.getReplyList().get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount(){
			return typeCount;
		}
		
		@Override
		public int getItemViewType(int position){
			int type;
			// The greeting row uses the developer layout; for other rows the reply's type decides,
			// and any type other than "dev_reply" counts as the user's.
			if (position == 0){
				type = typeDev;
			}else if ("dev_reply".equals(conversation.getReplyList().get(position - 1).type)){
				type = typeDev;
			}else {
				type = typeUser;
			}
			return type;
		}

		/**
		 * Caches a row's child views in the view's tag so recycled rows skip findViewById;
		 * portrait is only filled for user rows, because only the user layout is searched for it.
		 */
		class ViewHolder{
			TextView content;
			ProgressBar progressBar;
			TextView dateView;
			ImageView failedIcon;
			ImageView portrait;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retView = null;
			ViewHolder holder = null;
			com.umeng.fb.model.Reply reply = null;
			if (position != 0){
				reply = conversation.getReplyList().get(position - 1);	
			}
			
			// ListView only hands back a convertView of the same view type, so a recycled holder
			// has a portrait exactly when this row is a user reply.
			if (convertView == null){
				if (position == 0 || "dev_reply".equals(reply.type)){
					retView = LayoutInflater.from(context).inflate(R.layout.custom_fb_dev_reply, null);
					holder = new ViewHolder();
				}else {
					retView = LayoutInflater.from(context).inflate(R.layout.custom_fb_user_reply, null);
					holder = new ViewHolder();
					holder.portrait = (ImageView)retView.findViewById(R.id.user_portrait);
				}
				holder.content = (TextView)retView.findViewById(R.id.fb_reply_content);
				holder.progressBar = (ProgressBar)retView.findViewById(R.id.fb_reply_progressBar);
				holder.failedIcon = (ImageView)retView.findViewById(R.id.fb_reply_state_failed);
				holder.dateView = (TextView)retView.findViewById(R.id.fb_reply_date);
				retView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
				retView = convertView;
			}
			// a recycled view may still show the date of another reply
			holder.dateView.setVisibility(View.GONE);
			
			if (position == 0){
				holder.content.setText("您好，我是脑力战争的产品经理，很高兴能收到您的反馈意见和建议");
			}else {
				holder.content.setText(reply.content);
				if (!"dev_reply".equals(reply.type)){
					// Gender 1 sets the man placeholder and uses the big avatar options; any other
					// value sets the woman placeholder and the small options, then the loader
					// fetches the user's figure URL into the same view.
					if (UserData.getGender() == 1) {
						holder.portrait.setImageResource(R.drawable.man);
						ImageLoader.getInstance().displayImage(
								AppUtils.buildHeadUrl(UserData.getFigure()), holder.portrait,
								MediaUtils.bigAvatarOptions);
					} else {
						holder.portrait.setImageResource(R.drawable.woman);
						ImageLoader.getInstance().displayImage(
								AppUtils.buildHeadUrl(UserData.getFigure()),
								holder.portrait, MediaUtils.smallAvatarOptions);
					}
					// Both states are set on every pass so a recycled row does not keep the failed
					// icon or spinner of the reply it showed before.
					if ("not_sent".equals(reply.status)){
						holder.failedIcon.setVisibility(View.VISIBLE);
					}
					else {
						holder.failedIcon.setVisibility(View.GONE);
					}
					if ("sending".equals(reply.status)){
						holder.progressBar.setVisibility(View.VISIBLE);
					}else {
						holder.progressBar.setVisibility(View.GONE);
					}
				}
				// position is the index of the next reply, since this reply is at position-1; the
				// last reply has no successor and never shows a date.
				if (position < conversation.getReplyList().size()){
					// Values are in milliseconds, since created_at is also passed to Date. For
					// example, 250000 - 100000 = 150000, which is more than 100000, so the date is shown.
					long time = conversation.getReplyList().get(position).created_at - reply.created_at;
					if (time > 1000 * 100){ // 间隔大于100秒就显示日期
						// The printed time is this reply's own created_at, shown only when the
						// next reply came more than 100 s later.
						Date date = new Date(reply.created_at);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String str = sdf.format(date);
						holder.dateView.setText(str);
						holder.dateView.setVisibility(View.VISIBLE);
					}
				}
				
			}
			return retView;
		}
		
	}
}
