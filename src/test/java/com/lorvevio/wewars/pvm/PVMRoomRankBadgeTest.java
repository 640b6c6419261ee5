/*
 * Checks the rank badges on room seats after a match. The results of a four-player match are given
 * to the game-over adapter, the same players are seated in a room, and each seat's view is checked
 * for the badge of its place. The test relies on the seat adapter ranking from the results the
 * game-over adapter was given.
 */
package com.lorvevio.wewars.pvm;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.UserData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PVMRoomRankBadgeTest {

    @Test
    public void theTopThreeOfTheLastMatchWearTheirPlaceInTheRoomAndTheFourthNone() throws Exception {
        // The app's native library is loaded before UserData and the adapters are used.
        System.loadLibrary("wewars");
        UserData.setUid("1");
        Context context = RuntimeEnvironment.getApplication();
        JSONArray players = new JSONArray();
        JSONArray results = new JSONArray();
        // Scores for uids 1 to 4 are 10, 40, 30 and 20, so uid 2 is first, uid 3 second, uid 4
        // third, and uid 1, the owner, fourth.
        int[] scores = {10, 40, 30, 20};
        for (int uid = 1; uid <= 4; uid++) {
            players.put(new JSONObject().put("uid", uid).put("gender", 1));
            results.put(new JSONObject().put("uid", uid).put("score1", scores[uid - 1]));
        }
        JavaDBMgr.putMemory("pvm_players", players);
        new PVMGameOverAdapter(context).setItems(results);

        PVMPlayersAdapter seats = new PVMPlayersAdapter(context);
        seats.setItemsSafely(new JSONObject().put("owner_uid", 1).put("players", players)
                .put("pos_list", new JSONArray("[1,2,3,4]")));
        // The seat update is posted to the main looper, so it is run here, before any seat view is
        // built.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        int[] badges = {0, R.drawable.pvm_rank_1, R.drawable.pvm_rank_2, R.drawable.pvm_rank_3};
        // Seats follow pos_list [1,2,3,4]: seat 0 is uid 1, with no badge, and seats 1 to 3 wear
        // ranks 1, 2 and 3.
        for (int seat = 0; seat < 4; seat++) {
            View rank = seats.getView(seat, null, new FrameLayout(context)).findViewById(R.id.img_rank);
            assertEquals(badges[seat] == 0 ? View.GONE : View.VISIBLE, rank.getVisibility());
            if (badges[seat] != 0) {
                assertEquals(badges[seat], Shadows.shadowOf(((android.widget.ImageView) rank).getDrawable()).getCreatedFromResId());
            }
        }
    }
}
