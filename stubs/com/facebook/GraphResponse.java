package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for Facebook's graph response: a JSON object, or an error (getError()).
 */
public class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookException error;

    public GraphResponse(JSONObject jsonObject, FacebookException error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /** The error, null when the request succeeded. */
    public FacebookException getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
