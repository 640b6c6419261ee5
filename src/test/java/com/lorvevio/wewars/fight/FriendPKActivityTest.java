/*
 * Plays friend-match flows between the app, logged in as guest Tom by startLoggedIn, and Ann, a
 * second player on a raw socket to the local GameServer. Ann's 12180 invite reaches the app and
 * starts FriendPKActivity, whose intent the test builds into a live popup. The frames Ann
 * receives, such as 12101, show what the app's choice led to. Each test stops the server in
 * finally, and waitUntil advances the main looper while polling for asynchronous results.
 */
package com.lorvevio.wewars.fight;

import static com.lorvevio.wewars.fight.PlayTestSupport.otherPlayer;
import static com.lorvevio.wewars.fight.PlayTestSupport.receive;
import static com.lorvevio.wewars.fight.PlayTestSupport.send;
import static com.lorvevio.wewars.fight.PlayTestSupport.startLoggedIn;
import static com.lorvevio.wewars.fight.PlayTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.friends.SocialSession;
import com.lorvevio.wewars.im.OpenIMHelper;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import java.net.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class FriendPKActivityTest {

    /** rejecting an invite closes the popup and starts no match, for the inviter either. */
    @Test
    public void rejectingAnInviteClosesThePopupAndStartsNoMatch() throws Exception {
        GameServer server = startLoggedIn();
        try (Socket ann = otherPlayer(server, "Ann")) {
            // Tom's uid is the value the guest login stored in UserData.
            send(ann, 12180, new JSONObject().put("serial_source", "s1").put("to_uid", Integer.parseInt(UserData.getUid())).put("type", 0));
            ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
            // Peeking leaves the intent queued for the get below.
            waitUntil(() -> shadow.peekNextStartedActivity() != null);
            FriendPKActivity popup = Robolectric.buildActivity(FriendPKActivity.class, shadow.getNextStartedActivity()).setup().get();
            popup.findViewById(R.id.reject_tv).performClick();
            assertTrue(popup.isFinishing());
            // Rejecting starts nothing from the popup; Ann's side is checked next.
            assertNull(Shadows.shadowOf(popup).getNextStartedActivity());

            // the server answers Tom's next request after his reply, so a match would reach Ann before her own answer
            SocialSession.request("status", 10004, new JSONObject().put("uid", 0));
            send(ann, 10004, new JSONObject().put("uid", 0));
            // Ann's next frame is her own 10004 reply, not a 12101 match, which would have arrived
            // ahead of it.
            assertEquals(10004, receive(ann).getInt("protocol"));
        } finally {
            server.stop();
        }
    }

    /** another player's invite (push 12181) opens the popup; accepting starts the match with the inviter. */
    @Test
    public void anIncomingInviteOpensThePopupAndAcceptingStartsTheMatchWithTheInviter() throws Exception {
        GameServer server = startLoggedIn();
        try (Socket ann = otherPlayer(server, "Ann")) {
            int tom = Integer.parseInt(UserData.getUid());
            send(ann, 12180, new JSONObject().put("serial_source", "s1").put("to_uid", tom).put("type", 0));

            ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
            waitUntil(() -> shadow.peekNextStartedActivity() != null);
            Intent invite = shadow.getNextStartedActivity();
            FriendPKActivity popup = Robolectric.buildActivity(FriendPKActivity.class, invite).setup().get();
            // The popup shows the inviter's name from the pushed invite.
            assertEquals("Ann", ((TextView) popup.findViewById(R.id.name_tv)).getText().toString());

            popup.findViewById(R.id.accept_tv).performClick();
            // Accepting starts WaitingFightActivity, which is built here so that it runs and asks
            // for the match.
            Robolectric.buildActivity(WaitingFightActivity.class, Shadows.shadowOf(popup).getNextStartedActivity()).setup();
            // pkid on the application is set once the match is on.
            waitUntil(() -> ((BaseApplication) RuntimeEnvironment.getApplication()).pkid != null);
            JSONObject match = receive(ann);
            assertEquals(12101, match.getInt("protocol"));
            // The 12101 that Ann receives names Tom as her opponent.
            assertEquals(tom, match.getJSONObject("oppuser").getInt("uid"));
        } finally {
            server.stop();
        }
    }

    /** a match from a chat challenge (12183/12182) ends with its result card in the players' chat. */
    @Test
    public void aChatChallengesMatchEndsWithTheResultCardInTheChat() throws Exception {
        GameServer server = startLoggedIn();
        try (Socket ann = otherPlayer(server, "Ann")) {
            // Ann asks for her own profile with uid 0 to learn her uid.
            send(ann, 10004, new JSONObject().put("uid", 0));
            String annUid = receive(ann).getJSONObject("user_info").getString("uid");
            BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
            // Ann accepted Tom's challenge card: his side asks for the match, then hers answers
            Intent challenge = new Intent(app, WaitingFightActivity.class).putExtra("mode", 1).putExtra("subMode", 1)
                    .putExtra("serial", "c1").putExtra("rivalId", Integer.parseInt(annUid));
            Robolectric.buildActivity(WaitingFightActivity.class, challenge).setup();
            // A round trip after the activity's request, so the server holds it before Ann
            // answers.
            SocialSession.request("status", 10004, new JSONObject().put("uid", 0));
            // Ann accepts challenge c1.
            send(ann, 12182, new JSONObject().put("serial_source", "c1").put("result", 1));
            waitUntil(() -> app.pkid != null);
            assertEquals(12101, receive(ann).getInt("protocol"));

            // Ann reports her scores, 30 and 5; Tom's score of 20 is filed under the challenge's
            // serial c1.
            send(ann, 12104, new JSONObject().put("score1", 30).put("score3", 5));
            app.myScore.put("c1", 20);
            Robolectric.buildActivity(GameOverActivity.class, new Intent(app, GameOverActivity.class).putExtra("mode", 1)).setup();
            Intent chat = OpenIMHelper.getInstance().getIMKit().getChattingActivityIntent(annUid);
            Activity tomsChat = SocialSession.open(chat);
            waitUntil(() -> tomsChat.findViewById(R.id.lbl_scores) != null);
            // Tom's 20 against Ann's 30 + 5 = 35, shown on the result card in Tom's chat with Ann.
            assertEquals("20 - 35", ((TextView) tomsChat.findViewById(R.id.lbl_scores)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
