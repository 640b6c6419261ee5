package com.alibaba.mobileim.channel.util;

/**
 * Stand-in for the chat SDK's codec of user ids on the wire. The stand-in has no wire: ids go as
 * they are.
 */
public class IdCodec {
    public static String encodeId(String id) {
        return id;
    }

    public static String decodeId(String id) {
        return id;
    }
}
