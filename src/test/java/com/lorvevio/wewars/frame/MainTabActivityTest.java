package com.lorvevio.wewars.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.login.LoginActivity;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.JavaDBMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Test
    public void routesByIndexAnnouncesTheNewGameAndLogsOut() throws Exception {
        GameServer.start();
        System.loadLibrary("wewars");
        NetworkMgr.getInstance().markInitialized();
        final CountDownLatch loggedIn = new CountDownLatch(1);
        NetworkMgr.getInstance().login(new JSONObject().put("source", 4).put("device_id", "tabs-test").put("type", 1),
                new NetworkMgr.ICallback() {
                    @Override
                    public void onCompleted(JSONObject response, boolean success) {
                        if (success) loggedIn.countDown();
                    }
                });
        assertTrue(loggedIn.await(10, TimeUnit.SECONDS));
        ((BaseApplication) RuntimeEnvironment.getApplication()).gameData =
                com.lorvevio.wewars.utlis.GameDataManager.getInstance().getGameData();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("index", 21);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, ((ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("1", JavaDBMgr.getInstance().getString2("CACHE_FILE", "new_game_bulletin_ver"));

        tabs.findViewById(R.id.main_tab_friend).performClick();
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());

        tabs.sendBroadcast(new Intent(MainTabActivity.LOGOUT_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
