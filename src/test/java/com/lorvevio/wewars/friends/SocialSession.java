package com.lorvevio.wewars.friends;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.fight.PlayTestSupport;
import com.lorvevio.wewars.im.OpenIMHelper;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * Test support (a rule of each social test): logs players in through NetworkMgr against a game
 * server stand-in of the test's own. NetworkMgr is one per process: each test gets a fresh one,
 * as at a cold start, and closes it at its end.
 */
public class SocialSession extends ExternalResource {
    private static GameServer server;

    @Override
    protected void before() throws Throwable {
        System.loadLibrary("wewars");
        // a fresh install: no stored account, so nothing logs in again behind the test's back
        UserData.setUid("");
        server = GameServer.start();
        newLine();
    }

    /** This test's game server stand-in. */
    public static GameServer server() {
        return server;
    }

    /** Starts a fresh NetworkMgr (a second phone's, if the last one stays open). */
    public static void newLine() throws Exception {
        PlayTestSupport.freshNetworkMgr();
        NetworkMgr.getInstance().markInitialized();
    }

    /** Opens the screen that an intent names, as the system would. */
    public static Activity open(Intent intent) throws Exception {
        return (Activity) Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    @Override
    protected void after() {
        NetworkMgr.getInstance().stop();
        server.stop();
        try {
            reset();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void reset() throws ReflectiveOperationException {
        Field instance = NetworkMgr.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Logs in a player by device id (a new one gets an account) and returns the uid. */
    public static String logIn(String name, String device) throws Exception {
        OpenIMHelper.getInstance().logout();
        final JSONObject[] reply = new JSONObject[1];
        JSONObject request = new JSONObject().put("source", 4).put("name", name).put("gender", 1)
                .put("device_id", device).put("type", 1).put("lang", "en");
        NetworkMgr.getInstance().login(request, (data, ok) -> reply[0] = ok ? data : new JSONObject());
        waitFor(() -> reply[0] != null);
        // the login permit is freed just after the callback: a 10004 of one's own waits for it
        request("status", 10004, new JSONObject().put("uid", 0));
        return UserData.getUid();
    }

    /** Sends a request through NetworkMgr and returns its reply's field, waiting for it. */
    public static Object request(String field, int protocol, JSONObject body) throws Exception {
        final JSONObject[] reply = new JSONObject[1];
        NetworkMgr.getInstance().sendRequest(protocol, body, (data, ok) -> reply[0] = data != null ? data : new JSONObject());
        waitFor(() -> reply[0] != null);
        return reply[0].opt(field);
    }

    /** Makes the two players friends (a request, then its acceptance); the second stays logged in. */
    public static void befriend(String name, String device, String otherName, String otherDevice) throws Exception {
        String uid = logIn(name, device);
        String other = logIn(otherName, otherDevice);
        NetworkMgr.getInstance().sendRequest(15001, new JSONObject().put("to_uid", Integer.parseInt(uid)).put("content", "").put("source", 0), null);
        request("status", 10004, new JSONObject().put("uid", 0));
        logIn(name, device);
        JSONArray messages = (JSONArray) request("list", 15003, null);
        for (int i = 0; i < messages.length(); i++) {
            if (messages.getJSONObject(i).getString("from_uid").equals(other)) {
                NetworkMgr.getInstance().sendRequest(15002, new JSONObject().put("id", messages.getJSONObject(i).getString("id")).put("status", 1), null);
            }
        }
        request("status", 10004, new JSONObject().put("uid", 0));
        logIn(otherName, otherDevice);
    }

    /** Runs the main looper until the condition holds (network callbacks come from other threads). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
