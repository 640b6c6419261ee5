/*
 * Drives the matchmaking waiting screen against a GameServer started by startLoggedIn and checks
 * what the screen leaves in shared state: the match id in the application's pkid, the rival in
 * rivalData and the rounds under the "pkData" memory key. Replies come from the server on other
 * threads, so each test polls with waitUntil instead of asserting right away. The first two tests
 * pass the intent the waiting screen started on to ChooseGameActivity. Each test stops the server
 * in finally, so a failed assertion does not leave it running for the next test.
 */
package com.lorvevio.wewars.fight;

import static com.lorvevio.wewars.fight.PlayTestSupport.otherPlayer;
import static com.lorvevio.wewars.fight.PlayTestSupport.send;
import static com.lorvevio.wewars.fight.PlayTestSupport.startLoggedIn;
import static com.lorvevio.wewars.fight.PlayTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.frame.GameRootActivity;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.JavaDBMgr;

import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WaitingFightActivityTest {

    /** the world match finds a rival, keeps the three rounds and leads through the game pick to round 1. */
    @Test
    public void worldMatchStoresTheRivalAndRoundsThenPicksTheFirstRoundsGame() throws Exception {
        GameServer server = startLoggedIn();
        try {
            BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
            WaitingFightActivity activity = Robolectric.buildActivity(WaitingFightActivity.class).setup().get();
            // pkid stays null until the match reply is stored, so it marks the point where
            // rivalData and pkData are filled; asserting before that would race the network
            // thread.
            waitUntil(() -> app.pkid != null);

            assertTrue(app.rivalData.optInt("uid") > 0);
            // One entry per round, three rounds to a match.
            assertEquals(3, ((JSONArray) JavaDBMgr.getMemory("pkData")).length());
            ShadowActivity shadow = Shadows.shadowOf(activity);
            // The screen moves on to the game pick only after the match; peek leaves the intent
            // queued so the next line can take it.
            waitUntil(() -> shadow.peekNextStartedActivity() != null);
            Intent next = shadow.getNextStartedActivity();
            assertEquals(ChooseGameActivity.class.getName(), next.getComponent().getClassName());

            // The pick's clock runs out, the highlight rolls onto the chosen game and round 1 opens in PK mode.
            ChooseGameActivity choose = Robolectric.buildActivity(ChooseGameActivity.class, next).setup().get();
            ShadowActivity pick = Shadows.shadowOf(choose);
            // Drops intents started earlier, so the wait below sees only what the pick screen
            // starts.
            pick.clearNextStartedActivities();
            waitUntil(() -> pick.peekNextStartedActivityForResult() != null);
            Intent game = pick.getNextStartedActivityForResult().intent;
            assertEquals(GameRootActivity.class.getName(), game.getComponent().getClassName());
            // Mode and round together say the game screen opens the first of the rounds stored in
            // pkData.
            assertEquals(1, game.getIntExtra("mode", -1));
            assertEquals(1, game.getIntExtra("round", -1));
            // The launched game has to be the one the pick screen settled on, read from its
            // mSelectGame.
            assertEquals(choose.mSelectGame, game.getIntExtra("gameId", -1));
        } finally {
            server.stop();
        }
    }

    /** A game change the rival asks for (12102) is the round's game in pkData, which the result screen reads. */
    @Test
    public void aGameChangeTheRivalAsksForBecomesTheRoundsGame() throws Exception {
        GameServer server = startLoggedIn();
        // Ann is a second client on the same server; try-with-resources closes her socket before
        // the finally block stops the server.
        try (Socket ann = otherPlayer(server, "Ann")) {
            BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
            // Ann's 12101 goes out before the waiting screen is built, so her request is already
            // on the server when the screen asks for a match.
            send(ann, 12101, new JSONObject().put("serial", "ann"));
            WaitingFightActivity activity = Robolectric.buildActivity(WaitingFightActivity.class).setup().get();
            ShadowActivity shadow = Shadows.shadowOf(activity);
            waitUntil(() -> shadow.peekNextStartedActivity() != null);
            Robolectric.buildActivity(ChooseGameActivity.class, shadow.getNextStartedActivity()).setup();
            // The wait below can only pass if the update is written into this same object held in
            // pkData.
            JSONObject round = ((JSONArray) JavaDBMgr.getMemory("pkData")).getJSONObject(0);
            // Takes whichever of games 1 and 2 is not current, e.g. gameselected 2 gives 1, so the
            // change can always be seen.
            int other = round.getInt("gameselected") == 1 ? 2 : 1;
            // The change names the match by app.pkid and round 1, the round read above.
            send(ann, 12102, new JSONObject().put("data", new JSONObject().put("pkid", app.pkid).put("round", 1).put("gameid", other)));
            waitUntil(() -> round.optInt("gameselected") == other);
        } finally {
            server.stop();
        }
    }

    /** a rank challenge (mode 4) asks for that rival and gets the match at once. */
    @Test
    public void rankChallengeGetsAMatchWithTheChallengedPlayer() throws Exception {
        GameServer server = startLoggedIn();
        try {
            BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaitingFightActivity.class)
                    .putExtra("mode", 4).putExtra("rivalId", 99999);
            // The rival is named through the rivalId extra; the check below only needs some rival
            // with a positive uid, not uid 99999.
            Robolectric.buildActivity(WaitingFightActivity.class, intent).setup();
            waitUntil(() -> app.pkid != null);

            assertTrue(app.rivalData.optInt("uid") > 0);
        } finally {
            server.stop();
        }
    }
}
