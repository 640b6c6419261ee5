/*
 * Exercises NetworkMgr's login and connection life cycle against the local GameServer and against
 * one-shot loopback gateways that send crafted frames. Every frame on the wire is a two-byte
 * little-endian length followed by a ProtocolManager packet. call speaks this format from a second
 * socket with its own serials, loggedInUid round-trips 10004 through the app's NetworkMgr, and
 * started polls for the next launched activity. Tests set AppConfig.PORT before the app connects,
 * and hangUp stops the shared NetworkMgr after each test.
 */
package com.lorvevio.wewars.core;

import static com.lorvevio.wewars.fight.PlayTestSupport.waitUntil;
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
import com.lorvevio.wewars.friends.SocialSession;
import com.lorvevio.wewars.login.LoginActivity;
import com.lorvevio.wewars.other.MsgNoticeActivity;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.stub.ProtoCodec;
import com.lorvevio.wewars.utlis.UserData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkMgrTest {
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    private final NetworkMgr network = NetworkMgr.getInstance();
    /**
     * device is the second device's socket, opened only in the last test. serial numbers its
     * requests so that call can pick out the reply carrying the same serial among interleaved
     * pushes.
     */
    private Socket device;
    private long serial;

    /** A second device on the game server, speaking through the app's own codec. */
    private JSONObject call(int proto, JSONObject body, boolean reply) throws Exception {
        // Pre-increment gives each request a fresh serial (1, 2, 3 and so on), which the reply
        // loop below matches.
        byte[] packet = ProtocolManager.getInstance().encode(body, proto, ++serial);
        OutputStream out = device.getOutputStream();
        // The length is written low byte first and cut to 16 bits, so a 300-byte packet is
        // announced as 0x2C 0x01.
        out.write(new byte[] {(byte) packet.length, (byte) (packet.length >> 8)});
        out.write(packet);
        DataInputStream in = new DataInputStream(device.getInputStream());
        // Frames with other serials, such as pushes, are read and dropped. With reply false
        // nothing is read and null is returned, so any reply stays in the socket for the next call
        // to skip.
        while (reply) {
            // Java evaluates the left operand of | first, so the first byte read is the low one:
            // 0x2C then 0x01 gives 300.
            byte[] frame = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
            in.readFully(frame);
            JSONObject response = ProtocolManager.getInstance().decode(frame);
            if (response.optLong("serial") == serial) return response;
        }
        return null;
    }

    /** The app's own uid, as the game server answers 10004 once the (re)login is through. */
    private int loggedInUid() throws Exception {
        // The response is carried out of the callback in an array and the latch signals its
        // arrival; if no answer comes within ten seconds, the assertion fails.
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
        // Up to 100 rounds of idling the main looper and sleeping 50 ms, about five seconds of
        // real time, before giving up.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        throw new AssertionError("nothing started");
    }

    private void networkChanges(NetworkInfo active) {
        // A null active network means no connectivity. The broadcast lets the app's connectivity
        // handling react, and idling the main looper runs it before this method returns.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A gateway of the test's own: it answers the app's first request with this frame, then holds the line. */
    private static int gateway(int length, byte[] body) throws IOException {
        // Port 0 picks a free port; the socket is bound to loopback with a backlog of 1 for the
        // single connection it serves.
        ServerSocket gateway = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket line = gateway.accept()) {
                DataInputStream in = new DataInputStream(line.getInputStream());
                // Reads exactly one frame, the app's first request, and ignores its content.
                in.readFully(new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8]);
                // The declared length need not match body: the first test declares 100 bytes and
                // sends three, leaving the app waiting in mid-reply.
                line.getOutputStream().write(new byte[] {(byte) length, (byte) (length >> 8)});
                line.getOutputStream().write(body);
                // Blocks until the app sends more or closes the line, holding the connection open
                // meanwhile; a reset lands in the catch.
                in.read();
            } catch (IOException e) {
                // the app has hung up
            }
        }).start();
        return gateway.getLocalPort();
    }

    private static final JSONObject GUEST = new JSONObject(Map.of("source", 4, "name", "Tom", "device_id", "device-1", "type", 1));

    /** The next test starts with a NetworkMgr as fresh as a cold start's. */
    @After
    public void hangUp() throws Exception {
        NetworkMgr.getInstance().stop();
        SocialSession.newLine();
    }

    @Test
    public void aLoginAfterOneCutOffInsideAReplyIsAnswered() throws Exception {
        // The first login is pointed at a gateway that never finishes its reply.
        System.loadLibrary("wewars");
        GameServer server = GameServer.start();
        SocialSession.newLine();
        // the gateway sends a reply's length and 3 of its 100 bytes; the app waits for the rest
        AppConfig.PORT = gateway(100, new byte[] {0, 16, 39});
        NetworkMgr.getInstance().login(GUEST, (response, success) -> { });
        // Half a second of real time for the app to connect, send its request and start waiting
        // for the 97 missing bytes.
        Thread.sleep(500);

        // a new login closes that line while the app reads the reply's body
        AppConfig.PORT = server.port();
        boolean[] in = new boolean[1];
        NetworkMgr.getInstance().login(GUEST, (response, success) -> in[0] = success);
        // Passes only if the second login reports success, so the first line's stalled read must
        // not hold it up.
        waitUntil(() -> in[0]);
    }

    @Test
    public void aGameServerOutOfReachFailsTheLoginOnce() throws Exception {
        System.loadLibrary("wewars");
        SocialSession.newLine();
        // Binding and then closing yields a loopback port with nothing listening.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // A 10000 reply with serial 1 that sends the app on to AppConfig.HOST at that dead port,
        // encoded from the asset proto.xml.
        byte[] reply = new ProtoCodec(new File("src/main/assets/res/Data/proto.xml")).encode(10000, 1,
                new JSONObject().put("uid", 7).put("ip", AppConfig.HOST).put("port", closed.getLocalPort()));
        AppConfig.PORT = gateway(reply.length, reply);
        AtomicInteger failures = new AtomicInteger();
        NetworkMgr.getInstance().login(GUEST, (response, success) -> failures.incrementAndGet());
        // waitUntil polls for up to ten seconds for the first failure report.
        waitUntil(() -> failures.get() == 1);
        // the request timeout (30 s) passes with no second report
        Thread.sleep(31000);
        assertEquals(1, failures.get());
    }

    @Test
    public void aPacketOfAProtocolTheAppLacksLeavesTheNextReplyHandled() throws Exception {
        System.loadLibrary("wewars");
        SocialSession.newLine();
        byte[] refusal = new ProtoCodec(new File("src/main/assets/res/Data/proto.xml")).encode(9999, 1, new JSONObject().put("tips_id", 1002));
        // a push that proto.xml does not define (10099, serial 0), then the gateway refusing the login
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        // Seven bytes in the packet layout that ProtocolManagerTest checks (a leading 0, the
        // protocol low byte first, a four-byte serial) with no fields, followed by the refusal's
        // own length header and bytes.
        frames.write(new byte[] {0, 0x73, 0x27, 0, 0, 0, 0, (byte) refusal.length, (byte) (refusal.length >> 8)});
        frames.write(refusal);
        // The gateway writes 7 as the first frame's length and the rest as one stream, so the app
        // reads two frames.
        AppConfig.PORT = gateway(7, frames.toByteArray());
        boolean[] refused = new boolean[1];
        // Set only by a non-null response with success false, which only the refusal frame after
        // the unknown one can give.
        NetworkMgr.getInstance().login(GUEST, (response, success) -> refused[0] = response != null && !success);
        waitUntil(() -> refused[0]);
    }

    @Test
    public void storedUidStaysLoggedInUntilAnotherDeviceTakesIt() throws Exception {
        GameServer.start();
        System.loadLibrary("wewars");
        network.markInitialized();
        device = new Socket(AppConfig.HOST, AppConfig.PORT);
        // A ten-second read timeout turns a missing reply into a SocketTimeoutException instead of
        // a hang.
        device.setSoTimeout(10000);
        // Two accounts from the second socket: mine, whose uid the app will reuse, and Bo, the
        // friend logged in on this line through 10001 with his ticket.
        int mine = call(10000, new JSONObject().put("source", 4).put("device_id", "mine").put("type", 1), true).getInt("uid");
        JSONObject friend = call(10000, new JSONObject().put("source", 4).put("device_id", "friend").put("name", "Bo").put("type", 1), true);
        call(10001, new JSONObject().put("uid", friend.getInt("uid")).put("ticket", friend.getString("ticket")), true);
        // Storing mine's uid makes each foreground resume log in as that account.
        UserData.setUid(String.valueOf(mine));

        // the first resume logs the stored uid in (10002, 10001); so does each return to the foreground
        app.applicationWillEnterForeground();
        assertEquals(mine, loggedInUid());
        app.applicationWillEnterBackground();
        // Three minutes of main-looper clock in the background, after which the connection must be
        // down.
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
        // A round trip after 15001, so the request is on the server before the second socket lists
        // it with 15003.
        loggedInUid();
        // The first entry of the listed requests is taken as the app's request.
        String request = call(15003, new JSONObject(), true).getJSONArray("list").getJSONObject(0).getString("id");
        // Accepts with status 1 and awaits no reply, since the check is the app's reaction.
        call(15002, new JSONObject().put("id", request).put("status", 1), false);
        Intent notice = started();
        assertEquals(MsgNoticeActivity.class.getName(), notice.getComponent().getClassName());
        // The notice names the friend who accepted.
        assertEquals("Bo +1", notice.getStringExtra("content"));

        // the same uid logging in elsewhere sends this one to the login screen (9999, tips 1001)
        JSONObject elsewhere = call(10002, new JSONObject().put("uid", mine).put("device_id", "other"), true);
        // Logging mine in from device other with that fresh ticket is what sends the app to its
        // login screen.
        call(10001, new JSONObject().put("uid", mine).put("ticket", elsewhere.getString("ticket")), true);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }
}
