package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for Facebook's link content: description, title, link and image.
 */
public class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {

    String contentDescription;
    String contentTitle;
    Uri contentUrl;
    Uri imageUrl;

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentDescription(String description) {
            content.contentDescription = description;
            return this;
        }

        public Builder setContentTitle(String title) {
            content.contentTitle = title;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            content.contentUrl = url;
            return this;
        }

        public Builder setImageUrl(Uri url) {
            content.imageUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}
