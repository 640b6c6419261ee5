/*
 * Shares to Facebook and signs users in through the Facebook SDK, as a platform handler plugged
 * into the socialize framework. A tap on the platform icon calls doShare, which picks the text and
 * media from the share entity. doShare then hands off to shareInBackground, which builds a photo
 * or link content off the main thread and shows a ShareDialog with it. doAuthorize and getUserInfo
 * drive LoginManager and report through UMAuthListener or UMDataListener. initSdk must run first,
 * because it creates the CallbackManager that the login callback, the share callback and
 * onActivityResult all depend on. The host must forward activity results to onActivityResult so
 * those callbacks fire.
 */
package com.umeng.socialize.facebook.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareType;
import com.umeng.socialize.bean.SnsPlatform;
import com.umeng.socialize.bean.SocializeController;
import com.umeng.socialize.bean.ShareEntity;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.common.ResContainer.ResType;
import com.umeng.socialize.common.SocializeAsyncTask;
import com.umeng.socialize.controller.listener.SocializeListeners.OnSnsPlatformClickListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.facebook.share.util.FacebookLogger;
import com.umeng.socialize.facebook.media.FaceBookShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.AppUtils;
import com.umeng.socialize.utils.ImageUtils;
import com.umeng.socialize.utils.ShareUtils;
import com.umeng.socialize.utils.SocializeListenerFactory;
import com.umeng.socialize.utils.SocializeLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookShareHandler extends UMSsoHandler {
    /**
     * Held weakly so the handler does not keep a finished Activity alive; get() may return null
     * once the Activity is collected.
     */
    private WeakReference<Activity> activityRef = null;
    private SocializeController socializeController = SocializeController
            .getInstance();

    /**
     * Set on each doAuthorize call and read later by the login callback, so a second authorization
     * replaces the listener of the first.
     */
    private UMAuthListener authListener = null;

    /**
     * Set by doShare and used by the share callback and publishResult; never null after doShare,
     * since a default listener replaces a null one.
     */
    private SnsPostListener postListener = null;

    private DefaultAudience loginAudience = DefaultAudience.FRIENDS;
    private LoginBehavior loginBehavior = LoginBehavior.SSO_WITH_FALLBACK;
    /**
     * Empty by default, so login asks for no extra read permissions beyond what the SDK grants by
     * default.
     */
    private List<String> permissions = Collections.emptyList();

    private ShareDialog shareDialog = null;
    /**
     * Only set by the Fragment constructor; when non-null, login and the share dialog attach to
     * the Fragment instead of the Activity.
     */
    private WeakReference<Fragment> fragmentRef;
    private ShareEntity shareEntity;
    /**
     * Written by prepareShareContent on the background thread and read in publishResult; stays
     * null when no supported content could be built.
     */
    private ShareContent<?, ?> shareContent;
    /**
     * Created in initSdk; null until then, so login, sharing and onActivityResult need initSdk to
     * have run.
     */
    private CallbackManager callbackManager;
    private LoginManager loginManager;


    public FacebookShareHandler(Activity context) {
        super(context);

        this.activityRef = new WeakReference<Activity>(context);
    }


    /**
     * The base class and activityRef receive the Fragment's host Activity, so the Fragment should
     * already be attached when this runs.
     */
    public FacebookShareHandler(Fragment fragment) {
        super(fragment.getActivity());
        this.activityRef = new WeakReference<Activity>(fragment.getActivity());
        this.fragmentRef = new WeakReference<Fragment>(fragment);
    }

    @Override
    public SnsPlatform createPlatform() {
        int iconRes = ResContainer.getResourceId(context, ResType.DRAWABLE,
                "umeng_socialize_facebook");
        // Builds the Facebook entry with its normal icon and a greyed off icon, both looked up by
        // resource name at runtime.
        platform = new SnsPlatform("facebook", iconRes);
        platform.offIconRes = ResContainer.getResourceId(context, ResType.DRAWABLE,
                "umeng_socialize_facebook_off");
        // Tapping the icon routes straight into doShare with the entity and listener supplied by
        // the share panel.
        platform.clickListener = new OnSnsPlatformClickListener() {

            @Override
            public void onClick(Context context, ShareEntity shareEntity,
                                SnsPostListener snsPostListener) {
                doShare(platform, shareEntity, snsPostListener);
            }
        };
        return platform;
    }

    @Override
    public void initSdk() {
        // Registers both the framework listener and this handler on the shared controller before
        // the SDK is initialized.
        socializeController.addListener(getListener());
        socializeController.addListener(this);
        // 初始化Facebook Sdk
        FacebookSdk.sdkInitialize(context);
        // 初始化Callback管理类
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * Resolves what to share, reports start, then builds and shows content asynchronously; nothing
     * is shown when both text and media are empty.
     */
    @Override
    protected void doShare(SnsPlatform snsPlatform, ShareEntity shareEntity, SnsPostListener snsPostListener) {


        sharing = true;
        // 设置当前的分享媒体
        SocializeController.setCurrentMedia(SHARE_MEDIA.FACEBOOK);
        if (shareEntity != null) {
            this.shareEntity = shareEntity;
            // Shake shares keep their payload in a separate shake content; the type is then reset
            // to NORMAL so the entity is treated as a normal share from here on.
            if (this.shareEntity.getShareType() == ShareType.SHAKE) {
                shareText = this.shareEntity.getShakeContent().text;
                shareMedia = this.shareEntity.getShakeContent().getMedia();

            } else {
                shareText = this.shareEntity.getText();
                shareMedia = this.shareEntity.getMedia();
            }
            this.shareEntity.setShareType(ShareType.NORMAL);

        }
        postListener = snsPostListener;

        // 使用默认的Listener
        if (postListener == null) {
            postListener = SocializeListenerFactory.defaultPostListener();
        }

        // 如果Text和Media都是Null：
        if (shareMedia == null && TextUtils.isEmpty(shareText)) {
            // Only logs when there is nothing to share; postListener.onStart is not called and no
            // completion is reported.
            FacebookLogger.log(context, "请设置Facebook的分享内容...");

        } else {


            // 通知分享开始
            postListener.onStart();

            // 清除分享的监听事件
            socializeController.clearListeners(SnsPostListener.class);

            shareInBackground();
        }
    }

    @Override
    public boolean isClientInstalled() {
        // 如果安装了facebook客户端返回true，没有安装返回false
        return AppUtils.isAppInstalled("com.facebook.katana", context);
    }

    /**
     * Starts a Facebook login and reports the outcome to the given listener, or a default one when
     * null; onStart fires before the SDK is touched.
     */
    @Override
    public void doAuthorize(Activity activity, UMAuthListener listener) {

        authListener = listener;


        // 使用默认的AuthListener
        if (authListener == null) {

            authListener = SocializeListenerFactory.defaultAuthListener();

        }
        authListener.onStart(SHARE_MEDIA.FACEBOOK);

        LoginManager loginManager = getLoginManager();

        loginManager.setDefaultAudience(loginAudience);
        loginManager.setLoginBehavior(loginBehavior);

        // The callback fires only when onActivityResult forwards the login result to
        // callbackManager.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            public void handleLoginResult(LoginResult loginResult) {
                Bundle bundle = buildAuthBundle(loginResult);

                authListener.onComplete(bundle, SHARE_MEDIA.FACEBOOK);


            }

            @Override
            public void onError(FacebookException e) {
                // SDK failure is wrapped in a SocializeException carrying only the message text.
                SocializeLog.error("", "授权FB出错，错误信息 : " + e.getMessage());
                authListener.onError(new SocializeException(e.getMessage()), SHARE_MEDIA.FACEBOOK);
            }

            @Override
            public void onCancel() {
                SocializeLog.error("", "### 取消FB授权");
                authListener.onCancel(SHARE_MEDIA.FACEBOOK);

            }
        });


        // 如果已经登录过了，先logout
        if (AccessToken.getCurrentAccessToken() != null) {
            loginManager.logOut();
        }

        // When fragmentRef is set the login result returns to the Fragment, so the Fragment must
        // forward its results to onActivityResult.
        if (fragmentRef != null) {
            // fragment传递的时候
            loginManager.logInWithReadPermissions(fragmentRef.get(), permissions);
        } else {
            loginManager.logInWithReadPermissions(activityRef.get(), permissions);
        }


    }

    /**
     * 获取用户信息
     *
     * @param listener 回调监听
     */
    @Override
    public void getUserInfo(final UMDataListener listener) {

        Profile profile = Profile.getCurrentProfile();

        if (profile == null) {
            UMAuthListener loginListener = new UMAuthListener() {

                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onError(SocializeException e,
                                    SHARE_MEDIA share_media) {
                    SocializeLog.error("", "###oauth failed , message :"
                            + e.getMessage());
                    e.printStackTrace();
                    listener.onComplete(-100, null);
                }

                @Override
                public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
                    // A login can succeed without a Profile being ready yet, so both the uid and
                    // the current Profile are checked before reporting.
                    if (TextUtils.isEmpty(bundle.getString("uid"))
                            || Profile.getCurrentProfile() == null) {
                        SocializeLog.error("", "###oauth failed...");
                        listener.onComplete(-100, null);
                    } else {
                        Profile profile = Profile.getCurrentProfile();
                        sendProfile(profile, listener);
                    }
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                    SocializeLog.error("", "###oauth canceled...");
                    listener.onComplete(-100, null);
                }
            };
            doAuthorize(activityRef.get(), loginListener);
        } else {
            sendProfile(profile, listener);
        }


    }

    /**
     * Copies the Profile fields into a map under fixed keys and reports code 200; the picture URI
     * is requested at 200 by 200 pixels.
     */
    private void sendProfile(Profile profile, UMDataListener listener) {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("id", profile.getId());
        map.put("first_name", profile.getFirstName());
        map.put("last_name", profile.getLastName());
        map.put("linkUri", profile.getLinkUri());
        map.put("profilePictureUri", profile.getProfilePictureUri(200, 200));
        map.put("middle_name", profile.getMiddleName());
        map.put("name", profile.getName());

        listener.onComplete(200, map);

    }

    /**
     * Order matters: the FaceBookShareContent wrapper must be unpacked before the text and media
     * are checked and the content is built.
     */
    private void prepareShareContent() {
        shareContent = null;
        loadFromFacebookContent();
        // The returned flag is not used here; the call only logs when local media cannot be shared
        // without the client.
        canShareText();
        buildShareContent();
    }

    /**
     * expires_in is the remaining lifetime in milliseconds, not seconds; a token expiring
     * 3,600,000 ms from now gives "3600000". A null token yields an empty bundle, which
     * getUserInfo treats as failure because uid is empty.
     */
    private Bundle buildAuthBundle(LoginResult loginResult) {
        Bundle bundle = new Bundle();

        AccessToken token = loginResult.getAccessToken();

        if (token != null) {
            bundle.putString("uid", token.getUserId());
            bundle.putString("access_token", token.getToken());
            bundle.putString("expires_in",
                    String.valueOf(token.getExpires().getTime() - System.currentTimeMillis()));
        }

        return bundle;
    }

    /**
     * Lazily caches the SDK's LoginManager singleton.
     */
    LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }

        return loginManager;
    }

    /**
     * Must be called by the host with every activity result so pending login and share callbacks
     * registered on callbackManager complete.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getRequestCode() {
        return 0xface;
    }

    @Override
    public boolean shareInBackground() {
        // Content is prepared off the main thread because a URL image may be downloaded;
        // publishResult then shows the dialog.
        new SocializeAsyncTask<Void>() {
            @Override
            protected Void doInBackground() {
                prepareShareContent();
                return null;
            }

            @Override
            protected void publishResult(Void result) {
                if (shareContent == null) {
                    SocializeLog.error("", "### share content error ,  please check log...");
                }
                // Falls back to code 40002 both when no content was built and when the dialog
                // cannot show this content type.
                if (shareContent != null
                        && ShareDialog.canShow(shareContent.getClass())) {
                    if (fragmentRef != null) {
                        shareDialog = new ShareDialog(fragmentRef.get());
                    } else {
                        shareDialog = new ShareDialog(activityRef.get());
                    }

                    registerShareCallback(shareDialog);

                    shareDialog.show(shareContent);


                } else {
                    postListener.onComplete(SHARE_MEDIA.FACEBOOK, 40002, shareEntity);
                    SocializeLog.warning("", "###分享失败，具体参考Log跟线上文档FB支持的分享类型...");
                }
            }

        }.execute();

        return true;
    }

    /**
     * Success, cancel and error map to codes 200, 40000 and 40002, and each is reported to
     * postListener and then to listeners on the shared controller.
     */
    private void registerShareCallback(ShareDialog shareDialog) {
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        handleShareSuccess(result);
                    }

                    public void handleShareSuccess(Sharer.Result result) {

                        postListener.onComplete(SHARE_MEDIA.FACEBOOK, 200, shareEntity);

                        socializeController.notifyListeners(SnsPostListener.class, SHARE_MEDIA.FACEBOOK, 200, shareEntity);

                    }

                    @Override
                    public void onCancel() {
                        postListener.onComplete(SHARE_MEDIA.FACEBOOK, 40000, shareEntity);

                        socializeController.notifyListeners(SnsPostListener.class, SHARE_MEDIA.FACEBOOK, 40000, shareEntity);
                    }

                    @Override
                    public void onError(FacebookException error) {

                        if (error != null) {
                            error.printStackTrace();
                        }

                        postListener.onComplete(SHARE_MEDIA.FACEBOOK, 40002, shareEntity);

                        socializeController.notifyListeners(SnsPostListener.class, SHARE_MEDIA.FACEBOOK, 40002, shareEntity);
                    }
                });
    }

    /**
     * Returns true only when the Facebook app is missing and there is text; it additionally logs
     * when the media is a local file.
     */
    private boolean canShareText() {
        boolean needSSOShare = false;
        // 没有安装FB客户端且有分享文字时
        if (!isClientInstalled() && !TextUtils.isEmpty(shareText)) {
            // 不支持本地图文分享
            if (shareMedia != null && !shareMedia.isUrlMedia()) {
                SocializeLog
                        .error(
                                "",
                                "#####无FB客户端的情况下，FB仅仅支持纯文本、图文(url图片)分享");
            }
            needSSOShare = true;
        }
        return needSSOShare;
    }

    /**
     * An image with no text becomes a photo share; any text becomes a link share that may carry an
     * image URL. Music, video and other media without text only log a warning, leaving
     * shareContent null.
     */
    private void buildShareContent() {
        if (TextUtils.isEmpty(shareText) && shareMedia != null
                && shareMedia instanceof UMImage) {
            buildPhotoContent();
        } else if (!TextUtils.isEmpty(shareText)) {
            buildLinkContent();
            // 无客户端时不支持本地图片的图文分享
            if (shareMedia != null && !shareMedia.isUrlMedia()
                    && !isClientInstalled()) {
                SocializeLog
                        .warning(
                                "",
                                "在无客户端的情况下，FB不支持本地图片的图文分享");
            }
        } else if (shareMedia != null && shareMedia instanceof UMusic) {
            SocializeLog.warning("", "FB 目前不支持音乐分享");
        } else if (shareMedia != null && shareMedia instanceof UMVideo) {
            SocializeLog.warning("", "FB 目前不支持视频分享");
        } else {
            SocializeLog
                    .error("",
                            "### FB 目前仅仅支持图片、文本、图文分享...");
        }
    }

    /**
     * A local image is passed as a file URI. A URL image is downloaded into a bitmap scaled to
     * half the screen; for example, a 1080 by 1920 screen loads it at up to 540 by 960.
     */
    private void buildPhotoContent() {
        UMImage umImage = (UMImage) this.shareMedia;
        SharePhoto temp;
        SharePhoto photo;

        Bitmap bmp = null;

        // 本地图片
        if (!umImage.isUrlMedia()) {
            File file = new File(umImage.getImagePath());
            temp = new SharePhoto.Builder().setImageUrl(Uri.fromFile(file)).build();
        } else {
            Point point = getHalfScreenSize();
            bmp = ImageUtils.loadBitmap(umImage.toUrl(), point.x, point.y);
            temp = new SharePhoto.Builder().setBitmap(bmp).build();

        }

        photo = temp;
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();

        shareContent = builder.addPhoto(photo).build();

    }

    /**
     * The share text becomes the link description; title and targetUrl are added only when
     * non-empty, and without a targetUrl the link content has no content URL.
     */
    private void buildLinkContent() {
        Uri uri;
        com.facebook.share.model.ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

        builder.setContentDescription(shareText);

        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }

        // 有目标url，则分享url
        if (!TextUtils.isEmpty(targetUrl)) {
            uri = Uri.parse(targetUrl);
            builder.setContentUrl(uri);
        } else {
            SocializeLog.info("", "###请设置targetUrl");
        }

        if (shareMedia != null && shareMedia instanceof UMImage) {
            UMImage umImage = (UMImage) shareMedia;

            // 网络图片
            if (umImage.isUrlMedia()) {
                uri = Uri.parse(umImage.toUrl());
                builder.setImageUrl(uri);
            } else {
                uri = Uri.fromFile(new File(umImage.getImagePath()));
                builder.setImageUrl(uri);
            }

        }

        shareContent = builder.build();

    }

    /**
     * Integer division rounds down, so an odd width of 1081 gives 540.
     */
    private Point getHalfScreenSize() {
        Point point = new Point();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        point.x = dm.widthPixels / 2;
        point.y = dm.heightPixels / 2;
        return point;
    }

    /**
     * Replaces the text, media, target URL and title with the values inside a
     * FaceBookShareContent, so that wrapper overrides anything set earlier.
     */
    private void loadFromFacebookContent() {
        if (shareMedia instanceof FaceBookShareContent) {
            FaceBookShareContent content = (FaceBookShareContent) shareMedia;
            shareText = content.getShareContent();
            shareMedia = content.getShareMedia();
            targetUrl = content.getTargetUrl();
            title = content.getTitle();
        }
    }

    /**
     * Does nothing unless the share entity carries an image; otherwise hands the image, text and
     * media to ShareUtils under the facebook platform name.
     */
    @Override
    protected void shareFallback(boolean result) {

        if (shareEntity.image != null) {
            ShareUtils.share(context, shareEntity.image, shareText, shareMedia, "facebook");
        }
    }
}
