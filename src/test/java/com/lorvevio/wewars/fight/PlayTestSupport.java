package com.lorvevio.wewars.fight;

import static org.junit.Assert.assertTrue;

import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.LogoActivity;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The app's start (LogoActivity) and a guest login on the game server's stand-in, where the play jobs begin. */
public final class PlayTestSupport {

    public static GameServer startLoggedIn() throws Exception {
        GameServer server = GameServer.start();
        // NetworkMgr is one per process: a fresh one for this test's application, as at a cold start.
        Field instance = NetworkMgr.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        NetworkMgr.getInstance().init(app);
        // No stored account (a fresh install), so the start does not auto-login before the guest login.
        System.loadLibrary("wewars");
        UserData.setUid("");
        Robolectric.buildActivity(LogoActivity.class).setup();
        Shadows.shadowOf(app).clearNextStartedActivities();
        final boolean[] in = new boolean[1];
        NetworkMgr.getInstance().login(new JSONObject().put("source", 4).put("name", "Tom").put("gender", 1)
                .put("device_id", "device-1").put("type", 1), (response, success) -> in[0] = success);
        waitUntil(() -> in[0]);
        return server;
    }

    /** Runs the main looper, 50 ms of its clock a step, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }
}
