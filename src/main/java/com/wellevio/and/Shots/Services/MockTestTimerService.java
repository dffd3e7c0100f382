/*
 * Counts down a mock-test time given as "HH:MM:SS" and broadcasts the remaining time every second
 * on Action_Mock_Overall_Time_Shots, then a finished broadcast. schedule enqueues job 201 with the
 * time under "mockTime"; onStartJob reads it back, and onStartCommand does the same when the
 * service is started directly. Only one CountDownTimer lives in cdt, and every start cancels the
 * one before. At the end the service leaves the foreground and, when it ran as a job, reports the
 * job finished.
 */
package com.wellevio.and.Shots.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.wellevio.and.ByDegree.R;

import java.util.concurrent.TimeUnit;

public class MockTestTimerService extends JobService {
    Intent timerIntent = new Intent(Action_Mock_Overall_Time_Shots);

    private static final String TAG = "BroadcastOverallMockTimeService";
    public static final String Action_Mock_Overall_Time_Shots = "Action_Mock_Overall_Time_Shots";

    /**
     * Values of the "Type" extra: 1 on each tick, which also carries "millisUntilFinished", and 2
     * once at the end.
     */
    private int Tag_Timer_Ticks = 1;
    private int Tag_Timer_Finished = 2;
    CountDownTimer cdt = null;
    /** The job the countdown runs for; null when started with startService. */
    private JobParameters jobParams;

    /**
     * Does nothing below Lollipop. Scheduling again with the same job id replaces a job that is
     * still pending, so only the latest time is used.
     */
    public static void schedule(Context context, String overalltime) {
        ComponentName serviceName = new ComponentName(context, MockTestTimerService.class);
        PersistableBundle persistableBundle;

        JobInfo jobInfo;
        final int JOB_ID = 201;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A 100 ms minimum latency lets the job start almost at once.
            JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(JOB_ID, serviceName)
                    .setMinimumLatency(100);

            persistableBundle = new PersistableBundle();
            persistableBundle.putString("mockTime", overalltime);
            jobInfoBuilder.setExtras(persistableBundle);

            jobInfo = jobInfoBuilder.build();

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(jobInfo);
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // The parameters are stored so onFinish can call jobFinished for this job.
        PersistableBundle extras = jobParameters.getExtras();
        String timerTime = extras.getString("mockTime");
        jobParams = jobParameters;

        startTimer(timerTime);

        // True keeps the job running while the countdown goes on the main looper; its finish calls
        // jobFinished.
        return true;
    }

    /**
     * Called when the service is created
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground(String NOTIFICATION_CHANNEL_ID) {

        String NOTIFICATION_CHANNEL_ID2 = getApplicationContext().getPackageName();
        String channelName = NOTIFICATION_CHANNEL_ID;
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID2, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID2);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.logo_icon)
                .setContentTitle("App is running in background " + NOTIFICATION_CHANNEL_ID)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(201, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When run as a started service, jobParams stays null and onFinish skips jobFinished; a
        // null intent starts nothing, and any exception is dropped.
        try {
            if (intent != null) {
                String timerTime = intent.getStringExtra("mockTime");
                startTimer(timerTime);
            }
        } catch (Exception ex) {
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private void startTimer(String timerTime) {
        if (cdt != null) {
            cdt.cancel();
        }
        // Fixed positions: hours are characters 0-1, minutes 3-4 and seconds everything from 6, so
        // "01:30:05" gives 3600 + 1800 + 5 = 5405 s, or 5,405,000 ms. Null or malformed input
        // throws, the exception is dropped and no timer runs.
        try {
            // timerTime is expected as "HH:MM:SS"
            int hoursToSeconds = Integer.parseInt(timerTime.substring(0, 2)) * 60 * 60;
            int minutesToSeconds = Integer.parseInt(timerTime.substring(3, 5)) * 60;
            int secondsToSeconds = Integer.parseInt(timerTime.substring(6));

            long timerTimeToSeconds = (hoursToSeconds + minutesToSeconds + secondsToSeconds);
            long millis = TimeUnit.SECONDS.toMillis(timerTimeToSeconds);

            // Ticks every 1000 ms, so receivers see about one broadcast a second with the
            // remaining milliseconds.
            cdt = new CountDownTimer(millis, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    Intent intentTimer = new Intent(Action_Mock_Overall_Time_Shots);
                    intentTimer.putExtra("millisUntilFinished", millisUntilFinished);
                    intentTimer.putExtra("Type", Tag_Timer_Ticks);
                    sendBroadcast(intentTimer);
                }

                @Override
                public void onFinish() {
                    Intent intentTimer = new Intent(Action_Mock_Overall_Time_Shots);
                    intentTimer.putExtra("Type", Tag_Timer_Finished);
                    sendBroadcast(intentTimer);

                    // Drops foreground first, then, only for a job start, tells the scheduler the
                    // work is done without rescheduling.
                    destroyFunc();
                    if (jobParams != null) {
                        jobFinished(jobParams, false);
                    }
                }
            }.start();
        } catch (Exception ex) {
        }
    }

    /**
     * The running countdown is cancelled in onDestroy.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Return true if you want to reschedule the job
        return false;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further tick and finish broadcasts once the service is gone.
        if (cdt != null) {
            cdt.cancel();
        }
        super.onDestroy();
        destroyFunc();
    }

    /**
     * From Lollipop the foreground notification is removed with stopForeground(true); below that
     * the service stops itself instead.
     */
    void destroyFunc(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stopForeground(true);
        } else {
            stopSelf();
        }
    }
}
