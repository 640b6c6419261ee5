/*
 * Fills FriendsFragment's adapter from a loaded friend list and switches between the list
 * container and the no-friends view; the view work is posted to the UI thread through
 * runOnUiThread.
 */
package com.lorvevio.wewars.friends;

import android.app.Activity;
import android.view.View;

import com.lorvevio.wewars.core.NetworkMgr;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills FriendsFragment's list from the 15000 reply ("results"); an empty list shows the
 * no-friends view instead.
 */
class FriendsLoadCallback implements NetworkMgr.ICallback {
    private final FriendsFragment fragment;

    FriendsLoadCallback(FriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted(JSONObject response, boolean success) {
        Activity activity = fragment.getActivity();
        // A failed request or a detached fragment leaves the list as it is.
        if (!success || activity == null) {
            return;
        }
        final JSONArray friends = response.optJSONArray("results");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean empty = friends == null || friends.length() == 0;
                // A missing "results" array is replaced by an empty one, so the adapter gets no
                // null; empty is then true and the no-friends view shows.
                fragment.adapter.setItems(friends == null ? new JSONArray() : friends);
                fragment.listContainer.setVisibility(empty ? View.GONE : View.VISIBLE);
                fragment.noFriendsView.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        });
    }
}
