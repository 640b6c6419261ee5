package com.lorvevio.wewars.friends;

import com.lorvevio.wewars.core.NetworkMgr;

import org.json.JSONObject;

/**
 * Reply to 15005: once the server has cleared the messages, the list is loaded again.
 */
class ClearMessagesCallback implements NetworkMgr.ICallback {
    private final FriendMessagesActivity activity;

    ClearMessagesCallback(FriendMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(JSONObject response, boolean success) {
        if (success) {
            activity.loadMessages();
        }
    }
}
