package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Facebook's graph request. It serves "/me" for the logged-in stand-in user: the
 * requested fields among id, name (from the current profile) and gender. Other paths, or no
 * access token, answer an error. executeAsync() answers on the main thread.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final String STAND_IN_GENDER = "male";

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    /** Runs the request and hands the response to the callback on the main thread. */
    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookException("No access token"));
        }
        if (!"/me".equals(graphPath)) {
            return new GraphResponse(null, new FacebookException("Unknown path " + graphPath));
        }
        String fields = parameters == null ? null : parameters.getString("fields");
        Profile profile = Profile.getCurrentProfile();
        JSONObject me = new JSONObject();
        try {
            for (String field : (fields == null ? "id,name" : fields).split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.put("id", accessToken.getUserId());
                } else if (field.equals("name") && profile != null) {
                    me.put("name", profile.getName());
                } else if (field.equals("gender")) {
                    me.put("gender", STAND_IN_GENDER);
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
        return new GraphResponse(me, null);
    }
}
