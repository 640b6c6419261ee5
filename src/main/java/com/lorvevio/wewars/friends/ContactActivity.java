/*
 * Shows the phone contacts, split by ContactAdapter into people who already play and people to
 * invite. Players without a bound phone are asked to bind one at most once per 24 hours.
 */
package com.lorvevio.wewars.friends;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.PhoneBindingHelper;
import com.lorvevio.wewars.utlis.UserData;

public class ContactActivity extends BaseActivity {

    private ExpandableListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initView();
        setView();
        checkIsAlertBindingView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.titleview)).setText(R.string.contact_friend);
        findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound("index_add.mp3");
                finish();
            }
        });
        mListView = (ExpandableListView) findViewById(R.id.listview);
    }

    private void setView() {
        ContactAdapter adapter = new ContactAdapter(this, mListView);
        mListView.setAdapter(adapter);
    }

    private void checkIsAlertBindingView() {
        // A non-zero binding value skips the prompt entirely.
        if (UserData.getPhoneBinding() != 0) {
            return;
        }
        String lastTimeStr = JavaDBMgr.getInstance().getString("CACHE_FILE", "contact_activity_check_binding");
        long now = System.currentTimeMillis();
        //每天提示一次
        if (lastTimeStr == null || now >= Long.valueOf(lastTimeStr)) {
            PhoneBindingHelper.showBindPhoneDialog(this);
            // Stores the next allowed time rather than the last one. 86400 * 1000 is 86,400,000 ms
            // and fits in an int, so a prompt at time t blocks further prompts until t + 24 h. A
            // missing entry, as on a first visit, prompts at once.
            JavaDBMgr.getInstance().putString("CACHE_FILE", "contact_activity_check_binding", String.valueOf(now + 86400 * 1000));
        }
    }
}
