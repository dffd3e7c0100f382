// Stand-in for Crashlytics (crash-report service, not served): a kit that Fabric.with records.
// It sends nothing anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
