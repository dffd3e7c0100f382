/*
 * Counts down one question's time, given as "MM:SS" in the job extra "QuestionTime", broadcasting
 * on COUNTDOWN_Shots each second and once at the end, then marks the job finished. Only one
 * CountDownTimer is kept in cdt; a new job cancels the old one, and onStopJob cancels it for good.
 */
package com.wellevio.and.Shots.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.CountDownTimer;

import com.wellevio.and.Logs.MyLog;

import java.util.concurrent.TimeUnit;

public class ShotOverallTimerService extends JobService {

    public static final String Action_COUNTDOWN_Shots = "COUNTDOWN_Shots";

    private CountDownTimer cdt;

    /**
     * Values of the "Type" extra: 1 on each tick, which also carries "millisUntilFinished", and 2
     * at the end.
     */
    private int Tag_Timer_Ticks = 1;
    private int Tag_Timer_Finished = 2;
    private String questime;
    private JobParameters jobParams;

    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.ShowELog("ShotOverallTimerService", "onCreate");
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        MyLog.ShowELog("ShotOverallTimerService", "onStartJob");
        questime = jobParameters.getExtras().getString("QuestionTime");
        jobParams = jobParameters;
        if (cdt != null) {
            cdt.cancel();
        }
        startTimer();
        // True keeps the job marked as running while the countdown goes; its finish calls
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        MyLog.ShowELog("ShotOverallTimerService", "onStopJob");
        // Cancelling and clearing stops all further broadcasts; returning false means the stopped
        // job is not rescheduled.
        if (cdt != null) {
            cdt.cancel();
            cdt = null;
        }
        return false;
    }

    void startTimer() {
        if (cdt != null) {
            cdt.cancel();
        }

        // Only the first two colon-separated parts are used, so "02:30" gives 150 s, or 150,000
        // ms. Null or malformed input throws, the exception is dropped and no timer or broadcast
        // follows.
        try {
            MyLog.ShowELog("ShotOverallTimerService questime", "" + questime);
            // questime is expected as "MM:SS"
            String[] questionTimeSplit = questime.split(":");
            long questionTimeToSeconds = (Integer.parseInt(questionTimeSplit[0]) * 60) + (Integer.parseInt(questionTimeSplit[1]));
            long millis = TimeUnit.SECONDS.toMillis(questionTimeToSeconds);

            cdt = new CountDownTimer(millis, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    Intent intent = new Intent(Action_COUNTDOWN_Shots);
                    intent.putExtra("millisUntilFinished", millisUntilFinished);
                    intent.putExtra("Type", Tag_Timer_Ticks);
                    sendBroadcast(intent);
                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(Action_COUNTDOWN_Shots);
                    intent.putExtra("Type", Tag_Timer_Finished);
                    sendBroadcast(intent);
                    // Passing false tells the scheduler not to reschedule this job.
                    jobFinished(jobParams, false);
                }
            }.start();
        } catch (Exception ex) {
        }
    }
}
