package com.lorvevio.wewars.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lorvevio.wewars.frame.AppConfig;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.login.LoginActivity;
import com.lorvevio.wewars.other.MsgNoticeActivity;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkMgrTest {
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    private final NetworkMgr network = NetworkMgr.getInstance();
    private Socket device;
    private long serial;

    /** A second device on the game server, speaking through the app's own codec. */
    private JSONObject call(int proto, JSONObject body, boolean reply) throws Exception {
        byte[] packet = ProtocolManager.getInstance().encode(body, proto, ++serial);
        OutputStream out = device.getOutputStream();
        out.write(new byte[] {(byte) packet.length, (byte) (packet.length >> 8)});
        out.write(packet);
        DataInputStream in = new DataInputStream(device.getInputStream());
        while (reply) {
            byte[] frame = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
            in.readFully(frame);
            JSONObject response = ProtocolManager.getInstance().decode(frame);
            if (response.optLong("serial") == serial) return response;
        }
        return null;
    }

    /** The app's own uid, as the game server answers 10004 once the (re)login is through. */
    private int loggedInUid() throws Exception {
        final JSONObject[] profile = new JSONObject[1];
        final CountDownLatch answered = new CountDownLatch(1);
        network.sendRequest(10004, new JSONObject(), new NetworkMgr.ICallback() {
            public void onCompleted(JSONObject response, boolean success) {
                profile[0] = response;
                answered.countDown();
            }
        });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        return profile[0].getJSONObject("user_info").getInt("uid");
    }

    private Intent started() throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        throw new AssertionError("nothing started");
    }

    private void networkChanges(NetworkInfo active) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedUidStaysLoggedInUntilAnotherDeviceTakesIt() throws Exception {
        GameServer.start();
        System.loadLibrary("wewars");
        network.markInitialized();
        device = new Socket(AppConfig.HOST, AppConfig.PORT);
        device.setSoTimeout(10000);
        int mine = call(10000, new JSONObject().put("source", 4).put("device_id", "mine").put("type", 1), true).getInt("uid");
        JSONObject friend = call(10000, new JSONObject().put("source", 4).put("device_id", "friend").put("name", "Bo").put("type", 1), true);
        call(10001, new JSONObject().put("uid", friend.getInt("uid")).put("ticket", friend.getString("ticket")), true);
        UserData.setUid(String.valueOf(mine));

        // the first resume logs the stored uid in (10002, 10001); so does each return to the foreground
        app.applicationWillEnterForeground();
        assertEquals(mine, loggedInUid());
        app.applicationWillEnterBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(network.isDisconnected());
        app.applicationWillEnterForeground();
        assertEquals(mine, loggedInUid());

        // losing the network stops the client; getting it back logs in again
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        networkChanges(null);
        assertTrue(network.isDisconnected());
        networkChanges(wifi);
        assertEquals(mine, loggedInUid());

        // the friend accepting a request pushes a notice (9998)
        network.sendRequest(15001, new JSONObject().put("to_uid", friend.getInt("uid")).put("content", "hi"), null);
        loggedInUid();
        String request = call(15003, new JSONObject(), true).getJSONArray("list").getJSONObject(0).getString("id");
        call(15002, new JSONObject().put("id", request).put("status", 1), false);
        Intent notice = started();
        assertEquals(MsgNoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("Bo +1", notice.getStringExtra("content"));

        // the same uid logging in elsewhere sends this one to the login screen (9999, tips 1001)
        JSONObject elsewhere = call(10002, new JSONObject().put("uid", mine).put("device_id", "other"), true);
        call(10001, new JSONObject().put("uid", mine).put("ticket", elsewhere.getString("ticket")), true);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }
}
