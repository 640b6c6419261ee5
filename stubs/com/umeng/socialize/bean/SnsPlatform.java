package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners.OnSnsPlatformClickListener;

/**
 * Stand-in for Umeng social's platform entry: its keyword (a SHARE_MEDIA name in lower case), its
 * icons, and what a share through it does.
 */
public class SnsPlatform {

    public final String keyword;
    public int icon;
    public int offIconRes;
    public OnSnsPlatformClickListener clickListener;

    public SnsPlatform(String keyword, int icon) {
        this.keyword = keyword;
        this.icon = icon;
    }
}
