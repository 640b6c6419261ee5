package com.alibaba.mobileim.contact;

/**
 * Stand-in for the chat SDK's holder of the profile callbacks the app registers.
 */
public class c {
    private static IYWCrossContactProfileCallback crossCallback;
    private static IYWContactProfileCallback callback;

    public void a(IYWCrossContactProfileCallback cross) {
        crossCallback = cross;
    }

    public void a(IYWContactProfileCallback profile) {
        callback = profile;
    }

    public static IYWContactProfileCallback profileCallback() {
        return callback;
    }

    /** Asks the cross-app callback first, else the plain one; null when neither knows the user. */
    static IYWContact fetch(String userId, String appKey) {
        if (crossCallback != null) {
            IYWContact contact = crossCallback.onFetchContactInfo(userId, appKey);
            if (contact != null) {
                return contact;
            }
        }
        return callback == null ? null : callback.onFetchContactInfo(userId);
    }
}
