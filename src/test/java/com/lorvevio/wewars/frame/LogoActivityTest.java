/*
 * Covers the launcher's routing and the main tabs' start-up work. The first test goes from a fresh
 * install with no uid through the guide and the main tabs to login, then checks that a second
 * launch skips the guide and passes its extras and link on. The second test logs a guest in, then
 * makes two cold starts: the first shows the bulletin board once, and the second starts nothing
 * because that board version was already seen. State in UserData, JavaDBMgr and NetworkMgr carries
 * over between the steps of a test.
 */
package com.lorvevio.wewars.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.fight.PlayTestSupport;
import com.lorvevio.wewars.login.LoginActivity;
import com.lorvevio.wewars.other.BulletinActivity;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    /**
     * Builds LogoActivity with the given intent and returns what it started, taken from the
     * application's queue, or null if nothing was started.
     */
    private Intent launch(Intent intent) {
        Robolectric.buildActivity(LogoActivity.class, intent).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void freshInstallGoesThroughTheGuideAndTheMainTabsToTheLoginScreen() {
        System.loadLibrary("wewars");
        // An empty uid means no stored login, which is what sends the main tabs on to
        // LoginActivity below.
        UserData.setUid("");
        Application app = RuntimeEnvironment.getApplication();
        Intent guide = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(GuideActivtiy.class.getName(), guide.getComponent().getClassName());

        GuideActivtiy guideScreen = Robolectric.buildActivity(GuideActivtiy.class, guide).setup().get();
        guideScreen.findViewById(R.id.start_tv).performClick();
        Intent tabs = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());

        Robolectric.buildActivity(MainTabActivity.class, tabs).setup();
        // A second of looper time lets delayed posts run, the move to login among them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The guide shows once; a later start hands its extras and link on to the main tabs.
        Intent again = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("wewars://user?uid=5")).putExtra("index", 21));
        assertEquals(MainTabActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(21, again.getIntExtra("index", 0));
        assertEquals("wewars", again.getScheme());
        // A non-empty gameData shows the launcher also loaded the game list on the way.
        assertTrue(((BaseApplication) app).gameData.length() > 0);
    }

    /**
     * A cold start with the stored uid: the last process's connection gone, NetworkMgr made afresh
     * and not marked ready by the test, then the launcher and the main tabs, which log in again.
     */
    private ActivityController<MainTabActivity> coldStart() throws Exception {
        // Stopping and replacing the NetworkMgr singleton drops the earlier connection, so only
        // stored data such as the uid carries over.
        NetworkMgr.getInstance().stop();
        PlayTestSupport.freshNetworkMgr();
        Intent tabs = launch(new Intent(RuntimeEnvironment.getApplication(), LogoActivity.class));
        assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, tabs).setup();
        // Polls up to 50 times at 100 ms, about five seconds, for the reconnect; the assertion
        // after the idle fails if it is still disconnected.
        for (int i = 0; i < 50 && NetworkMgr.getInstance().isDisconnected(); i++) {
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(NetworkMgr.getInstance().isDisconnected());
        return main;
    }

    @Test
    public void storedUidLogsInAgainOnTheMainTabsAndTheBoardShowsOnce() throws Exception {
        GameServer.start();
        System.loadLibrary("wewars");
        // With guide_shown set to "1", the launcher skips the guide.
        JavaDBMgr.getInstance().putString("CACHE_FILE", "guide_shown", "1");
        // Marked ready and its loopers awaited so the guest login below can go out; coldStart
        // later replaces it with one that is not marked.
        NetworkMgr.getInstance().markInitialized();
        PlayTestSupport.awaitNetworkLoopers();
        final CountDownLatch loggedIn = new CountDownLatch(1);
        JSONObject guest = new JSONObject().put("source", 4).put("device_id", "start-test").put("type", 1);
        NetworkMgr.getInstance().login(guest, new NetworkMgr.ICallback() {
            @Override
            public void onCompleted(JSONObject response, boolean success) {
                if (success) loggedIn.countDown();
            }
        });
        // Fails unless a successful login reply arrives within ten seconds.
        assertTrue(loggedIn.await(10, TimeUnit.SECONDS));

        ActivityController<MainTabActivity> first = coldStart();
        // No login screen; the bulletin board shows once for the stand-in's board version.
        // waited for without running the main looper, whose home-page popups would take the popup slot first
        Intent board = null;
        // Up to 50 polls at 100 ms for the board's start.
        for (int i = 0; i < 50 && board == null; i++) {
            Thread.sleep(100);
            board = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(BulletinActivity.class.getName(), board.getComponent().getClassName());
        // Finishing the board leaves the queue free for the second start's check.
        Robolectric.buildActivity(BulletinActivity.class, board).setup().get().finish();

        // The user leaves; the next start is a new process again, the board's version already seen.
        first.pause().stop();
        coldStart();
        // Two seconds give the second start time to start anything; null means neither the board
        // nor a login screen opened.
        Thread.sleep(2000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
