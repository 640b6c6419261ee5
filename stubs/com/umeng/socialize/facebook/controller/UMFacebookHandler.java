package com.umeng.socialize.facebook.controller;

import android.app.Activity;

import com.umeng.socialize.facebook.share.FacebookShareHandler;

/**
 * Stand-in for Umeng social's Facebook handler: the project's own FacebookShareHandler under the
 * name the login screen registers.
 */
public class UMFacebookHandler extends FacebookShareHandler {

    public UMFacebookHandler(Activity activity) {
        super(activity);
    }
}
