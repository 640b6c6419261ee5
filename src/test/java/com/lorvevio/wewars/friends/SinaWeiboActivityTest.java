/*
 * Checks SinaWeiboActivity's handling of Tom's Weibo friends. Ann's account is bound to a Weibo
 * id, so Tom's screen sends her a game friend request, and it shows the invited toast for a friend
 * who has no account. Ann's request list then holds exactly one request, from Tom.
 */
package com.lorvevio.wewars.friends;

import static org.junit.Assert.assertEquals;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.UserData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SinaWeiboActivityTest {

    @Rule
    public SocialSession session = new SocialSession();

    @Test
    public void aWeiboFriendWhoPlaysGetsARequestAndTheOtherAWeiboInvite() throws Exception {
        // Ann binds the Weibo account that the stand-in's friends.properties lists as Annie
        SocialSession.logIn("Ann", "device-ann");
        // A 10006 request with source 3 ties this open_id to Ann's account.
        SocialSession.request("ret", 10006, new JSONObject().put("source", 3).put("open_id", "1863000001"));
        String tom = SocialSession.logIn("Tom", "device-tom");
        // Tom's Weibo uid and token are stored before SinaWeiboActivity is set up.
        UserData.setWeiboUid("1863000000");
        UserData.setWeiboAccessToken("token");
        SinaWeiboActivity weibo = Robolectric.setupActivity(SinaWeiboActivity.class);
        ContactActivityTest.addAnnAndInviteBob(weibo);
        assertEquals(weibo.getString(R.string.invited), ShadowToast.getTextOfLatestToast());

        // This round trip waits until the requests sent from the screen have been handled, before
        // the session logs in as Ann.
        SocialSession.request("status", 10004, new JSONObject().put("uid", 0));
        SocialSession.logIn("Ann", "device-ann");
        JSONArray requests = (JSONArray) SocialSession.request("list", 15003, null);
        // The list holds one request, not one per attempt, and it comes from Tom's uid.
        assertEquals(1, requests.length());
        assertEquals(tom, requests.getJSONObject(0).getString("from_uid"));
    }
}
