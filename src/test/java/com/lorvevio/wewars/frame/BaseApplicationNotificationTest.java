/*
 * Checks two notification paths of the application in one run. A push whose "k" extra is 15001
 * starts the new-friends screen. A chat message received through OpenIMHelper posts a system
 * notification whose tap intent opens LogoActivity with index 1. Both results are read from
 * Robolectric's shadows of the application and the notification manager, not from a device.
 */
package com.lorvevio.wewars.frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.lorvevio.wewars.friends.NewFriendsActivity;
import com.lorvevio.wewars.im.CustomChattingFunctions;
import com.lorvevio.wewars.im.OpenIMHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushAndChatNotificationsOpenTheirScreens() {
        System.loadLibrary("wewars");
        PushAgent.getInstance(app).enable();
        // a push carries its type code in "k" and its payload in "v", as MainTabActivity reads them
        UMessage push = new UMessage();
        push.custom = "friend";
        push.extra.put("k", "15001");
        push.extra.put("v", "20002");
        PushAgent.getInstance(app).deliver(push);
        // The push is handled through the main looper, so it is idled before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewFriendsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a chat message arriving posts a notice that opens the launcher on the message page
        OpenIMHelper im = OpenIMHelper.getInstance();
        // The callbacks do nothing and the test does not wait on them; a failed login shows up
        // only as a missing notification below.
        im.login("20002", "ticket", new IWxCallback() {
            public void onSuccess(Object... results) {
            }

            public void onProgress(int progress) {
            }

            public void onError(int code, String message) {
            }
        });
        YWMessageBody body = new YWMessageBody();
        body.setSummary("hi");
        body.setContent("hi");
        // Opens a conversation with 10001 and sends into it; the notification is read right after
        // this call returns.
        CustomChattingFunctions.sendP2PMessage(im.getIMKit().getConversationService().open("10001", false), body);

        // get(0) takes the first posted notification, so the chat notice has to be the first one
        // posted in this test.
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(LogoActivity.class.getName(), opens.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check.
        assertEquals(1, opens.getIntExtra("index", 0));
    }
}
