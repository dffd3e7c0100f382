/*
 * Logging facade whose v, e, d, i and w methods discard their arguments; only wtf forwards to
 * android.util.Log.wtf.
 */
package com.evvinor.mediastore_module;

import android.util.Log;

public class MyLogs {

    public static void v(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
    }
}
