// Stand-in for Firebase JobDispatcher's Google Play driver (job scheduling library, not served):
// instead of handing jobs to Google Play services, it starts the job's JobService directly with
// an explicit intent that carries the job's tag.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    void schedule(Job job) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE);
        intent.setClass(context, job.getService());
        intent.putExtra(JobService.EXTRA_TAG, job.getTag());
        context.startService(intent);
    }
}
