package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for Umeng social's image: one at a web address, or a bitmap kept as a file in the
 * app's cache.
 */
public class UMImage extends BaseMediaObject {

    private String imagePath;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), "umeng_share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            imagePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getImagePath() {
        return imagePath;
    }
}
