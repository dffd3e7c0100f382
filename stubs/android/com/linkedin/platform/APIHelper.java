// Stand-in for the LinkedIn mobile SDK's APIHelper (com.linkedin.platform, not served): the LinkedIn API
// can't be reached here and no session is ever signed in, so every request ends in ApiListener.onApiError.
package com.linkedin.platform;

import android.content.Context;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;

public class APIHelper {

    private static APIHelper instance;

    private APIHelper() {
    }

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    public void getRequest(Context context, String url, ApiListener listener) {
        listener.onApiError(new LIApiError("The LinkedIn API is not reachable here: " + url));
    }
}
