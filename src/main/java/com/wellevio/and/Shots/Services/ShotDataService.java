/*
 * Uploads one question answer to the one-to-one question save endpoint and then stops itself.
 * onStartCommand first enters the foreground with notification 209, then reads the answer JSON and
 * answer code from the intent. Answer codes "403", "404" and "405" with a media path go as a
 * multipart upload of that file; everything else goes as a plain string POST when a network is
 * reported. responseListener parses the reply, broadcasts the shot id and first question id,
 * deletes the uploaded file unless the shot type is "1505" or "1506", and stops the service on
 * success or error.
 */
package com.wellevio.and.Shots.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShotDataService extends Service {
    
    /**
     * Holds only the shot type of the latest start; the listener reads the per-path map instead,
     * so each response gets its own upload's type.
     */
    private String shots_type;
    /**
     * Keyed by media path; an entry is added before each multipart upload and removed by whichever
     * callback answers it.
     */
    private final Map<String, String> shotsTypes = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Channel id is the package name and channel name the given text; IMPORTANCE_NONE keeps the
     * ongoing notification out of the shade.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground(String NOTIFICATION_CHANNEL_ID){

        String NOTIFICATION_CHANNEL_ID2 = getApplicationContext().getPackageName();
        String channelName = NOTIFICATION_CHANNEL_ID;
        NotificationChannel chan = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID2, channelName, NotificationManager.IMPORTANCE_NONE);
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
        startForeground(209, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Foreground is entered on every start, before any work, with id 209; below API 26 an
        // empty Notification is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground(ShotDataService.class.getSimpleName());
        } else {
            startForeground(209, new Notification());
        }

        try {
            // "ShotJson" and "answer-code" are required. A null intent or a null answer code
            // throws; the exception is printed and the service is stopped.
            String AnswerJson = intent.getStringExtra("ShotJson");
            String answer_code = intent.getStringExtra("answer-code");
            shots_type =intent.getStringExtra("shots_type");
            // answer codes 403, 404 and 405 may carry a media file to upload
            if (answer_code.equals("403") || answer_code.equals("404") || answer_code.equals("405")) {

                String shotAnswer = intent.getStringExtra("shotAnswer");
                String mediaPath = intent.getStringExtra("mediaPath");

                String filename = "";

                // Unlike the string branch, this path sends without first checking for a network.
                if (!TextUtils.isEmpty(mediaPath)) {
                    File file = new File(mediaPath);

                    // The multipart boundary is the dash prefix followed by the current time in
                    // milliseconds, so each upload gets a different boundary.
                    String fileContentBoundary = "" + System.currentTimeMillis();
                    // Takes the name after the last slash, so "/a/b/clip.mp4" gives "clip.mp4";
                    // with no slash the index is -1 and the whole path is used.
                    int index = mediaPath.lastIndexOf("/");
                    String fileName = mediaPath.substring(index + 1);
                    fileContentBoundary = "----------------------------" + fileContentBoundary;

                    // Stored before the request so getResponse can decide from the type whether
                    // the file may be deleted.
                    shotsTypes.put(mediaPath, shots_type);
                    Map<String, String> parmas = new HashMap<>();
                    parmas.put("ans", AnswerJson);
                    parmas.put(WebKeys.login_type_server, "1");
                    new HttpRqst().makeMultipartRqst(mediaPath, file, fileName, fileContentBoundary, WebUrls.Shot_OnetoOne_Question_Save, "file", parmas, responseListener);
                } else {
                    // A request goes out only when a network is reported. Otherwise the
                    // service is stopped.
                    if (CheckInternet.isNetwork(this)) {
                        ArrayList<RequestModel> rams = new ArrayList<>();
                        rams.add(new RequestModel("ans", AnswerJson));
                        rams.add(new RequestModel(WebKeys.login_type_server, "1"));
                        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, filename, WebUrls.Shot_OnetoOne_Question_Save, rams, responseListener);
                    } else {
                        destroyFunc();
                    }
                }
            } else {
                if (CheckInternet.isNetwork(this)) {
                    ArrayList<RequestModel> rams = new ArrayList<>();
                    rams.add(new RequestModel("ans", AnswerJson));
                    rams.add(new RequestModel(WebKeys.login_type_server, "1"));
                    String filename = "";
                    new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, filename, WebUrls.Shot_OnetoOne_Question_Save, rams, responseListener);
                } else {
                    destroyFunc();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            destroyFunc();
        }
        // On current targets the base Service returns START_STICKY, so the system may restart the
        // service with a null intent; that throws inside the try and the catch stops the service
        // again.
        return super.onStartCommand(intent, flags, startId);
    }

    private String Action_Question_Answer_One_On_One_Upload_Status = "Action_Question_Answer_One_On_One_Upload_Status";
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String mediaPath) {
            // remove both reads and clears the entry, so finished uploads do not stay in the map.
            String shots_type = shotsTypes.remove(mediaPath);

            try {
                // The reply's "result" may be an object or its JSON text; optString turns it into
                // text and it is parsed again. "question_id" is handled the same way as an array,
                // and only its first element is sent: for
                // {"shot-id":"7","question_id":["12","13"]} the broadcast carries shotId "7" and
                // quesId "12".
                JSONObject jsonObjMain = new JSONObject(response);
                String code = jsonObjMain.optString(WebKeys.code);
                String message = jsonObjMain.optString(WebKeys.message);
                String result = jsonObjMain.optString(WebKeys.result);

                JSONObject jsonObjresult = new JSONObject(result);
                String shotId = jsonObjresult.optString("shot-id");
                String question_id = jsonObjresult.optString("question_id");
                JSONArray jsonarrquesId = new JSONArray(question_id);
                String quesId = jsonarrquesId.optString(0);

                Intent localIntent = new Intent(Action_Question_Answer_One_On_One_Upload_Status);
                localIntent.putExtra("shotId", shotId);
                localIntent.putExtra("quesId", quesId);
                sendBroadcast(localIntent);

                // Reached only when every parse above succeeds, so a malformed reply keeps the
                // file and sends no broadcast, though the service still stops.
                if (!TextUtils.isEmpty(mediaPath)) {
                    File file = new File(mediaPath);
                    if (file.exists()) {
                        // media of shot types 1506 and 1505 is kept
                        if(null != shots_type){
                            // A null shot type also leads to deletion.
                            if(!shots_type.equals("1506") && !shots_type.equals("1505")){
                                file.delete();
                            }
                        }else{
                            file.delete();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            destroyFunc();
        }

        @Override
        public void getResponseError(String response, String mediaPath) {
            shotsTypes.remove(mediaPath);
            destroyFunc();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyFunc();
    }

    /**
     * On API 26 and above, this also drops foreground status. stopSelf runs on every version.
     */
    void destroyFunc(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        stopSelf();
    }
}
