/*
 * Handles the server's answer to a friend deletion: on the UI thread it shows a success toast and
 * reloads FriendsFragment's list, or shows a failure toast.
 */
package com.lorvevio.wewars.friends;

import android.app.Activity;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;

import org.json.JSONObject;

/**
 * Reply to 15007: status 0 means deleted, and the list is loaded again.
 */
class DeleteFriendCallback implements NetworkMgr.ICallback {
    private final FriendsFragment fragment;

    DeleteFriendCallback(FriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted(final JSONObject response, final boolean success) {
        final Activity activity = fragment.getActivity();
        // The fragment may have been detached before the reply arrives; with no activity there is
        // nothing to post to or toast on, so the reply is dropped.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both a successful request and status 0 are needed; optInt reads a missing status
                // as 0, so a success reply without that field also counts as deleted.
                if (success && response.optInt("status") == 0) {
                    Toast.makeText(activity, R.string.delete_success, Toast.LENGTH_LONG).show();
                    fragment.loadFriends();
                } else {
                    Toast.makeText(activity, R.string.delete_fail, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
