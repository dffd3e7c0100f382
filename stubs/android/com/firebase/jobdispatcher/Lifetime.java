// Stand-in for Firebase JobDispatcher (job scheduling library, not served): how long a scheduled
// job should stay scheduled. Job.Builder.setLifetime accepts it; see there.
package com.firebase.jobdispatcher;

public final class Lifetime {

    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
