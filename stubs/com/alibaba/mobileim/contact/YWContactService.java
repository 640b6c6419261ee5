package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.lib.model.contact.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the chat SDK's contact service: each logged-in user's contact list, kept in
 * memory for the life of the process.
 */
public class YWContactService {
    private static final Map<String, Map<String, Contact>> lists = new HashMap<String, Map<String, Contact>>();

    private static Map<String, Contact> list() {
        Map<String, Contact> list = lists.get(YWIMCore.userId());
        if (list == null) {
            list = new LinkedHashMap<String, Contact>();
            lists.put(YWIMCore.userId(), list);
        }
        return list;
    }

    /** Loads the contacts: onSuccess gets a List of IYWContact. */
    public void syncBlackContacts(IWxCallback callback) {
        callback.onSuccess(new ArrayList<IYWContact>(list().values()));
    }

    /** Adds userId of appKey to the contacts. */
    public void addBlackContact(String userId, String appKey, IWxCallback callback) {
        list().put(userId, new Contact(userId, appKey));
        callback.onSuccess();
    }

    /** Removes userId from the contacts. */
    public void removeBlackContact(String userId, String appKey, IWxCallback callback) {
        list().remove(userId);
        callback.onSuccess();
    }

    /** Whether userId is one of the contacts. */
    public boolean isBlackContact(String userId, String appKey) {
        return list().containsKey(userId);
    }

    /** Whether owner has userId among its contacts (the list the app keeps as its blacklist). */
    public static boolean has(String owner, String userId) {
        Map<String, Contact> list = lists.get(owner);
        return list != null && list.containsKey(userId);
    }
}
