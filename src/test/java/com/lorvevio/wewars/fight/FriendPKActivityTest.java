package com.lorvevio.wewars.fight;

import static com.lorvevio.wewars.fight.PlayTestSupport.otherPlayer;
import static com.lorvevio.wewars.fight.PlayTestSupport.receive;
import static com.lorvevio.wewars.fight.PlayTestSupport.send;
import static com.lorvevio.wewars.fight.PlayTestSupport.startLoggedIn;
import static com.lorvevio.wewars.fight.PlayTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.friends.SocialSession;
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

    /** J10: rejecting an invite closes the popup and starts no match, for the inviter either. */
    @Test
    public void rejectingAnInviteClosesThePopupAndStartsNoMatch() throws Exception {
        GameServer server = startLoggedIn();
        try (Socket ann = otherPlayer(server, "Ann")) {
            send(ann, 12180, new JSONObject().put("serial_source", "s1").put("to_uid", Integer.parseInt(UserData.getUid())).put("type", 0));
            ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
            waitUntil(() -> shadow.peekNextStartedActivity() != null);
            FriendPKActivity popup = Robolectric.buildActivity(FriendPKActivity.class, shadow.getNextStartedActivity()).setup().get();
            popup.findViewById(R.id.reject_tv).performClick();
            assertTrue(popup.isFinishing());
            assertNull(Shadows.shadowOf(popup).getNextStartedActivity());

            // the server answers Tom's next request after his reply, so a match would reach Ann before her own answer
            SocialSession.request("status", 10004, new JSONObject().put("uid", 0));
            send(ann, 10004, new JSONObject().put("uid", 0));
            assertEquals(10004, receive(ann).getInt("protocol"));
        } finally {
            server.stop();
        }
    }

    /** J10: another player's invite (push 12181) opens the popup; accepting starts the match with the inviter. */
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
            assertEquals("Ann", ((TextView) popup.findViewById(R.id.name_tv)).getText().toString());

            popup.findViewById(R.id.accept_tv).performClick();
            Robolectric.buildActivity(WaitingFightActivity.class, Shadows.shadowOf(popup).getNextStartedActivity()).setup();
            waitUntil(() -> ((BaseApplication) RuntimeEnvironment.getApplication()).pkid != null);
            JSONObject match = receive(ann);
            assertEquals(12101, match.getInt("protocol"));
            assertEquals(tom, match.getJSONObject("oppuser").getInt("uid"));
        } finally {
            server.stop();
        }
    }
}
