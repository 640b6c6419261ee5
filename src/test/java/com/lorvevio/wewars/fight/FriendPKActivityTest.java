package com.lorvevio.wewars.fight;

import static com.lorvevio.wewars.fight.PlayTestSupport.startLoggedIn;
import static com.lorvevio.wewars.fight.PlayTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.ProtocolManager;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import java.io.DataInputStream;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class FriendPKActivityTest {

    /** J10: another player's invite (push 12181) opens the popup; accepting starts the match with the inviter. */
    @Test
    public void anIncomingInviteOpensThePopupAndAcceptingStartsTheMatchWithTheInviter() throws Exception {
        GameServer server = startLoggedIn();
        try (Socket ann = new Socket(server.host(), server.port())) {
            JSONObject login = call(ann, 10000, new JSONObject().put("source", 4).put("name", "Ann").put("device_id", "device-2"));
            call(ann, 10001, new JSONObject().put("uid", login.getInt("uid")).put("ticket", login.getString("ticket")));
            int tom = Integer.parseInt(UserData.getUid());
            send(ann, 12180, new JSONObject().put("serial_source", "s1").put("to_uid", tom).put("type", 0));

            ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
            waitUntil(() -> app.peekNextStartedActivity() != null);
            Intent invite = app.getNextStartedActivity();
            FriendPKActivity popup = Robolectric.buildActivity(FriendPKActivity.class, invite).setup().get();
            assertEquals("Ann", ((TextView) popup.findViewById(R.id.name_tv)).getText().toString());

            popup.findViewById(R.id.accept_tv).performClick();
            Intent accept = Shadows.shadowOf(popup).getNextStartedActivity();
            assertEquals(2, accept.getIntExtra("mode", -1));
            Robolectric.buildActivity(WaitingFightActivity.class, accept).setup();
            DataInputStream in = new DataInputStream(ann.getInputStream());
            waitUntil(() -> available(in));
            JSONObject match = receive(ann);
            assertEquals(12101, match.getInt("protocol"));
            assertEquals(tom, match.getJSONObject("oppuser").getInt("uid"));
        } finally {
            server.stop();
        }
    }

    private static void send(Socket socket, int protocol, JSONObject request) throws Exception {
        byte[] body = ProtocolManager.getInstance().encode(request, protocol, 1L);
        socket.getOutputStream().write(new byte[] {(byte) body.length, (byte) (body.length >> 8)});
        socket.getOutputStream().write(body);
    }

    private static JSONObject receive(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] reply = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
        in.readFully(reply);
        return ProtocolManager.getInstance().decode(reply);
    }

    private static boolean available(DataInputStream in) {
        try {
            return in.available() > 0;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject call(Socket socket, int protocol, JSONObject request) throws Exception {
        send(socket, protocol, request);
        return receive(socket);
    }
}
