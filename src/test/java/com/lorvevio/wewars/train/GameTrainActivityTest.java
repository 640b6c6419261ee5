/*
 * Exercises the training field against the test game server. It covers the zone tabs built from
 * server data and the grade, the game grid that launches training and shows a best score, buying a
 * locked league, and the listener the screen puts on the shared lock list. Every test starts
 * logged in. Every test clears the train_level memory entry and stops the server in finally, since
 * both outlive the test in the process. leagueLock is the shared helper that selects a zone tab
 * and finds the lock on that zone's page.
 */
package com.lorvevio.wewars.train;

import static com.lorvevio.wewars.fight.PlayTestSupport.startLoggedIn;
import static com.lorvevio.wewars.fight.PlayTestSupport.waitUntil;
import static com.lorvevio.wewars.frame.GameRootActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.frame.GameRootActivity;
import com.lorvevio.wewars.friends.SocialSession;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.GameGradeLockData;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.UserData;

import java.lang.reflect.Field;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameTrainActivityTest {

    /** the training field shows one zone per server zone and selects the highest one the grade opens. */
    @Test
    public void zonesComeFromTheServerAndTheHighestOpenOneIsTheTrainingLevel() throws Exception {
        GameServer server = startLoggedIn();
        try {
            // Grade 5 opens the zones whose unlock_lv (leagueData.json) is 1 and 5.
            UserData.setGradeid(5);
            GameTrainActivity activity = Robolectric.buildActivity(GameTrainActivity.class).setup().get();
            RadioGroup zones = (RadioGroup) activity.findViewById(R.id.radio_group);
            // Zone buttons are added only after the server answers, so the count stays zero until
            // then.
            waitUntil(() -> zones.getChildCount() > 0);

            assertEquals(6, zones.getChildCount());
            // The checked button's tag is the zone id; with grade 5 the highest open zone is 2,
            // and the same value is stored as train_level.
            assertEquals(2, zones.findViewById(zones.getCheckedRadioButtonId()).getTag());
            assertEquals("2", JavaDBMgr.getMemoryData("train_level"));
            // the games that the native training reads (11002) leave out gameData's placeholder game 0
            waitUntil(() -> String.valueOf(JavaDBMgr.getMemoryData("train_rule")).startsWith("["));
            assertEquals("[1,2,3,4,5]", JavaDBMgr.getMemoryData("train_rule"));
        } finally {
            // Clears the shared memory entry so the next test starts with no training level
            // chosen.
            JavaDBMgr.saveMemoryData("train_level", "");
            server.stop();
        }
    }

    /** The game grid (GameFragment) trains the tapped game and shows that zone's best on return. */
    @Test
    public void theGameGridTrainsTheTappedGameAndShowsItsBestOnReturn() throws Exception {
        GameServer server = startLoggedIn();
        try {
            // GameFragment reads the zone from train_level, so it is set before the fragment is
            // created.
            JavaDBMgr.saveMemoryData("train_level", "2");
            ((BaseApplication) RuntimeEnvironment.getApplication()).gameData = GameDataManager.getInstance().getGameData();
            // A bare FragmentActivity hosts the fragment, so the grid is tested without the
            // training screen around it.
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GameFragment()).commit();
            // Runs the commit now, so the fragment's view exists before the grid lookup.
            host.get().getSupportFragmentManager().executePendingTransactions();
            GridView grid = (GridView) host.get().findViewById(R.id.game_gv);
            waitUntil(() -> grid.getChildCount() > 0);
            // Taps the first game: position 0, with id 1.
            grid.performItemClick(grid.getChildAt(0), 0, 1);

            GameRootActivity game = Robolectric.buildActivity(GameRootActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup().get();
            // Drives the game through the helper call in order: two gameBegan calls, then the
            // score array led by 30, then gameEnd.
            call(game, "gameBegan", 0);
            call(game, "gameBegan", 60);
            call(game, "setMyScore", new float[] {30, 3, 1});
            call(game, "gameEnd");
            // Pausing and resuming the host is the return to the grid that makes it show the
            // zone's best, here 30.
            host.pause().resume();
            assertEquals("30", ((TextView) grid.getChildAt(0).findViewById(R.id.score)).getText().toString());
        } finally {
            JavaDBMgr.saveMemoryData("train_level", "");
            server.stop();
        }
    }

    /** a league above the grade is bought for leagueData.json's unlock_m and stays open. */
    @Test
    public void aLockedLeagueBoughtStaysOpen() throws Exception {
        GameServer server = startLoggedIn();
        try {
            // Grade 1 puts league 2 above the grade, so its lock starts out shown.
            UserData.setGradeid(1);
            View lock = leagueLock(Robolectric.buildActivity(GameTrainActivity.class).setup().get(), 2);
            lock.performClick();
            // The lock click opens a popup window; its buy row makes the purchase.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.buy_ll).performClick();
            // The lock hides only once the purchase has gone through.
            waitUntil(() -> lock.getVisibility() == View.GONE);

            // the next visit's lock list (12010) leaves it open
            View again = leagueLock(Robolectric.buildActivity(GameTrainActivity.class).setup().get(), 2);
            // A fresh activity must read the bought league as open from the server's lock list,
            // not from the first screen's views.
            waitUntil(() -> again.getVisibility() == View.GONE);
            // Asks the server for the user's info, with request code 10004 and uid 0, to see the
            // gold after the purchase.
            JSONObject me = (JSONObject) SocialSession.request("user_info", 10004, new JSONObject().put("uid", 0));
            // 50 gold is what the purchase left, tying the open lock to a real charge.
            assertEquals(50, me.getInt("gold"));
        } finally {
            JavaDBMgr.saveMemoryData("train_level", "");
            server.stop();
        }
    }

    /** leaving the training field takes its listener off the lock list, which outlives the screen. */
    @Test
    public void leavingTheTrainingFieldLeavesNoListenerOnTheLockList() throws Exception {
        GameServer server = startLoggedIn();
        try {
            Field field = GameGradeLockData.class.getDeclaredField("listeners");
            field.setAccessible(true);
            // Reads the singleton's private listeners set by reflection; the set itself is held,
            // so its size follows later adds and removes.
            Set<?> listeners = (Set<?>) field.get(GameGradeLockData.getInstance());
            ActivityController<GameTrainActivity> train = Robolectric.buildActivity(GameTrainActivity.class).setup();
            RadioGroup zones = (RadioGroup) train.get().findViewById(R.id.radio_group);
            waitUntil(() -> zones.getChildCount() > 0);
            // Runs posted main-thread work, so any listener the screen adds is in the set before
            // it is counted.
            ShadowLooper.idleMainLooper();
            int open = listeners.size();
            // Takes the screen through its full teardown, ending in destroy.
            train.pause().stop().destroy();
            ShadowLooper.idleMainLooper();
            // The set must shrink by exactly one across the teardown.
            assertEquals(open - 1, listeners.size());
        } finally {
            JavaDBMgr.saveMemoryData("train_level", "");
            server.stop();
        }
    }

    /** The lock of the league's page, once the zones have come from the server. */
    private static View leagueLock(GameTrainActivity activity, int leagueId) throws Exception {
        RadioGroup zones = (RadioGroup) activity.findViewById(R.id.radio_group);
        waitUntil(() -> zones.getChildCount() > 0);
        // League ids start at 1, while tab and page positions start at 0, so league 2 is tab 1 and
        // page 1.
        zones.getChildAt(leagueId - 1).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(leagueId - 1).getView();
        return page.findViewById(R.id.lock_iv);
    }
}
