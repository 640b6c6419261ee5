package com.lorvevio.wewars.login;

import android.app.Activity;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;

import org.json.JSONObject;

/**
 * Reply to the registration login (10000 then 10001): on success the heartbeat starts and the
 * screen closes with RESULT_OK, otherwise login_fail is shown. Runs on NetworkMgr's threads.
 */
public class RegisterCallback implements NetworkMgr.ICallback {
    private final RegisterActivity activity;

    public RegisterCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(JSONObject data, final boolean isSuccess) {
        if (isSuccess) {
            NetworkMgr.getInstance().startHeartbeat();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    Toast.makeText(activity, R.string.login_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
