package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng push's PushAgent. It keeps whether push is enabled, the aliases and the click
 * handler; a message delivered to it while enabled goes to that handler.
 */
public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private boolean enabled;
    private final Map<String, String> aliases = new HashMap<String, String>();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /** Keeps one alias for each alias type. */
    public synchronized void addAlias(String alias, String type) {
        aliases.put(type, alias);
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /**
     * A message arriving: while push is enabled, the click handler gets it, as a custom action
     * when it carries one.
     */
    public void deliver(UMessage message) {
        if (!enabled) {
            return;
        }
        if (message.custom != null) {
            clickHandler.dealWithCustomAction(context, message);
        } else {
            clickHandler.launchApp(context, message);
        }
    }
}
