package com.lorvevio.wewars.train;

import static com.lorvevio.wewars.fight.PlayTestSupport.startLoggedIn;
import static com.lorvevio.wewars.fight.PlayTestSupport.waitUntil;
import static com.lorvevio.wewars.frame.GameRootActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.frame.GameRootActivity;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameTrainActivityTest {

    /** J11: the training field shows one zone per server zone and selects the highest one the grade opens. */
    @Test
    public void zonesComeFromTheServerAndTheHighestOpenOneIsTheTrainingLevel() throws Exception {
        GameServer server = startLoggedIn();
        try {
            // Grade 5 opens the zones whose unlock_lv (leagueData.json) is 1 and 5.
            UserData.setGradeid(5);
            GameTrainActivity activity = Robolectric.buildActivity(GameTrainActivity.class).setup().get();
            RadioGroup zones = (RadioGroup) activity.findViewById(R.id.radio_group);
            waitUntil(() -> zones.getChildCount() > 0);

            assertEquals(6, zones.getChildCount());
            assertEquals(2, zones.findViewById(zones.getCheckedRadioButtonId()).getTag());
            assertEquals("2", JavaDBMgr.getMemoryData("train_level"));
            // the games that the native training reads (11002) leave out gameData's placeholder game 0
            waitUntil(() -> String.valueOf(JavaDBMgr.getMemoryData("train_rule")).startsWith("["));
            assertEquals("[1,2,3,4,5]", JavaDBMgr.getMemoryData("train_rule"));
        } finally {
            JavaDBMgr.saveMemoryData("train_level", "");
            server.stop();
        }
    }

    /** The game grid (GameFragment) trains the tapped game and shows that zone's best on return. */
    @Test
    public void theGameGridTrainsTheTappedGameAndShowsItsBestOnReturn() throws Exception {
        GameServer server = startLoggedIn();
        try {
            JavaDBMgr.saveMemoryData("train_level", "2");
            ((BaseApplication) RuntimeEnvironment.getApplication()).gameData = GameDataManager.getInstance().getGameData();
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GameFragment()).commit();
            host.get().getSupportFragmentManager().executePendingTransactions();
            GridView grid = (GridView) host.get().findViewById(R.id.game_gv);
            waitUntil(() -> grid.getChildCount() > 0);
            grid.performItemClick(grid.getChildAt(0), 0, 1);

            GameRootActivity game = Robolectric.buildActivity(GameRootActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup().get();
            call(game, "gameBegan", 0);
            call(game, "gameBegan", 60);
            call(game, "setMyScore", new float[] {30, 3, 1});
            call(game, "gameEnd");
            host.pause().resume();
            assertEquals("30", ((TextView) grid.getChildAt(0).findViewById(R.id.score)).getText().toString());
        } finally {
            JavaDBMgr.saveMemoryData("train_level", "");
            server.stop();
        }
    }
}
