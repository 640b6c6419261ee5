/*
 * One screen with two modes, picked by the "mode" extra: 0, the default, redeems a code, and any
 * other value sets an inviter. The commit button rejects empty input with a toast; otherwise it
 * sends the code as code_id in MSG_55000, or, in inviter mode, looks up a user by the entered text
 * with MSG_10004. A successful lookup opens a popup with that user's name and avatar, and its OK
 * button sends MSG_16004 with the looked-up uid. Success shows a toast, while a failure shows one
 * only for a specific tips_id.
 */
package com.lorvevio.wewars.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.widget.CustomPopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEditText;
	private int mMode;//0,绑定激活码，1，绑定邀请人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);

		Intent it = getIntent();
		// A missing extra gives 0, so only a non-zero value switches to inviter mode.
		mMode = it.getIntExtra("mode", 0);

		mEditText = (EditText) findViewById(R.id.editText);
		if (mMode == 0) {
			TextView title = (TextView) findViewById(R.id.titleview);
			title.setText(R.string.exchange_code);
		} else {
			TextView title = (TextView) findViewById(R.id.titleview);
			title.setText(R.string.inviter);

			mEditText.setHint(R.string.input_friend_code);
			findViewById(R.id.tip_tv).setVisibility(View.VISIBLE);
		}
		// The right header slot is made visible and reused as a text button: 60 dp wide, labelled
		// commit, with its compound drawables cleared.
		findViewById(R.id.right_fl).setVisibility(View.VISIBLE);
		TextView rightTv = (TextView) findViewById(R.id.right_tv);
		
		rightTv.getLayoutParams().width = (int) AppUtils.dpToPx(getResources(), 60.0F);
		rightTv.setText(R.string.commit);
		rightTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		rightTv.setOnClickListener(this);
		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound("index_add.mp3");
				finish();
			}

		});

	}

	private void commitActivationCode(String actCode) {
		try {
			JSONObject request = new JSONObject();
			request.put("code_id", actCode);
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_55000, request, new NetworkMgr.ICallback() {

				@Override
				public void onCompleted(JSONObject data, boolean success) {
					// Failures with any tips_id other than 1005 show nothing here.
					if (success) {//兑换成功
						Toast.makeText(ExchangeActivity.this, R.string.exchange_success, Toast.LENGTH_LONG).show();
					} else if (data.optInt("tips_id") == 1005) {
						//兑换失败
						Toast.makeText(ExchangeActivity.this, R.string.error_exchange_fail, Toast.LENGTH_LONG).show();
					}
				}

			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void confirmcommit(String actCode) {
		try {
			JSONObject request = new JSONObject();
			// The entered text is sent as a uid to look up that user.
			request.put("uid", actCode);
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_10004, request, new NetworkMgr.ICallback() {
				@Override
				public void onCompleted(final JSONObject response, boolean success) {
					if (success) {
						// The popup is built on the UI thread; if the lookup fails, no popup is
						// shown.
						final JSONObject userInfo = response.optJSONObject("user_info");//用户信息；
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showWin(userInfo);
							}
						});
					}

				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void showWin(final JSONObject userInfo) {
		View view = getLayoutInflater().inflate(R.layout.view_popup_inviter, null);
		final CustomPopupWindow popup = new CustomPopupWindow(this, view);
		TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
		name_tv.setText(userInfo.optString("name"));
		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		// Gender 1 uses the big avatar display options and any other value the small ones; the
		// avatar value is turned into a URL first.
		if (1 == userInfo.optInt("gender")) {
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(userInfo.optString("avatar")), photo, MediaUtils.bigAvatarOptions);
		} else {
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(userInfo.optString("avatar")), photo, MediaUtils.smallAvatarOptions);
		}
		view.findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Sends the uid from the returned user_info, not the raw entered text, then closes
				// the popup.
				commitInviter(userInfo.optString("uid"));
				popup.dismiss();
			}

		});
		popup.show();
	}

	private void commitInviter(final String actCode) {
		try {
			JSONObject request = new JSONObject();
			request.put("uid", actCode);
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_16004, request, new NetworkMgr.ICallback() {

				@Override
				public void onCompleted(final JSONObject data, final boolean success) {
					// Toasts are posted to the UI thread; a failure shows a toast only when
					// tips_id is 1003.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (success) {
								Toast.makeText(ExchangeActivity.this, R.string.commit_inviter_success, Toast.LENGTH_LONG).show();
							} else if (data.optInt("tips_id") == 1003) {
								Toast.makeText(ExchangeActivity.this, R.string.commit_inviter_fail, Toast.LENGTH_LONG).show();
							}

						}
					});

				}

			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		String t = mEditText.getText().toString();
		// Only an empty string is rejected here; text of spaces alone is sent on.
		if (t.equalsIgnoreCase("")) {
			Toast.makeText(ExchangeActivity.this, R.string.no_empty, Toast.LENGTH_LONG).show();
		} else if (mMode == 0) {
			commitActivationCode(t);
		} else {
			confirmcommit(t);
		}
	}
}
