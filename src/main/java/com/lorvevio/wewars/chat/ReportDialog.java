/*
 * Menu dialog listing five report reasons for a chat partner. The constructor stores the target
 * uid and nickname, then fills the menu. Choosing an item dismisses the dialog and sends a form
 * POST to the report URL on a new thread. The form carries the reason number, the target, and the
 * current user's nickname and uid taken from UserData. The response is not read, and failures are
 * only printed.
 */
package com.lorvevio.wewars.chat;

import android.app.Activity;
import android.content.Context;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.AppConfig;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.MenuDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ReportDialog extends MenuDialog {

	/**
	 * These defaults are replaced by whatever the constructor receives, including null.
	 */
	private String targetUid = "";
	private String targetNickname = "";
	
	public ReportDialog(Activity context, String target_uid, String target_nickname) {
		super(context);
		this.targetUid = target_uid;
		this.targetNickname = target_nickname;
		
		// Called after the fields are set, but it only needs the activity to load the strings.
		initViews();
	}
	
	private void initViews() {
		Context context = this.getActivity();
		List<String> items = new ArrayList<String>();
		
		items.add(context.getString(R.string.chat_friends_setting_report_1));
		items.add(context.getString(R.string.chat_friends_setting_report_2));
		items.add(context.getString(R.string.chat_friends_setting_report_3));
		items.add(context.getString(R.string.chat_friends_setting_report_4));
		items.add(context.getString(R.string.chat_friends_setting_report_5));
		
		// The order of the items fixes the reason codes sent later, so reordering them changes
		// what the server receives.
		this.addItems(items);
	}
	
	@Override
	protected void notifyItemClick(String item, int position) {
		super.notifyItemClick(item, position);
		this.dismiss();
		
		// Positions are zero-based, so the first item reports reason 1 and the fifth reports
		// reason 5.
		List<NameValuePair> params = buildReportParams(position + 1);
		postReport(String.format(AppConfig.GAME_REPORT_URL_FORMAT, AppConfig.RES_HOST), params);
	}
	
	private void postReport(final String url, final List<NameValuePair> params) {
		// The request runs off the calling thread. Nothing is posted back, so the user gets no
		// result either way.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
					HttpPost post = new HttpPost(url);
					// The pairs are form-encoded as UTF-8 so nicknames in any script survive.
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					client.execute(post);
				}  catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs on success and on every caught failure, releasing the client's
					// connections.
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
	
	/**
	 * Takes the 1-based reason and pairs it with the stored target fields and the current user's
	 * name and uid.
	 */
	private List<NameValuePair> buildReportParams(int reason) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("reason", String.valueOf(reason)));
		params.add(new BasicNameValuePair("target_uid", this.targetUid));
		params.add(new BasicNameValuePair("target_nickname", this.targetNickname));
		params.add(new BasicNameValuePair("nickname", UserData.getUserName()));
		params.add(new BasicNameValuePair("uid", UserData.getUid()));
		return params;
	}
}
