package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SnsPlatform;

/**
 * Stand-in for Umeng social's Sina Weibo handler.
 */
public class SinaSsoHandler extends UMSsoHandler {

    @Override
    public SnsPlatform createPlatform() {
        return new SnsPlatform("sina", 0);
    }
}
