/*
 * Tests for the settings reached from the main screen. Logout must finish the screen and open
 * LoginActivity. Notification switches are saved in UserData, sent to the server and set or cancel
 * reminder alarms, and with push off the other switches start disabled. Picking a new language
 * stores the locale, broadcasts the exit action and schedules LogoActivity to restart, while
 * picking the current one does nothing. The side menu's About and Notice entries open their pages;
 * mainTabs builds the launcher, login and main tabs chain they need.
 */
package com.lorvevio.wewars.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.AppConfig;
import com.lorvevio.wewars.frame.LogoActivity;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.friends.SocialSession;
import com.lorvevio.wewars.login.LoginActivity;
import com.lorvevio.wewars.login.ProtocolActivity;
import com.lorvevio.wewars.other.BulletinActivity;
import com.lorvevio.wewars.utlis.LocaleManager;
import com.lorvevio.wewars.utlis.UserData;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MoreSettingActivityTest {

    @Rule
    public SocialSession session = new SocialSession();

    @Test
    public void logoutEndsOnTheLoginScreen() throws Exception {
        // Launcher, login and main tabs run in that order before the settings screen, so logout
        // acts on a full session.
        Robolectric.setupActivity(LogoActivity.class);
        SocialSession.logIn("Tom", "device-tom");
        Robolectric.setupActivity(MainTabActivity.class);
        MoreSettingActivity more = Robolectric.setupActivity(MoreSettingActivity.class);
        // Earlier screens' start intents are cleared, so the next one read is the one logout
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        more.findViewById(R.id.logout_tv).performClick();
        SocialSession.waitFor(() -> true);
        assertTrue(more.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationTogglesAreStoredSentAndArmTheReminders() throws Exception {
        SocialSession.logIn("Tom", "device-tom");
        // The controller is kept so the screen can be paused later, after its switches are
        // toggled.
        ActivityController<NotificationSettingActivity> controller = Robolectric.buildActivity(NotificationSettingActivity.class).setup();
        NotificationSettingActivity settings = controller.get();
        SocialSession.request("status", 10004, new JSONObject().put("uid", 0));
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        // Friend rank is clicked once, turning it off. League is clicked twice, so it ends as it
        // began while still causing its alarm changes on the way.
        settings.findViewById(R.id.friend_rank_sw).performClick();
        settings.findViewById(R.id.league_sw).performClick();
        settings.findViewById(R.id.league_sw).performClick();
        SocialSession.waitFor(() -> true);
        // league and friend rank: type 4 arms the weekly rank alarm, type 8 cancels the daily one
        assertEquals("OFF", UserData.getString(AppConfig.NOTIFICATION_RANK_KEY));
        // Exactly one alarm is left, and its PendingIntent's request code is 4.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(4, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getRequestCode());

        // The challenge switch is toggled, and pausing the screen is what the following check
        // relies on for the server to hold the value.
        settings.findViewById(R.id.pk_sw).performClick();
        controller.pause();
        // The expected value comes from what was stored, ON giving 1 and OFF giving 0. The check
        // therefore holds whichever way the switch ended, as long as the server agrees with
        // UserData.
        assertEquals("ON".equals(UserData.getString(AppConfig.NOTIFICATION_CHALLENGE_KEY)) ? 1 : 0, SocialSession.request("notice_pk", 10012, null));
    }

    @Test
    public void withPushTurnedOffTheOtherTogglesOpenDisabled() throws Exception {
        UserData.setString(AppConfig.NOTIFICATION_PUSH_KEY, "OFF");
        NotificationSettingActivity settings = Robolectric.setupActivity(NotificationSettingActivity.class);
        assertFalse(settings.findViewById(R.id.sound_sw).isEnabled());
    }

    @Test
    public void aNewLanguageIsStoredAndTheAppRestartsInIt() throws Exception {
        ActivityController<LanguageActivity> controller = Robolectric.buildActivity(LanguageActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listview);
        // Index 2 is English, as the next test shows. If the phone is already in English, index 0
        // is picked; otherwise index 2 is, so the choice always differs from the current language.
        int other = LocaleManager.getInstance().getLanguageCode().equals("en") ? 0 : 2;
        Locale picked = (Locale) list.getAdapter().getItem(other);
        list.performItemClick(null, other, 0);
        // The checks follow pause and stop, so whatever the screen does while it is left has
        // already run.
        controller.pause().stop();
        assertEquals(picked, LocaleManager.getInstance().getLocale());
        // The first broadcast carries EXIT_ACTION, which tells the running main tabs to close.
        assertEquals(MainTabActivity.EXIT_ACTION, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        AlarmManager alarms = (AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE);
        // The restart is a scheduled alarm whose PendingIntent holds the intent that starts
        // LogoActivity.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(LogoActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void anEnglishPhoneHasEnglishSelectedAndPickingItAgainChangesNothing() throws Exception {
        // The locale is set before the screen opens, so it starts with English marked.
        LocaleManager.getInstance().setLocale(Locale.US);
        ActivityController<LanguageActivity> controller = Robolectric.buildActivity(LanguageActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listview);
        TextView english = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.name_tv);
        // Compound drawables run left, top, right, bottom; a drawable at index 2, the right side,
        // marks the current choice.
        assertNotNull(english.getCompoundDrawables()[2]);
        list.performItemClick(null, 2, 0);
        controller.pause().stop();
        assertEquals(Locale.US, LocaleManager.getInstance().getLocale());
        // No broadcast at all means picking the current language neither exits nor restarts the
        // app.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    /** The launcher, a login, then the main tabs with their side menu. */
    private static MainTabActivity mainTabs() throws Exception {
        Robolectric.setupActivity(LogoActivity.class);
        SocialSession.logIn("Tom", "device-tom");
        return Robolectric.setupActivity(MainTabActivity.class);
    }

    /** About, from the side menu, shows the app's version and opens the user agreement. */
    @Test
    public void theSideMenusAboutShowsTheVersionAndOpensTheAgreement() throws Exception {
        MainTabActivity tabs = mainTabs();
        tabs.findViewById(R.id.about_tv).performClick();
        // The About screen is built from the intent the side menu started, as the real launch
        // would be.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        about.findViewById(R.id.app_proto).performClick();
        assertEquals(ProtocolActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    /** the side menu's notice opens the bulletin page on the server's board; once loaded, its button closes it. */
    @Test
    public void theSideMenusNoticeOpensTheServersBulletinBoardWhichClosesOnceLoaded() throws Exception {
        MainTabActivity tabs = mainTabs();
        tabs.findViewById(R.id.notice_tv).performClick();
        BulletinActivity bulletin = Robolectric.buildActivity(BulletinActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        WebView web = (WebView) bulletin.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(web);
        // The URL the WebView loaded is fetched with java.net, so this test needs that address to
        // be reachable. The body must contain "Bulletin".
        try (InputStream board = new URL(page.getLastLoadedUrl()).openStream()) {
            assertTrue(new String(board.readAllBytes(), StandardCharsets.UTF_8).contains("Bulletin"));
        }
        // the WebView's engine reports the page loaded
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        // Only after onPageFinished does action_tv finish the page.
        bulletin.findViewById(R.id.action_tv).performClick();
        assertTrue(bulletin.isFinishing());
    }
}
