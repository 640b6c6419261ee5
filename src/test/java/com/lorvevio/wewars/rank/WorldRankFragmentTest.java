package com.lorvevio.wewars.rank;

import static com.lorvevio.wewars.fight.PlayTestSupport.startLoggedIn;
import static com.lorvevio.wewars.fight.PlayTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.friends.FriendsRankFragment;
import com.lorvevio.wewars.friends.PrasieActivity;
import com.lorvevio.wewars.friends.SocialSession;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorldRankFragmentTest {

    /** the world tab lists the zones and the own league's leaderboard with the player in it. */
    @Test
    public void worldTabShowsTheZonesAndTheOwnLeaguesLeaderboard() throws Exception {
        GameServer server = startLoggedIn();
        try {
            UserData.setLeagueId(1); // as the home page keeps it from the profile (10004): the own league lists 14001 too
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
            // once: the list around the player (14001) leaves out the top list's players
            int listed = 0;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                listed += UserData.getUid().equals(((JSONObject) list.getAdapter().getItem(i)).optString("uid")) ? 1 : 0;
            }
            assertEquals(1, listed);
        } finally {
            server.stop();
        }
    }

    /** Leaving the world tab before its zones (11003) arrive keeps the replies to later requests coming. */
    @Test
    public void leavingTheWorldTabBeforeItsZonesArriveKeepsLaterRepliesComing() throws Exception {
        GameServer server = startLoggedIn();
        try {
            // The replies wait on the receive looper until the user has left the tab.
            Field receiver = NetworkMgr.class.getDeclaredField("receiveHandler");
            receiver.setAccessible(true);
            CountDownLatch gone = new CountDownLatch(1);
            ((Handler) receiver.get(NetworkMgr.getInstance())).post(() -> {
                try {
                    gone.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            WorldRankFragment left = new WorldRankFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, left).commit();
            activity.getSupportFragmentManager().executePendingTransactions();
            activity.getSupportFragmentManager().beginTransaction().remove(left).commit();
            activity.getSupportFragmentManager().executePendingTransactions();
            WorldRankFragment fragment = new WorldRankFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            activity.getSupportFragmentManager().executePendingTransactions();
            gone.countDown();
            RadioGroup zones = (RadioGroup) fragment.getView().findViewById(R.id.zone_rg);
            waitUntil(() -> zones.getChildCount() > 0);
        } finally {
            server.stop();
        }
    }

    /** a friend praised on the friends tab stays praised for the day; the praised one gets the day's diamond. */
    @Test
    public void aFriendPraisedOnTheFriendsTabStaysPraisedForTheDay() throws Exception {
        GameServer server = startLoggedIn();
        try {
            SocialSession.befriend("Ann", "device-ann", "Tom", "device-1");
            praiseOf("Ann").performClick();
            TextView again = praiseOf("Ann");
            assertFalse(again.isEnabled());
            assertEquals("1", again.getText().toString());

            SocialSession.logIn("Ann", "device-ann");
            PrasieActivity praise = Robolectric.setupActivity(PrasieActivity.class);
            TextView uncollected = (TextView) praise.findViewById(R.id.lbl_diamond_un_get_number);
            waitUntil(() -> uncollected.getText().toString().equals("1"));
            praise.findViewById(R.id.btn_get_diamond).performClick();
            waitUntil(() -> uncollected.getText().toString().equals("0"));
            // collected, it still counts among the day's diamonds
            TextView today = (TextView) Robolectric.setupActivity(PrasieActivity.class).findViewById(R.id.lbl_total_diamond_count);
            waitUntil(() -> today.getText().toString().endsWith(": 1"));
        } finally {
            server.stop();
        }
    }

    /** The friends tab, fetched anew: the praise button of the named friend's row. */
    private static TextView praiseOf(String name) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FriendsRankFragment fragment = new FriendsRankFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        TextView diamonds = (TextView) fragment.getView().findViewById(R.id.diamond_tv);
        waitUntil(() -> diamonds.length() > 0);
        ListView list = (ListView) fragment.getView().findViewById(R.id.friend_listview);
        int row = 0;
        while (!name.equals(((JSONObject) list.getAdapter().getItem(row)).optString("name"))) row++;
        return (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.praise_tv);
    }
}
