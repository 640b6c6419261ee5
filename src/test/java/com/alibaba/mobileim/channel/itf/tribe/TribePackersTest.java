/*
 * Checks, under Robolectric, the JSON that the send packer builds and how the list and result
 * packers read replies. Each read returns 0 or a code on success and -1 on a refused reply.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TribePackersTest {

    @Test
    public void sendBodyMapsTheTypeAndListsTheMentionedMembers() throws Exception {
        TribeSendMsgPacker packer = new TribeSendMsgPacker();
        packer.setTid(7);
        packer.setMsgType(55);
        packer.setMsgContent("card");
        packer.setAtFlag(1);
        packer.setAtUserIds(Arrays.asList("Alice", "bob"));
        JSONObject body = new JSONObject(packer.packData());
        // Message type 55 is expected to go out as 9, and mentioned uids are expected to be
        // lowercased.
        assertEquals(9, body.getInt("msgType"));
        assertEquals("alice", body.getJSONArray("atmembers").getJSONObject(0).getString("uid"));
        assertEquals(2, body.getJSONArray("atmembers").length());

        // A negative at-flag must leave out both the flag and the member list, and type 6 must go
        // out as 0.
        packer.setAtFlag(-1);
        packer.setMsgType(6);
        body = new JSONObject(packer.packData());
        assertFalse(body.has("atflag") || body.has("atmembers"));
        assertEquals(0, body.getInt("msgType"));
    }

    @Test
    public void repliesAreReadOrRefused() {
        TribeListPacker list = new TribeListPacker();
        // Reading a full reply returns 0. A tribe without an atFlag field reads as 0.
        assertEquals(0, list.unpackData("{\"lastModified\":5,\"tribes\":[{\"tid\":3,\"icon\":\"i\",\"name\":\"n\","
                + "\"recvFlag\":1,\"sign\":\"s\",\"tribeType\":2}]}"));
        assertEquals(5, list.getLastModified());
        assertEquals(3, list.getTribes().get(0).getTid());
        assertEquals(2, list.getTribes().get(0).getTribeType());
        assertEquals(0, list.getTribes().get(0).getAtFlag());

        // A reply without "tribes" returns -1, text that is not JSON returns -1, and otherwise the
        // "code" value is returned.
        assertEquals(-1, list.unpackData("{\"lastModified\":6}"));
        assertEquals(-1, new ResultCodePacker().unpackData("not json"));
        assertEquals(4, new ResultCodePacker().unpackData("{\"code\":4}"));
    }
}
