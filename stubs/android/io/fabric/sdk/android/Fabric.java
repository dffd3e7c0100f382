// Stand-in for Fabric (crash-report service set-up, not served): with() only records the kits it
// is given. No report service is reached; crashes are left to the app's own handler.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(new ArrayList<Kit>());
        }
        singleton.kits.addAll(Arrays.asList(kits));
        Log.i("Fabric", "recorded " + kits.length + " kit(s); the crash-report service is not reachable here");
        return singleton;
    }
}
