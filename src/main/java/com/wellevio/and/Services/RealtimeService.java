/*
 * Keeps Firebase Realtime Database listeners alive from a JobDispatcher job so that one-to-one and
 * chatroom messages are stored locally, broadcast and shown as notifications while the job runs.
 * When a user id is in the session, onStartJob attaches one listener to each chatroom key under
 * Jams and one to the user's node under Im. onStopJob removes them and reschedules the job through
 * startJobDispatcher. Both listeners follow the same path: skip the user's own messages, map
 * remote media codes to local ones, insert into the local database and, when the insert returns
 * zero or less, send broadcasts, post a bus event, raise the stored notification count and show a
 * notification. The static alarm helpers create and cancel a repeating broadcast to
 * FirebaseDbAlarmReciever, and both build the same PendingIntent identity.
 */
package com.wellevio.and.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellevio.and.ByDegree.JamsActivity;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Chats.CometChatActivity;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.ChatroomChatMessage;
import com.wellevio.and.Models.NotificationModel;
import com.wellevio.and.Models.OnlinelIstModel;
import com.wellevio.and.Models.SingleChatMessage;
import com.wellevio.and.Recievers.FirebaseDbAlarmReciever;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Utils.NotificationUtils;
import com.wellevio.and.Webservices.WebUrls;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseAppLifecycleListener;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealtimeService  extends JobService {

    /**
     * Assigned in onStartJob only when a user id is stored, and again in onStopJob. onDestroy
     * checks it for null because a job started without a user never assigns it.
     */
    private FirebaseDatabase dbFire;
    private DatabaseReference dbRef;
    /**
     * Created in onStartJob before either listener is attached, so the listener callbacks can rely
     * on it being set.
     */
    private NotificationUtils notificationUtils;
    /**
     * Also used as the session key whose stored string destroyPrevListeners parses.
     */
    private String TAG_MAP_JAMS_Listener = "MAP_JAMS_Listener";
    private String TAG_MAP_IM_Listener = "MAP_IM_Listener";
    /**
     * Only logs background state changes. It is held in a final field so the same instance can be
     * removed in onStartJob and onDestroy; a new anonymous object would never match the registered
     * one.
     */
    private final FirebaseApp.BackgroundStateChangeListener backgroundStateListener = new FirebaseApp.BackgroundStateChangeListener() {
        @Override
        public void onBackgroundStateChanged(boolean background) {
            MyLog.ShowELog("addBackgroundStateChangeListener", "" + background);
        }
    };
    /**
     * Logs the name passed when the FirebaseApp is deleted. It is kept as a field for the same add
     * and remove pairing.
     */
    private final FirebaseAppLifecycleListener lifecycleListener = new FirebaseAppLifecycleListener() {
        @Override
        public void onDeleted(String s, FirebaseOptions firebaseOptions) {
            MyLog.ShowELog("addLifecycleEventListener", "" + s);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.ShowELog("RealtimeService", "onDestroy");
        GlobalBus.getBus().unregister(this);
        // dbFire stays null when the job started with an empty user id and onStopJob never ran, so
        // there is nothing to detach.
        if (dbFire != null) {
            dbFire.getApp().removeBackgroundStateChangeListener(backgroundStateListener);
            dbFire.getApp().removeLifecycleEventListener(lifecycleListener);
        }
    }


    @Override
    public boolean onStartJob(JobParameters job) {

        MyLog.ShowELog("RealtimeService", "onStartJob");
        // An empty stored user id means nothing is attached, yet the method still returns true
        // below.
        if(!ByDegreeApplication.getSession().get(SessionKeys.UserId).equals("")) {
            // Pairs with the unregister calls in onStopJob and onDestroy.
            GlobalBus.getBus().register(this);
            dbFire = FirebaseDatabase.getInstance();
            dbRef = dbFire.getReference();
            notificationUtils = new NotificationUtils(RealtimeService.this);

            // Removing before adding leaves a single registration of each app listener when the
            // job starts again, because getInstance hands back the same default app each time.
            dbFire.getApp().removeBackgroundStateChangeListener(backgroundStateListener);
            dbFire.getApp().addBackgroundStateChangeListener(backgroundStateListener);
            dbFire.getApp().removeLifecycleEventListener(lifecycleListener);
            dbFire.getApp().addLifecycleEventListener(lifecycleListener);

            // The "chatrooms" value is read as a JSON object whose keys are chatroom ids, and its
            // values are ignored. If it does not parse, for example an empty string, the
            // JSONException is swallowed and no Jams listener is attached, but the Im listener
            // below still is.
            String arr = ByDegreeApplication.getSession().get("chatrooms");
            try {
                JSONObject obj = new JSONObject(arr);
                Iterator<String> keys = obj.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    MyLog.ShowELog("Chatroom key login", key);
                    // limitToLast(1) makes Firebase deliver the newest existing child once on
                    // attach and then each child added later. The latest message therefore arrives
                    // again on every start, and the local insert result decides whether it is
                    // announced.
                    dbRef.child("Jams").child(key).limitToLast(1).addChildEventListener(jamsChildlistener);
                }
            } catch (JSONException e) {
            }

            // One-to-one messages for this user are read from Im/<user id>, with the same one-item
            // window.
            dbRef.child("Im").child(ByDegreeApplication.getSession().get(SessionKeys.UserId)).limitToLast(1).addChildEventListener(imChildListener);

        }

        // Returning true tells JobDispatcher the work is still in progress, so the job stays
        // active while the listeners are attached until onStopJob.
        return true;
    }

    /**
     * Stores a string under the session key equal to tag, overwriting any earlier value. The
     * string is built from a JSON object that maps tag to a one-element list holding the listener.
     */
    private void saveListeners(String tag,ChildEventListener listener)
    {

        Map map = new HashMap();

        ArrayList arrayList = new ArrayList();

        arrayList.add(listener);

        map.put(tag, arrayList);

        JSONObject jsonObject = new JSONObject(map);
        ByDegreeApplication.getSession().SaveStringPref(tag, jsonObject+"");
        MyLog.ShowELog("saveListeners", map + "");
    }

    /**
     * Parses the string saved under the jams tag and discards the result. The only effects are a
     * log line showing an empty map, or a printed stack trace when the string is not valid JSON.
     */
    private void destroyPrevListeners()
    {
        try {
            new JSONObject(ByDegreeApplication.getSession().get(TAG_MAP_JAMS_Listener));
            MyLog.ShowELog("destroyPrevListeners", "" + String.valueOf(new HashMap()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // The database is fetched again here instead of using the fields, because onStopJob can
        // run for a job whose onStartJob skipped setup.
        dbFire = FirebaseDatabase.getInstance();
        dbRef = dbFire.getReference();
        String arr = ByDegreeApplication.getSession().get("chatrooms");
        // Walks the same session chatroom keys as onStartJob. A parse failure again skips only the
        // Jams part.
        try {
            JSONObject obj = new JSONObject(arr);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                MyLog.ShowELog("Chatroom key login", key);
                dbRef.child("Jams").child(key).removeEventListener(jamsChildlistener);
            }
        } catch (JSONException e) {
        }
        dbRef.child("Im").child(ByDegreeApplication.getSession().get(SessionKeys.UserId)).removeEventListener(imChildListener);
        MyLog.ShowELog("onStopJob",""+job.getTag());
        // The job reschedules itself here, replacing any pending job with the same tag. Returning
        // false below asks JobDispatcher for no retry of its own.
        startJobDispatcher();
        GlobalBus.getBus().unregister(this);
        return false;
    }

    /**
     * Writes the last message preview and time into the sender's row of the one-to-one user list,
     * with IsChat always set to "1".
     */
    private void updateImUserListLastChats(String UserId, String msg, String time) {
        OnlinelIstModel updateLastMsgModel = new OnlinelIstModel();
        updateLastMsgModel.setUserId(UserId);
        updateLastMsgModel.setLastMsg(msg);
        updateLastMsgModel.setIsChat("1");
        updateLastMsgModel.setTime(time);
        ByDegreeApplication.getDb().updatIMUsersMsgAndCount(updateLastMsgModel);
    }

    /**
     * Only additions are handled. The other callbacks are empty, so edits, removals and cancelled
     * reads on Im/<user id> have no effect.
     */
    ChildEventListener imChildListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            // The session is checked again at callback time, since the user may have logged out
            // after the listener was attached.
            if (!TextUtils.isEmpty(ByDegreeApplication.getSession().get(SessionKeys.UserId))) {
                try {

                    // Every field is cast to String. A missing "from" or "message_type", or a
                    // non-string value, throws, and the outer catch drops the message without a
                    // trace.
                    HashMap singleIMObj = (HashMap) dataSnapshot.getValue();
                    MyLog.ShowELog("Im Child model", singleIMObj + "");
                    String from_id = (String) singleIMObj.get("from");
                    // A message whose "from" equals the current user id is the user's own and is
                    // skipped.
                    if (!from_id.equals(ByDegreeApplication.getSession().get(SessionKeys.UserId))) {
                        String status = (String) singleIMObj.get("old");
                        String user_status = (String) singleIMObj.get("self");
                        String message_type = (String) singleIMObj.get("message_type");
                        String avatar = (String) singleIMObj.get("avatar");
                        String messageId = (String) singleIMObj.get("id");
                        String to = (String) singleIMObj.get("to");
                        String message = (String) singleIMObj.get("message");
                        String timestamp = (String) singleIMObj.get("sent");
                        String from_name = (String) singleIMObj.get("from_name");
                        String displayMessage = "";
                        // Map remote media types to local ones and pick a preview label
                        if (message_type.equals("31")) {
                            message_type = "12";
                            displayMessage = "Image";
                        } else if (message_type.equals("32")) {
                            message_type = "16";
                            displayMessage = "Audio";
                        } else if (message_type.equals("33")) {
                            message_type = "14";
                            displayMessage = "Video";
                        } else if (message_type.equals("34")) {
                            message_type = "17";
                            displayMessage = "File";
                        }

                        // Only type "10" uses the message body as its preview. For example, type
                        // "32" is stored as "16" with the preview "Audio", while an unmapped code
                        // keeps its value and an empty preview.
                        if (message_type.equals("10"))
                            displayMessage = message;

                        // Built as an incoming message: not mine, tick 0, unread, download flag 1
                        // and no local file yet.
                        SingleChatMessage msgObj = new SingleChatMessage();
                        msgObj.setMessageId(messageId);
                        msgObj.setMessage(message);
                        msgObj.setTimestamp(timestamp);
                        msgObj.setIsMyMessage(false);
                        msgObj.setTickStatus(0);
                        msgObj.setFrom(from_id);
                        msgObj.setTo(to);
                        msgObj.setMessageType(message_type);
                        msgObj.setIsRead(0);
                        msgObj.setIsDoawnload(1);
                        msgObj.setLocalPath("");
                        long id = ByDegreeApplication.getDb().insertOneOnOneMessage(msgObj);
                        // The broadcast, bus event, counter and notification run only when
                        // insertOneOnOneMessage returns zero or less. A positive id skips all of
                        // them.
                        if (id <= 0) {
                            updateImUserListLastChats(from_id, displayMessage, timestamp);

                            Intent mIntent = new Intent();
                            mIntent.setAction("Chat_One_On_One_Msg");
                            Gson gson = new Gson();
                            mIntent.putExtra("from", from_id);
                            mIntent.putExtra("obj", gson.toJson(msgObj));
                            mIntent.setPackage(getPackageName());
                            // The same intent goes out as a package-scoped system broadcast and
                            // through LocalBroadcastManager. Receivers registered either way get
                            // action Chat_One_On_One_Msg with the sender id and the message as
                            // Gson JSON.
                            sendBroadcast(mIntent);
                            LocalBroadcastManager.getInstance(ByDegreeApplication.getInstance()).sendBroadcast(mIntent);

                            /**creating msg obj for adding to notification activity*/
                            Events.ServiceActivityMessage msgObjforActivity = new Events.ServiceActivityMessage();
                            // Status 302 marks a one-to-one message for bus subscribers, where the
                            // chatroom listener uses 303.
                            msgObjforActivity.setStatus(302);
                            NotificationModel item = new NotificationModel();
                            item.setAvatar(WebUrls.BaseTestUrl + avatar);
                            // Names and preview are HTML-escaped before being placed in the bold
                            // markup. String.valueOf turns a null name into the text "null"
                            // instead of throwing.
                            item.setRightHtml("<b>" + TextUtils.htmlEncode(String.valueOf(from_name)) + " sent a message </b> " + TextUtils.htmlEncode(String.valueOf(displayMessage)));
                            item.setBg_color("#CCCCCC");
                            item.setIsRead(0);
                            item.setNotification_code("1602");
                            // The data keys are id for the sender id, n for the name, ch for the
                            // message id and a for the avatar path. A JSONException from put lands
                            // in the outer catch.
                            JSONObject dataobj = new JSONObject();
                            dataobj.put("id", from_id);
                            dataobj.put("n", from_name);
                            dataobj.put("ch", messageId);
                            dataobj.put("a", avatar);
                            item.setNotification_data(dataobj + "");
                            JSONArray arr = new JSONArray();
                            arr.put(from_id);
                            // The notification id is a JSON array string that holds only the
                            // sender id, for example ["42"].
                            item.setNotification_id(arr + "");
                            item.setTimestamp(timestamp);
                            msgObjforActivity.setMsgObj(item);
                            GlobalBus.getBus().post(msgObjforActivity);

                            try {
                                // The counter is stored as a string, so "4" becomes "5". If it is
                                // missing or not a number, the exception is swallowed, the count
                                // stays as it was and the "1001" broadcast is skipped.
                                int count = Integer.valueOf(ByDegreeApplication.getSession().get(SessionKeys.notification_count));
                                count = count + 1;
                                ByDegreeApplication.getSession().SaveStringPref(SessionKeys.notification_count, count + "");
                                Intent mIntentIconCount = new Intent();
                                mIntentIconCount.setAction("1001");
                                sendBroadcast(mIntentIconCount);
                                LocalBroadcastManager.getInstance(RealtimeService.this).sendBroadcast(mIntentIconCount);
                            } catch (Exception ignored) {
                            }

                            Intent intent_chats = new Intent(RealtimeService.this, CometChatActivity.class);

                            // Long.valueOf throws on a non-numeric sender id. The outer catch then
                            // skips the notification, although the broadcasts and counter update
                            // above have already happened.
                            intent_chats.putExtra("user_id", Long.valueOf(from_id));
                            intent_chats.putExtra("user_name", from_name);
                            intent_chats.putExtra("channel", "");
                            intent_chats.putExtra("imgUrl", WebUrls.BaseTestUrl + avatar);


                            // The whole "<name> sent a message <preview>" text goes in as the
                            // first argument. Every one-to-one notification passes the fixed id
                            // 103, while chatrooms pass 100.
                            notificationUtils.showNotificationMessage(from_name + " sent a message " + displayMessage, " ", "", intent_chats, 103);
                            notificationUtils.playNotificationSound();
                        }
                    }
                } catch (Exception e) {
                }
            }

        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };


    /**
     * Attached to Jams/<chatroom id> for each chatroom key in the session. Only onChildAdded does
     * any work.
     */
    ChildEventListener jamsChildlistener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            // Unlike the one-to-one listener, this body has no outer catch. A null fromid or
            // message_type throws out of the callback.
            if (!TextUtils.isEmpty(ByDegreeApplication.getSession().get(SessionKeys.UserId))) {

                HashMap singleIMObj = (HashMap) dataSnapshot.getValue();
                MyLog.ShowELog("Child model", singleIMObj + "");
                String avatar = (String) singleIMObj.get("avatar");
                String flag = (String) singleIMObj.get("flag");
                String from = (String) singleIMObj.get("from");
                String fromid = (String) singleIMObj.get("fromid");
                String id = (String) singleIMObj.get("id");
                String like_type = (String) singleIMObj.get("like_type");
                String message = (String) singleIMObj.get("message");
                String message_type = (String) singleIMObj.get("message_type");
                String roomId = (String) singleIMObj.get("roomid");
                String sent = (String) singleIMObj.get("sent");
                String total_likes = (String) singleIMObj.get("total_likes");
                String course_id = (String) singleIMObj.get("course_id");
                String course_name = (String) singleIMObj.get("course_name");
                String chatroom_name = (String) singleIMObj.get("chatroom_name");

                if (!fromid.equals(ByDegreeApplication.getSession().get(SessionKeys.UserId))) {
                    String displayMessage = "";
                    // Map remote media types to local ones and pick a preview label
                    if (message_type.equals("31")) {
                        message_type = "12";
                        displayMessage = "Image";
                    } else if (message_type.equals("32")) {
                        message_type = "16";
                        displayMessage = "Audio";
                    } else if (message_type.equals("33")) {
                        message_type = "14";
                        displayMessage = "Video";
                    } else if (message_type.equals("34")) {
                        message_type = "17";
                        displayMessage = "File";
                    }

                    if (message_type.equals("10"))
                        displayMessage = message;
                    // Values are copied straight from the snapshot. flag becomes the user type,
                    // and roomid ties the message to its chatroom.
                    ChatroomChatMessage msgObj = new ChatroomChatMessage();
                    msgObj.setMessage_id(id);
                    msgObj.setMessage(message);
                    msgObj.setTimestamp(sent);
                    msgObj.setUserName(from);
                    msgObj.setMessagetype(message_type);
                    msgObj.setFrom(fromid);
                    msgObj.setChatroomid(roomId);
                    msgObj.setTickStatus(0);
                    msgObj.setIsRead(0);
                    msgObj.setUserType(flag);
                    msgObj.setIsMyMessage(false);
                    msgObj.setAvatar(avatar);
                    // Integer.valueOf throws NumberFormatException on null or non-numeric text. In
                    // that case the like state and like total keep the model's defaults.
                    try {
                        msgObj.setIsLike(Integer.valueOf(like_type));
                    } catch (NumberFormatException ignored) {
                    }
                    try {
                        msgObj.setTotalLikes(Integer.valueOf(total_likes));
                    } catch (NumberFormatException ignored) {
                    }




                    // Same gate as the one-to-one path: the announcements happen only when
                    // insertChatroomMessage returns zero or less.
                    long id_sql = ByDegreeApplication.getDb().insertChatroomMessage(msgObj);
                    if (id_sql <= 0) {
                        Intent mIntent = new Intent();
                        mIntent.setAction("Chat_Jams_Msg");
                        Gson gson = new Gson();
                        mIntent.putExtra("chatroomid", roomId);
                        mIntent.putExtra("obj", gson.toJson(msgObj));
                        mIntent.setPackage(getPackageName());
                        // Action Chat_Jams_Msg carries the chatroom id and the Gson form of the
                        // message to both package-scoped and local receivers.
                        sendBroadcast(mIntent);
                        LocalBroadcastManager.getInstance(ByDegreeApplication.getInstance()).sendBroadcast(mIntent);

                        /**creating msg obj for adding to notification activity*/
                        Events.ServiceActivityMessage msgObjforActivity = new Events.ServiceActivityMessage();
                        // Status 303 together with code "1601" marks chatroom messages, against
                        // 302 and "1602" for one-to-one messages.
                        msgObjforActivity.setStatus(303);
                        NotificationModel item = new NotificationModel();
                        item.setAvatar(WebUrls.BaseTestUrl + avatar);
                        item.setRightHtml("<b>" + TextUtils.htmlEncode(String.valueOf(from)) + " </b> sent a message" + " in <b>" + "( " + TextUtils.htmlEncode(String.valueOf(chatroom_name)) + " )</b> " + TextUtils.htmlEncode(String.valueOf(displayMessage)));
                        item.setBg_color("#CCCCCC");
                        item.setIsRead(0);
                        item.setNotification_code("1601");
                        // Only the JSON building and the bus post sit inside this catch. A failure
                        // here still lets the counter update and the notification run.
                        try {
                            JSONObject dataobj = new JSONObject();
                            dataobj.put("chatroom_id", roomId);
                            dataobj.put("course_id", course_id);
                            dataobj.put("course_name", course_name);
                            item.setNotification_data(dataobj + "");
                            JSONArray arr = new JSONArray();
                            arr.put(fromid);
                            item.setNotification_id(arr + "");
                            item.setTimestamp(sent);
                            msgObjforActivity.setMsgObj(item);
                            GlobalBus.getBus().post(msgObjforActivity);
                        } catch (Exception e) {
                        }

                        try {
                            int count = Integer.valueOf(ByDegreeApplication.getSession().get(SessionKeys.notification_count));
                            count = count + 1;
                            ByDegreeApplication.getSession().SaveStringPref(SessionKeys.notification_count, count + "");
                            Intent mIntentIconCount = new Intent();
                            mIntentIconCount.setAction("1001");
                            sendBroadcast(mIntentIconCount);
                            LocalBroadcastManager.getInstance(RealtimeService.this).sendBroadcast(mIntentIconCount);
                        } catch (Exception ignored) {
                        }


                        // Tapping the notification opens JamsActivity for the room. The course and
                        // chatroom ids and names are passed under the SessionKeys names.
                        Intent intent_jams = new Intent(RealtimeService.this, JamsActivity.class);
                        intent_jams.putExtra(SessionKeys.CourseId, course_id);
                        intent_jams.putExtra(SessionKeys.chatroom_id, roomId);
                        intent_jams.putExtra(SessionKeys.CourseName,course_name);
                        intent_jams.putExtra(SessionKeys.chatroom_name,chatroom_name);

                        // The chatroom name is the first argument and "<sender> : <preview>" the
                        // second, with id 100.
                        notificationUtils.showNotificationMessage(chatroom_name, from + " : " + displayMessage, "", intent_jams, 100);
                        notificationUtils.playNotificationSound();
                    }
                }


            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };
    /**
     * No trigger is set, so JobDispatcher's default of running as soon as possible applies.
     * setReplaceCurrent(true) replaces a pending job tagged "RealtimeService" instead of adding
     * another, and Lifetime.FOREVER asks for the job to persist across reboots. mustSchedule
     * throws on failure instead of returning a result code.
     */
    public static void startJobDispatcher() {
        Job myJob = ByDegreeApplication.getJobDispatcher().newJobBuilder()
                .setService(RealtimeService.class)
                .setReplaceCurrent(true)
                .setLifetime(Lifetime.FOREVER)
                .setTag(RealtimeService.class.getSimpleName())
                .build();
        ByDegreeApplication.getJobDispatcher().mustSchedule(myJob);


    }

    /**
     * Cancelling matches only a PendingIntent with the same action, target class and request code
     * 129 as createFirebaseAlarm uses, so the two methods must stay in step.
     */
    public static void cancelFirebaseAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent myIntent = new Intent("com.wellevio.and.ByDegree.FirebaseAlarmReciever");
        myIntent.setClass(context, FirebaseDbAlarmReciever.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 129, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pending);
    }

    public static void createFirebaseAlarm(Context context) {
        try {
            AlarmManager manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            Intent myIntent = new Intent("com.wellevio.and.ByDegree.FirebaseAlarmReciever");

            myIntent.setClass(context, FirebaseDbAlarmReciever.class);
            PendingIntent pending = PendingIntent.getBroadcast(context, 129, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Only the seconds field changes, so the first trigger falls at second 5 of the
            // current minute. At 42 seconds past the minute, the start lies 37 seconds in the
            // past, and AlarmManager then fires as soon as it can.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 5);

            // RTC_WAKEUP wakes the device, and the interval is 1000 ms. Because the alarm is
            // inexact, the system may shift or batch deliveries. Exceptions, such as a null
            // AlarmManager, are printed and ignored.
            manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 1000, pending);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
