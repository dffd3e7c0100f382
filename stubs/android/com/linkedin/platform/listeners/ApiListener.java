// Stand-in for the LinkedIn mobile SDK's ApiListener (com.linkedin.platform, not served).
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIApiError;

public interface ApiListener {

    void onApiSuccess(ApiResponse response);

    void onApiError(LIApiError error);
}
