/*
 * Shows one incoming friend request and lets the user accept or refuse it. Everything displayed
 * comes from the launching Intent's extras, which setView reads. onClick either sends the answer
 * and closes the screen, or opens the sender's profile. The answer is sent without a callback, so
 * the toast reports the choice the user made, not a reply from the server.
 */
package com.lorvevio.wewars.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.other.InfoHomeActivity;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.MediaUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 新的好友请求
 */
public class FriendResponseActivity extends BaseActivity
        implements View.OnClickListener {
    private View mInfoView;
    private ImageView mPhotoView;
    private TextView mNameView;
    private TextView mGradeView;
    private TextView mMsgView;
    private View mAgreeBtn;
    private View mDisAgreeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_response);
        initView();
        setView();
    }

    private void initView() {
        ((TextView)findViewById(R.id.titleview)).setText(R.string.friend_request);
        findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound("index_add.mp3");

                finish();
            }
        });

        mInfoView = findViewById(R.id.info_ll);
        // The activity itself handles clicks on the sender info block and on both answer buttons.
        // onClick tells them apart by comparing view identity.
        mInfoView.setOnClickListener(this);
        mPhotoView = (ImageView)mInfoView.findViewById(R.id.photo);
        mNameView = (TextView)mInfoView.findViewById(R.id.name_tv);
        mGradeView = (TextView)mInfoView.findViewById(R.id.grade_tv);
        mMsgView = (TextView)findViewById(R.id.message_tv);

        mAgreeBtn = findViewById(R.id.agree_tv);
        mAgreeBtn.setOnClickListener(this);
        mDisAgreeBtn = findViewById(R.id.disagree_tv);
        mDisAgreeBtn.setOnClickListener(this);
    }

    private void setView() {
        Intent lastIntent = getIntent();
        // gender 1 picks the man icon and bigAvatarOptions. Any other value picks the woman icon
        // and smallAvatarOptions, including a missing extra, which is read as 0.
        if (1 == lastIntent.getIntExtra("gender", 0)) {
            mNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.man, 0);
            ImageLoader.getInstance().displayImage(
                    AppUtils.buildHeadUrl(lastIntent.getStringExtra("from_avatar")),
                    mPhotoView, MediaUtils.bigAvatarOptions);
        } else {
            mNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.woman, 0);
            ImageLoader.getInstance().displayImage(
                    AppUtils.buildHeadUrl(lastIntent.getStringExtra("from_avatar")),
                    mPhotoView, MediaUtils.smallAvatarOptions);
        }
        mNameView.setText(lastIntent.getStringExtra("from_name"));
        // The league icon is looked up by name: a league_id of 3 resolves to the drawable
        // league_3, and a missing extra defaults to 1, giving league_1. If no drawable has that
        // name, getIdentifier returns 0 and the grade text is shown without an icon.
        int id = lastIntent.getIntExtra("league_id", 1);
        int resourceId = getResources().getIdentifier("league_" + id, "drawable", getPackageName());
        mGradeView.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
        mGradeView.setText(lastIntent.getStringExtra("grade"));
        mMsgView.setText(lastIntent.getStringExtra("content"));
    }

    @Override
    public void onClick(View view) {
        // Both answers call finish right after sending the request and showing the toast, so the
        // screen closes without waiting for the server.
        if (mAgreeBtn == view) {
            responseToMakeFriends(getIntent().getStringExtra("id"), 1);
            finish();
        } else if (mDisAgreeBtn == view) {
            responseToMakeFriends(getIntent().getStringExtra("id"), 0);
            finish();
        } else if (mInfoView == view) {
            Intent lastIntent = getIntent();
            Intent intent = new Intent(this, InfoHomeActivity.class);
            // from_uid is stored as an int extra, but the profile screen receives uid as a string,
            // so it is converted here. A missing extra gives "0".
            intent.putExtra("uid", String.valueOf(lastIntent.getIntExtra("from_uid", 0)));
            intent.putExtra("name", lastIntent.getStringExtra("from_name"));
            intent.putExtra("gender", lastIntent.getIntExtra("gender", 0));
            intent.putExtra("avatar", lastIntent.getStringExtra("from_avatar"));
            intent.putExtra("province", "未知");
            intent.putExtra("rank", 0);
            intent.putExtra("credits", 0);
            startActivity(intent);
        }
    }

    private void responseToMakeFriends(String id, int type) {
        try {
            JSONObject data = new JSONObject();
            data.put("id", id);
            data.put("status", type);
            // The request carries the request id from the id extra, plus status 1 to accept or 0
            // to refuse. No callback is passed, so the outcome is never checked here.
            NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_15002, data, null);

            if (1 == type) {
                Toast.makeText(this, R.string.added_as_friend, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.refused_to_friends, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException ex) {
            // If building the payload throws, neither the request nor the toast happens, but
            // onClick still closes the screen.
            ex.printStackTrace();
        }
    }
}
