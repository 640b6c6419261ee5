package com.lorvevio.wewars.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskActionPhoneBindingTest {

    @Test
    public void theBindPhoneTaskSendsTheVerifiedNumberAndMarksThePhoneBound() throws Exception {
        System.loadLibrary("wewars");
        GameServer server = GameServer.start();
        try {
            final CountDownLatch loggedIn = new CountDownLatch(1);
            NetworkMgr network = NetworkMgr.getInstance();
            network.markInitialized();
            network.login(new JSONObject().put("source", 4).put("name", "Tom").put("device_id", "d1"),
                    new NetworkMgr.ICallback() {
                        @Override
                        public void onCompleted(JSONObject response, boolean success) {
                            loggedIn.countDown();
                        }
                    });
            idleUntil(loggedIn);
            UserData.setPhoneBinding(0);

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TaskAction.runAction(activity, 20, null);
            Dialog page = ShadowDialog.getLatestDialog();
            ViewGroup form = (ViewGroup) page.findViewById(android.R.id.content);
            form = (ViewGroup) form.getChildAt(0);
            ((EditText) form.getChildAt(0)).setText("13800000000");
            form.getChildAt(1).performClick();
            for (int i = 0; i < 100 && UserData.getPhoneBinding() != 1; i++) {
                Thread.sleep(50);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, UserData.getPhoneBinding());
            assertEquals(activity.getString(R.string.binding_success), ShadowToast.getTextOfLatestToast());
            assertFalse(page.isShowing());
        } finally {
            NetworkMgr.getInstance().stop();
            server.stop();
        }
    }

    private static void idleUntil(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 100 && !latch.await(50, TimeUnit.MILLISECONDS); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, latch.getCount());
    }
}
