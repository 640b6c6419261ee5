package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook's photo content: the photos to share.
 */
public class SharePhotoContent extends ShareContent<SharePhotoContent, SharePhotoContent.Builder> {

    final List<SharePhoto> photos = new ArrayList<SharePhoto>();

    public static class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            content.photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return content;
        }
    }
}
