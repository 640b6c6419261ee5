/*
 * Handles the result of a third-party login authorization, showing a toast at each step. When
 * authorization completes, it fetches the user's platform profile and copies it into JSON. It then
 * sends login request MSG_10006 with a source code and an open id, and forwards the server
 * response with the profile attached under "info". A cancel, or a failed profile fetch, reports
 * null and false to the callback. onError only shows a toast and never calls the callback.
 */
package com.lorvevio.wewars.utlis;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAuthListener implements SocializeListeners.UMAuthListener{

	private Context context = null;
	private NetworkMgr.ICallback callback = null;
	private SHARE_MEDIA platform = null;

	public ShareAuthListener(Context context, NetworkMgr.ICallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	public void onStart(SHARE_MEDIA platform) {
		Toast.makeText(context, "授权开始", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(SocializeException e, SHARE_MEDIA platform) {
		Toast.makeText(context, "授权错误", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onComplete(final Bundle value, SHARE_MEDIA platform) {
		// Stored so the nested profile listener can tell which platform to handle.
		this.platform = platform;
		Toast.makeText(context, "授权完成", Toast.LENGTH_SHORT).show();
		ShareManager.getInstance().fetchPlatformInfo(this.platform, new SocializeListeners.UMDataListener() {
			
			@Override
			public void onStart() {
				Toast.makeText(context,"获取平台数据...",Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete(int status, final Map<String, Object> info) {
				// Only status 200 with a non-null profile map leads to the server login.
				if (status == 200 && info != null) {
					final Iterator<String> it = info.keySet().iterator();	
					// Copies the profile map into JSON and skips any key whose value put rejects.
					final JSONObject infoObj = new JSONObject();
			        while(it.hasNext()){
			        	String key = it.next();
			            try {
							infoObj.put(key, info.get(key));
						} catch (JSONException e) {
						}
			        }
			        
					JSONObject param = new JSONObject();
					// WeChat uses source 2 with "openid" from the fetched profile. QQ uses source
					// 1 with "openid" from the authorization Bundle. Any other platform uses
					// source 3 with "uid", and its access token and uid are also saved in
					// UserData.
					if (ShareAuthListener.this.platform == SHARE_MEDIA.WEIXIN) {
						try {
							param.put("source", 2);
							param.put("open_id", info.get("openid").toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					} else if (ShareAuthListener.this.platform == SHARE_MEDIA.QQ) {
						try {
							param.put("source", 1);
							param.put("open_id", value.getString("openid", ""));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					} else {
						UserData.setWeiboAccessToken(info.get("access_token").toString());
						UserData.setWeiboUid(info.get("uid").toString());
						try {
							param.put("source", 3);
							param.put("open_id", info.get("uid").toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					
					NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_10006, param, new NetworkMgr.ICallback() {

						@Override
						public void onCompleted(JSONObject response, boolean success) {
							try {
								// Attaches the fetched profile to the server response before
								// passing it on.
								response.put("info", infoObj);
							} catch (JSONException e) {
							}
							callback.onCompleted(response, success);
						}
						
					});
				} else {
					Toast.makeText(context, "登陆失败["+status+"]", Toast.LENGTH_SHORT).show();
					callback.onCompleted(null, false);
				}
			}
		});
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
		callback.onCompleted(null, false);
	}

}
