package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Umeng feedback conversation. It keeps the replies added to it and lists them; a
 * sync marks the replies still being sent as sent and reports them.
 */
public class Conversation {

    private final List<Reply> replies = new ArrayList<Reply>();

    public synchronized List<Reply> getReplyList() {
        return replies;
    }

    public synchronized void addReply(Reply reply) {
        reply.status = "sending";
        replies.add(reply);
    }

    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<Reply>();
        synchronized (this) {
            for (Reply reply : replies) {
                if ("sending".equals(reply.status)) {
                    reply.status = "sent";
                    sent.add(reply);
                }
            }
        }
        if (listener != null) {
            listener.onReceiveDevReply(new ArrayList<Reply>());
            listener.onSendUserReply(sent);
        }
    }
}
