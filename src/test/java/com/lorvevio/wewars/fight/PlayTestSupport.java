package com.lorvevio.wewars.fight;

import static org.junit.Assert.assertTrue;

import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.core.ProtocolManager;
import com.lorvevio.wewars.frame.LogoActivity;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import android.app.Application;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.Socket;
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
        freshNetworkMgr();
        Application app = RuntimeEnvironment.getApplication();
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

    /** NetworkMgr is one per process: a fresh one for this test's application, as at a cold start. */
    public static void freshNetworkMgr() throws Exception {
        Field instance = NetworkMgr.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        NetworkMgr.getInstance().init(RuntimeEnvironment.getApplication());
        awaitNetworkLoopers();
    }

    /**
     * NetworkMgr.init starts its send and receive loopers on threads of their own: a packet sent
     * before they run is lost, which a user's first tap never is.
     */
    public static void awaitNetworkLoopers() throws InterruptedException {
        waitUntil(() -> handler("sendHandler") && handler("receiveHandler"));
    }

    private static boolean handler(String name) {
        try {
            Field field = NetworkMgr.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(NetworkMgr.getInstance()) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, 50 ms of its clock a step, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A second player logged in on the stand-in through a plain socket, as another phone would be. */
    public static Socket otherPlayer(GameServer server, String name) throws Exception {
        Socket socket = new Socket(server.host(), server.port());
        send(socket, 10000, new JSONObject().put("source", 4).put("name", name).put("device_id", name));
        JSONObject login = receive(socket);
        send(socket, 10001, new JSONObject().put("uid", login.getInt("uid")).put("ticket", login.getString("ticket")));
        receive(socket);
        return socket;
    }

    public static void send(Socket socket, int protocol, JSONObject request) throws Exception {
        byte[] body = ProtocolManager.getInstance().encode(request, protocol, 1L);
        socket.getOutputStream().write(new byte[] {(byte) body.length, (byte) (body.length >> 8)});
        socket.getOutputStream().write(body);
    }

    public static JSONObject receive(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] reply = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
        in.readFully(reply);
        return ProtocolManager.getInstance().decode(reply);
    }
}
