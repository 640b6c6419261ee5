/*
 * Checks the friend-news list from three sides. An adapter filled from a background thread shows
 * its rows only once the main looper runs, and each row gives the age of its entry. The news
 * screen shows a friendship made through the server. A recycled row for an unknown game shows
 * empty content text. The SocialSession rule gives each test its own game server and a fresh
 * NetworkMgr.
 */
package com.lorvevio.wewars.friends;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FriendDynamicsAdapterTest {

    @Rule
    public SocialSession session = new SocialSession();

    @Test
    public void rowsSetFromTheNetworkThreadShowHowLongAgoEachHappened() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final FriendDynamicsAdapter adapter = new FriendDynamicsAdapter(context);
        // Entry times are in whole seconds, so each row's "time" is this value minus the row's
        // age.
        long now = System.currentTimeMillis() / 1000;
        final JSONArray rows = new JSONArray();
        // The ages are 5 s, 185 s, 7205 s and 259205 s. Each is 5 seconds past a whole number of
        // units, so the expected unit still holds if the clock ticks during the test.
        for (long ago : new long[] {5, 3 * 60 + 5, 2 * 3600 + 5, 3 * 86400 + 5}) {
            rows.put(new JSONObject().put("name", "Ann").put("type", 1).put("time", now - ago));
        }
        Thread network = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a thread that is not the main thread, as a network reply would.
                adapter.setItemsSafely(rows);
            }
        });
        network.start();
        network.join();
        // The thread has finished, but the count is still 0: setItemsSafely posts the rows to the
        // main looper rather than setting them at once.
        assertEquals(0, adapter.getCount());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, adapter.getCount());

        // Row 0 is only 5 seconds old and is expected to read "1 minutes ago", so an age under a
        // minute shows as one minute.
        String[] expected = {"1 minutes ago", "3 minutes ago", "2 hours ago", "3 days ago"};
        for (int i = 0; i < 4; i++) {
            TextView time = (TextView) adapter.getView(i, null, new FrameLayout(context)).findViewById(R.id.lbl_actionDate);
            assertEquals(expected[i], time.getText().toString());
        }
    }

    @Test
    public void aFriendsNewFriendShowsInTheFriendNews() throws Exception {
        // befriend leaves Tom logged in, so the screen loads Tom's news, in which Ann appears as a
        // new friend.
        SocialSession.befriend("Ann", "device-ann", "Tom", "device-tom");
        FriendDynamicsActivity news = Robolectric.setupActivity(FriendDynamicsActivity.class);
        ListView list = (ListView) news.findViewById(R.id.listview);
        // The news arrives on a network thread; waitFor idles the main looper until the list has
        // rows.
        SocialSession.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(news.getString(R.string.dynamic_new_friend), ((TextView) row.findViewById(R.id.content_tv)).getText().toString());
    }

    @Test
    public void aRecycledRowForAGameTheAppDoesNotKnowShowsNoOtherEntrysText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FriendDynamicsAdapter adapter = new FriendDynamicsAdapter(context);
        adapter.setItems(new JSONArray().put(new JSONObject().put("name", "Ann").put("type", 1))
                .put(new JSONObject().put("name", "Tom").put("type", 8).put("attrs", new JSONObject().put("gameid", -1).toString())));
        View row = adapter.getView(0, null, new FrameLayout(context));
        // Row 0, Ann's type 1 entry, is passed back as the convertView for Tom's type 8 entry with
        // game id -1. The empty text shows that none of Ann's content carries over.
        TextView content = (TextView) adapter.getView(1, row, new FrameLayout(context)).findViewById(R.id.content_tv);
        assertEquals("", content.getText().toString());
    }
}
