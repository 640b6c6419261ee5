package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng social's config, shared by every service: the registered platform handlers,
 * found by platform or by the request code of their activity results.
 */
public class SocializeConfig {

    private static final SocializeConfig instance = new SocializeConfig();

    private final Map<SHARE_MEDIA, UMSsoHandler> handlers = new HashMap<SHARE_MEDIA, UMSsoHandler>();

    public static SocializeConfig getInstance() {
        return instance;
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getMedia(), handler);
    }

    public synchronized UMSsoHandler getSsoHandler(SHARE_MEDIA media) {
        return handlers.get(media);
    }

    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : handlers.values()) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }
}
