// Stand-in for the LinkedIn mobile SDK's LISessionManager (com.linkedin.platform, not served; its sign-in
// goes through the LinkedIn app and service, neither of which is reachable here): init always ends in
// AuthListener.onAuthError saying so, and no session is ever valid.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

public class LISessionManager {

    private static LISessionManager instance;

    private LISessionManager() {
    }

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    /** Starts a sign-in for scope; here it fails at once, as the real SDK does when it can't reach LinkedIn. */
    public void init(Activity activity, Scope scope, AuthListener listener, boolean showGoToAppStoreDialog) {
        listener.onAuthError(new LIAuthError("The LinkedIn sign-in service is not reachable here"));
    }

    /** Hands the LinkedIn app's reply on; no sign-in is ever pending here, so there is nothing to do. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
