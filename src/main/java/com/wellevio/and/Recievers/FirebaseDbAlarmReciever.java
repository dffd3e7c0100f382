/*
 * On each broadcast, starts an AsyncTask that queries an NTP time server off the main thread, and
 * restarts RealtimeService's job dispatcher. When the query succeeds and the session holds a
 * non-empty user id, the task fills a status record with the NTP time, a process-importance flag,
 * a user type and a fixed version string. It writes that record under User/<userId> in the
 * Firebase Realtime Database. A failed query only logs and writes nothing.
 */
package com.wellevio.and.Recievers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Services.RealtimeService;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Utils.Sntpclient;
import com.wellevio.and.Webservices.WebUrls;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseDbAlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        // The dispatcher restart on the next line runs at once, without waiting for the time
        // result.
        new serverTime().execute();
        RealtimeService.startJobDispatcher();
    }

    //internet time
    class serverTime extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Each task instance owns its client, so the time read in onPostExecute is the one this
         * task's doInBackground fetched.
         */
        Sntpclient sntpclient = new Sntpclient();


        @Override
        protected Boolean doInBackground(Void... arg) {
            // The boolean from requestTime, called with 3000 as its timeout argument, is what
            // onPostExecute receives as showDialog.
            return sntpclient.requestTime(WebUrls.Time_Server, 3000);
        }

        @Override
        protected void onPostExecute(Boolean showDialog) {
            super.onPostExecute(showDialog);
            // This runs on the main thread after doInBackground; showDialog holds the time-query
            // result, not a dialog choice.
            if (showDialog) {
                MyLog.ShowELog("Ntp", sntpclient.getNtpTime() + "");

                if (!ByDegreeApplication.getSession().get(SessionKeys.UserId).equals("")){
                    ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
                    // getMyMemoryState fills the importance of this app's own process.
                    ActivityManager.getMyMemoryState(myProcess);
                    // The flag is true when importance differs from IMPORTANCE_FOREGROUND; that
                    // case writes app_status "1", and a foreground process writes "2".
                    boolean isInForeground = myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

                    FirebaseUserNodeClass func = new FirebaseUserNodeClass();

                    if (isInForeground){
                        func.setApp_status("1");
                    }else {
                        func.setApp_status("2");
                    }
                    func.setTimestamp(sntpclient.getNtpTime()+"");
                    func.setUser_type("1");
                    // The version is a fixed literal joined with " - ", not read from the
                    // installed package.
                    func.setVersion( "30000143" + " - " + "1.143" + ".04092019.1304");
                        // setValue replaces everything stored at User/<userId> with this record's
                        // fields.
                        FirebaseDatabase.getInstance().getReference()
                                .child("User")
                                .child(ByDegreeApplication.getSession().get(SessionKeys.UserId))
                                .setValue(func)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        task.isSuccessful();
                                    }
                                });

                }
            } else {
                // Nothing is written on failure, so the node keeps its last timestamp.
                MyLog.ShowELog("Ntp", "failed");
            }
        }
    }


    /**
     * Firebase serializes this record through its public getters, giving the keys version,
     * timestamp, app_status and user_type.
     */
    private static class FirebaseUserNodeClass {

        private String version;
        private String timestamp;
        private String app_status;
        private String user_type;

        public String getUser_type() {
            return user_type;
        }

        public void setUser_type(String user_type) {
            this.user_type = user_type;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getApp_status() {
            return app_status;
        }

        public void setApp_status(String app_status) {
            this.app_status = app_status;
        }
    }
}
