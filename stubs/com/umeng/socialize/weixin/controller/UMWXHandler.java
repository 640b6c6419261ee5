package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SnsPlatform;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for Umeng social's WeChat handler; the app id and secret are not needed.
 */
public class UMWXHandler extends UMSsoHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(context);
    }

    @Override
    public SnsPlatform createPlatform() {
        return new SnsPlatform("weixin", 0);
    }
}
