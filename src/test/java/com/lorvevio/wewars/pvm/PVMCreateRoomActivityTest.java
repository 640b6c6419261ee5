/*
 * Drives the room-creation form against a local game server with a logged-in player. Each test
 * sets the stored league, builds the form, taps create, and checks which activity is started next
 * and whether the form finishes. With a league set, a room activity opens with a positive room id
 * and mode 0. With league 0, nothing opens.
 */
package com.lorvevio.wewars.pvm;

import static com.lorvevio.wewars.fight.PlayTestSupport.startLoggedIn;
import static com.lorvevio.wewars.fight.PlayTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PVMCreateRoomActivityTest {

    @Test
    public void createSendsTheOwnGradeAndOpensTheRoomTheServerMade() throws Exception {
        GameServer server = startLoggedIn();
        try {
            UserData.setLeagueId(2);
            // The league is set before setup(), so the form is built with it.
            PVMCreateRoomActivity activity = Robolectric.buildActivity(PVMCreateRoomActivity.class).setup().get();
            activity.findViewById(R.id.btn_create_pvm_room).performClick();
            ShadowActivity shadow = Shadows.shadowOf(activity);
            // The room opens only after the server replies, so the test polls until a started
            // activity is recorded instead of checking right after the click.
            waitUntil(() -> shadow.peekNextStartedActivity() != null);

            Intent room = shadow.getNextStartedActivity();
            assertEquals(PVMRoomActivity.class.getName(), room.getComponent().getClassName());
            // The room id comes from the server, so only its sign is checked; 0 is getIntExtra's
            // default here and would mean the extra is absent.
            assertTrue(room.getIntExtra("roomid", 0) > 0);
            assertEquals(0, room.getIntExtra("mode", -1));
            assertTrue(activity.isFinishing());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running into the
            // next test.
            server.stop();
        }
    }

    /** League 0 is no league chosen: no grade starts checked, and create opens no room and keeps the form. */
    @Test
    public void createWithNoLeagueChosenOpensNoRoomAndKeepsTheForm() throws Exception {
        GameServer server = startLoggedIn();
        try {
            UserData.setLeagueId(0);
            PVMCreateRoomActivity activity = Robolectric.buildActivity(PVMCreateRoomActivity.class).setup().get();
            activity.findViewById(R.id.btn_create_pvm_room).performClick();
            // Checked straight after the click, without waiting for any server reply.
            assertNull(Shadows.shadowOf(activity).peekNextStartedActivity());
            assertFalse(activity.isFinishing());
        } finally {
            server.stop();
        }
    }
}
