package cn.smssdk;

import android.content.Context;

/**
 * Stand-in for the SMS SDK's entry point. Verification always succeeds in the stand-in, so it
 * needs no app key and no server.
 */
public class SMSSDK {

    public static void initSDK(Context context, String appKey, String appSecret) {
    }
}
