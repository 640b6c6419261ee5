/*
 * Looks up a player by the id typed in the search box and, when the server returns one, opens
 * InfoHomeActivity on that player's profile. Pressing Enter in the box and tapping the search
 * button both call getData, which sends message 10004. The reply is handled back on the UI thread,
 * where it either starts the profile screen or shows the none_player toast.
 */
package com.lorvevio.wewars.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.other.InfoHomeActivity;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.utlis.UserDataStore;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendActivity extends BaseActivity {

    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friend);
        mEditText = (EditText) findViewById(R.id.editText);
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down half of Enter triggers a search, so one press sends one
                // request. That event is consumed, while every other key falls through to the
                // EditText.
                if(keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    // The text is sent as typed, with no trimming or empty check, so an empty box
                    // still sends a request.
                    String uid = mEditText.getText().toString();
                    getData(uid);
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound("index_add.mp3");
                finish();
            }
        });
        findViewById(R.id.find_friends_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound("index_add.mp3");
                String uid = mEditText.getText().toString();
                getData(uid);
            }
        });
    }

    private void getData(final String uid) {
        try {
            JSONObject reqData = new JSONObject();
            // Typing one's own id sends the number 0 instead of the id string: with own uid 1001,
            // typing 1001 sends uid 0, while typing 2002 sends the string "2002".
            if(uid.equals(UserData.getUid())){
                reqData.put("uid", 0);
            }else {
                reqData.put("uid", uid);
            }
            NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_10004, reqData, new NetworkMgr.ICallback() {
                @Override
                public void onCompleted(final JSONObject data, final boolean ok) {
                    // The reply goes through runOnUiThread because starting an activity and
                    // showing a toast must happen on the UI thread, whichever thread delivers the
                    // callback.
                    FindFriendActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(ok) {
                                Intent intent = new Intent(FindFriendActivity.this, InfoHomeActivity.class);
                                // The profile fields are passed as extras one by one, and the
                                // whole user_info object is also stored in UserDataStore under its
                                // uid.
                                JSONObject uObject = data.optJSONObject("user_info");
                                intent.putExtra("uid", uObject.optString("uid"));
                                intent.putExtra("name", uObject.optString("name"));
                                intent.putExtra("gender", uObject.optInt("gender"));
                                intent.putExtra("avatar", uObject.optString("avatar"));
                                intent.putExtra("province", uObject.optString("province"));
                                intent.putExtra("rank", uObject.optInt("rank"));
                                intent.putExtra("credits", uObject.optInt("credits"));
                                startActivity(intent);
                                UserDataStore.getInstance().saveUserData(uObject.optString("uid"), uObject);
                            } else {
                                Toast.makeText(FindFriendActivity.this, R.string.none_player, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
