/*
 * Runs as a short-lived foreground service that fetches the user's friend list and stores each
 * entry in the local database. onStartCommand goes foreground with notification id 205 and then
 * posts the request. The listener hands any reply to a parseList AsyncTask, which parses it off
 * the main thread and stops the service in onPostExecute, while an error reply stops the service
 * at once. After a success code, parsing sets the isFriendsListApi session flag to "1".
 */
package com.wellevio.and.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Database.DatabaseHandler;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Models.OnlinelIstModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListService extends Service {

    /**
     * Set in onCreate; supplies the user id for the request and receives the isFriendsListApi
     * flag.
     */
    private MySession session;
    /**
     * Database handle that receives one insertChatOnlineUsers call per parsed entry.
     */
    private DatabaseHandler db;

    @Override
    public void onCreate() {
        super.onCreate();
        session = ByDegreeApplication.getSession();
        db = ByDegreeApplication.getDb();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground(String channelName) {
        String NOTIFICATION_CHANNEL_ID = getApplicationContext().getPackageName();
        String channelName1 = channelName;
        NotificationChannel notificationChannel = null;
        notificationChannel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID, channelName1, NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager mService = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mService.createNotificationChannel(notificationChannel);

        Notification notification1 = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.drawable.logo_icon)
                .setContentTitle("App is running in background " + channelName1)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Id 205 differs from the 204 used by ChatroomListService, so both foreground
        // notifications can be shown at once.
        startForeground(205, notification1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyFunc();
    }

    /**
     * On O and later this removes the foreground notification before stopSelf. It is called on an
     * error reply, after parsing, and from onDestroy.
     */
    void destroyFunc() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
            stopSelf();
        } else {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground(FriendListService.class.getSimpleName());
        } else {
            startForeground(205, new Notification());
        }
        makeChatroomListRequest();
        return START_STICKY;
    }

    /**
     * Posts login_type_server "1" and the session user id to WebUrls.Friend_List with an empty
     * tag, since this listener never reads the tag.
     */
    private void makeChatroomListRequest() {
        ArrayList<RequestModel> requestList = new ArrayList<>();
        RequestModel model = new RequestModel(WebKeys.login_type_server, "1");
        requestList.add(model);

        model = new RequestModel(WebKeys.user_id, session.get(SessionKeys.UserId));
        requestList.add(model);
        final HttpRqst httpRqst = new HttpRqst();
        String tag = "";
        httpRqst.MakeStrRequest(WebUrls.Request_Method_Post, tag, WebUrls.Friend_List, requestList, responseListener);
    }

    /**
     * Every successful reply is parsed and every error stops the service, whatever the tag.
     */
    ResponseListener responseListener = new ResponseListener() {

        @Override
        public void getResponse(String response, String tag) {
            new parseList().execute(response);
        }

        @Override
        public void getResponseError(String msg, String tag) {
            destroyFunc();
        }
    };
    /**
     * Moves parsing and its inserts off the main thread; onPostExecute then stops the service from
     * the main thread.
     */
    private class parseList extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            parseListResult(strings[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            destroyFunc();
        }
    }

    /**
     * On the success code, result is a JSON object whose values are entry objects; their keys are
     * not used. Each value gets its own try, so a bad entry is logged and skipped while the loop
     * continues. The fields id, n, a, d, s, m and ch are passed in that order to OnlinelIstModel.
     */
    private void parseListResult(String response) {
        try {
            JSONObject resObj = new JSONObject(response);
            String code = resObj.optString(WebKeys.code);
            String msg = resObj.optString(WebKeys.message);
            String result = resObj.optString(WebKeys.result);
            if (code.equals(WebUrls.Code_Success)) {

                JSONObject result1 = new JSONObject(result);

                Iterator<String> keys = result1.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = result1.optString(key);
                    try {
                        JSONObject result2 = new JSONObject(value);

                        String id = result2.optString("id");
                        String n = result2.optString("n");
                        String a = result2.optString("a");
                        String d = result2.optString("d");
                        String s = result2.optString("s");
                        String m = result2.optString("m");
                        String ch = result2.optString("ch");

                        String flag = result2.optString("flag");

                        // The value under "a" is appended to WebUrls.BaseTestUrl after a slash, so
                        // "u/1.png" yields BaseTestUrl + "/u/1.png".
                        String avatarFinalUrl = WebUrls.BaseTestUrl + "/" + a;
                        OnlinelIstModel oModel = new OnlinelIstModel(id, n, avatarFinalUrl, d, s, m, ch);
                        oModel.setUserType(flag);

                        String is_chat = result2.optString("is_chat");
                        oModel.setIsChat(is_chat);
                        String chat_data = result2.optString("chat_data");

                        // An entry whose chat_data is missing or not a JSON object throws here, so
                        // it is never inserted even though its model was built.
                        JSONObject data = new JSONObject(chat_data);

                        String message_type = data.optString("message_type");
                        // The message type picks the last-message text. "10" copies the message
                        // itself; "12", "14", "16" and "17" set image, video, audio and file; any
                        // other type leaves it unset.
                        if (message_type.equals("10")) {
                            oModel.setLastMsg(data.optString("message"));
                        } else if (message_type.equals("12")) {
                            oModel.setLastMsg("image");
                        } else if (message_type.equals("14")) {
                            oModel.setLastMsg("video");
                        } else if (message_type.equals("16")) {
                            oModel.setLastMsg("audio");
                        } else if (message_type.equals("17")) {
                            oModel.setLastMsg("file");
                        }
                        db.insertChatOnlineUsers(oModel);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Set once the success code has been seen, even if some entries were skipped.
                session.SaveStringPref(SessionKeys.isFriendsListApi, "1");


            } else if (code.equals(WebUrls.Code_Error)) {
            }
        } catch (JSONException e) {
            // A reply that is not a JSON object, or a result that is not one, is only logged and
            // leaves the flag unchanged.
            e.printStackTrace();
        }
    }

}
