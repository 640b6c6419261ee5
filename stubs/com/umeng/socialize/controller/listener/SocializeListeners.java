package com.umeng.socialize.controller.listener;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareEntity;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

/**
 * Stand-in for Umeng social's listeners.
 */
public class SocializeListeners {

    /**
     * A share's start and result (200 is success), with the entity that was shared.
     */
    public interface SnsPostListener {
        void onStart();

        default void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
        }
    }

    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    /**
     * A platform-info or friends request's start and result: a status (200 is success) and the
     * info, or the friends (uid -> name).
     */
    public interface UMDataListener {
        void onStart();

        void onComplete(int status, Map<String, Object> info);
    }

    public interface OnSnsPlatformClickListener {
        void onClick(Context context, ShareEntity shareEntity, SnsPostListener listener);
    }
}
