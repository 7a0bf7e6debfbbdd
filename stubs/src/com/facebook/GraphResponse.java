// Stand-in for the Facebook SDK's GraphResponse (the Facebook SDK is not served by any registry).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject graphObject;

    GraphResponse(JSONObject graphObject) {
        this.graphObject = graphObject;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + graphObject + "}";
    }
}
