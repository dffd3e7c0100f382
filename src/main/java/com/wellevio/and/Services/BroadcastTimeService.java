/*
 * Counts down a question time given as "minutes:seconds" and broadcasts the remaining time each
 * second on the COUNTDOWN_Shots action, then one finished broadcast. Two entry paths exist:
 * schedule() queues a JobScheduler job whose extras carry the time for onStartJob, or a
 * startService intent brings the same "QuestionTime" extra to onStartCommand. Both store the text
 * in the static questime and call startTimer, which cancels any running timer first, so one
 * instance runs one countdown. On finish, destroyFunc drops foreground state and a job started
 * through onStartJob is reported done.
 */
package com.wellevio.and.Services;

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
import com.wellevio.and.Logs.MyLog;

import java.util.concurrent.TimeUnit;

public class BroadcastTimeService extends JobService {

    private static final String TAG = "BroadcastTimeService";
    /**
     * Public so receivers can register for the same action string.
     */
    public static final String Action_COUNTDOWN_Shots = "COUNTDOWN_Shots";

    Intent timerIntent = new Intent(Action_COUNTDOWN_Shots);
    /**
     * The "Type" extra tells receivers apart: 1 on each tick, 2 once at the end.
     */
    private int Tag_Timer_Ticks = 1;
    private int Tag_Timer_Finished = 2;
    CountDownTimer cdt = null;
    /**
     * Static, so it is shared by all instances; each entry path writes it just before startTimer
     * reads it.
     */
    private static String questime;
    /** The job the countdown runs for; null when started with startService. */
    private JobParameters jobParams;

    public static void schedule(Context ctx, String qtime){

        ComponentName serviceComponent = new ComponentName(ctx, BroadcastTimeService.class);

        // Below Lollipop nothing is scheduled, so there the countdown starts only through
        // onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Scheduling again with job id 203 replaces a pending job with that id; the job may
            // start 100 ms after scheduling.
            JobInfo.Builder builder = new JobInfo.Builder(203, serviceComponent).setMinimumLatency(100);
           PersistableBundle persistableBundle = new PersistableBundle();
           persistableBundle.putString("QuestionTime", qtime);
           builder.setExtras(persistableBundle);

            JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(JOB_SCHEDULER_SERVICE);
            assert jobScheduler != null;
            jobScheduler.schedule(builder.build());
        }
    }


    public BroadcastTimeService() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        MyLog.ShowELog("OnStartJob", params.getExtras().getString("QuestionTime"));
        // A missing extra gives null, which makes the split in startTimer throw inside its try, so
        // no timer starts.
        questime = params.getExtras().getString("QuestionTime");
        jobParams = params;
        startTimer();
        // True tells the system the work goes on after return, carried by the timer, whose finish
        // calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the system not to reschedule the job when it stops it.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground(String myOwnReceiverClass){
        String CHANNELID = getApplicationContext().getPackageName();
        String CHANNEL_NAME = myOwnReceiverClass;
        NotificationChannel chan = new NotificationChannel(CHANNELID,
                CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;
        manager.createNotificationChannel(chan);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNELID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.logo_icon)
                .setContentTitle("App is running in background "+myOwnReceiverClass)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       // A null intent, as on a sticky restart, leaves questime and any running timer as they
       // were.
       if (intent!=null) {
           questime = intent.getStringExtra("QuestionTime");
           startTimer();
       }
        return super.onStartCommand(intent, flags, startId);
    }

    void startTimer() {
        // Cancelling first keeps an earlier countdown from broadcasting alongside the new one.
        if (cdt!=null){
            cdt.cancel();
        }

        try {
            MyLog.ShowELog("BroadcastTimeService questime", "" + questime);
            String Str = questime;
            // "2:30" gives minute 2 * 60 = 120 plus 30, so 150 s or 150000 ms; text with no colon
            // or a non-number part throws into the empty catch, and nothing is broadcast.
            String[] arrOfStr = Str.split(":");
            long minute = Integer.parseInt(arrOfStr[0]);
            long sec1 = Integer.parseInt(arrOfStr[1]);
            minute = minute * 60;
            long totalsec = minute + sec1;

            long milliSecondTime = TimeUnit.SECONDS.toMillis(totalsec);

            // Ticks come every 1000 ms until the total elapses, then onFinish runs once.
            cdt = new CountDownTimer(milliSecondTime, 1000) {


                public void onTick(long millisUntilFinished) {

                    Intent intent = new Intent(Action_COUNTDOWN_Shots);
                    // The tick carries the remaining milliseconds, so receivers can show the time
                    // without their own clock.
                    intent.putExtra("millisUntilFinished", millisUntilFinished);
                    intent.putExtra("Type", Tag_Timer_Ticks);
                    sendBroadcast(intent);

                }

                public void onFinish() {

                    Intent intent = new Intent(Action_COUNTDOWN_Shots);
                    intent.putExtra("Type", Tag_Timer_Finished);
                    sendBroadcast(intent);
                    // destroyFunc runs before jobFinished, so foreground state is dropped before
                    // the job ends.
                    destroyFunc();
                    // jobParams stays null when the service was started through onStartCommand,
                    // which has no job to finish.
                    if (jobParams != null) {
                        // False tells JobScheduler the job should not be rescheduled.
                        jobFinished(jobParams, false);
                    }
                }
            };
            cdt.start();
        }catch (Exception es){

        }

    }

    @Override
    public void onDestroy() {
        if (cdt!=null){
            // Cancelling stops ticks from arriving after the service is gone.
            cdt.cancel();
        }
        destroyFunc();
        super.onDestroy();

    }

    void destroyFunc(){
        // On Lollipop and later this removes foreground state with its notification; earlier
        // versions call stopSelf.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stopForeground(true);
        }else {
            stopSelf();
        }
    }
}
