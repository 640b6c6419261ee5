package com.umeng.socialize.sso;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The Umeng social stand-in's account on each platform: one per install and platform, made on
 * first use and kept in the app's preferences.
 */
public class StandInAccount {

    private static String token(Context context, SHARE_MEDIA media) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_social_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString(media.name(), null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(media.name(), token).commit();
        }
        return token;
    }

    /** What authorising answers: uid, openid, access_token and expires_in (seconds). */
    public static Bundle authorization(Context context, SHARE_MEDIA media) {
        String token = token(context, media);
        Bundle bundle = new Bundle();
        bundle.putString("uid", token.substring(0, 16));
        bundle.putString("openid", token.substring(0, 16));
        bundle.putString("access_token", token);
        bundle.putString("expires_in", String.valueOf(60 * 24 * 60 * 60));
        return bundle;
    }

    /**
     * The account's info, under the names each platform gives them; QQ gives the gender as text
     * ("男"), the others as a number (1).
     */
    public static Map<String, Object> info(Context context, SHARE_MEDIA media) {
        String token = token(context, media);
        String uid = token.substring(0, 16);
        String name = media.name().toLowerCase() + "_" + uid.substring(0, 6);
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("uid", uid);
        info.put("openid", uid);
        info.put("access_token", token);
        info.put("screen_name", name);
        info.put("nickname", name);
        info.put("profile_image_url", "");
        info.put("headimgurl", "");
        info.put("sex", 1);
        info.put("gender", media == SHARE_MEDIA.QQ ? "男" : (Object) 1);
        return info;
    }
}
