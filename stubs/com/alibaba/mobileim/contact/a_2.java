package com.alibaba.mobileim.contact;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.YWAPI;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the chat SDK's cache of user profiles. The app's profile callbacks may wait on a
 * server round trip, so they are asked off the main thread; the screens show the user id until
 * the profile is in.
 */
public class a_2 {
    private static final Map<String, IYWContact> profiles = new ConcurrentHashMap<String, IYWContact>();
    private static final Set<String> fetching = ConcurrentHashMap.newKeySet();
    private static final ExecutorService loader = Executors.newSingleThreadExecutor();

    /** Empties the cache, so the profile callbacks are asked again. */
    public static void a() {
        profiles.clear();
    }

    /**
     * The cached profile of userId. On a miss, with loaded given, the callbacks are asked in the
     * background and loaded runs on the main thread once the profile is cached.
     */
    public static IYWContact get(final String userId, final Runnable loaded) {
        IYWContact profile = profiles.get(userId);
        if (profile != null || loaded == null || !fetching.add(userId)) {
            return profile;
        }
        final String appKey = YWAPI.getIMKitInstance() == null ? null : YWAPI.getIMKitInstance().getAppKey();
        loader.execute(new Runnable() {
            @Override
            public void run() {
                IYWContact fetched = c.fetch(userId, appKey);
                fetching.remove(userId);
                if (fetched != null) {
                    profiles.put(userId, fetched);
                    new Handler(Looper.getMainLooper()).post(loaded);
                }
            }
        });
        return null;
    }
}
