package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * Stand-in for the chat SDK's one-to-one conversation content: the contact on the other side.
 */
public class YWP2PConversationBody extends YWConversationBody {
    private final IYWContact contact;

    YWP2PConversationBody(IYWContact contact) {
        this.contact = contact;
    }

    public IYWContact getContact() {
        return contact;
    }
}
