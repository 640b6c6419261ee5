/*
 * Writes a small proto.xml into the app's files directory, where ProtocolManager.load looks before
 * the bundled asset, then encodes one packet, checks its leading bytes and decodes it back. The
 * c2s and s2c definitions of 60001 share one parameter list, so an encoded request decodes as a
 * reply with the same fields. Together they cover signed 8, 16 and 32-bit integers, UTF-8 strings,
 * lists of int16 and of the nested Player type, and a lone Player.
 */
package com.lorvevio.wewars.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolManagerTest {
    /**
     * Field order here is the wire order, which the byte checks after the header follow.
     */
    private static final String PARAMS =
            "<Param name=\"round\" type=\"int8\"/><Param name=\"score\" type=\"int16\"/>"
            + "<Param name=\"pkid\" type=\"int32\"/><Param name=\"name\" type=\"string\"/>"
            + "<Param name=\"scores\" type=\"list\" sub_type=\"int16\"/>"
            + "<Param name=\"players\" type=\"list\" sub_type=\"Player\"/><Param name=\"owner\" type=\"Player\"/>";

    /** A small proto.xml in the files directory, which ProtocolManager.load reads before the asset. */
    private static ProtocolManager load() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "res/Data");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "proto.xml"));
        // Player is declared once and referenced by name, both as a list sub_type and as a field
        // type.
        out.write(("<PacketProtocol version=\"1\">"
                + "<Type name=\"Player\"><Param name=\"uid\" type=\"int32\"/><Param name=\"name\" type=\"string\"/></Type>"
                + "<Packet type=\"c2s\" proto=\"60001\">" + PARAMS + "</Packet>"
                + "<Packet type=\"s2c\" proto=\"60001\">" + PARAMS + "</Packet>"
                + "</PacketProtocol>").getBytes("UTF-8"));
        // Closed before load so the whole file is written when ProtocolManager reads it.
        out.close();
        ProtocolManager manager = ProtocolManager.getInstance();
        manager.load(context);
        return manager;
    }

    @Test
    public void packetIsLittleEndianAndDecodesToWhatWasEncoded() throws Exception {
        ProtocolManager manager = load();
        // A uid of 70000 needs more than 16 bits, so it checks int32 inside a nested type.
        JSONObject player = new JSONObject().put("uid", 70000).put("name", "李四");
        JSONObject sent = new JSONObject().put("round", -3).put("score", -2).put("pkid", 123456789)
                .put("name", "张三").put("scores", new JSONArray().put(1).put(-1).put(300))
                .put("players", new JSONArray().put(player)).put("owner", player);

        // 0xFFFFFFF0 is 4294967280, above Integer.MAX_VALUE, so the serial must pass as an
        // unsigned 32-bit value.
        byte[] packet = manager.encode(sent, 60001, 0xFFFFFFF0L);
        // byte 0, proto 60001 = 0xEA61 low byte first, serial low byte first
        assertArrayEquals(new byte[] {0, 0x61, (byte) 0xEA, (byte) 0xF0, -1, -1, -1},
                java.util.Arrays.copyOf(packet, 7));
        // int8, then int16 -2 as FE FF, then int32 123456789 = 0x075BCD15 as 15 CD 5B 07
        assertArrayEquals(new byte[] {-3, (byte) 0xFE, -1, 0x15, (byte) 0xCD, 0x5B, 0x07},
                java.util.Arrays.copyOfRange(packet, 7, 14));

        JSONObject got = manager.decode(packet);
        assertEquals(60001, got.getInt("protocol"));
        // Decoding gives back 4294967280, not a negative int.
        assertEquals(0xFFFFFFF0L, got.getLong("serial"));
        assertEquals(-3, got.getInt("round"));
        assertEquals(-2, got.getInt("score"));
        assertEquals(123456789, got.getInt("pkid"));
        assertEquals("张三", got.getString("name"));
        // 300 does not fit in a byte, so the int16 list elements must keep both bytes.
        assertEquals("[1,-1,300]", got.getJSONArray("scores").toString());
        assertEquals(70000, got.getJSONArray("players").getJSONObject(0).getInt("uid"));
        assertEquals("李四", got.getJSONObject("owner").getString("name"));
    }
}
