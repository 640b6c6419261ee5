/*
 * Drives one main-tabs screen through three routes with a logged-in user. The index extra 21 opens
 * page 2 and stores "1" as new_game_bulletin_ver in CACHE_FILE. A click on the friend tab moves to
 * page 1. The logout broadcast returns to page 0 and starts the login screen.
 */
package com.lorvevio.wewars.frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.fight.PlayTestSupport;
import com.lorvevio.wewars.login.LoginActivity;
import com.lorvevio.wewars.utlis.JavaDBMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Test
    public void routesByIndexAnnouncesTheNewGameAndLogsOut() throws Exception {
        PlayTestSupport.startLoggedIn();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("index", 21);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        // Two seconds of looper time let the delayed routing and the new-game notice run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, ((ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("1", JavaDBMgr.getInstance().getString("CACHE_FILE", "new_game_bulletin_ver"));

        tabs.findViewById(R.id.main_tab_friend).performClick();
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());

        // The broadcast is delivered through the main looper, hence the idle before the page is
        // read.
        tabs.sendBroadcast(new Intent(MainTabActivity.LOGOUT_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());
        Intent next;
        // Other screens may have been started before login; the loop drains them until
        // LoginActivity is found, and if the queue runs out first, next is null and the assertion
        // below throws.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
