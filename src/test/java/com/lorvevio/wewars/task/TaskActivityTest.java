/*
 * Checks the task screen against the test game server, starting logged in. The task list must fill
 * with four tasks from the server. The fourth task's button must open the invite screen, and that
 * screen's WeChat button must end in the invited toast. The finally block stops the server so a
 * failed assertion does not leave it running for later tests.
 */
package com.lorvevio.wewars.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.fight.PlayTestSupport;
import com.lorvevio.wewars.stub.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    @Test
    public void taskListComesFromTheServerAndTheInviteTaskLeadsToSharingTheInvitation() throws Exception {
        GameServer server = PlayTestSupport.startLoggedIn();
        try {
            // setup() takes the activity through create, start and resume, so the list is laid out
            // and its load has begun.
            TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
            final ListView list = (ListView) activity.findViewById(R.id.pinned_header_listView);
            // The adapter fills only after the server answers; waiting for exactly four rows makes
            // index 3 below valid.
            PlayTestSupport.waitUntil(() -> list.getAdapter().getCount() == 4);

            // The fourth task, "Invite a friend" (action 6), opens its section and is not done
            // yet: its button opens the invite screen.
            View row = list.getAdapter().getView(3, null, list);
            assertEquals("Invite a friend", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.section_header).getVisibility());
            row.findViewById(R.id.btn_tv).performClick();
            // Robolectric records the click's intent instead of launching it;
            // getNextStartedActivity returns it, or null if the click started nothing.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(InviteFriendsActivity.class.getName(), next.getComponent().getClassName());

            // There, the WeChat button shares the invitation.
            final InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class, next).setup().get();
            invite.findViewById(R.id.weixin_iv).performClick();
            // The test waits on the toast text rather than on the click, since the share
            // confirmation comes later.
            PlayTestSupport.waitUntil(() -> invite.getString(R.string.invited).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
        }
    }
}
