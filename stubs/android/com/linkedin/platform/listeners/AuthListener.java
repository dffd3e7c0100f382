// Stand-in for the LinkedIn mobile SDK's AuthListener (com.linkedin.platform, not served).
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIAuthError;

public interface AuthListener {

    void onAuthSuccess();

    void onAuthError(LIAuthError error);
}
