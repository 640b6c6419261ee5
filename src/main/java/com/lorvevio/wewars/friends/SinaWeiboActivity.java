/*
 * Shows Weibo friends in an expandable list, filled by a WeiboAdapter. Layout, title and back
 * button are set up before the adapter is attached.
 */
package com.lorvevio.wewars.friends;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.UMengShareActivity;

public class SinaWeiboActivity extends UMengShareActivity {
    private ExpandableListView contactList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initViews();
        initAdapter();
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.titleview);
        titleView.setText(R.string.weibo_friend);
        findViewById(R.id.goback).setOnClickListener(new GoBackListener(this));
        contactList = (ExpandableListView) findViewById(R.id.listview);
    }

    private void initAdapter() {
        // The adapter is also handed the list view itself, not just attached to it.
        WeiboAdapter cAdapter = new WeiboAdapter(this, contactList);
        contactList.setAdapter(cAdapter);
    }
}
