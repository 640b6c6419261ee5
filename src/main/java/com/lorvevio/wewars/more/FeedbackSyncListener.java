/*
 * Receives the results of a feedback sync and redraws FeedbackActivity's reply list when something
 * changed; replies received and replies sent both go through the same refresh.
 */
package com.lorvevio.wewars.more;

import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Result of a feedback sync: new developer replies or sent user replies refresh the list.
 */
class FeedbackSyncListener implements SyncListener {
    private final FeedbackActivity activity;

    FeedbackSyncListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveDevReply(List<Reply> replies) {
        refresh(replies);
    }

    @Override
    public void onSendUserReply(List<Reply> replies) {
        refresh(replies);
    }

    private void refresh(List<Reply> replies) {
        // A null or empty list means nothing changed, so no redraw is posted; otherwise
        // notifyDataSetChanged runs on the UI thread.
        if (replies != null && !replies.isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
