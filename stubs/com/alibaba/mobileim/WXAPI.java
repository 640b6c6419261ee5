package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.c;

/**
 * Stand-in for the chat SDK's global API: hands out the profile callback the app registered.
 */
public class WXAPI {
    private static final WXAPI instance = new WXAPI();

    public static WXAPI getInstance() {
        return instance;
    }

    public IYWContactProfileCallback getContactProfileCallback() {
        return c.profileCallback();
    }
}
