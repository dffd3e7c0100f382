// Stand-in for Firebase JobDispatcher's JobService (job scheduling library, not served): a started
// service. Each start carries a job tag; onStartCommand (main thread) calls onStartJob for it
// unless a job with that tag is already running here, so one tag runs as one instance. A job
// that onStartJob reports as done (false) ends at once; a running job is stopped with onStopJob
// when the service is destroyed, and started again if onStopJob asks for a retry.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class JobService extends Service {

    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    private final Map<String, JobParameters> runningJobs = new LinkedHashMap<>();

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String tag = intent == null ? null : intent.getStringExtra(EXTRA_TAG);
        if (tag != null && !runningJobs.containsKey(tag)) {
            JobParameters job = new JobParameters(tag);
            runningJobs.put(tag, job);
            if (!onStartJob(job)) {
                runningJobs.remove(tag);
            }
        }
        if (runningJobs.isEmpty()) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        List<JobParameters> stopped = new ArrayList<>(runningJobs.values());
        runningJobs.clear();
        for (JobParameters job : stopped) {
            if (onStopJob(job)) {
                Intent intent = new Intent(ACTION_EXECUTE);
                intent.setClass(this, getClass());
                intent.putExtra(EXTRA_TAG, job.getTag());
                startService(intent);
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
