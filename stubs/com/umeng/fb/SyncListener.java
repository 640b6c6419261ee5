package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

/** What a sync of a Umeng feedback conversation reports. */
public interface SyncListener {
    void onReceiveDevReply(List<Reply> replies);

    void onSendUserReply(List<Reply> replies);
}
