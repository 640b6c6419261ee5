/*
 * Lists players who can be invited to a room and sends an invite when the adapter reports a tap.
 * The room id arrives as an intent extra. onCreate builds the views, then asks NetworkMgr for the
 * member list and hands the returned JSON array to InviteGamerAdapter on the UI thread.
 */
package com.lorvevio.wewars.pvm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteGamerActivity extends BaseActivity {

    public static final String EXTRA_ROOM_ID = "extraRoomId";

    private InviteGamerAdapter mListAdapter;

    private ListView mListView;

    private int mRoomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_gamer);

        initialization();
    }

    private void initialization() {
        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing, and the value is passed unchanged with every
        // invite.
        mRoomId = intent.getIntExtra(EXTRA_ROOM_ID, -1);
        initView();
        requestServerGamerList();
    }

    private void initView() {
        TextView titleview = (TextView) findViewById(R.id.titleview);
        titleview.setText(R.string.invite_title);
        findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound("index_add.mp3");
                // Leaving through the back button always reports RESULT_OK to the caller.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        mListAdapter = new InviteGamerAdapter(this, new InviteGamerAdapter.OnInviteGamerListener() {

            @Override
            public void onInviteGamer(int uid) {
                requestInviteGamer(uid);
            }
        });
        mListView = (ListView) findViewById(R.id.list_gamer);
        mListView.setAdapter(mListAdapter);
    }

    private void refreshView() {
    }

    private void requestServerGamerList() {
        NetworkMgr.getInstance().requestRoomMembers(new NetworkMgr.ICallback() {
            @Override
            public void onCompleted(JSONObject jsonData, boolean success) {
                // A failed call, or a reply whose protocol code is not MSG_12167, leaves the list
                // as it was.
                if (!success) {
                    return;
                }
                if (jsonData.optInt("protocol") != MessageCodes.MSG_12167) {
                    return;
                }
                // optJSONArray yields null when the reply has no array under "list", and that
                // value is passed to setItems as is.
                final JSONArray list = jsonData.optJSONArray("list");
                InviteGamerActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListAdapter.setItems(list);
                        refreshView();
                    }
                });
            }
        });
    }

    private void requestInviteGamer(int uid) {
        // No callback is given, so a row's invited state comes only from RegisteredIdSet in the
        // adapter.
        NetworkMgr.getInstance().inviteToRoom(mRoomId, uid);
    }
}
