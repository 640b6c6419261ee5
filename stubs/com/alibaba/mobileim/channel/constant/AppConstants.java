package com.alibaba.mobileim.channel.constant;

/**
 * Stand-in for the chat SDK's app constants: the app id of Taobao-compatible apps (a value the
 * stand-in picks: one that no other app id uses).
 */
public class AppConstants {
    public static class AppType {
        public static final int TAOBAO_COMPATIBLE = 1000;
    }
}
