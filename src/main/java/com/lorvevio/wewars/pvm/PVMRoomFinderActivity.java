/*
 * Lets the user type a room number and join that room directly. Typing enables the join button
 * only for 4- or 5-digit input. A click disables the button, schedules a re-check two seconds
 * later, and sends the join request through NetworkMgr. On status 0 the callback opens
 * PVMRoomActivity with the returned roomid and mode 1 and closes this screen; on any other outcome
 * it shows a toast chosen from the status.
 */
package com.lorvevio.wewars.pvm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;

import org.json.JSONObject;

public class PVMRoomFinderActivity extends BaseActivity implements View.OnClickListener {
    private EditText mRoomNumberEditText;
    private View mJoinRoomButton;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread, so the delayed re-enable posted in onClick runs on the UI
        // thread.
        mHandler = new Handler();
        this.setContentView(R.layout.activity_pvm_room_finder);
        initView();
    }

    @Override
    public void onClick(View v) {
        if (v == mJoinRoomButton) {
            // The re-enable waits 2000 ms and then applies the same 4-to-5 length rule as the text
            // watcher, so if the user has edited the field to "123" in the meantime, the button
            // stays off.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int len = mRoomNumberEditText.getText().length();
                    mJoinRoomButton.setEnabled(len > 3 && len < 6);
                }
            }, 2000);
            // Disabled at once so repeated taps while the request is pending do not send a second
            // join.
            mJoinRoomButton.setEnabled(false);
            // Parses the whole field as an int; while the button is enabled, the length rule keeps
            // the text at 4 or 5 characters.
            int roomid = Integer.valueOf(mRoomNumberEditText.getText().toString());
            requestJoinRooms(roomid);
        }
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.titleview);
        title.setText(R.string.pvm_room_finder_find_rooms);
        findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playSound("index_add.mp3");
                finish();
            }
        });

        mJoinRoomButton = findViewById(R.id.btn_join_room);
        mJoinRoomButton.setOnClickListener(this);

        mRoomNumberEditText = (EditText) findViewById(R.id.txt_room_number);
        mRoomNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Room numbers have 4 or 5 digits
                if (s.length() > 3 && s.length() < 6)
                    mJoinRoomButton.setEnabled(true);
                else
                    mJoinRoomButton.setEnabled(false);
            }
        });
    }

    private void requestJoinRooms(final int roomid) {
        NetworkMgr nm = NetworkMgr.getInstance();
        nm.joinRoom(roomid, new NetworkMgr.ICallback() {

            @Override
            public void onCompleted(JSONObject order, boolean isSuccess) {
                // optInt returns 0 when a key is absent, and 0 is the status treated as success
                // below.
                int status = order.optInt("status");
                // The room opened on success is the id from the reply, not the typed value that
                // was sent.
                int roomid = order.optInt("roomid");
                // Default message, kept when isSuccess is false or the status is outside 0 to 3.
                int resId = R.string.enter_room_fail;

                if (isSuccess) {
                    if (status == 0) {
                        Intent i = new Intent(PVMRoomFinderActivity.this, PVMRoomActivity.class);
                        i.putExtra("roomid", roomid);
                        i.putExtra("mode", 1);
                        PVMRoomFinderActivity.this.startActivity(i);
                        PVMRoomFinderActivity.this.finish();
                        return;
                    } else if (1 == status) {
                        resId = R.string.none_room;
                    } else if (2 == status) {
                        resId = R.string.room_game_began;
                    } else if (3 == status) {
                        resId = R.string.room_full_player;
                    }
                }

                Toast.makeText(PVMRoomFinderActivity.this, resId, Toast.LENGTH_LONG).show();
            }
        });
    }
}
