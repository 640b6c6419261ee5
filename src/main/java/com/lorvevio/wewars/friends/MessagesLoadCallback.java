/*
 * Fills FriendMessagesActivity's list from a loaded message list and swaps it for the empty view
 * when nothing came back; the view changes run on the UI thread through runOnUiThread.
 */
package com.lorvevio.wewars.friends;

import android.view.View;

import com.lorvevio.wewars.core.NetworkMgr;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills FriendMessagesActivity's list from the 15003 reply ("list"); an empty list shows the
 * no-messages view instead.
 */
class MessagesLoadCallback implements NetworkMgr.ICallback {
    private final FriendMessagesActivity activity;

    MessagesLoadCallback(FriendMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(JSONObject response, boolean success) {
        // A failed request keeps whatever the list shows now.
        if (!success) {
            return;
        }
        final JSONArray messages = response.optJSONArray("list");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or zero-length list counts as empty: the list view hides and emptyView
                // shows, and any other length shows the list instead.
                boolean empty = messages == null || messages.length() == 0;
                activity.adapter.setItems(messages == null ? new JSONArray() : messages);
                activity.listView.setVisibility(empty ? View.GONE : View.VISIBLE);
                activity.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        });
    }
}
