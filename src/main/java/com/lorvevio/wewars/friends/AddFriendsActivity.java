/*
 * Lets the player add friends from one screen: one row opens ContactActivity to match phone
 * contacts, another opens FindFriendActivity to search by id, and two more share an invite. A
 * ShareController subclass handles the share rows, building content from share config 12 with the
 * player's uid and name filled in. onCreate calls initView before setView, and the order matters:
 * setView writes to mMyIDView, which initView looks up. The inner ShareResultListener turns a
 * social-share status code into a short toast.
 */
package com.lorvevio.wewars.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.UMengShareActivity;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.ShareController;
import com.lorvevio.wewars.utlis.TemplateVariables;
import com.lorvevio.wewars.utlis.UserData;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONObject;

public class AddFriendsActivity extends UMengShareActivity implements View.OnClickListener {

    private View mAddContactsView, mFindFriendView;
    private TextView mMyIDView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_freinds);
        initView();
        setView();
    }

    private void initView(){
        ( (TextView)findViewById(R.id.titleview)).setText(R.string.add_friend);
        findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	playSound("index_add.mp3");
                finish();
            }
        });
        mMyIDView =(TextView)findViewById(R.id.my_id_tv);

        mAddContactsView = findViewById(R.id.add_contacts_friend_ll);
        mAddContactsView.setOnClickListener(this);
        mFindFriendView = findViewById(R.id.find_friends_tv);
        mFindFriendView.setOnClickListener(this);

        initShareButtons();
    }

    private void initShareButtons() {
        try {
            ShareController shareController = new ShareController(AddFriendsActivity.this) {
                @Override
                protected void onShareSuccess() {
                    
                }

                @Override
                protected void onShareFailure() {

                }

                @Override
                protected JSONObject createShareContent() {
                    return GameDataManager.getInstance().getShareContentConfig(12);
                }

                @Override
                protected TemplateVariables createTemplateVariables() {
                    TemplateVariables tv = new TemplateVariables();
                    // These two keys are the template variables the share content can refer to;
                    // both values are read from UserData each time this method runs.
                    tv.put("UID", UserData.getUid());
                    tv.put("USER_NAME", UserData.getUserName());
                    return tv;
                }
            };

            shareController.setWechatButton(findViewById(R.id.add_wechat_friend_ll));
            shareController.setQqButton(findViewById(R.id.add_qq_friend_ll));
            shareController.hideUnavailableButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setView() {
        mMyIDView.setText(String.format(getString(R.string.my_id),UserData.getUid()));
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by comparing view references; any other view given this listener does
        // nothing.
        if(mAddContactsView == v){
            startActivity(new Intent(this, ContactActivity.class));
        }else if(mFindFriendView == v){
            startActivity(new Intent(this, FindFriendActivity.class));
        }
    }

    public class ShareResultListener implements SocializeListeners.SnsPostListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode,
                               SocializeEntity entity) {
            // 分享结果
            String showText = getResources().getString(R.string.invited);
            // Anything but 200 counts as a failure: -101 appends a fixed bracketed note, and any
            // other code appears in brackets, so 403 would read as the invite_fail text followed
            // by [403].
            if (stCode != 200) {
                showText = getResources().getString(R.string.invite_fail);
                if (stCode == -101) {
                    showText += "[没有授权]";
                } else {
                    showText += "[" + stCode + "]";
                }
            }
            Toast.makeText(AddFriendsActivity.this, showText, Toast.LENGTH_SHORT).show();
        }
    }
}
