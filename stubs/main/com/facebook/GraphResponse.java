/* Stand-in for the Facebook Android SDK 4.x (not served): the JSON answer of a GraphRequest. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJson;

    public GraphResponse(JSONObject json) {
        mJson = json;
    }

    public JSONObject getJSONObject() {
        return mJson;
    }
}
