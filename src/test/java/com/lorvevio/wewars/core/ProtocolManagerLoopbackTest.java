/*
 * Sends one login request, encoded by ProtocolManager, to the local GameServer over a real socket
 * and decodes the reply, checking that proto.xml fields survive both directions.
 */
package com.lorvevio.wewars.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevio.wewars.stub.GameServer;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolManagerLoopbackTest {

    @Test
    public void loginRequestIsEncodedAndTheServersReplyDecodedThroughProtoXml() throws Exception {
        GameServer server = GameServer.start();
        ProtocolManager protocol = ProtocolManager.getInstance();
        protocol.load(RuntimeEnvironment.getApplication());
        JSONObject login = new JSONObject().put("source", 4).put("name", "Tom").put("gender", 1)
                .put("device_id", "device-1").put("type", 1).put("lang", "en");
        // The reply must echo serial 7.
        byte[] body = protocol.encode(login, 10000, 7L);

        try (Socket socket = new Socket(server.host(), server.port())) {
            OutputStream out = socket.getOutputStream();
            // A two-byte little-endian length goes ahead of the body, the framing the server
            // reads.
            out.write(new byte[] {(byte) body.length, (byte) (body.length >> 8)});
            out.write(body);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The first byte read is the low one, as in the request header.
            byte[] reply = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
            in.readFully(reply);
            JSONObject response = protocol.decode(reply);

            assertEquals(10000, response.getInt("protocol"));
            assertEquals(7L, response.getLong("serial"));
            assertTrue(response.getInt("uid") > 0);
            assertEquals("Tom", response.getString("name"));
            assertTrue(response.getString("ticket").length() > 0);
            // The reply points back at the same host and port, the address a client connects to
            // next.
            assertEquals(server.host(), response.getString("ip"));
            assertEquals(server.port(), response.getInt("port"));
        } finally {
            // In finally, so the server stops even when an assertion fails.
            server.stop();
        }
    }
}
