package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

import java.util.Map;

/**
 * Stand-in for Umeng push's click handler. Opening a message starts the app's launcher screen with
 * the message's extras; a custom action does nothing unless a subclass handles it.
 */
public class UmengNotificationClickHandler {

    public void launchApp(Context context, UMessage message) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        for (Map.Entry<String, String> entry : message.extra.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void dealWithCustomAction(Context context, UMessage message) {
    }
}
