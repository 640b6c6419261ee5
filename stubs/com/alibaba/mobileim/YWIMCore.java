package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.c;
import com.alibaba.mobileim.login.IYWConnectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat SDK's IM core: the logged-in user, the connection listeners and the
 * profile callbacks. There is no network, so the connection never drops: listeners are kept and
 * never told of a disconnect.
 */
public class YWIMCore {
    private static String userId;
    private final List<IYWConnectionListener> listeners = new ArrayList<IYWConnectionListener>();
    private final c profiles = new c();

    /** The id of the user logged in, or null. */
    public static String userId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public void addConnectionListener(IYWConnectionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConnectionListener(IYWConnectionListener listener) {
        listeners.remove(listener);
    }

    public c getContactService() {
        return profiles;
    }
}
