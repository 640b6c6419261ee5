package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareEntity;
import com.umeng.socialize.bean.SnsPlatform;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.utils.SocializeListenerFactory;

import java.util.Locale;

/**
 * Stand-in for Umeng social's sign-in and share handler of one platform. Without a client app or
 * a server: authorising answers this install's stand-in account for the platform, the user info is
 * that account's, and a share succeeds (200). A platform's handler may do these its own way.
 */
public abstract class UMSsoHandler {

    private static final int REQUEST_CODE_BASE = 0x5500;

    protected Context context;
    protected SnsPlatform platform;
    protected String targetUrl;
    protected String title;
    protected String shareText;
    protected boolean sharing;
    protected BaseMediaObject shareMedia;

    public UMSsoHandler() {
    }

    public UMSsoHandler(Context context) {
        this.context = context;
    }

    /** The platform entry, whose keyword names the SHARE_MEDIA. */
    public abstract SnsPlatform createPlatform();

    public void initSdk() {
    }

    /** Registers this handler with the social SDK's config. */
    public void addToSocialSDK() {
        SocializeConfig.getInstance().setSsoHandler(this);
    }

    /** The platform, created and the SDK set up on first use. */
    public SHARE_MEDIA getMedia() {
        if (platform == null) {
            platform = createPlatform();
            initSdk();
        }
        return SHARE_MEDIA.valueOf(platform.keyword.toUpperCase(Locale.US));
    }

    public SnsPostListener getListener() {
        return SocializeListenerFactory.defaultPostListener();
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /** Shares through the platform entry's click listener when it has one. */
    public void share(Context context, ShareEntity entity, SnsPostListener listener) {
        getMedia();
        if (platform.clickListener != null) {
            platform.clickListener.onClick(context, entity, listener);
        } else {
            doShare(platform, entity, listener);
        }
    }

    protected void doShare(SnsPlatform platform, ShareEntity entity, SnsPostListener listener) {
        listener.onStart();
        listener.onComplete(getMedia(), 200, entity);
    }

    protected void shareFallback(boolean result) {
    }

    public boolean shareInBackground() {
        return false;
    }

    public boolean isClientInstalled() {
        return true;
    }

    public void doAuthorize(Activity activity, UMAuthListener listener) {
        listener.onStart(getMedia());
        listener.onComplete(StandInAccount.authorization(activity, getMedia()), getMedia());
    }

    public void getUserInfo(UMDataListener listener) {
        listener.onComplete(200, StandInAccount.info(context, getMedia()));
    }

    public int getRequestCode() {
        return REQUEST_CODE_BASE + getMedia().ordinal();
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
