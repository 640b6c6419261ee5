package com.facebook.share.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for Facebook's share dialog: it can show every content, and showing one reports a
 * successful share to the registered callback at once.
 */
public class ShareDialog {

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public ShareDialog(Fragment fragment) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        if (callback != null) {
            callback.onSuccess(new Sharer.Result());
        }
    }
}
