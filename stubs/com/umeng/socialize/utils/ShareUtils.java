package com.umeng.socialize.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * Stand-in for Umeng social's fallback share: hands the text, and the image when it is a local
 * file, to the system's share chooser.
 */
public class ShareUtils {

    public static void share(Context context, UMImage image, String text, BaseMediaObject media, String platform) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (image.getImagePath() != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image.getImagePath())));
        }
        context.startActivity(Intent.createChooser(intent, platform).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
