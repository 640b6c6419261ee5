/*
 * Plays multi-player room flows against a local game server. A second player, Ann, is connected on
 * a raw socket that sends and receives JSON messages by protocol number. Rooms are reached as a
 * user reaches them: by the create form, by the lobby's quick join, or by a number typed into the
 * room finder. The started intent is then built into the room activity. The helpers chain
 * together: quickJoin yields the room's intent, joinedBy has Ann join that room and opens it, and
 * players reads the seat grid's adapter.
 */
package com.lorvevio.wewars.pvm;

import static com.lorvevio.wewars.fight.PlayTestSupport.otherPlayer;
import static com.lorvevio.wewars.fight.PlayTestSupport.receive;
import static com.lorvevio.wewars.fight.PlayTestSupport.send;
import static com.lorvevio.wewars.fight.PlayTestSupport.startLoggedIn;
import static com.lorvevio.wewars.fight.PlayTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.frame.GameRootActivity;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PVMRoomActivityTest {

    /** the owner's start (12166) opens the game in room mode; the room result (12104) lists both players. */
    @Test
    public void theOwnersStartOpensTheRoomGameAndTheResultListsEveryPlayer() throws Exception {
        GameServer server = startLoggedIn();
        // try-with-resources closes Ann's socket before the finally block stops the server.
        try (Socket ann = otherPlayer(server, "Ann")) {
            UserData.setLeagueId(2);
            PVMCreateRoomActivity create = Robolectric.buildActivity(PVMCreateRoomActivity.class).setup().get();
            create.findViewById(R.id.btn_create_pvm_room).performClick();
            waitUntil(() -> Shadows.shadowOf(create).peekNextStartedActivity() != null);
            Intent intent = Shadows.shadowOf(create).getNextStartedActivity();
            // Ann joins the room the app just created, using the id from the intent the form
            // started; a reply status of 0 is taken as a successful join.
            send(ann, 12161, new JSONObject().put("roomid", intent.getIntExtra("roomid", 0)));
            assertEquals(0, receive(ann).getInt("status"));
            // The room activity is built from that same intent, so it opens the room Ann is
            // already in.
            PVMRoomActivity room = Robolectric.buildActivity(PVMRoomActivity.class, intent).setup().get();
            waitUntil(() -> room.findViewById(R.id.start_game_tv).isShown());
            ShadowActivity shadow = Shadows.shadowOf(room);
            // Clears the activities started so far, so the next one found is the game the start
            // opens.
            shadow.clearNextStartedActivities();
            room.findViewById(R.id.start_game_tv).performClick();
            waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
            Intent game = shadow.getNextStartedActivityForResult().intent;
            assertEquals(GameRootActivity.class.getName(), game.getComponent().getClassName());
            // The game is started for a result and carries mode 2, while the room intents in these
            // tests carry mode 0.
            assertEquals(2, game.getIntExtra("mode", -1));

            // Ann reports a score of 30, and the own score of 20 goes into the application's
            // shared map under c1, so the result has one entry from each player.
            send(ann, 12104, new JSONObject().put("score1", 30));
            ((BaseApplication) RuntimeEnvironment.getApplication()).myScore.put("c1", 20);
            // The result screen is built directly, with the own uid as owner, instead of waiting
            // for a game to end.
            Intent over = new Intent(room, PVMGameOverActivity.class).putExtra("owner", UserData.getUid());
            PVMGameOverActivity result = Robolectric.buildActivity(PVMGameOverActivity.class, over).setup().get();
            ListView list = result.findViewById(R.id.listview);
            // Two rows are expected: Ann's and the player's own.
            waitUntil(() -> list.getAdapter().getCount() == 2);
            // the result's share shows the player's place in its popup
            result.findViewById(R.id.share_tv).performClick();
            assertNotNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        } finally {
            server.stop();
        }
    }

    /** a quick join (12171) opens a room of the player's own, not another's open room, and its start plays. */
    @Test
    public void aQuickJoinOpensARoomOfThePlayersOwnWhoseStartPlays() throws Exception {
        GameServer server = startLoggedIn();
        try (Socket ann = otherPlayer(server, "Ann")) {
            // Ann first creates an open room of her own in league 1 (12160) and keeps its id from
            // the reply.
            send(ann, 12160, new JSONObject().put("leagueid", 1));
            int annsRoom = receive(ann).getInt("roomid");
            Intent intent = quickJoin();
            assertEquals(0, intent.getIntExtra("mode", -1));
            // The quick-join room must differ from Ann's, so quick join did not seat the player in
            // her open room.
            assertNotEquals(annsRoom, intent.getIntExtra("roomid", 0));

            PVMRoomActivity room = joinedBy(ann, intent);
            room.findViewById(R.id.start_game_tv).performClick();
            // The start tap is checked through Ann's socket: the next message she receives carries
            // protocol 12166.
            assertEquals(12166, receive(ann).getInt("protocol"));
        } finally {
            server.stop();
        }
    }

    /** a room number cleared while join waits out its 2 s leaves join off, so no empty number is parsed. */
    @Test
    public void aRoomNumberClearedWhileJoinWaitsLeavesJoinOff() throws Exception {
        GameServer server = startLoggedIn();
        try {
            PVMRoomFinderActivity finder = Robolectric.buildActivity(PVMRoomFinderActivity.class).setup().get();
            EditText number = finder.findViewById(R.id.txt_room_number);
            View join = finder.findViewById(R.id.btn_join_room);
            number.setText("12345");
            // Join is tapped with a number, then the number is cleared before the 2 s wait ends.
            join.performClick();
            number.setText("");
            // Advances the main looper clock by 2 s, so work delayed by that long runs inside the
            // test.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertFalse(join.isEnabled());
        } finally {
            server.stop();
        }
    }

    /** another player's emoji (12169) arriving before the room's surface is ready holds up none of the room's later messages. */
    @Test
    public void anEmojiBeforeTheSurfaceIsReadyLetsTheNextLeaveShow() throws Exception {
        GameServer server = startLoggedIn();
        try (Socket ann = otherPlayer(server, "Ann")) {
            PVMPlayersAdapter players = players(joinedBy(ann, quickJoin()));
            // The emoji and its size are nested under data and sent right after the room opens,
            // before its surface is ready.
            send(ann, 12169, new JSONObject().put("data", new JSONObject().put("emoji", 3).put("size", 10)));
            // Ann leaves (12162); the count dropping from 2 to 1 shows the leave was handled after
            // the emoji.
            send(ann, 12162, new JSONObject());
            waitUntil(() -> players.getPlayerCount() == 1);
        } finally {
            server.stop();
        }
    }

    /** two room states (12165) handled after both arrived count the lone owner once, so start still waits for a player. */
    @Test
    public void twoRoomStatesHandledTogetherCountEachPlayerOnce() throws Exception {
        GameServer server = startLoggedIn();
        try {
            // No second player here: the room is quick-joined alone, so the count settles at 1,
            // the owner.
            PVMPlayersAdapter players = players(Robolectric.buildActivity(PVMRoomActivity.class, quickJoin()).setup().get());
            waitUntil(() -> players.getPlayerCount() == 1);
            int me = Integer.parseInt(UserData.getUid());
            // The state names the player as owner, as the only seat in pos_list and as the only
            // entry in players.
            JSONObject state = new JSONObject().put("owner_uid", me).put("pos_list", new JSONArray().put(me))
                    .put("players", new JSONArray().put(new JSONObject().put("uid", me)));
            // Both calls are made before the main looper runs, so their posted updates are handled
            // together; a count of 2 would mean the owner was added once per update.
            players.setItemsSafely(state);
            players.setItemsSafely(state);
            ShadowLooper.idleMainLooper();
            assertEquals(1, players.getPlayerCount());
        } finally {
            server.stop();
        }
    }

    /** The lobby's quick join, as the user taps it: the intent of the room it opens. */
    private static Intent quickJoin() throws InterruptedException {
        PVMRoomLobbyActivity lobby = Robolectric.buildActivity(PVMRoomLobbyActivity.class).setup().get();
        lobby.findViewById(R.id.btn_quick_join).performClick();
        // The lobby opens the room only after a server reply, so the test polls for the started
        // intent.
        waitUntil(() -> Shadows.shadowOf(lobby).peekNextStartedActivity() != null);
        return Shadows.shadowOf(lobby).getNextStartedActivity();
    }

    /** Ann joins the room the intent names (12161), then the room opens and shows both players. */
    private static PVMRoomActivity joinedBy(Socket ann, Intent intent) throws Exception {
        send(ann, 12161, new JSONObject().put("roomid", intent.getIntExtra("roomid", 0)));
        // Fails the calling test unless Ann's join reply has status 0.
        assertEquals(0, receive(ann).getInt("status"));
        PVMRoomActivity room = Robolectric.buildActivity(PVMRoomActivity.class, intent).setup().get();
        // Returns only once both the player and Ann are seated.
        waitUntil(() -> players(room).getPlayerCount() == 2);
        return room;
    }

    private static PVMPlayersAdapter players(PVMRoomActivity room) {
        // The seat grid's adapter, read later through getPlayerCount and getView.
        return (PVMPlayersAdapter) ((GridView) room.findViewById(R.id.player_gv)).getAdapter();
    }
}
