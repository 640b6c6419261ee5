package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SnsPlatform;

/**
 * Stand-in for Umeng social's QQ handler; the app id and key are not needed.
 */
public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(activity);
    }

    @Override
    public SnsPlatform createPlatform() {
        return new SnsPlatform("qq", 0);
    }
}
