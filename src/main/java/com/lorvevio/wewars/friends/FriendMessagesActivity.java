/*
 * Shows the list of friend notices. onCreate sets up the header and list, attaches a
 * FriendMessagesAdapter, then asks the server for messages with MSG_15003. The header's right
 * button, given a delete icon, sends MSG_15005 to clear them. Replies go to MessagesLoadCallback
 * and ClearMessagesCallback, which are handed this activity. adapter, listView and emptyView are
 * package-visible rather than private.
 */
package com.lorvevio.wewars.friends;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;

public class FriendMessagesActivity extends BaseActivity implements View.OnClickListener {
    FriendMessagesAdapter adapter;
    ListView listView;
    View emptyView;

    private TextView deleteButton;

    /*
     * Lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_messages);
        // The order matters: initAdapter reads listView, which initViews assigns, and the load is
        // only requested once the adapter is attached.
        initViews();
        initAdapter();
        loadMessages();
    }

    /*
     * Init
     */
    private void initViews() {
        findViewById(R.id.right_ll).setVisibility(View.VISIBLE);
        deleteButton = (TextView) findViewById(R.id.right_tv);
        deleteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delete, 0, 0, 0);
        deleteButton.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.titleview);
        titleView.setText(R.string.notice);
        findViewById(R.id.goback).setOnClickListener(new GoBackListener(this));

        listView = (ListView) findViewById(R.id.listview);
        emptyView = findViewById(R.id.no_message_tv);
    }

    private void initAdapter() {
        adapter = new FriendMessagesAdapter(this);
        listView.setAdapter(adapter);
    }

    /*
     * Cloud API
     */
    public void loadMessages() {
        // The request carries no body; the result is handled by MessagesLoadCallback, not here.
        NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_15003, null, new MessagesLoadCallback(this));
    }

    @Override
    public void onClick(View v) {
        // Only deleteButton registers this activity as its click listener, so every click here
        // means "clear".
        clearMessages();
    }

    /*
     * Clear
     */
    public void clearMessages() {
        NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_15005, null, new ClearMessagesCallback(this));
    }
}
