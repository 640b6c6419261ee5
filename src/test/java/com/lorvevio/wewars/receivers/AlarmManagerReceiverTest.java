/*
 * Sends broadcasts with a numeric type extra to the reminder receiver and inspects what
 * Robolectric's alarm and notification shadows recorded. Types 3, 4 and 5 schedule alarms, which
 * are found by the request codes of their pending intents. Firing one posts a notice whose content
 * intent opens LogoActivity with an index extra. Types 7 to 9 cancel alarms.
 */
package com.lorvevio.wewars.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorvevio.wewars.frame.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmManagerReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Broadcasts are delivered on the main looper, so it is idled before the caller looks at
     * alarms.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the scheduled alarm whose PendingIntent has this request code; a missing alarm fails
     * the test with that code in the message.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) return alarm;
        }
        throw new AssertionError("no alarm " + requestCode);
    }

    /** Fires the alarm and returns the launcher intent of the notice it posts. */
    private Intent fire(int requestCode, int noticeId) throws Exception {
        // Sending the alarm's PendingIntent delivers it as the alarm would, and idling then lets
        // the receiver post its notice.
        alarm(requestCode).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(noticeId);
        // getSavedIntent gives the Intent wrapped by the notice's PendingIntent, which is what
        // tapping the notice launches.
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(LogoActivity.class.getName(), opens.getComponent().getClassName());
        return opens;
    }

    @Test
    public void remindersAreScheduledPostedAndCancelled() throws Exception {
        Intent receiver = new Intent(app, AlarmManagerReceiver.class);
        send(new Intent(receiver).putExtra("type", 3));
        send(new Intent(receiver).putExtra("type", 4));
        // HomeFragment: the stamina reminder an hour from now, as an epoch time in a long
        long staminaFull = System.currentTimeMillis() + 3600000L;
        send(new Intent(receiver).putExtra("type", 5).putExtra("millis", staminaFull));

        // Times are read in the Hongkong zone, where the daily alarm falls at 22:30 and the weekly
        // one on Monday at 08:00.
        Calendar daily = Calendar.getInstance(TimeZone.getTimeZone("Hongkong"));
        daily.setTimeInMillis(alarm(3).triggerAtTime);
        assertEquals(22, daily.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, daily.get(Calendar.MINUTE));
        Calendar weekly = Calendar.getInstance(TimeZone.getTimeZone("Hongkong"));
        weekly.setTimeInMillis(alarm(4).triggerAtTime);
        assertEquals(Calendar.MONDAY, weekly.get(Calendar.DAY_OF_WEEK));
        assertEquals(8, weekly.get(Calendar.HOUR_OF_DAY));
        long now = System.currentTimeMillis();
        // Each alarm is its next occurrence: the daily one within 24 h (86400000 ms) from now, the
        // weekly one within 7 days.
        assertTrue(alarm(3).triggerAtTime > now && alarm(3).triggerAtTime <= now + 86400000L);
        assertTrue(alarm(4).triggerAtTime > now && alarm(4).triggerAtTime <= now + 7 * 86400000L);
        // Type 5 uses the millis extra unchanged as its trigger time.
        assertEquals(staminaFull, alarm(5).triggerAtTime);

        // each notice opens the launcher on its page; the rank notices arm their next alarm
        assertEquals(20, fire(3, 1000).getIntExtra("index", 0));
        assertEquals(21, fire(4, 1001).getIntExtra("index", 0));
        assertEquals(0, fire(5, 1002).getIntExtra("index", 0));
        // After all three fire, three alarms are still scheduled.
        assertEquals(3, alarms.getScheduledAlarms().size());

        // Types 7, 8 and 9 together leave no alarm scheduled.
        for (int cancel = 7; cancel <= 9; cancel++) send(new Intent(receiver).putExtra("type", cancel));
        assertEquals(0, alarms.getScheduledAlarms().size());
        // cancelling what is no longer set (TaskAction's 7 after a purchase) passes quietly
        send(new Intent(receiver).putExtra("type", 7));
    }

    @Test
    public void buyingTheLastHeartWithNoStaminaReminderSetLeavesTheRankReminders() {
        Intent receiver = new Intent(app, AlarmManagerReceiver.class);
        send(new Intent(receiver).putExtra("type", 3));
        // Here type 7 is sent with only the rank alarm set, and the next scheduled alarm still has
        // request code 3.
        send(new Intent(receiver).putExtra("type", 7));
        assertEquals(3, shadowOf(alarms.getNextScheduledAlarm().operation).getRequestCode());
    }
}
