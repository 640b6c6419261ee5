/*
 * Holds a share's text, media, image and kind, which starts as NORMAL, plus one shake content
 * object for each entity.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for Umeng social's share entity: the text and media of a share, and its kind.
 */
public class ShareEntity extends SocializeEntity {

    /** What a shake share carries. */
    public static class ShakeContent {
        public String text;
        private BaseMediaObject media;

        public BaseMediaObject getMedia() {
            return media;
        }
    }

    public UMImage image;

    private String text;
    private BaseMediaObject media;
    private ShareType shareType = ShareType.NORMAL;
    private final ShakeContent shakeContent = new ShakeContent();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public BaseMediaObject getMedia() {
        return media;
    }

    public void setMedia(BaseMediaObject media) {
        this.media = media;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }

    public ShakeContent getShakeContent() {
        return shakeContent;
    }
}
