package com.alibaba.mobileim.conversation;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chat SDK's conversation service: every user's conversations, kept in memory
 * for the life of the process; the methods answer for the user logged in.
 */
public class IYWConversationService {
    private static final Map<String, Map<String, YWConversation>> conversations = new HashMap<String, Map<String, YWConversation>>();
    private static final List<Runnable> listeners = new ArrayList<Runnable>();

    static YWConversation conversation(String owner, String peer, boolean service, boolean create) {
        Map<String, YWConversation> mine = conversations.get(owner);
        if (mine == null) {
            mine = new LinkedHashMap<String, YWConversation>();
            conversations.put(owner, mine);
        }
        YWConversation conversation = mine.get(peer);
        if (conversation == null && create) {
            conversation = new YWConversation(owner, peer, service, YWAPI.getIMKitInstance() == null ? null : YWAPI.getIMKitInstance().getAppKey());
            mine.put(peer, conversation);
        }
        return conversation;
    }

    /**
     * A message that the chat server posts as from one user to another (a game server's card):
     * it arrives on the main thread, as the SDK hands on what it receives. Without an Android
     * main thread (the game server's stand-in on its own) there is no one to deliver it to.
     */
    public static void post(final String from, final String to, final YWMessage message) {
        if (Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    conversation(from, to, false, true).sendMessage(message, 0L, null);
                }
            });
        }
    }

    /** Tells the screens that a conversation changed. */
    static void changed() {
        for (Runnable listener : new ArrayList<Runnable>(listeners)) {
            listener.run();
        }
    }

    public static void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public static void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /** The conversation with peer, made when there is none yet. */
    public YWConversation open(String peer, boolean service) {
        return conversation(YWIMCore.userId(), peer, service, true);
    }

    public YWConversation getConversationByUserId(String userId) {
        return conversation(YWIMCore.userId(), userId, false, false);
    }

    public YWConversation getConversationByConversationId(String conversationId) {
        return conversation(YWIMCore.userId(), conversationId, false, false);
    }

    /** The conversations that hold messages, the latest message first. */
    public List<YWConversation> list() {
        List<YWConversation> list = new ArrayList<YWConversation>();
        Map<String, YWConversation> mine = conversations.get(YWIMCore.userId());
        if (mine != null) {
            for (YWConversation conversation : mine.values()) {
                if (!conversation.getMessages().isEmpty()) {
                    list.add(conversation);
                }
            }
        }
        Collections.sort(list, new Comparator<YWConversation>() {
            @Override
            public int compare(YWConversation x, YWConversation y) {
                return Long.compare(last(y), last(x));
            }
        });
        return list;
    }

    private static long last(YWConversation conversation) {
        List<YWMessage> messages = conversation.getMessages();
        return messages.get(messages.size() - 1).getTimeInMillisecond();
    }

    public int getAllUnreadCount() {
        int count = 0;
        Map<String, YWConversation> mine = conversations.get(YWIMCore.userId());
        if (mine != null) {
            for (YWConversation conversation : mine.values()) {
                count += conversation.getUnreadCount();
            }
        }
        return count;
    }
}
