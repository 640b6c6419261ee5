/*
 * Process-wide store of mutable JSON objects keyed by message id, used as scratch flags for
 * message cards. Every map access is synchronized on the single instance.
 */
package com.lorvevio.wewars.im.custommsg;

import android.support.v4.util.LongSparseArray;

import org.json.JSONObject;

public class MessageExtraCache {
    private static MessageExtraCache instance = null;

    private LongSparseArray<JSONObject> cache;

    private MessageExtraCache(){
        cache = new LongSparseArray<>();
    }

    /**
     * Returns the same object on every call for an id until it is removed, so changes to it
     * persist. LongSparseArray.append falls back to an ordinary insert when ids arrive out of
     * order.
     */
    public JSONObject getOrCreateExtra(long messageId){
        synchronized (this) {
            JSONObject extra = cache.get(messageId);
            if (extra == null) {
                extra = new JSONObject();
                cache.append(messageId, extra);
            }
            return extra;
        }
    }

    public void remove(long messageId){
        synchronized (this) {
            cache.remove(messageId);
        }
    }

    public void clear(){
        synchronized (this){
            cache.clear();
        }
    }

    public static MessageExtraCache getInstance(){
        if(instance == null){
            instance = new MessageExtraCache();
        }
        return instance;
    }
}
