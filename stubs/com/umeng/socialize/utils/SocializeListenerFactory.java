/*
 * Returns a new anonymous listener on every call; each logs through SocializeLog with an empty
 * tag, and the start callbacks do nothing.
 */
package com.umeng.socialize.utils;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;

/**
 * Stand-in for Umeng social's default listeners: they write what happens to the log.
 */
public class SocializeListenerFactory {

    public static SnsPostListener defaultPostListener() {
        return new SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
                SocializeLog.info("", "share to " + platform + ": " + stCode);
            }
        };
    }

    public static UMAuthListener defaultAuthListener() {
        return new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                SocializeLog.error("", "authorize " + platform + ": " + e.getMessage());
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                SocializeLog.info("", "authorize " + platform + ": done");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                SocializeLog.info("", "authorize " + platform + ": cancelled");
            }
        };
    }
}
