package com.lorvevio.wewars.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.stub.GameServer;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    @Test
    public void taskListComesFromTheServerAndATaskButtonRunsItsAction() throws Exception {
        System.loadLibrary("wewars");
        GameServer server = GameServer.start();
        try {
            // Logged in as the login screen does it: 10000, then entering the server.
            // NetworkMgr lives once per process in the app; each test's application gets a fresh
            // one, as a fresh process would.
            Field instance = NetworkMgr.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            NetworkMgr.getInstance().init(RuntimeEnvironment.getApplication());
            NetworkMgr.getInstance().markInitialized();
            final CountDownLatch entered = new CountDownLatch(1);
            JSONObject login = new JSONObject().put("source", 4).put("name", "Tom").put("gender", 1)
                    .put("device_id", "device-task").put("type", 1).put("lang", "en");
            NetworkMgr.getInstance().login(login, new NetworkMgr.ICallback() {
                @Override
                public void onCompleted(JSONObject response, boolean success) {
                    entered.countDown();
                }
            });
            assertTrue(entered.await(10, TimeUnit.SECONDS));

            TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.pinned_header_listView);
            for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(4, list.getAdapter().getCount());

            // The fourth task, "Invite a friend" (action 6), is not done yet: its button opens
            // the invite screen.
            View row = list.getAdapter().getView(3, null, list);
            assertEquals("Invite a friend", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.section_header).getVisibility());
            row.findViewById(R.id.btn_tv).performClick();
            assertEquals(InviteFriendsActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
