/*
 * Covers the share task two ways. First it runs directly through TaskAction with a listener and no
 * server. Then it runs from the task list screen against a local game server, where tapping the
 * share task's button moves its label to Claim and then to Done.
 */
package com.lorvevio.wewars.task;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.fight.PlayTestSupport;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskActionShareTest {

    @Test
    public void theShareTaskPostsTheInvitationToWeixinMomentsAndEndsTheAction() {
        // The native library is loaded and a uid is set before the action runs.
        System.loadLibrary("wewars");
        UserData.setUid("7");
        final int[] ended = {0};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaskAction.runAction(activity, 1, new TaskAction.ITaskListener() {
            @Override
            public void onFinished(boolean value) {
            }

            @Override
            public void onActionEnd() {
                ended[0]++;
            }
        });
        // Checked right after runAction returns, so the action ends, exactly once, and shows its
        // toast within that call.
        assertEquals(1, ended[0]);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterASharedInvitationTheShareTaskIsClaimed() throws Exception {
        GameServer server = PlayTestSupport.startLoggedIn();
        try {
            TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.pinned_header_listView);
            // Waits for the task list's four rows to arrive from the server.
            PlayTestSupport.waitUntil(() -> list.getAdapter().getCount() == 4);
            // Each tap is followed by a wait for the next label: the first tap must show Claim,
            // the second Done.
            for (String next : new String[] {"Claim", "Done"}) {
                shareButton(list).performClick();
                // The button is looked up again on every check, because each shareButton call
                // builds its row anew from the adapter.
                PlayTestSupport.waitUntil(() -> next.equals(shareButton(list).getText().toString()));
            }
        } finally {
            server.stop();
        }
    }

    /** The button of the "Share WeWars" task's row. */
    private static TextView shareButton(ListView list) {
        for (int i = 0; ; i++) {
            // Row views are built one by one from the adapter and matched by their name text; the
            // first match's button is returned.
            View row = list.getAdapter().getView(i, null, list);
            if ("Share WeWars".equals(((TextView) row.findViewById(R.id.name_tv)).getText().toString())) {
                return (TextView) row.findViewById(R.id.btn_tv);
            }
        }
    }
}
