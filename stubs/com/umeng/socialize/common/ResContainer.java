package com.umeng.socialize.common;

import android.content.Context;

/**
 * Stand-in for Umeng social's resource lookup by name: 0 when the app has no such resource.
 */
public class ResContainer {

    public enum ResType {
        DRAWABLE("drawable");

        final String type;

        ResType(String type) {
            this.type = type;
        }
    }

    public static int getResourceId(Context context, ResType type, String name) {
        return context.getResources().getIdentifier(name, type.type, context.getPackageName());
    }
}
