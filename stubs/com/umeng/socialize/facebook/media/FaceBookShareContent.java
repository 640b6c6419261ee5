/*
 * Holds four constructor values unchanged; inherited url is never set, so isUrlMedia() is false.
 */
package com.umeng.socialize.facebook.media;

import com.umeng.socialize.media.BaseMediaObject;

/**
 * Stand-in for Umeng social's Facebook share content: text, medium, link and title in one medium.
 */
public class FaceBookShareContent extends BaseMediaObject {

    private final String shareContent;
    private final BaseMediaObject shareMedia;
    private final String targetUrl;
    private final String title;

    public FaceBookShareContent(String shareContent, BaseMediaObject shareMedia, String targetUrl, String title) {
        this.shareContent = shareContent;
        this.shareMedia = shareMedia;
        this.targetUrl = targetUrl;
        this.title = title;
    }

    public String getShareContent() {
        return shareContent;
    }

    public BaseMediaObject getShareMedia() {
        return shareMedia;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTitle() {
        return title;
    }
}
