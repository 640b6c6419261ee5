package com.alibaba.mobileim.channel.constant;

/**
 * Stand-in for the chat SDK's message types: the tribe message type of an image (a value the
 * stand-in picks).
 */
public class WXType {
    public enum WXTribeMsgType {
        image(1);

        private final int value;

        WXTribeMsgType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
