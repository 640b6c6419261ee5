package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for Facebook's login manager. Logging in (logInWithReadPermissions(...)) signs in
 * this install's stand-in user, whose id is made once and kept in the app's preferences: it sets
 * the current access token (valid 60 days) and profile, and hands the result to the registered
 * callback at once.
 */
public class LoginManager {

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setDefaultAudience(DefaultAudience audience) {
    }

    public void setLoginBehavior(LoginBehavior behavior) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** Logs in from a fragment. */
    public void logInWithReadPermissions(Fragment fragment, List<String> permissions) {
        logInWithReadPermissions(fragment.getActivity(), permissions);
    }

    /** Logs in from an activity. */
    public void logInWithReadPermissions(Activity activity, List<String> permissions) {
        SharedPreferences prefs = activity.getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = String.valueOf(100000000000000L + new Random().nextInt(Integer.MAX_VALUE));
            prefs.edit().putString("user_id", userId).commit();
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        AccessToken.setCurrentAccessToken(token);
        String firstName = "User" + userId.substring(userId.length() - 4);
        Profile.setCurrentProfile(new Profile(userId, firstName, null, "Facebook", firstName + " Facebook", null));
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }
}
