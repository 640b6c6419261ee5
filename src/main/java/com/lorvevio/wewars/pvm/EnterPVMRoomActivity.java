/*
 * Lets the player either create a room with default settings or join one by typing its number, and
 * opens PVMRoomActivity when either succeeds. initView wires the views, and clicks go to onClick,
 * which disables the pressed button for two seconds and calls createRoom or enterRoom. Both send a
 * NetworkMgr request and handle the callback on the UI thread, either starting the room screen or
 * showing an error. A resize listener on the content layout hides the create-room block while the
 * layout shrinks, as when the soft keyboard opens, and shows it again when the layout grows.
 */
package com.lorvevio.wewars.pvm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.widget.ResizeLayout;

import org.json.JSONObject;

public class EnterPVMRoomActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Block holding the create button; mHandler hides and shows it as the layout resizes.
     */
    private View mCreateRoomContainer;

    private View mCreateRoomBtn;

    private View mEnterRoomBtn;

    private EditText mInputRoomEt;

    private ResizeLayout mContentView;

    /**
     * Shows why a join was refused, and is hidden again at the start of each join attempt.
     */
    private TextView mRoomErrorTip;

    /**
     * Created in onCreate after initView, and carries both the visibility changes and the delayed
     * re-enables of both buttons.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_pvmroom);
        initView();
        // msg.what holds a View visibility constant, either View.GONE or View.VISIBLE, set by the
        // resize listener below.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mCreateRoomContainer.setVisibility(msg.what);
            }
        };
    }

    private void initView() {
        TextView titleview = (TextView) findViewById(R.id.titleview);
        titleview.setText(R.string.pvm);
        findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound("index_add.mp3");
                finish();
            }
        });
        mContentView = (ResizeLayout) findViewById(R.id.contentView);
        mCreateRoomContainer = mContentView.findViewById(R.id.create_room_ll);
        mCreateRoomBtn = mCreateRoomContainer.findViewById(R.id.create_room_tv);
        mCreateRoomBtn.setOnClickListener(this);
        mInputRoomEt = (EditText) mContentView.findViewById(R.id.editText);
        mInputRoomEt.setOnClickListener(this);
        mInputRoomEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Joining is allowed only for input of 4 or 5 characters: "123" or "123456" leave
                // the button disabled, while "1234" enables it.
                if (s.length() > 3 && s.length() < 6) {
                    mEnterRoomBtn.setEnabled(true);
                } else {
                    mEnterRoomBtn.setEnabled(false);
                }
            }
        });
        mEnterRoomBtn = mContentView.findViewById(R.id.enter_room_tv);
        mEnterRoomBtn.setOnClickListener(this);
        mRoomErrorTip = (TextView) mContentView.findViewById(R.id.room_tip);
        // Height changes go through mHandler, so the visibility change runs later from the message
        // queue instead of inside the resize callback; an unchanged height does nothing.
        mContentView.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                if (h < oldh) { //隐藏建房按钮
                    Message msg = mHandler.obtainMessage();
                    msg.what = View.GONE;
                    mHandler.sendMessage(msg);
                } else if (h > oldh) { //显示建房按钮
                    Message msg = mHandler.obtainMessage();
                    msg.what = View.VISIBLE;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    private void createRoom() {
        // Quick create: an empty slogan and zero for both the grade and the private flag, unlike
        // the form in PVMCreateRoomActivity.
        NetworkMgr.getInstance().createLeague("", 0, 0, new NetworkMgr.ICallback() {

            @Override
            public void onCompleted(final JSONObject jsonData, final boolean success) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Only a successful reply with status 0 opens the room, with mode 0; a
                        // failed call or any other status falls through to the toast.
                        if (success) {
                            if (jsonData.optInt("status") == 0) {//建房成功
                                int roomid = jsonData.optInt("roomid");
                                Intent intent = new Intent(EnterPVMRoomActivity.this, PVMRoomActivity.class);
                                intent.putExtra("roomid", roomid);
                                intent.putExtra("mode", 0);
                                startActivity(intent);
                                return;
                            }
                        }
                        Toast.makeText(EnterPVMRoomActivity.this, R.string.create_room_fail,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void enterRoom(final int roomid) {
        NetworkMgr.getInstance().joinRoom(roomid, new NetworkMgr.ICallback() {

            @Override
            public void onCompleted(JSONObject jsonData, final boolean success) {
                // Replies with any other protocol code are dropped without feedback, and the
                // button comes back only through the timer in onClick.
                if (MessageCodes.MSG_12161 == jsonData.optInt("protocol")) {
                    final int status = jsonData.optInt("status");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Status 0 opens the room with mode 1, and statuses 1 to 3 show a
                            // reason in mRoomErrorTip and return. A failed call or any other
                            // status shows the generic toast.
                            if (success) {
                                if (status == 0) { //进入房间
                                    Intent intent = new Intent(EnterPVMRoomActivity.this,
                                            PVMRoomActivity.class);
                                    intent.putExtra("roomid", roomid);
                                    intent.putExtra("mode", 1);
                                    startActivity(intent);
                                    return;
                                } else if (1 == status) {//房间不存在
                                    mRoomErrorTip.setVisibility(View.VISIBLE);
                                    mRoomErrorTip.setText(R.string.none_room);
                                    return;
                                } else if (2 == status) {//房间游戏已经开始
                                    mRoomErrorTip.setVisibility(View.VISIBLE);
                                    mRoomErrorTip.setText(R.string.room_game_began);
                                    return;
                                } else if (3 == status) { //房间人数已满
                                    mRoomErrorTip.setVisibility(View.VISIBLE);
                                    mRoomErrorTip.setText(R.string.room_full_player);
                                    return;
                                }
                            }
                            Toast.makeText(EnterPVMRoomActivity.this, R.string.enter_room_fail,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each request disables its button, and a runnable posted just before re-enables it 2000
        // ms later whatever the server answers, so repeat taps within two seconds send nothing.
        if (v == mCreateRoomBtn) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mCreateRoomBtn.setEnabled(true);
                }
            }, 2000);
            mCreateRoomBtn.setEnabled(false);
            createRoom();
        } else if (v == mInputRoomEt) {
            mInputRoomEt.requestFocus();
        } else {
            mRoomErrorTip.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mEnterRoomBtn.setEnabled(true);
                }
            }, 2000);
            mEnterRoomBtn.setEnabled(false);
            // The typed room number is parsed to an int; the text watcher has already limited it
            // to 4 or 5 characters.
            enterRoom(Integer.valueOf(mInputRoomEt.getText().toString()));
        }
    }

}
