// Stand-in for FolioReader (epub reader library, not served): the reader keeps no settings between
// runs here, so there is never a saved Config.
package com.folioreader.util;

import android.content.Context;

import com.folioreader.Config;

public final class AppUtil {

    private AppUtil() {
    }

    public static Config getSavedConfig(Context context) {
        return null;
    }
}
