package com.lorvevio.wewars.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.fight.WaitingFightActivity;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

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
public class HomeFragmentTest {

    @Test
    public void homeShowsTheServersUserDataAndTheFightButtonOpensTheMatch() throws Exception {
        System.loadLibrary("wewars");
        GameServer server = GameServer.start();
        try {
            // NetworkMgr lives once per process in the app; each test's application gets a fresh
            // one, as a fresh process would.
            Field instance = NetworkMgr.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            NetworkMgr.getInstance().init(RuntimeEnvironment.getApplication());
            NetworkMgr.getInstance().markInitialized();
            final CountDownLatch entered = new CountDownLatch(1);
            JSONObject login = new JSONObject().put("source", 4).put("name", "Ann").put("gender", 2)
                    .put("device_id", "device-home").put("type", 1).put("lang", "en");
            NetworkMgr.getInstance().login(login, new NetworkMgr.ICallback() {
                @Override
                public void onCompleted(JSONObject response, boolean success) {
                    entered.countDown();
                }
            });
            assertTrue(entered.await(10, TimeUnit.SECONDS));

            MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
            TextView gold = (TextView) activity.findViewById(R.id.gold_tv);
            for (int i = 0; i < 100 && !"100".equals(gold.getText().toString()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("100", gold.getText().toString());
            assertEquals("Ann", ((TextView) activity.findViewById(R.id.userName_tv)).getText().toString());
            // Five heart slots and the plus icon.
            assertEquals(6, ((LinearLayout) activity.findViewById(R.id.stamina_ll)).getChildCount());
            assertEquals(5, UserData.getStamina());

            activity.findViewById(R.id.fight_btn).performClick();
            assertEquals(WaitingFightActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
