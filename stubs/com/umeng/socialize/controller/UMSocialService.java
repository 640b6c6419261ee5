package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareEntity;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.sso.StandInAccount;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for Umeng social's service. Authorising and sharing go through the platform's
 * registered handler; a platform without one answers the stand-in account, and its shares
 * succeed (200). Platform info is the stand-in account's; the friends of a signed-in account
 * are the ones friends.properties, next to this class, lists (uid=name).
 */
public class UMSocialService {

    private final ShareEntity entity = new ShareEntity();

    public SocializeConfig getConfig() {
        return SocializeConfig.getInstance();
    }

    public void doOauthVerify(Context context, SHARE_MEDIA media, UMAuthListener listener) {
        UMSsoHandler handler = getConfig().getSsoHandler(media);
        if (handler != null) {
            handler.doAuthorize(context instanceof Activity ? (Activity) context : null, listener);
        } else {
            listener.onStart(media);
            listener.onComplete(StandInAccount.authorization(context, media), media);
        }
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA media, UMDataListener listener) {
        listener.onStart();
        listener.onComplete(200, StandInAccount.info(context, media));
    }

    public void setShareContent(String text) {
        entity.setText(text);
    }

    public void setShareMedia(BaseMediaObject media) {
        entity.setMedia(media);
    }

    public void postShare(Context context, SHARE_MEDIA media, SnsPostListener listener) {
        UMSsoHandler handler = getConfig().getSsoHandler(media);
        if (handler != null) {
            handler.share(context, entity, listener);
        } else {
            listener.onStart();
            listener.onComplete(media, 200, entity);
        }
    }

    /**
     * The friends (uid -> name) of the platform account that uid and token sign in as: the
     * stand-in's one list, whoever asks; 200 when it is read.
     */
    public void getFriends(Context context, SHARE_MEDIA media, String uid, String token, UMDataListener listener) {
        Properties friends = new Properties();
        int status = 200;
        try (InputStream in = UMSocialService.class.getResourceAsStream("friends.properties")) {
            friends.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            status = 500;
        }
        listener.onStart();
        listener.onComplete(status, new HashMap<String, Object>((Map) friends));
    }
}
