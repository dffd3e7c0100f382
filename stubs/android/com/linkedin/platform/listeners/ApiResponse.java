// Stand-in for the LinkedIn mobile SDK's ApiResponse (com.linkedin.platform, not served): a successful API
// reply's JSON body. (The stand-in APIHelper never succeeds, so none is made here.)
package com.linkedin.platform.listeners;

import org.json.JSONObject;

public class ApiResponse {

    private final JSONObject data;

    public ApiResponse(JSONObject data) {
        this.data = data;
    }

    public JSONObject getResponseDataAsJson() {
        return data;
    }
}
