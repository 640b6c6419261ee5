package com.lorvevio.wewars.rank;

import static com.lorvevio.wewars.fight.PlayTestSupport.startLoggedIn;
import static com.lorvevio.wewars.fight.PlayTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorldRankFragmentTest {

    /** J12: the world tab lists the zones and the own league's leaderboard with the player in it. */
    @Test
    public void worldTabShowsTheZonesAndTheOwnLeaguesLeaderboard() throws Exception {
        GameServer server = startLoggedIn();
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            WorldRankFragment fragment = new WorldRankFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            activity.getSupportFragmentManager().executePendingTransactions();
            RadioGroup zones = (RadioGroup) fragment.getView().findViewById(R.id.zone_rg);
            waitUntil(() -> zones.getChildCount() > 0);
            assertEquals(6, zones.getChildCount());
            // The main tabs' pager shows the page, which hands the visibility on to the league page.
            fragment.setUserVisibleHint(true);

            ListView list = (ListView) fragment.getView().findViewById(R.id.listview);
            waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            boolean listed = false;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                listed |= UserData.getUid().equals(((JSONObject) list.getAdapter().getItem(i)).optString("uid"));
            }
            assertTrue(listed);
        } finally {
            server.stop();
        }
    }
}
