package com.wellevio.and.Internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellevio.and.ByDegreeApplication;

/**
 * Tells whether the device has a connected network.
 */
public class CheckInternet {

    /**
     * True when the active network is connected. A null context (a fragment not yet attached)
     * falls back to the application.
     */
    public static boolean isNetwork(Context context) {
        if (context == null) {
            context = ByDegreeApplication.getInstance();
            if (context == null) {
                return false;
            }
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
