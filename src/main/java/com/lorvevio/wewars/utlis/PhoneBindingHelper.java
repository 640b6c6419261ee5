package com.lorvevio.wewars.utlis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import cn.smssdk.EventHandler;
import cn.smssdk.gui.RegisterPage;

/**
 * Binding a phone number to the account: the SMS SDK's page verifies the number, then it is sent
 * as open_id with source 0 (request 10006).
 */
public class PhoneBindingHelper {

	/** Asks the user to bind a phone; agreeing starts the verification. */
	public static void showBindPhoneDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.binding_account_alert_titile)
				.setMessage(R.string.binding_phone_alert)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.binding_account, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startSmsVerification(activity);
					}
				}).show();
	}

	/** Shows the SMS page; once the server has bound the number, the page closes. */
	public static void startSmsVerification(final Activity activity) {
		final RegisterPage page = new RegisterPage();
		page.setRegisterCallback(new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				if (result != -1) {
					return;
				}
				JSONObject request = new JSONObject();
				try {
					request.put("open_id", ((Map<?, ?>) data).get("phone"));
					request.put("source", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_10006, request, new NetworkMgr.ICallback() {
					@Override
					public void onCompleted(JSONObject response, boolean success) {
						if (success) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									UserData.setPhoneBinding(1);
									Toast.makeText(activity, R.string.binding_success, Toast.LENGTH_LONG).show();
									page.finish();
								}
							});
						}
					}
				});
			}
		});
		page.show(activity);
	}
}
