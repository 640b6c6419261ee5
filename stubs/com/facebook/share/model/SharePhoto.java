package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for Facebook's photo: an image file's address or a bitmap.
 */
public class SharePhoto {

    Uri imageUrl;
    Bitmap bitmap;

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setImageUrl(Uri url) {
            photo.imageUrl = url;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            photo.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return photo;
        }
    }
}
