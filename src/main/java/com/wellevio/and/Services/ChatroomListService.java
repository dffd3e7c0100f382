/*
 * Runs as a short-lived foreground service that downloads the user's chatroom list and stores it
 * in the local database. onStartCommand shows a foreground notification and then sends the list
 * request tagged "RoomList". The shared responseListener hands that reply to a parseList
 * AsyncTask, which parses it off the main thread. For each parent room, and for each sub-room in
 * its posts, parsing saves a Chatroom row and sends a "RoomHistory" request, whose reply becomes
 * ChatroomChatMessage rows. The session and database handles set in onCreate are used by every
 * request and parse step, and the service stops itself once the list has been handled or has
 * failed.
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Database.DatabaseHandler;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Models.Chatroom;
import com.wellevio.and.Models.ChatroomChatMessage;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatroomListService extends Service {

    /**
     * Set in onCreate from the application; supplies the user type and user id for both request
     * bodies.
     */
    private MySession session;
    /**
     * Application-wide database handle that receives parent rooms, sub-rooms and their history
     * messages.
     */
    private DatabaseHandler db;


    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyFunc();
    }

    /**
     * On Android O and later this calls stopForeground(true), which removes the notification, and
     * then stopSelf(); below O it calls stopSelf(). It runs from onDestroy, at the end of parseListResult, and
     * again 5 seconds after parsing ends.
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
    public void onCreate() {
        super.onCreate();
        session = ByDegreeApplication.getSession();
        db = ByDegreeApplication.getDb();
    }

    /**
     * Creates a channel whose id is the package name and whose name is the given string, then
     * makes the service foreground under that channel. IMPORTANCE_NONE and PRIORITY_MIN keep the
     * ongoing notification as unobtrusive as the platform allows.
     */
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
        // Id 204 is also used below O in onStartCommand, while FriendListService uses 205, so the
        // two services' notifications do not replace each other.
        startForeground(204, notification1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Enters the foreground before the network work starts, so the service keeps running while the
     * reply is awaited. START_STICKY asks the system to recreate the service if it is killed,
     * which runs this method and the list request again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground(ChatroomListService.class.getSimpleName());
        } else {
            // Below O no channel exists, so a bare Notification is passed with the same id 204.
            startForeground(204, new Notification());
        }
        makeChatroomListRequest();
        return START_STICKY;
    }

    /**
     * Builds a POST body of three fields: login_type_server fixed to "1", then the session's user
     * type and user id. It sends them with the tag "RoomList", which responseListener matches to
     * pick the list parser.
     */
    private void makeChatroomListRequest() {
        ArrayList<RequestModel> requestList = new ArrayList<>();
        RequestModel model = new RequestModel(WebKeys.login_type_server, "1");
        requestList.add(model);
        model = new RequestModel(WebKeys.user_type, session.get(SessionKeys.userType));
        requestList.add(model);
        model = new RequestModel(WebKeys.user_id, session.get(SessionKeys.UserId));
        requestList.add(model);

        final HttpRqst httpRqst = new HttpRqst();
        String tag = "RoomList";
        String requestUrl = WebUrls.Post_Groups_List_Ads;
        httpRqst.MakeStrRequest(WebUrls.Request_Method_Post, tag, requestUrl, requestList, responseListener);


    }

    /**
     * Parses the list on a background thread because it makes many database inserts. onPostExecute
     * runs on the main thread, where it schedules one more stop of the service.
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
            // A Handler built without arguments binds to the current thread's looper, which is the
            // main thread here because onPostExecute runs there.
            Handler handler = new Handler();
            // The delay is 5 * 1000 = 5000 milliseconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    destroyFunc();
                }
            }, 5 * 1000);
        }
    }

    /**
     * Requests up to 50 messages of one room with direction "0" and tag "RoomHistory".
     * parseListResult calls it once per parent room and once per sub-room, so a list of 3 parents
     * with 2 sub-rooms each sends 3 + 6 = 9 history requests.
     */
    private void makeJamsHistoryRequest(String chatId) {
        ArrayList<RequestModel> requestList = new ArrayList<>();
        RequestModel model = new RequestModel(WebKeys.chatroom_id, chatId);
        requestList.add(model);
        model = new RequestModel(WebKeys.user_id, session.getUserId());
        requestList.add(model);
        model = new RequestModel(WebKeys.direction, "0");
        requestList.add(model);

        model = new RequestModel(WebKeys.message_id, "");
        requestList.add(model);

        model = new RequestModel(WebKeys.limit, "50");
        requestList.add(model);

        final HttpRqst httpRqst = new HttpRqst();
        String tag = "RoomHistory";
        String requestUrl = WebUrls.Jams_chat_list;
        httpRqst.MakeStrRequest(WebUrls.Request_Method_Post, tag, requestUrl, requestList, responseListener);
    }

    /**
     * Reads code, message and result from the reply. On the success code, result is parsed as a
     * JSON array and each message is stored; on the error code the server message is shown as a
     * toast. A result that is not a JSON array, or an element that is not an object, throws and is
     * only logged, and messages already inserted stay stored.
     */
    private void parseJamsHistoryResult(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            String code = obj.optString(WebKeys.code);
            String msg = obj.optString(WebKeys.message);
            String resultStr = obj.optString(WebKeys.result);
            if (code.equals(WebUrls.Code_Success)) {

                JSONArray arr = new JSONArray(resultStr);
                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject resultObj = arr.getJSONObject(i);
                        String message_type = resultObj.optString("message_type");
                        // Messages whose message_type is "17" are skipped and never stored.
                        if (!message_type.equals("17")) {

                            String id = resultObj.optString("id");
                            String from = resultObj.optString("from");
                            String chatroomid = resultObj.optString("chatroomid");
                            String fromid = resultObj.optString("fromid");
                            String message = resultObj.optString("message");
                            String sent = resultObj.optString("sent");
                            String flag = resultObj.optString("flag");
                            String avatar = resultObj.optString("avatar");
                            int total_likes = resultObj.optInt("total_likes");
                            int like_type = resultObj.optInt("like_type");

                            ChatroomChatMessage cModel;

                            // A "from" value of "Me" marks the user's own message: it is built
                            // with true and 2, while others get false and 0. Both kinds then
                            // receive the same avatar, like type and like count.
                            if (from.equals("Me")) {
                                cModel = new ChatroomChatMessage(id, message, sent, from, true,
                                        message_type, fromid, chatroomid, 2, 1, flag);
                                cModel.setAvatar(avatar);
                                cModel.setIsLike(like_type);
                                cModel.setTotalLikes(total_likes);

                            } else {
                                cModel = new ChatroomChatMessage(id, message, sent, from, false,
                                        message_type, fromid, chatroomid, 0, 1, flag);
                                cModel.setAvatar(avatar);
                                cModel.setIsLike(like_type);
                                cModel.setTotalLikes(total_likes);
                            }
                            // Each message is inserted as soon as it is parsed rather than in one
                            // batch.
                            db.insertChatroomMessage(cModel);
                        }

                    }
                }
            } else if (code.equals(WebUrls.Code_Error)) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both request kinds, with the tag deciding the route. "RoomList" replies go to the
     * background parser, "RoomHistory" replies are parsed directly on the thread that delivers
     * them, and any other tag is ignored.
     */
    ResponseListener responseListener = new ResponseListener() {

        @Override
        public void getResponse(String response, String tag) {
            if (tag.equals("RoomList"))
                new parseList().execute(response);
            else if (tag.equals("RoomHistory"))
                parseJamsHistoryResult(response);

        }

        @Override
        public void getResponseError(String msg, String tag) {
            // Only a failed list request shows a toast and stops the service; a failed history
            // request is ignored, so one room's failure leaves the others untouched.
            if (tag.equals("RoomList")) {
                Toast.makeText(ChatroomListService.this, msg, Toast.LENGTH_SHORT).show();
                destroyFunc();
            }
        }
    };

    /**
     * Reads code, message and result, and on the success code treats result as an array of parent
     * rooms. Each parent is saved with isParent "1" and an empty parent id, and each entry of its
     * posts array is saved as a child with isParent "0". destroyFunc at the end runs on every
     * path, because each exception is caught inside.
     */
    private void parseListResult(String response) {
        try {
            JSONObject resObj = new JSONObject(response);
            String code = resObj.optString(WebKeys.code);
            String msg = resObj.optString(WebKeys.message);
            String result = resObj.optString(WebKeys.result);
            if (code.equals(WebUrls.Code_Success)) {
                JSONArray arr = new JSONArray(result);
                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                        JSONObject obj1 = arr.getJSONObject(i);
                        String chatroom_id = obj1.optString("chatroom_id");
                        // The history request goes out before the rest of the room is parsed, so
                        // it is sent even if later fields of this room throw.
                        makeJamsHistoryRequest(chatroom_id);
                        String chatroom_name = obj1.optString("chatroom_name");
                        String parent_password = obj1.optString("parent_password");
                        String parent_detail = obj1.optString("parent_detail");
                        String parent_course_id = obj1.optString("parent_course_id");
                        String course_name = obj1.optString("course_name");
                        String parent_pic = obj1.optString("parent_pic");

                        String faculty_id = obj1.optString("faculty_id");
                        // Faculty ids are joined with commas and wrapped in them. For [7, 9] the
                        // loop builds ",7," and then ",7,9,", while an empty array leaves ",".
                        String sic_faculty_ids = ",";
                        // A faculty_id or posts value that is not a JSON array throws here, and
                        // the catch at the end of the loop skips the rest of this room only.
                        JSONArray facultyIdArray = new JSONArray(faculty_id);
                        if (facultyIdArray.length() > 0) {
                            for (int j = 0; j < facultyIdArray.length(); j++) {
                                Object dd = facultyIdArray.get(j);
                                sic_faculty_ids += dd + ",";
                            }
                        }

                        Chatroom sModel = new Chatroom();
                        sModel.setCourseId(parent_course_id);
                        sModel.setCourseName(course_name);
                        sModel.setFacultyIds(sic_faculty_ids);
                        sModel.setChatroomId(chatroom_id);
                        sModel.setChatroomName(chatroom_name);
                        sModel.setRoomPass(parent_password);
                        sModel.setRoomPic(parent_pic);
                        sModel.setSubject(parent_detail);
                        sModel.setIsParent("1");
                        sModel.setParentId("");
                        // The returned row id becomes the parent id of every sub-room saved below.
                        long id = db.insertChatrooms(sModel);

                        String posts = obj1.optString("posts");
                        JSONArray arr1 = new JSONArray(posts);
                        if (arr1.length() > 0) {
                            for (int k = 0; k < arr1.length(); k++) {
                                JSONObject obj2 = arr1.getJSONObject(k);

                                String sub_id = obj2.optString("sub_id");
                                makeJamsHistoryRequest(sub_id);
                                String subject = obj2.optString("subject");
                                String sub_chatroom_name = obj2.optString("sub_chatroom_name");
                                String password = obj2.optString("password");
                                String detail = obj2.optString("detail");
                                String color_code = obj2.optString("color_code");
                                String child_pic = obj2.optString("child_pic");
                                String last_user_name = obj2.optString("last_user_name");
                                String last_user_message = obj2.optString("last_user_message");
                                String last_user_avatar = obj2.optString("last_user_avatar");


                                String last_user_time = obj2.optString("last_user_time");
                                String chatroom_type = obj2.optString("chatroom_type");


                                Chatroom sModel2 = new Chatroom();
                                sModel2.setCourseId(parent_course_id);
                                sModel2.setCourseName(course_name);
                                sModel2.setFacultyIds(sic_faculty_ids);
                                sModel2.setChatroomId(sub_id);
                                sModel2.setChatroomName(sub_chatroom_name);
                                sModel2.setRoomPass(password);
                                sModel2.setRoomPic(child_pic);
                                sModel2.setSubject(subject);
                                sModel2.setDetail(detail);
                                sModel2.setColorCode(color_code);
                                sModel2.setIsParent("0");
                                // Children point to the parent's database row id from
                                // insertChatrooms, not to the server's chatroom_id.
                                sModel2.setParentId(String.valueOf(id));

                                sModel2.setLast_user_name(last_user_name);
                                sModel2.setLast_user_message(last_user_message);
                                sModel2.setLast_user_avatar(last_user_avatar);
                                sModel2.setChatroom_type(chatroom_type);

                                try {
                                    // last_user_time must be a numeric timestamp. A missing or
                                    // non-numeric value makes Long.valueOf throw
                                    // NumberFormatException, which is caught here, so the sub-room
                                    // is still saved, just without a last user time.
                                    sModel2.setLast_user_time(Utils.convertTimestampToDateFormat(Long.valueOf(last_user_time)));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                db.insertChatrooms(sModel2);


                            }
                        }
                        } catch (JSONException e) {
                            // A JSON failure inside one room is logged and the loop moves on to
                            // the next room. Rows and requests already made for that room remain.
                            e.printStackTrace();
                        }
                    }
                }
            } else if (code.equals(WebUrls.Code_Error)) {
                // This runs inside an AsyncTask, so the toast is posted to the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChatroomListService.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after success, after an error code and after a caught exception alike, so the
        // background thread itself stops the service once parsing ends.
        destroyFunc();
    }

    private void joinChatroom1(String id, final String name, String password) {

    }


}
