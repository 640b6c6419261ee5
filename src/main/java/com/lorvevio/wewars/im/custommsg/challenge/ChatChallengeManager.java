/*
 * In-memory registry of challenge records keyed by challenge id, lasting as long as the process.
 * Challenge, accept and cancel cards all share records through it, so a state change made by one
 * card is seen by the others.
 */
package com.lorvevio.wewars.im.custommsg.challenge;

import java.util.HashMap;
import java.util.UUID;

public class ChatChallengeManager{
    private static ChatChallengeManager instance = null;

    private HashMap<String, ChatChallengeInfo> infos;

    private ChatChallengeManager() {
        infos = new HashMap<>();
    }

    public ChatChallengeInfo getInfo(String id) {
        return infos.get(id);
    }

    /**
     * Replaces any existing record with the same id and gives the new one a fresh state computed
     * from its deadline.
     */
    public ChatChallengeInfo createInfo(String id, long deadline) {
        ChatChallengeInfo info = new ChatChallengeInfo(id, deadline);
        infos.put(id, info);
        return info;
    }

    /**
     * Returns a random UUID with its dashes removed, a 32-character hex string.
     */
    public String generateId() {
        return UUID.randomUUID().toString().trim().replaceAll("-","");
    }

    /**
     * Ids with no record are ignored.
     */
    public void updateState(String id, ChatChallengeInfo.ChatChallengeState state){
        ChatChallengeInfo info = getInfo(id);
        if(info != null){
            info.setState(state);
        }
    }

    public static ChatChallengeManager getInstance() {
        if (instance == null) {
            instance = new ChatChallengeManager();
        }
        return  instance;
    }
}
