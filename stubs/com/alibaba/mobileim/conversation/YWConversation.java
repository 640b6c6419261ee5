package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.YWContactService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.lib.model.contact.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat SDK's conversation: one user's one-to-one conversation with a peer, its
 * messages in memory and its unread count. It is also its own message sender and message store.
 */
public class YWConversation {
    private final String owner;
    private final String peer;
    private final boolean service;
    private final YWP2PConversationBody content;
    private final List<YWMessage> messages = new ArrayList<YWMessage>();
    private int unread;

    YWConversation(String owner, String peer, boolean service, String appKey) {
        this.owner = owner;
        this.peer = peer;
        this.service = service;
        this.content = new YWP2PConversationBody(new Contact(peer, appKey));
    }

    public YWConversationType getConversationType() {
        return YWConversationType.P2P;
    }

    /** The peer's id: unique among one user's conversations. */
    public String getConversationId() {
        return peer;
    }

    public YWConversationBody getConversationBody() {
        return content;
    }

    /** The conversation's message sender. */
    public YWConversation getMessageSender() {
        return this;
    }

    /** The conversation's message store. */
    public YWConversation getMessageLoader() {
        return this;
    }

    /**
     * Sends message as the conversation's owner. Both users live in this process, so the message
     * also arrives in the peer's conversation with the owner (unless the peer is a customer
     * service, which has no conversations, or has the owner on its blacklist). callback may be
     * null.
     */
    public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
        messages.add(message.stamp(owner, peer, System.currentTimeMillis()));
        if (!service && !YWContactService.has(peer, owner)) {
            YWConversation other = IYWConversationService.conversation(peer, owner, false, true);
            YWMessage arrived = message.copyInto(owner);
            other.messages.add(arrived);
            other.unread++;
            YWIMKit kit = YWAPI.getIMKitInstance();
            if (kit != null) {
                kit.notifyArrival(other, arrived);
            }
        }
        IYWConversationService.changed();
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    public void deleteAllMessage() {
        messages.clear();
        unread = 0;
        IYWConversationService.changed();
    }

    public List<YWMessage> getMessages() {
        return messages;
    }

    public int getUnreadCount() {
        return unread;
    }

    /** Marks every message read, as the chat screen shows them. */
    public void markRead() {
        if (unread != 0) {
            unread = 0;
            IYWConversationService.changed();
        }
    }

    public boolean isService() {
        return service;
    }
}
