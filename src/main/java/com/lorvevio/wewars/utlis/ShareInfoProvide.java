/*
 * Turns a JSON share configuration into share text for one platform. getShareContent picks the
 * sub-object for the requested platform, and buildContent reads its title and content, passes each
 * through the optional translator and pairs them with the current share image. The translator and
 * image are instance fields read at build time, so call setTranslator and setShareImage before
 * getShareContent if their values should appear in the result.
 */
package com.lorvevio.wewars.utlis;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class ShareInfoProvide {
    public static enum SharePlatform {
        QQ,
        SINA,
        TIMELINE,
        WECHAT,

        INNER_DOC,

        FACEBOOK,
        TWITTER,
        GOOGLE_PLUS,
    }

    /**
     * One built share message. Its fields are set only by the constructor, and there are no
     * setters. The empty-string initializers are always overwritten, so a null title or content
     * passed in stays null.
     */
    public static class ShareContent {
        private SharePlatform platform;
        private String title = "";
        private String content = "";
        private Bitmap image;

        public ShareContent(SharePlatform platform_, String title_, String content_, Bitmap image_) {
            platform = platform_;
            title = title_;
            content = content_;
            image = image_;
        }

        public SharePlatform getPlatform() {
            return platform;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public Bitmap getImage() {
            return image;
        }
    }

    /**
     * Set once by the constructor. If it is null, getShareContent throws NullPointerException for
     * every platform.
     */
    private JSONObject shareConfig;
    private Bitmap shareImage;
    private TemplateVariables translator;

    public ShareInfoProvide(JSONObject shareConfig_) {
        shareConfig = shareConfig_;
    }

    /**
     * Returns null when the config has no JSONObject under the platform's key, because
     * optJSONObject yields null for a missing key and for a value that is not an object. A null
     * platform throws at the switch.
     */
    public ShareContent getShareContent(SharePlatform platform) {
        ShareContent ret = null;
        switch (platform) {
        case QQ:
            ret = buildContent(platform, shareConfig.optJSONObject("qqDoc"));
            break;
        case SINA:
            ret = buildContent(platform, shareConfig.optJSONObject("sinaDoc"));
            break;
        case TIMELINE:
            ret = buildContent(platform, shareConfig.optJSONObject("timelineDoc"));
            break;
        case WECHAT:
            ret = buildContent(platform, shareConfig.optJSONObject("wechatDoc"));
            break;
        case INNER_DOC:
            ret = buildContent(platform, shareConfig.optJSONObject("innnerDoc"));
            break;
        case FACEBOOK:
            ret = buildContent(platform, shareConfig.optJSONObject("facebookDoc"));
            break;
        case TWITTER:
            ret = buildContent(platform, shareConfig.optJSONObject("twitterDoc"));
            break;
        case GOOGLE_PLUS:
            ret = buildContent(platform, shareConfig.optJSONObject("googleDoc"));
            break;
        }
        return ret;
    }

    /**
     * optString gives "" for a missing key, so an object without "title" produces an empty title,
     * not null. The image is the field's value at this moment, so a later setShareImage does not
     * change content that was already built.
     */
    private ShareContent buildContent(SharePlatform platform, JSONObject o) {
        if (o == null) {
            return null;
        }
        return new ShareContent(
                platform,
                translate(o.optString("title")),
                translate(o.optString("content")),
                shareImage);
    }

    private String translate(String s) {
        return translator != null ? translator.fillTemplate(s) : s;
    }

    public Bitmap getShareImage() {
        return shareImage;
    }

    /**
     * Stores the result of Bitmap.createBitmap, not the caller's reference. Null clears the image
     * without calling createBitmap.
     */
    public void setShareImage(Bitmap image) {
        if (image != null) {
            shareImage = Bitmap.createBitmap(image);
        } else {
            shareImage = null;
        }
    }

    public TemplateVariables getTranslator() {
        return translator;
    }

    public void setTranslator(TemplateVariables translator) {
        this.translator = translator;
    }
}
