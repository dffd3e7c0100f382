// Stand-in for Firebase JobDispatcher (job scheduling library, not served): what a JobService is
// told about the job it runs.
package com.firebase.jobdispatcher;

public final class JobParameters {

    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
