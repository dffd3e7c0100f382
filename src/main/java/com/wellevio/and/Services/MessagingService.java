/*
 * Receives Firebase Cloud Messaging pushes and turns them into stored notifications, jam like
 * updates, broadcasts and visible notifications. onMessageReceived refreshes the db and session
 * references, then passes the notification payload body to handleNotification and the data
 * payload, converted to JSON, to handleDataMessage. handleDataMessage decodes the nested
 * tickerText JSON, branches on the category code, reports receipt to the server through
 * makeNotificationReceivedRequest, and then broadcasts or shows the message. The server reply
 * returns through responseListener, tagged with the category code, and for bursts
 * handleBurstResult stores the returned burst headers and their items. The notFor field carries
 * the notification kind chosen in handleDataMessage into the show helpers.
 */
package com.wellevio.and.Services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellevio.and.ByDegree.BurstsActivity;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Database.DatabaseHandler;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.BurstsModel;
import com.wellevio.and.Models.NotificationModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Utils.NotificationUtils;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = "MessagingService";

    private NotificationUtils notificationUtils;
    private DatabaseHandler db;
    private MySession session;
    /**
     * Notification kind handed to NotificationUtils; each category branch in handleDataMessage
     * sets it and the show helpers read it afterwards, so it must be assigned before they run. For
     * a category matching no branch it keeps the value from the previous message handled by this
     * instance, starting at 0.
     */
    private int notFor = 0;

    /**
     * Replies to the receipt request posted by makeNotificationReceivedRequest arrive here;
     * WebCode is the type argument given to MakeStrRequest.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String Response, String WebCode) {
            // The request is tagged with the notification category code; only bursts are handled.
            if (WebCode.equals("603")) {
                handleBurstResult(Response);
            }
        }

        // Failed receipt requests are dropped with no logging and no retry.
        @Override
        public void getResponseError(String Error, String WebCode) {

        }
    };



    /**
     * Saves each new registration token under SessionKeys._messageRegistrationId in the
     * MySession.prefName preferences, the same key MyFirebaseInstanceIDService writes; commit
     * writes synchronously, so the token is on disk when this returns.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        MyLog.ShowELog(TAG, s);
        SharedPreferences sharedPreferences = ByDegreeApplication.getInstance().getSharedPreferences(MySession.prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SessionKeys._messageRegistrationId, s);
        editor.commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        MyLog.ShowELog(TAG, "From: " + message.getFrom());

        // Both are reassigned on every message, and handleDataMessage and handleBurstResult use
        // them, so they must be set here before any payload is handled.
        db = ByDegreeApplication.getDb();
        session = new MySession(ByDegreeApplication.getInstance());

        // These RealtimeService calls run for every incoming message, before any payload is looked
        // at.
        RealtimeService.startJobDispatcher();
        RealtimeService.cancelFirebaseAlarm(this);
        RealtimeService.createFirebaseAlarm(this);

        if (message == null)
            return;

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            MyLog.ShowELog(TAG, "Notification Body: " + message.getNotification().getBody());
            handleNotification(message.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            MyLog.ShowELog(TAG, "Data Payload: " + message.getData().toString());

            try {
                Map<String,String> data = message.getData();
                // The data map becomes a flat JSONObject of string values, so nested fields such
                // as tickerText arrive as JSON text and are parsed again in handleDataMessage.
                JSONObject json = new JSONObject(data);
                handleDataMessage(json);
            } catch (Exception e) {
                MyLog.ShowELog(TAG, "Exception: " + e.getMessage());
            }
        }

    }

    /**
     * Acts only while NotificationUtils reports the app as not in background: it sends a local
     * "pushNotification" broadcast with the body under "message" and plays the sound. In
     * background this method does nothing.
     */
    private void handleNotification(String message) {
        if (!NotificationUtils.isAppIsInBackground(ByDegreeApplication.getInstance())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(ByDegreeApplication.getInstance()).sendBroadcast(pushNotification);
            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(ByDegreeApplication.getInstance());
            notificationUtils.playNotificationSound();
        }
    }

    /**
     * synchronized makes calls on one service instance run one at a time, so notFor and the
     * counter read-modify-write steps do not interleave within this instance.
     */
    synchronized private void handleDataMessage(JSONObject json) {
        MyLog.ShowELog(TAG, "push json: " + json.toString());

        try {
            // optString and optBoolean return an empty string or false for missing keys, so absent
            // top-level fields never throw here.
            String title = json.optString("title");
            String message = json.optString("message");
            boolean isBackground = json.optBoolean("is_background");
            String imageUrl = json.optString("image");
            String timestamp = json.optString("timestamp");
            String tickertext = json.optString("tickerText");

            MyLog.ShowELog(TAG, "title: " + title);
            MyLog.ShowELog(TAG, "message: " + message);
            MyLog.ShowELog(TAG, "isBackground: " + isBackground);
            MyLog.ShowELog(TAG, "imageUrl: " + imageUrl);
            MyLog.ShowELog(TAG, "timestamp: " + timestamp);
            MyLog.ShowELog(TAG, "tickertext: " + tickertext);

            // tickerText is JSON text; if it is empty or invalid the constructor throws and the
            // outer catch ends handling, so no row is stored, no receipt is sent and nothing is
            // shown. The same holds for notification_data below.
            JSONObject tickerObj = new JSONObject(tickertext);
            String notification_code = tickerObj.optString("notification_code");
            String notification_cat_code = tickerObj.optString("notification_cat_code");
            String notification_datetime = tickerObj.optString("datetime");
            String notification_data = tickerObj.optString("notification_data");

            JSONObject notificationDataObj = new JSONObject(notification_data);
            String notification_data_id = notificationDataObj.optString("id");
            String notification_data_name = notificationDataObj.optString("name");

            NotificationModel notificationModel = new NotificationModel();
            notificationModel.setNotification_code(notification_code);
            notificationModel.setNotification_cat_code(notification_cat_code);
            notificationModel.setNotification_datetime(notification_datetime);
            notificationModel.setNotification_data_id(notification_data_id);
            notificationModel.setNotification_data_name(notification_data_name);
            notificationModel.setIsRead(0);

            // Defaults for a category matching no branch below: the message is shown and the sound
            // plays.
            boolean isShowNotification = true;
            boolean isPlaySound = true;

            // 600: stored as a plain notification with no sound; the data name is overwritten with
            // the whole notification_data text.
            if (notification_cat_code.equals("600")) {
                notificationModel.setNotification_type("Notification");
                isShowNotification = true;
                notFor = 106;
                isPlaySound = false;
                notificationModel.setNotification_msg(message);
                notificationModel.setNotification_data_name(notification_data);
                db.insertNotifications(notificationModel);
            } else if (notification_cat_code.equals("601")) {
                notificationModel.setNotification_type("Shots");
                isShowNotification = true;
                notFor = 102;
                isPlaySound = true;
                notificationModel.setNotification_msg(message);
                notificationModel.setNotification_data_name(notification_data);
                db.insertNotifications(notificationModel);
                try {
                    // Increments the stored notification_count string, e.g. "4" becomes "5"; a
                    // missing or non-numeric value throws, the exception is swallowed and the
                    // count stays as it was.
                    int notificationCount1 = Integer.valueOf(ByDegreeApplication.getSession().get(SessionKeys.notification_count)) + 1;
                    ByDegreeApplication.getSession().SaveStringPref(SessionKeys.notification_count, "" + notificationCount1);
                } catch (Exception e) {
                }
            } else if (notification_cat_code.equals("602")) {
                // 602: nothing is written to the database; only the receipt request and the
                // display steps follow.
                notificationModel.setNotification_type("Enrol");
                isShowNotification = true;
                notFor = 104;
                isPlaySound = true;
            } else if (notification_cat_code.equals("603")) {
                // 603: shown only when the Setting_Bursts preference is "1", but the row is stored
                // and counted either way.
                notificationModel.setNotification_type("Bursts");

                notificationModel.setNotification_msg(message);
                notFor = 101;

                isPlaySound = true;
                isShowNotification = session.get(SessionKeys.Setting_Bursts).equals("1");

                db.insertNotifications(notificationModel);

                try {
                    // Same counter increment as for 601, with the same swallowed failure when the
                    // stored value is not a number.
                    int notificationCount1 = Integer.valueOf(ByDegreeApplication.getSession().get(SessionKeys.notification_count)) + 1;
                    ByDegreeApplication.getSession().SaveStringPref(SessionKeys.notification_count, "" + notificationCount1);
                } catch (Exception e) {
                }
            } else if (notification_cat_code.equals("6041")) {
                // 6041: a like update with no notification shown; the local jam row is updated and
                // both a global and a local "Chat_Message_Likes_Count_Update" broadcast carry the
                // raw data.
                notificationModel.setNotification_type("Jams");
                isShowNotification = false;
                notFor = 100;
                isPlaySound = true;

                // Integer.valueOf throws on empty or non-numeric values, and the outer catch then
                // skips the update, the broadcasts, the receipt and the display.
                String is_like = notificationDataObj.optString("is_like");
                String total_likes = notificationDataObj.optString("total_likes");
                String message_id = notificationDataObj.optString("message_id");
                // UpdateJamLikes
                db.updateLikesJams(Integer.valueOf(is_like),Integer.valueOf(total_likes),Integer.valueOf(message_id));
                final Intent intent = new Intent();
                intent.putExtra("likeJson", notificationDataObj+"");
                intent.setAction("Chat_Message_Likes_Count_Update");
                ByDegreeApplication.getInstance().sendBroadcast(intent);
                LocalBroadcastManager.getInstance(ByDegreeApplication.getInstance()).sendBroadcast(intent);
            }else if (notification_cat_code.equals("6042")) {
                // 6042: a new jam message; its id is copied into message_id so the broadcast JSON
                // carries the same key as 6041, likes are updated the same way, and a notification
                // row may be stored.
                notificationModel.setNotification_type("Jams");

                isShowNotification = true;
                notFor = 100;

                String notificationUser = notificationDataObj.optString("from");
                String notificationSno = notificationDataObj.optString("chatroomid");
                String notificationDatetime =  notificationDataObj.optString("id");

                notificationDataObj.put("message_id", notificationDatetime);
                String jamMessage = notificationDataObj.optString("message");
                // Becomes the row's datetime: the local receive time in milliseconds, not the
                // server datetime read earlier.
                String nowDateTime = "" + System.currentTimeMillis();

                String notification_msg_type = notificationDataObj.optString("message_type");

                String is_like = notificationDataObj.optString("is_like");
                String total_likes = notificationDataObj.optString("total_likes");

                // UpdateJamLikes
                db.updateLikesJams(Integer.valueOf(is_like),Integer.valueOf(total_likes),Integer.valueOf(notificationDatetime));
                final Intent intent1 = new Intent();
                intent1.putExtra("likeJson", notificationDataObj+"");
                intent1.setAction("Chat_Message_Likes_Count_Update");
                ByDegreeApplication.getInstance().sendBroadcast(intent1);
                LocalBroadcastManager.getInstance(ByDegreeApplication.getInstance()).sendBroadcast(intent1);

                // ADD Like.
                notificationModel.setNotification_code("JamsLike"+notificationSno+notificationDatetime);
                // The row is saved under category 604 with a code made of chatroom id and message
                // id, e.g. chatroomid "7" and id "55" give "JamsLike755".
                notificationModel.setNotification_cat_code("604");
                notificationModel.setNotification_type("Jams");
                notificationModel.setNotification_datetime(nowDateTime);
                notificationModel.setNotification_data_id(notificationDatetime);
                notificationModel.setNotification_data_name(notificationDataObj+"");
                notificationModel.setNotification_data_message_type(notification_msg_type);

                // The row is stored and "1001" broadcast only when the chatroom name is found
                // locally; otherwise the message is only acknowledged and displayed.
                String ChatroomName = db.getChatroomNameById(notificationSno);
                if (!TextUtils.isEmpty(ChatroomName)){
                    String titleMsg = message;
                    // Types 10, 12, 14 and 16 get an HTML title; e.g. type 10 with message "X
                    // liked", jam text "hi" and chatroom "Team" gives "<b> X liked </b> hi
                    // <b>in</b> Team". Any other type keeps the plain message.
                    if (notification_msg_type.equals("10")) {
                        titleMsg = "<b> " + message + " </b> "+ jamMessage + " <b>in</b> " + ChatroomName ;
                    }  else if (notification_msg_type.equals("12")) {
                        titleMsg = "<b> " + message + " in </b> " + ChatroomName;
                    }  else if (notification_msg_type.equals("14")) {
                        titleMsg = "<b> " + message + " in </b> " + ChatroomName ;
                    }  else if (notification_msg_type.equals("16")) {
                        titleMsg = "<b> " + message + " in </b> " + ChatroomName ;
                    }
                    notificationModel.setNotification_title(titleMsg);

                    notificationModel.setNotification_user(notificationUser);
                    notificationModel.setNotification_msg(jamMessage);
                    notificationModel.setIsRead(0);

                    db.insertNotifications(notificationModel);

                    final Intent intent = new Intent();
                    intent.setAction("1001");
                    ByDegreeApplication.getInstance().sendBroadcast(intent);
                    LocalBroadcastManager.getInstance(ByDegreeApplication.getInstance()).sendBroadcast(intent);
                }
            }

            // Sent for every category once parsing succeeds, with the stored user id or an empty
            // string; the category code also serves as the request tag that responseListener
            // checks.
            makeNotificationReceivedRequest(notification_cat_code,
                    ByDegreeApplication.getInstance().getSharedPreferences(MySession.prefName, Context.MODE_PRIVATE).getString(SessionKeys.UserId, ""),
                    notification_code, notificationDataObj+"");

            // end of payload data.

            if (!NotificationUtils.isAppIsInBackground(ByDegreeApplication.getInstance())) {
                // app is in foreground, broadcast the push message
                Intent pushNotification = null;
                // The foreground broadcast goes out for every category; for bursts the intent also
                // names BurstsActivity as its component.
                if (notification_cat_code.equals("603")) {
                    pushNotification = new Intent("pushNotification", null, ByDegreeApplication.getInstance(), BurstsActivity.class);
                }else {
                    pushNotification = new Intent("pushNotification");
                }
                pushNotification.putExtra("message", message);
                LocalBroadcastManager.getInstance(ByDegreeApplication.getInstance()).sendBroadcast(pushNotification);

                if (isShowNotification) {
                    // show notification and optionally play sound
                    NotificationUtils notificationUtils = new NotificationUtils(ByDegreeApplication.getInstance());
                    // Foreground notifications carry an empty timestamp and a null intent.
                    notificationUtils.showNotificationMessage(title, message, "", null, notFor);

                    if (isPlaySound) {
                        notificationUtils.playNotificationSound();
                    }
                }
            } else {

                // In background every category opens BurstsActivity with the message extra, not
                // only bursts.
                Intent resultIntent = new Intent(ByDegreeApplication.getInstance(), BurstsActivity.class);
                resultIntent.putExtra("message", message);

                if (isShowNotification) {
                    // With an image URL the big-image variant is used, which plays no sound even
                    // when isPlaySound is true.
                    if (TextUtils.isEmpty(imageUrl)) {
                        showNotificationMessage(ByDegreeApplication.getInstance(), title, message, timestamp, resultIntent, isPlaySound);
                    } else {
                        showNotificationMessageWithBigImage(ByDegreeApplication.getInstance(), title, message, timestamp, resultIntent, imageUrl);
                    }
                }
            }
        } catch (Exception e) {
            MyLog.ShowELog(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Shows a notification that opens the given intent; NEW_TASK is required to start an activity
     * from a service context and CLEAR_TASK replaces the existing task. It reads notFor, so
     * handleDataMessage must have set it first.
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent, boolean isPlaySound) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, notFor);
        if (isPlaySound) {
            notificationUtils.playNotificationSound();
        }
    }

    /**
     * Like showNotificationMessage but passes imageUrl to NotificationUtils and never plays the
     * sound.
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl, notFor);
    }

    /**
     * Posts category, user id, code and data to Send_Receive_Notification; the reply reaches
     * responseListener with type as its code, so type must be the category code for the burst
     * branch to fire.
     */
    private void makeNotificationReceivedRequest(String type,
                                                 String UserId,
                                                 String code,
                                                 String data){
        ArrayList<RequestModel> requestModels = new ArrayList<>();
        requestModels.add(new RequestModel(WebKeys.notification_cat_code, type));
        requestModels.add(new RequestModel(WebKeys.user_id, UserId));
        requestModels.add(new RequestModel(WebKeys.notification_code, code));
        requestModels.add(new RequestModel(WebKeys.data, data));

        HttpRqst httpRqst = new HttpRqst();
        httpRqst.MakeStrRequest(WebUrls.Request_Method_Post,
                type,
                WebUrls.Send_Receive_Notification,
                requestModels,
                responseListener);
    }

    /**
     * Parses the receipt reply; on the success code, result is JSON array text of bursts. Each
     * burst is stored as a header row (isRow false, child id "0") followed by one item row per
     * entry of its data array, each item copying the header's id, name, sno and course id.
     */
    private void handleBurstResult(String Response) {
        try {
            JSONObject jsonObject = new JSONObject(Response);
            String Code = jsonObject.optString(WebKeys.code);
            String Result = jsonObject.optString(WebKeys.result);
            if (Code.equals(WebUrls.Code_Success)) {
                // Result
                JSONArray resptArray = new JSONArray(Result);
                if (resptArray.length() > 0) {
                    for (int j = 0; j < resptArray.length(); j++) {
                        JSONObject rsptObj = resptArray.getJSONObject(j);

                        BurstsModel burstsModel = new BurstsModel();

                        String BurstName = rsptObj.optString(WebKeys.name);
                        String BurstSno = rsptObj.optString(WebKeys.sno);
                        String BurstDateTime = rsptObj.optString(WebKeys.date_time);
                        String BurstId = rsptObj.optString(WebKeys.id);

                        burstsModel.setBurstName(BurstName);
                        burstsModel.setBurstSno(BurstSno);
                        burstsModel.setBurstDateTime(BurstDateTime);
                        burstsModel.setBurstId(BurstId);
                        burstsModel.setBurstChildId("0");
                        // optInt gives 0 when course_id is missing or not a number.
                        int CourseId = rsptObj.optInt("course_id");

                        burstsModel.setCourseId(CourseId);
                        burstsModel.setRow(false);

                        db.insertBursts(burstsModel);

                        MyLog.ShowELog("Burs header row ", burstsModel.isRow() + "");

                        // children data.
                        String childString = rsptObj.optString(WebKeys.data);
                        // A missing data field gives an empty string, which JSONArray rejects; the
                        // catch then stops all remaining entries while rows already inserted stay.
                        JSONArray childArray = new JSONArray(childString);
                        if (childArray.length() > 0) {
                            for (int m = 0; m < childArray.length(); m++) {

                                JSONObject childObj = childArray.getJSONObject(m);

                                BurstsModel burstsItemModel = new BurstsModel();

                                burstsItemModel.setBurstId(BurstId);
                                burstsItemModel.setBurstName(BurstName);
                                burstsItemModel.setBurstSno(BurstSno);

                                burstsItemModel.setBurstType(childObj.optString(WebKeys.type));
                                burstsItemModel.setBurstLink(childObj.optString(WebKeys.link));
                                burstsItemModel.setDataName(childObj.optString(WebKeys.data_name));
                                burstsItemModel.setBurstPreviewImage(childObj.optString(WebKeys.priviewimage));

                                burstsItemModel.setBurstChildName(childObj.optString(WebKeys.name));
                                burstsItemModel.setProfileImage(childObj.optString(WebKeys.profile_image));
                                burstsItemModel.setBurstChildDateTime(childObj.optString(WebKeys.milisec_burst));
                                burstsItemModel.setBurstChildId(childObj.optString(WebKeys.id));
                                burstsItemModel.setBurstChildStatus(childObj.optString(WebKeys.status));
                                burstsItemModel.setText(childObj.optString("text"));

                                burstsItemModel.setCourseId(CourseId);
                                burstsItemModel.setIsRead(0);
                                burstsItemModel.setRow(true);

                                db.insertBursts(burstsItemModel);

                                MyLog.ShowELog("Burs item row ", burstsItemModel.isRow() + "");

                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
