package com.lorvevio.wewars.frame;

import static com.lorvevio.wewars.fight.PlayTestSupport.startLoggedIn;
import static com.lorvevio.wewars.fight.PlayTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.UserData;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameRootActivityTest {

    /** a training run, driven as the native game drives it, uploads its new best (12005) and returns to the menu. */
    @Test
    public void aTrainingRunUploadsItsNewBestAndReturnsToTheTrainingMenu() throws Exception {
        GameServer server = startLoggedIn();
        try {
            JavaDBMgr.saveMemoryData("train_level", "2");
            GameRootActivity game = playTrainingRun(new float[] {30, 3, 1});

            String status = "train_gameId1_" + UserData.getUid() + "_2_status";
            waitUntil(() -> "true".equals(UserData.getString(status)));
            assertEquals("30", UserData.getString("train_gameId1_" + UserData.getUid() + "_2"));
            assertTrue(game.findViewById(R.id.game_train).isShown());
        } finally {
            JavaDBMgr.saveMemoryData("train_level", "");
            server.stop();
        }
    }

    /** A best whose upload went unconfirmed is sent again with its own score, not the lower one of the run that resends it. */
    @Test
    public void anUnconfirmedBestIsSentAgainWithItsOwnScore() throws Exception {
        GameServer server = startLoggedIn();
        try {
            JavaDBMgr.saveMemoryData("train_level", "2");
            String key = "train_gameId1_" + UserData.getUid() + "_2";
            UserData.setString("gameId1_" + UserData.getUid() + "_2", "[[500,10],[900,30]]");
            UserData.setString(key, "30");
            UserData.setString(key + "_status", "false");
            playTrainingRun(new float[] {20, 2, 1});
            waitUntil(() -> "true".equals(UserData.getString(key + "_status")));

            JSONObject[] best = new JSONObject[1];
            NetworkMgr.getInstance().sendRequest(12004, new JSONObject().put("gameid", 1).put("leagueid", 2), (json, success) -> best[0] = json);
            waitUntil(() -> best[0] != null);
            assertEquals(30, best[0].getInt("score_high"));
        } finally {
            JavaDBMgr.saveMemoryData("train_level", "");
            server.stop();
        }
    }

    /** A training run of game 1 with the given score, begun, scored and ended as the native game does it. */
    private static GameRootActivity playTrainingRun(float[] score) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameRootActivity.class)
                .putExtra("mode", GameRootActivity.GAME_TRAIN).putExtra("gameId", 1).putExtra("gameName", "Game");
        GameRootActivity game = Robolectric.buildActivity(GameRootActivity.class, intent).setup().get();
        call(game, "gameBegan", 0);
        call(game, "gameBegan", 60);
        call(game, "setMyScore", score);
        call(game, "gameEnd");
        return game;
    }

        /** The native game calls these private methods on the running game screen. */
    public static void call(GameRootActivity game, String name, Object... args) throws Exception {
        for (Method method : GameRootActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(game, args);
            }
        }
    }
}
