package com.alibaba.mobileim;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.contact.YWContactService;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.ChattingActivity;
import com.alibaba.mobileim.kit.ConversationListFragment;
import com.alibaba.mobileim.login.YWLoginService;

/**
 * Stand-in for the chat SDK's kit: its services, its two screens (chat and conversation list)
 * and the notification settings of arriving messages.
 */
public class YWIMKit {
    private static final String CHANNEL = "im";
    private final Context context;
    private final String appKey;
    private final YWIMCore core = new YWIMCore();
    private final YWLoginService loginService = new YWLoginService();
    private final IYWConversationService conversationService = new IYWConversationService();
    private final YWContactService contactService = new YWContactService();
    private boolean enableNotification;
    private String appName;
    private int resId;
    private Intent notificationIntent;

    YWIMKit(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setEnableNotification(boolean enable) {
        enableNotification = enable;
    }

    public void setAppName(String name) {
        appName = name;
    }

    public void setResId(int id) {
        resId = id;
    }

    public void setNotificationIntent(Intent intent) {
        notificationIntent = intent;
    }

    public YWIMCore getIMCore() {
        return core;
    }

    public YWLoginService getLoginService() {
        return loginService;
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }

    public YWContactService getContactService() {
        return contactService;
    }

    public Intent getChattingActivityIntent(String userId) {
        return new Intent(context, ChattingActivity.class).putExtra(ChattingActivity.USER_ID, userId);
    }

    public Intent getChattingActivityIntent(EServiceContact contact) {
        return getChattingActivityIntent(contact.getUserId()).putExtra(ChattingActivity.SERVICE, true);
    }

    public Fragment getConversationFragment() {
        return new ConversationListFragment();
    }

    /**
     * A message arrived in conversation: unless notifications are off or the notification advice
     * wants it quiet, posts a notification that opens the notification intent.
     */
    public void notifyArrival(YWConversation conversation, YWMessage message) {
        if (!enableNotification || notificationIntent == null) {
            return;
        }
        IMNotification advice = (IMNotification) AdviceBinder.create(PointCutEnum.NOTIFICATION_POINTCUT);
        if (advice != null && advice.needQuiet(conversation, message)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        int defaults = 0;
        if (advice == null || advice.needVibrator(conversation, message)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (advice == null || advice.needSound(conversation, message)) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        builder.setSmallIcon(resId).setContentTitle(appName).setContentText(message.summary())
                .setAutoCancel(true).setDefaults(defaults)
                .setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        manager.notify(conversation.getConversationId().hashCode(), builder.build());
    }
}
