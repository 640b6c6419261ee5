package com.lorvevio.wewars.friends;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvevio.wewars.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FriendDynamicsAdapterTest {

    @Test
    public void rowsSetFromTheNetworkThreadShowHowLongAgoEachHappened() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final FriendDynamicsAdapter adapter = new FriendDynamicsAdapter(context);
        long now = System.currentTimeMillis() / 1000;
        final JSONArray rows = new JSONArray();
        for (long ago : new long[] {5, 3 * 60 + 5, 2 * 3600 + 5, 3 * 86400 + 5}) {
            rows.put(new JSONObject().put("name", "Ann").put("type", 1).put("time", now - ago));
        }
        Thread network = new Thread(new Runnable() {
            @Override
            public void run() {
                adapter.setItemsSafely(rows);
            }
        });
        network.start();
        network.join();
        assertEquals(0, adapter.getCount());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, adapter.getCount());

        String[] expected = {"1 minutes ago", "3 minutes ago", "2 hours ago", "3 days ago"};
        for (int i = 0; i < 4; i++) {
            TextView time = (TextView) adapter.getView(i, null, new FrameLayout(context)).findViewById(R.id.lbl_actionDate);
            assertEquals(expected[i], time.getText().toString());
        }
    }
}
