/*
 * Drives a friend request end to end on one NetworkMgr that switches players by logging in again.
 * Tom greets Ann from SayHelloActivity. Ann's new-friends list then opens FriendResponseActivity
 * for the request. Agreeing puts Tom into the friend list the server returns to Ann.
 */
package com.lorvevio.wewars.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lorvevio.wewars.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    @Rule
    public SocialSession session = new SocialSession();

    @Test
    public void aGreetingBecomesARequestThatTheOtherAgreesTo() throws Exception {
        String ann = SocialSession.logIn("Ann", "device-ann");
        String tom = SocialSession.logIn("Tom", "device-tom");
        Intent hello = new Intent(RuntimeEnvironment.getApplication(), SayHelloActivity.class)
                .putExtra("uid", Integer.parseInt(ann)).putExtra("source", 0);
        // The extras name Ann as the one greeted, so the click sends Tom's greeting to her.
        Robolectric.buildActivity(SayHelloActivity.class, hello).setup().get().findViewById(R.id.send_tv).performClick();
        // A reply to this request on the same connection means the greeting sent by the click has
        // been handled before the session logs in as Ann.
        SocialSession.request("status", 10004, new JSONObject().put("uid", 0));

        SocialSession.logIn("Ann", "device-ann");
        NewFriendsActivity list = Robolectric.setupActivity(NewFriendsActivity.class);
        ListView listView = (ListView) list.findViewById(R.id.listview);
        // The click below goes to position 1, so at least two rows must have loaded.
        SocialSession.waitFor(() -> listView.getAdapter().getCount() > 1);
        listView.performItemClick(null, 1, 1);
        Intent response = shadowOf(list).getNextStartedActivity();
        assertEquals(FriendResponseActivity.class.getName(), response.getComponent().getClassName());
        // The intent carries the sender's name to the response screen.
        assertEquals("Tom", response.getStringExtra("from_name"));

        Robolectric.buildActivity(FriendResponseActivity.class, response).setup().get().findViewById(R.id.agree_tv).performClick();
        // Asks the server for Ann's friend list after the agree click. Tom must be its first
        // entry.
        JSONArray friends = (JSONArray) SocialSession.request("results", 15000, new JSONObject().put("page_no", 0).put("page_size", 0));
        assertEquals(tom, friends.getJSONObject(0).getString("uid"));
    }
}
