package com.umeng.fb.e;

import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Umeng feedback conversation under its short name. It keeps the replies added to
 * it and lists them; a sync marks the replies still being sent as sent and reports them.
 */
public class a_2 {

    /** What a sync reports. */
    public interface SyncListener {
        void onReceiveDevReply(List<Reply> replies);

        void onSendUserReply(List<Reply> replies);
    }

    private final List<Reply> replies = new ArrayList<Reply>();

    public synchronized List<Reply> a() {
        return replies;
    }

    public synchronized void a(Reply reply) {
        reply.status = "sending";
        replies.add(reply);
    }

    public void a(SyncListener listener) {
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
