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

/**
 * Stand-in for Umeng social's service. Authorising and sharing go through the platform's
 * registered handler; a platform without one answers the stand-in account, and its shares
 * succeed (200). Platform info is the stand-in account's.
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
}
