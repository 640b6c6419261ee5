/*
 * Lets the user pick one of two gender choices and saves it to the server along with the rest of
 * the stored profile. A tap goes to onClick, which maps the choice to a number and sends a profile
 * update. The screen closes on success and stays open with a toast on failure. The back control
 * only plays a sound and closes.
 */
package com.lorvevio.wewars.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.utlis.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectGenderActivity extends BaseActivity implements View.OnClickListener {
    private View mFemaleView;
    private View mMaleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_gender);

        mFemaleView = findViewById(R.id.female_ll);
        mFemaleView.setOnClickListener(this);
        mMaleView = findViewById(R.id.male_ll);
        mMaleView.setOnClickListener(this);

        ((TextView) findViewById(R.id.titleview)).setText("性别");
        findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound("index_add.mp3");
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the female_ll view maps to 2. Any other view routed here, which in this activity is
        // only male_ll, maps to 1.
        if (v == mFemaleView) {
            modifyUserData(2);
        } else {
            modifyUserData(1);
        }
    }

    private void modifyUserData(int gender) {
        try {
            // Every profile field is read back from UserData and sent again, so the update carries
            // the full current profile with only gender taken from the tap.
            JSONObject json = new JSONObject();
            json.put("username", UserData.getUserName());
            json.put("gender", gender);
            json.put("province", UserData.getState());
            json.put("city", UserData.getCity());
            json.put("birthday", UserData.getBirthday());
            json.put("figure", UserData.getFigure());
            NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_10005, json, new NetworkMgr.ICallback() {
                @Override
                public void onCompleted(JSONObject response, boolean success) {
                    // Failure is shown through runOnUiThread, and the screen stays open so another
                    // choice can be sent.
                    if (!success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SelectGenderActivity.this, "保存数据失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        finish();
                    }
                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, the error is only printed and no request is sent.
            e.printStackTrace();
        }
    }
}
