/*
 * Keeps one process-wide list of listeners without duplicates; notifyListeners passes a share
 * result to each SnsPostListener of the given type, walking a copy of the list.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Umeng social's listener registry: share results are handed to the registered
 * listeners of a type.
 */
public class SocializeController {

    private static final SocializeController instance = new SocializeController();
    private static SHARE_MEDIA currentMedia;

    private final List<Object> listeners = new ArrayList<Object>();

    public static SocializeController getInstance() {
        return instance;
    }

    public static void setCurrentMedia(SHARE_MEDIA media) {
        currentMedia = media;
    }

    public synchronized void addListener(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void clearListeners(Class<?> type) {
        for (Iterator<Object> it = listeners.iterator(); it.hasNext();) {
            if (type.isInstance(it.next())) {
                it.remove();
            }
        }
    }

    public void notifyListeners(Class<?> type, SHARE_MEDIA media, int code, ShareEntity entity) {
        List<Object> copy;
        synchronized (this) {
            copy = new ArrayList<Object>(listeners);
        }
        for (Object listener : copy) {
            if (type.isInstance(listener) && listener instanceof SnsPostListener) {
                ((SnsPostListener) listener).onComplete(media, code, entity);
            }
        }
    }
}
