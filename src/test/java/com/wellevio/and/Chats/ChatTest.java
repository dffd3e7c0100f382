/*
 * Robolectric tests that drive the chat screens against a local TestServer: logging in, room lists
 * and history, sending text, pictures, voice notes, videos and files, likes, reports, saving to
 * the library, member and friend lists, one-to-one conversations, paging of older messages, and
 * notifications from RealtimeService. The static helpers carry the shared setup: logIn writes the
 * session keys the screens read, post sends form requests as another user's device would, openRoom
 * points the session at a room before building JamsActivity, and until advances the main looper
 * while background uploads and downloads finish. Session and server state live in application
 * singletons, so the order is fixed: reset the server, log in, then build screens. Tests that call
 * startRealtime destroy the service in a finally block.
 */
package com.wellevio.and.Chats;

import static com.wellevio.and.ByDegree.HomeTest.screen;
import static com.wellevio.and.ByDegree.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.wellevio.and.ByDegree.CourseActivity;
import com.wellevio.and.ByDegree.AudioRecordingActivity;
import com.wellevio.and.ByDegree.JamsActivity;
import com.wellevio.and.ByDegree.JamsDetailActivity;
import com.wellevio.and.ByDegree.LoginActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.TestServer;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.Models.ChatroomChatMessage;
import com.wellevio.and.Models.OnlinelIstModel;
import com.wellevio.and.Services.RealtimeService;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Webservices.UploadJams;
import com.wellevio.and.Webservices.WebUrls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Robolectric starts no activity or service on its own; it records the intents they would start,
 * and the tests build the next screen or the service from those recorded intents.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The tests compare against the server's arrays and request logs, for example
     * requestsTo("Jams_Msg_Like").size() == 1 and array("reports").get(0). Those checks only hold
     * if TestServer.fresh() runs before every test, so entries left by an earlier test are not
     * counted.
     */
    @Before
    public void startServer() {
        TestServer.fresh();
    }

    /** Lets the main looper's clock run (the screens post with delays) until done says so, at most about 10 s. */
    public static void until(Callable<Boolean> done) throws Exception {
        // Each pass advances the looper's clock by 50 ms, which runs delayed posts, and also
        // sleeps 50 ms of real time so threads talking to the test server can progress. 200 passes
        // give about 10 s on both clocks. A timeout returns without failing, so callers assert the
        // condition again afterwards.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * screen(a) is read as a list of the texts on screen, so contains means one view's text is
     * exactly equal, not that a substring appears. The assertion message prints the whole list,
     * which shows what was visible when the wait ran out.
     */
    public static void waitFor(Activity a, String text) throws Exception {
        until(() -> screen(a).contains(text));
        assertTrue(text + " in " + screen(a), screen(a).contains(text));
    }

    /** Saves the session keys as LoginActivity does from the server's login reply. */
    public static void logIn(String email, String password) throws Exception {
        // getString and getJSONArray throw JSONException when the reply lacks a key, so a login
        // reply with a missing field fails the test here rather than leaving a session key empty.
        JSONObject r = post("UserLogin", "validation_key", WebUrls.Validation_Key, "email", email, "password", password);
        MySession s = ByDegreeApplication.getSession();
        s.SaveStringPref(SessionKeys.UserId, r.getString("user_id"));
        s.SaveStringPref(SessionKeys.id, r.getString("id"));
        s.SaveStringPref(SessionKeys.name, r.getString("name"));
        s.SaveStringPref(SessionKeys.college_id, r.getString("college_id"));
        s.SaveStringPref(SessionKeys.userType, r.getString("user_roll"));
        s.SaveStringPref(SessionKeys.CourseId, r.getString("course_id"));
        s.SaveStringPref(SessionKeys.CourseName, r.getString("course_name"));
        s.SaveStringPref(SessionKeys.chatroom_id, r.getString("chatroom_id"));
        s.SaveStringPref(SessionKeys.chatroom_name, r.getString("chatroom_name"));
        s.SaveStringPref(SessionKeys.notification_count, r.getString("notification_count"));
        // The faculty ids are stored wrapped in commas. For example, an array [9, 12] becomes
        // ",9,12," and an empty array becomes ",".
        StringBuilder faculty = new StringBuilder(",");
        for (int i = 0; i < r.getJSONArray("faculty_id").length(); i++) {
            faculty.append(r.getJSONArray("faculty_id").get(i)).append(",");
        }
        s.SaveStringPref(SessionKeys.facultyIds, faculty.toString());
        s.SaveStringPref(SessionKeys._activeCourses, r.getString("course_info"));
        s.SaveStringPref(SessionKeys.Chatrooms, r.getString("chatrooms"));
        // Writes "1" to each of these six settings keys, so every test that logs in this way
        // starts with the same values in them.
        for (String setting : new String[]{SessionKeys.Setting_Jams_Everyone, SessionKeys.Setting_Jams_Facilitator,
                SessionKeys.Setting_Bursts, SessionKeys.Setting_Personal_Messages,
                SessionKeys.Setting_Personal_Messages_Facilitator, SessionKeys.Setting_New_Courses}) {
            s.SaveStringPref(setting, "1");
        }
    }

    /** A form POST to the server, as another user's device sends it. */
    public static JSONObject post(String endpoint, String... keysAndValues) throws Exception {
        // Builds an x-www-form-urlencoded body from alternating key and value arguments. For
        // example, ("a", "x y", "b", "1") becomes "a=x+y&b=1", because URLEncoder turns a space
        // into '+'. An odd number of arguments throws ArrayIndexOutOfBoundsException on the last
        // key.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        // The endpoint name is appended to baseUrl() + "/api/", so post("UserLogin", ...) reaches
        // .../api/UserLogin on the same server the app under test calls.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().baseUrl() + "/api/" + endpoint).openConnection();
        // Asking for output makes HttpURLConnection send a POST instead of its default GET once
        // getOutputStream is called.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // getInputStream throws IOException on an HTTP error status, so a rejected request fails
        // the test. The whole reply must be a single JSON object.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * JamsActivity is built without an intent, so the room it shows has to come from these two
     * session keys. They are written before setup() because setup() runs the activity's creation
     * right away.
     */
    public static Activity openRoom(String roomId, String name) {
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.chatroom_id, roomId);
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.chatroom_name, name);
        return Robolectric.buildActivity(JamsActivity.class).setup().get();
    }

    /** Starts the realtime job as the job dispatcher would (destroy it at the end). */
    public static ServiceController<RealtimeService> startRealtime() {
        // startJobDispatcher only records a service start. The recorded intent is taken and the
        // service lifecycle runs by hand: create, then onStartCommand with flags 0 and start id 1.
        // Callers keep the returned controller so they can destroy the service when the test ends.
        RealtimeService.startJobDispatcher();
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(RealtimeService.class, job).create().startCommand(0, 1);
    }

    /**
     * Builds the intent that opens a conversation. The friend id goes in both as a long user_id
     * ("8" becomes 8L) and as the string channel. Long.parseLong throws NumberFormatException on a
     * non-numeric id.
     */
    static Intent conversation(String friendId, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), CometChatActivity.class)
                .putExtra("user_id", Long.parseLong(friendId)).putExtra("user_name", name).putExtra("channel", friendId)
                .putExtra("imgUrl", TestServer.get().baseUrl() + "/files/user.png");
    }

    /**
     * The room screen and the conversation screen both hold their messages under recycler_jams, so
     * this helper serves JamsActivity and CometChatActivity alike.
     */
    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycler_jams);
    }

    /** The tick image resource of the list row at position. */
    static int tick(Activity a, int position) {
        // Scrolling and then idling lets the RecyclerView lay out and bind the row before the view
        // holder is looked up.
        list(a).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list(a).findViewHolderForAdapterPosition(position);
        // No bound holder (the row is not laid out yet, or the position is -1 from an empty list)
        // returns 0. No resource id is 0, so the until loops in the tests keep waiting instead of
        // failing early.
        if (holder == null) {
            return 0;
        }
        View row = holder.itemView;
        // The Robolectric shadow reports which drawable resource the tick image was loaded from,
        // which is how the tests tell a sent tick from checkeddouble.
        return shadowOf(((ImageView) row.findViewById(R.id.img_chat_tick)).getDrawable()).getCreatedFromResId();
    }

    static int lastRow(Activity a) {
        // Returns -1 for an empty adapter. tick then finds no holder and returns 0.
        return list(a).getAdapter().getItemCount() - 1;
    }

    /** Presses the list row at position long enough for its menu; returns the popup's view. */
    static View longPress(Activity a, int position) {
        RecyclerView rv = list(a);
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Throws NullPointerException if the row at position is not bound after the scroll, unlike
        // tick, which returns 0.
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        long now = SystemClock.uptimeMillis();
        // Row bounds are relative to the RecyclerView, so the centre computed here is in the same
        // coordinates the RecyclerView's own touch events use.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Between DOWN and UP, the looper's clock moves past the long-press timeout plus a 200 ms
        // margin, so the long-press callback posted on DOWN fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        rv.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Returns the content view of the latest popup window the app showed. The tests long-press
        // again before each menu action and read a fresh menu every time.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static File file(String name, byte[] bytes) throws Exception {
        // Files go in the app's cache directory under the given name, and a second call with the
        // same name overwrites the first. The two video tests both write clip.mp4.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    static File picture(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes a real 40 by 30 PNG, so the picked picture is a decodable image. PNG
            // compression is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static JsonObject stored(String array, String id) {
        return TestServer.get().find(array, id);
    }

    /** The message stored last in the server's array, or null when it holds no more than before. */
    static JsonObject storedAfter(String array, int before) {
        JsonArray all = TestServer.get().array(array);
        // Works like a cursor on the server's message array. With before = 5, an array of 6
        // returns the element at index 5, and an array still of 5 returns null. Passing before + 1
        // picks the second message sent after the count was taken.
        return all.size() > before ? all.get(all.size() - 1).getAsJsonObject() : null;
    }

    /** The number of messages the server holds for the room. */
    static int inRoom(String roomId) {
        int n = 0;
        for (JsonElement m : TestServer.get().array("jams_messages")) {
            // Counts a message only when its chatroom_id string equals roomId. A stored message
            // without chatroom_id throws NullPointerException.
            n += m.getAsJsonObject().get("chatroom_id").getAsString().equals(roomId) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aLoggedInUserListsTheCoursesRoomsAndOpensOne() throws Exception {
        // Unlike the other tests, this one logs in through the real login screen, so the screen's
        // own handling of the login reply is exercised.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUsername)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("secret12");
        login.findViewById(R.id.btnLogin).performClick();
        // Login runs over the network, so the test waits until the session holds a user id. The 5
        // s of looper time that follow let delayed posts run before the started activity and
        // service are read.
        until(() -> !ByDegreeApplication.getSession().getUserId().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), home.getComponent().getClassName());
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RealtimeService.class.getName(), job.getComponent().getClassName());

        Activity course = Robolectric.buildActivity(CourseActivity.class, home).setup().get();
        course.findViewById(R.id.linMenuJams).performClick();
        Intent rooms = shadowOf(course).getNextStartedActivity();
        assertEquals(ChatroomActivity.class.getName(), rooms.getComponent().getClassName());

        Activity chatrooms = Robolectric.buildActivity(ChatroomActivity.class, rooms).setup().get();
        waitFor(chatrooms, "Study group");
        assertTrue(screen(chatrooms).containsAll(List.of("Accounting Basics Jams", "Week 1: ledgers and journals",
                "Ravi Menon: Post your journal entries here")));
        ((RecyclerView) chatrooms.findViewById(R.id.recycler_jams)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent room = shadowOf(chatrooms).getNextStartedActivity();
        assertEquals(JamsActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("5012", ByDegreeApplication.getSession().get(SessionKeys.chatroom_id));
        Activity jams = Robolectric.buildActivity(JamsActivity.class, room).setup().get();
        waitFor(jams, "Anyone up for Friday?");
    }

    @Test
    public void aRoomShowsItsHistory() throws Exception {
        logIn("asha@example.com", "secret12");
        // Room 501 comes from the server's seed data, which has enough history to fill the screen.
        Activity jams = openRoom("501", "Accounting Basics Jams");
        waitFor(jams, "Thanks! When is the first quiz?");
        assertTrue(screen(jams).containsAll(List.of("Jams - Accounting Basics Jams", "Me", "Ravi Menon", "Open file")));
        // The adapter must hold exactly as many rows as the server has messages for the room, and
        // the local database must hold the same number. The loaded history is therefore neither
        // cut short nor duplicated in either place.
        assertEquals(inRoom("501"), list(jams).getAdapter().getItemCount());
        assertEquals(inRoom("501"), ByDegreeApplication.getDb().getChatroomMessageByLimitOrder(501).size());
        // The welcome message is the oldest one in the room. It appears only after scrolling to
        // the top, because only bound rows count as on screen.
        list(jams).scrollToPosition(0);
        waitFor(jams, "Welcome to Accounting Basics Jams! Ask anything about the course here.");
    }

    @Test
    public void aTextSentGetsItsIdAndTickAndTheReplyArrivesLive() throws Exception {
        logIn("asha@example.com", "secret12");
        ServiceController<RealtimeService> realtime = startRealtime();
        try {
            Activity jams = openRoom("501", "Accounting Basics Jams");
            waitFor(jams, "Thanks! When is the first quiz?");
            // Records the array size before sending, so storedAfter can find the message this send
            // adds.
            int before = TestServer.get().array("jams_messages").size();
            ((EditText) jams.findViewById(R.id.editTextChatMessage)).setText("Is chapter 2 in the quiz?");
            jams.findViewById(R.id.buttonSendMessage).performClick();
            waitFor(jams, "Is chapter 2 in the quiz?");
            // The last row's tick changes to checkeddouble only after the send completes. The
            // local row must then carry the id the server gave the new message, which the next
            // assertions check.
            until(() -> tick(jams, lastRow(jams)) == R.drawable.checkeddouble);
            assertEquals(R.drawable.checkeddouble, tick(jams, lastRow(jams)));
            List<ChatroomChatMessage> stored = ByDegreeApplication.getDb().getChatroomMessageByLimitOrder(501);
            assertEquals(storedAfter("jams_messages", before).get("id").getAsString(),
                    stored.get(stored.size() - 1).getMessage_id());
            // Reads the first entry under the room's live node. This assumes the node is empty
            // before this send, so the entry belongs to this message, sent by the logged-in user
            // "7".
            JsonObject live = TestServer.get().tree.get("Jams/501").getAsJsonObject().entrySet().iterator().next()
                    .getValue().getAsJsonObject();
            assertEquals("Is chapter 2 in the quiz?", live.get("message").getAsString());
            assertEquals("7", live.get("fromid").getAsString());

            // User 9 posts to the room as another device would. The message field is itself a JSON
            // string, and the reply must reach the open screen live through the running
            // RealtimeService.
            post("Send_Jams_Message", "user_id", "9", "chatroom_id", "501",
                    "message", "{\"message\":\"Yes, chapters 1 and 2\",\"timestamp\":\"1\"}");
            waitFor(jams, "Yes, chapters 1 and 2");
            // The count must still match the server after the live reply, so the reply is shown
            // exactly once.
            assertEquals(inRoom("501"), list(jams).getAdapter().getItemCount());
        } finally {
            // Destroyed in finally so the realtime service does not keep running after a failed
            // assertion.
            realtime.destroy();
        }
    }

    @Test
    public void aPictureAndAVoiceNoteAreSent() throws Exception {
        logIn("asha@example.com", "secret12");
        // Granting these permissions up front lets the camera, storage and recording permission
        // checks pass without any permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        Activity jams = openRoom("501", "Accounting Basics Jams");
        waitFor(jams, "Thanks! When is the first quiz?");
        int before = TestServer.get().array("jams_messages").size();

        jams.findViewById(R.id.tool_img_chat_share).performClick();
        jams.findViewById(R.id.photo_img_btn).performClick();
        // The photo flow runs share toolbar, photo button, then the gallery choice in the dialog.
        // That starts an ACTION_GET_CONTENT pick, and a file Uri to the generated PNG is returned
        // as its result.
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryView).performClick();
        Intent pick = shadowOf(jams).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(jams).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("board.png"))));
        // Waits for both the server record and the checkeddouble tick, so the upload has finished
        // before the message type is read.
        until(() -> storedAfter("jams_messages", before) != null && tick(jams, lastRow(jams)) == R.drawable.checkeddouble);
        assertEquals("12", storedAfter("jams_messages", before).get("message_type").getAsString());

        jams.findViewById(R.id.audio_img_btn).performClick();
        Intent record = shadowOf(jams).getNextStartedActivity();
        assertEquals(AudioRecordingActivity.class.getName(), record.getComponent().getClassName());
        File voice = file("note.mp3", new byte[]{1, 2, 3, 4});
        // Imitates AudioRecordingActivity's reply with the extras path, filename and Milliseconds,
        // the last one given as a string.
        shadowOf(jams).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("path", voice.getPath())
                .putExtra("filename", voice.getName()).putExtra("Milliseconds", "" + System.currentTimeMillis()));
        until(() -> storedAfter("jams_messages", before + 1) != null && tick(jams, lastRow(jams)) == R.drawable.checkeddouble);
        assertEquals("16", storedAfter("jams_messages", before + 1).get("message_type").getAsString());
        String file = storedAfter("jams_messages", before + 1).get("file").getAsString();
        // The server's files map is keyed by the stored "file" value. A length of 4 shows all four
        // bytes of the voice note were uploaded.
        assertEquals(4, TestServer.get().files.get(file).length);
        // Two sends leave exactly two entries under the room's live node, one for the picture and
        // one for the voice note.
        assertEquals(2, TestServer.get().tree.get("Jams/501").getAsJsonObject().size());
    }

    @Test
    public void aMessageIsLikedAndReported() throws Exception {
        logIn("asha@example.com", "secret12");
        Activity jams = openRoom("501", "Accounting Basics Jams");
        waitFor(jams, "Thanks! When is the first quiz?");

        View menu = longPress(jams, 0);
        menu.findViewById(R.id.txtLike).performClick();
        // Waits for exactly one like request. The stored likes array for message "1" should then
        // be ["7"], holding the liker's id once.
        until(() -> TestServer.get().requestsTo("Jams_Msg_Like").size() == 1);
        assertEquals("[\"7\"]", stored("jams_messages", "1").get("likes").toString());
        // Waits for a view whose whole text is "1", the like count now shown.
        waitFor(jams, "1");

        menu = longPress(jams, 0);
        // The Chat menu item must open a conversation with the message's author, user 9.
        menu.findViewById(R.id.txtChat).performClick();
        Intent chat = shadowOf(jams).getNextStartedActivity();
        assertEquals(CometChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(9L, chat.getLongExtra("user_id", 0));

        menu = longPress(jams, 0);
        menu.findViewById(R.id.txtReport).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.edtAbuseDesc)).setText("Spam");
        report.findViewById(R.id.btnConfirmReport).performClick();
        // The report dialog closes only once the report has gone through. The stored report must
        // carry the message id and the entered text, and a confirmation toast must be shown.
        until(() -> !report.isShowing());
        JsonObject sent = TestServer.get().array("reports").get(0).getAsJsonObject();
        assertEquals("1", sent.get("message_id").getAsString());
        assertEquals("Spam", sent.get("text").getAsString());
        assertEquals("Thank you. Your report has been sent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRoomFileIsSavedToTheLibrary() throws Exception {
        logIn("asha@example.com", "secret12");
        Activity jams = openRoom("501", "Accounting Basics Jams");
        // Waiting for "Open file" makes sure the file row at position 2 is bound before it is
        // long-pressed.
        waitFor(jams, "Open file");

        View menu = longPress(jams, 2);
        menu.findViewById(R.id.txtSave).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Saved to the library", ShadowToast.getTextOfLatestToast());
        // The library data must now contain the message's file name.
        assertTrue(TestServer.get().data.get("library").toString().contains("burst-ledgers.pdf"));

        menu = longPress(jams, 0);
        // Row 0 is a text message, and its menu hides the save option.
        assertEquals(View.GONE, menu.findViewById(R.id.txtSave).getVisibility());
    }

    @Test
    public void theRoomsMembersAreListed() throws Exception {
        logIn("asha@example.com", "secret12");
        Activity jams = openRoom("501", "Accounting Basics Jams");
        jams.findViewById(R.id.tool_img_chat_users).performClick();
        Intent members = shadowOf(jams).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(JamsDetailActivity.class, members).setup().get();
        // The member list loads over the network, so the test waits for the header before
        // comparing. The comparison starts at the "2 members" header.
        waitFor(detail, "2 members");
        assertEquals(List.of("2 members", "Facilitators", "Ravi Menon", "Contributors", "Asha Rao", "A", "Asha Rao", "R"),
                screen(detail).subList(screen(detail).indexOf("2 members"), screen(detail).size()));
        RecyclerView users = detail.findViewById(R.id.recycler_users);
        // The adapter holds 4 rows, and the row at position 3 must open a conversation with user
        // 9.
        assertEquals(4, users.getAdapter().getItemCount());
        users.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        users.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(CometChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(9L, chat.getLongExtra("user_id", 0));
    }

    @Test
    public void theFriendListAndRecentChats() throws Exception {
        logIn("asha@example.com", "secret12");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "9");
        params.put("to", "7");
        params.put("message", "{\"message\":\"ledger.pdf\",\"timestamp\":\"1\"}");
        // The app's own UploadJams is used as user 9's device to send a file to user 7. The recent
        // chats tab then has a file entry to show.
        new UploadJams(WebUrls.Send_OneOnOne_File_firebase, params, file("ledger.pdf", new byte[]{1}).getPath()).uploadMedia();

        Activity im = Robolectric.buildActivity(IMActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IMActivity.class).putExtra("Page", "Im_FriendList")).setup().get();
        waitFor(im, "Meera Iyer");
        // Fixed offsets 3 to 10 skip the three texts the screen shows before the list.
        assertEquals(List.of("Facilitators", "Ravi Menon", "Friends", "Meera Iyer", "away", "Ravi Menon", "available"),
                screen(im).subList(3, 10));

        im.findViewById(R.id.rdb_chats).performClick();
        waitFor(im, "Almost! I will share my notes tonight.");
        assertTrue(screen(im).containsAll(List.of("Ravi Menon", "file", "Meera Iyer")));
        ListView users = im.findViewById(R.id.users_recyclerview);
        // The order of recent chats is not fixed, so the code finds which of the first two rows
        // belongs to the expected user before clicking it.
        int ravi = ((OnlinelIstModel) users.getItemAtPosition(0)).getUserName().equals("Ravi Menon") ? 0 : 1;
        users.performItemClick(users.getChildAt(ravi), ravi, ravi);
        Intent chat = shadowOf(im).getNextStartedActivity();
        assertEquals(CometChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(9L, chat.getLongExtra("user_id", 0));
    }

    @Test
    public void aConversationShowsItsHistorySendsAndReceivesLive() throws Exception {
        logIn("asha@example.com", "secret12");
        ServiceController<RealtimeService> realtime = startRealtime();
        try {
            Activity chat = Robolectric.buildActivity(CometChatActivity.class, conversation("8", "Meera Iyer")).setup().get();
            waitFor(chat, "Almost! I will share my notes tonight.");
            assertTrue(screen(chat).contains("Hi Asha, did you finish the collections exercise?"));
            int before = TestServer.get().array("im_messages").size();
            // shown records the row count before any sends. The end of the test expects exactly
            // four more rows.
            int shown = list(chat).getAdapter().getItemCount();

            ((EditText) chat.findViewById(R.id.editTextChatMessage)).setText("Here are my notes");
            chat.findViewById(R.id.buttonSendMessage).performClick();
            until(() -> storedAfter("im_messages", before) != null && tick(chat, lastRow(chat)) == R.drawable.checkeddouble);
            // The first entry under the friend's live node must come from the logged-in user "7".
            assertEquals("7", TestServer.get().tree.get("Im/8").getAsJsonObject().entrySet().iterator().next()
                    .getValue().getAsJsonObject().get("from").getAsString());

            chat.findViewById(R.id.tool_img_chat_share).performClick();
            chat.findViewById(R.id.file_img_btn).performClick();
            Intent picker = shadowOf(chat).getNextStartedActivity();
            File notes = file("notes.pdf", "notes".getBytes(StandardCharsets.UTF_8));
            // The file picker returns its choice in the PATH extra rather than as a data Uri.
            shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("PATH", notes.getPath()));
            until(() -> storedAfter("im_messages", before + 1) != null && tick(chat, lastRow(chat)) == R.drawable.checkeddouble);
            assertEquals("17", storedAfter("im_messages", before + 1).get("message_type").getAsString());

            // The friend's text and then the friend's file upload must both arrive live.
            post("Send_IM_Message", "user_id", "8", "to", "7", "message", "{\"message\":\"Thanks Asha!\",\"timestamp\":1}");
            waitFor(chat, "Thanks Asha!");
            Map<String, String> params = new HashMap<>();
            params.put("user_id", "8");
            params.put("to", "7");
            params.put("message", "{\"message\":\"mine.pdf\",\"timestamp\":\"2\"}");
            new UploadJams(WebUrls.Send_OneOnOne_File_firebase, params, file("mine.pdf", new byte[]{1}).getPath()).uploadMedia();
            // Two sent and two received messages give shown + 4. Checking that "Here are my notes"
            // appears once shows that the local copy and the live copy of the sent text were not
            // both added.
            until(() -> list(chat).getAdapter().getItemCount() == shown + 4);
            assertEquals(shown + 4, list(chat).getAdapter().getItemCount());
            assertEquals(1, Collections.frequency(screen(chat), "Here are my notes"));
        } finally {
            realtime.destroy();
        }
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        logIn("asha@example.com", "secret12");
        Activity jams = openRoom("501", "Accounting Basics Jams");
        waitFor(jams, "Thanks! When is the first quiz?");
        ((EditText) jams.findViewById(R.id.editTextChatMessage)).setText("   ");
        jams.findViewById(R.id.buttonSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Blank message", ShadowToast.getTextOfLatestToast());
        assertTrue(TestServer.get().requestsTo("Send_Jams_Message").isEmpty());
    }

    @Test
    public void olderRoomMessagesLoadWhenTheTopIsReached() throws Exception {
        logIn("asha@example.com", "secret12");
        String first = "";
        for (int i = 1; i <= 30; i++) {
            JSONObject sent = post("Send_Jams_Message", "user_id", "9", "chatroom_id", "501", "message", "{\"message\":\"Note " + i + "\"}");
            // Only the first post sets first, so it holds the id of "Note 1".
            first = first.isEmpty() ? sent.getJSONObject("result").getString("id") : first;
        }
        Activity jams = openRoom("501", "Accounting Basics Jams");
        waitFor(jams, "Note 30");
        // The first page asks for 30 messages. The 30 newest are Note 1 to Note 30, so the room's
        // seed messages are not shown yet.
        assertEquals("30", TestServer.get().requestsTo("Jams_chat_list").get(0).get("limit"));
        assertEquals(30, list(jams).getAdapter().getItemCount());

        // Reaching the top asks for the next older page. The second request's message_id must be
        // the id of "Note 1", the oldest message on the first page. The second scroll to 0 brings
        // the newly added oldest rows into view.
        list(jams).scrollToPosition(0);
        until(() -> list(jams).getAdapter().getItemCount() == inRoom("501"));
        list(jams).scrollToPosition(0);
        waitFor(jams, "Welcome to Accounting Basics Jams! Ask anything about the course here.");
        assertEquals(first, TestServer.get().requestsTo("Jams_chat_list").get(1).get("message_id"));
    }

    @Test
    public void reachingTheTopAgainBeforeOlderRoomMessagesArriveLoadsThemOnce() throws Exception {
        logIn("asha@example.com", "secret12");
        for (int i = 1; i <= 30; i++) {
            post("Send_Jams_Message", "user_id", "9", "chatroom_id", "501", "message", "{\"message\":\"Note " + i + "\"}");
        }
        Activity jams = openRoom("501", "Accounting Basics Jams");
        waitFor(jams, "Note 30");
        RecyclerView rv = list(jams);
        // top, down and top again, laid out at once so that no reply can come in between
        for (int position : new int[]{0, 10, 0}) {
            // measure and layout run right away for each position without idling the looper, so
            // all three scrolls happen before any reply can be handled.
            rv.scrollToPosition(position);
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        }
        until(() -> rv.getAdapter().getItemCount() >= inRoom("501"));
        // The extra second of looper time gives any second request for the same older page time to
        // arrive before the requests are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(inRoom("501"), rv.getAdapter().getItemCount());
        // Two requests means the first page plus a single older page, even though the top was
        // reached twice.
        assertEquals(2, TestServer.get().requestsTo("Jams_chat_list").size());
    }

    @Test
    public void olderConversationMessagesLoadWhenTheTopIsReached() throws Exception {
        logIn("asha@example.com", "secret12");
        String first = "";
        for (int i = 1; i <= 50; i++) {
            JSONObject sent = post("Send_IM_Message", "user_id", "8", "to", "7", "message", "{\"message\":\"Line " + i + "\"}");
            first = first.isEmpty() ? sent.getJSONObject("result").getString("id") : first;
        }
        Activity chat = Robolectric.buildActivity(CometChatActivity.class, conversation("8", "Meera Iyer")).setup().get();
        waitFor(chat, "Line 50");
        // The first page holds all 50 new lines. After scrolling to the top, the count reaches 52,
        // the two seed messages in this conversation being loaded as the older page.
        assertEquals(50, list(chat).getAdapter().getItemCount());

        list(chat).scrollToPosition(0);
        until(() -> list(chat).getAdapter().getItemCount() == 52);
        list(chat).scrollToPosition(0);
        waitFor(chat, "Hi Asha, did you finish the collections exercise?");
        assertEquals(first, TestServer.get().requestsTo("Get_OnetoOne_History").get(1).get("last_message_id"));
    }

    @Test
    public void aVideoPickedFromTheGalleryIsSent() throws Exception {
        logIn("asha@example.com", "secret12");
        Activity jams = openRoom("501", "Accounting Basics Jams");
        waitFor(jams, "Thanks! When is the first quiz?");
        int before = TestServer.get().array("jams_messages").size();
        jams.findViewById(R.id.tool_img_chat_share).performClick();
        jams.findViewById(R.id.video_img_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryView).performClick();
        Intent pick = shadowOf(jams).getNextStartedActivityForResult().intent;
        assertEquals("video/*", pick.getType());
        File clip = file("clip.mp4", new byte[]{9, 8, 7});
        shadowOf(jams).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        until(() -> storedAfter("jams_messages", before) != null);
        assertEquals("14", storedAfter("jams_messages", before).get("message_type").getAsString());
        assertEquals(3, TestServer.get().files.get(storedAfter("jams_messages", before).get("file").getAsString()).length);
    }

    @Test
    public void aVideoPickedFromTheGalleryIsSentToAFriend() throws Exception {
        logIn("asha@example.com", "secret12");
        Activity chat = Robolectric.buildActivity(CometChatActivity.class, conversation("8", "Meera Iyer")).setup().get();
        waitFor(chat, "Almost! I will share my notes tonight.");
        int before = TestServer.get().array("im_messages").size();
        chat.findViewById(R.id.tool_img_chat_share).performClick();
        chat.findViewById(R.id.video_img_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryView).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        File clip = file("clip.mp4", new byte[]{9, 8, 7});
        // The same gallery flow as in the room test, but the result must be stored in the
        // one-to-one message array.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        until(() -> storedAfter("im_messages", before) != null);
        assertEquals("14", storedAfter("im_messages", before).get("message_type").getAsString());
        assertEquals(3, TestServer.get().files.get(storedAfter("im_messages", before).get("file").getAsString()).length);
    }

    @Test
    public void liveMessagesForAnotherRoomOrFriendAreAnnouncedOnceAndKeptOutOfTheOpenScreen() throws Exception {
        logIn("asha@example.com", "secret12");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceController<RealtimeService> realtime = startRealtime();
        try {
            Activity jams = openRoom("501", "Accounting Basics Jams");
            Activity chat = Robolectric.buildActivity(CometChatActivity.class, conversation("8", "Meera Iyer")).setup().get();
            waitFor(chat, "Almost! I will share my notes tonight.");
            // Both messages go somewhere other than the open screens: one to room 5011 and one to
            // user 7 from user 9, while the open conversation is with user 8.
            post("Send_Jams_Message", "user_id", "9", "chatroom_id", "5011", "message", "{\"message\":\"Ledger homework is up\"}");
            post("Send_IM_Message", "user_id", "9", "to", "7", "message", "{\"message\":\"See me after class\"}");
            // Waits until both notifications are posted, under ids 100 and 103.
            until(() -> shadowOf(nm).getNotification(100) != null && shadowOf(nm).getNotification(103) != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // After the wait, the open room still matches the server and the open conversation
            // still has its 2 rows, so neither message was added to the wrong screen.
            assertEquals(inRoom("501"), list(jams).getAdapter().getItemCount());
            assertEquals(2, list(chat).getAdapter().getItemCount());
            String count = ByDegreeApplication.getSession().get(SessionKeys.notification_count);

            Notification room = shadowOf(nm).getNotification(100);
            assertEquals("Ledgers", room.extras.getString(Notification.EXTRA_TITLE));
            Activity ledgers = Robolectric.buildActivity(JamsActivity.class,
                    shadowOf(room.contentIntent).getSavedIntent()).setup().get();
            waitFor(ledgers, "Ledger homework is up");
            Activity ravi = Robolectric.buildActivity(CometChatActivity.class,
                    shadowOf(shadowOf(nm).getNotification(103).contentIntent).getSavedIntent()).setup().get();
            waitFor(ravi, "See me after class");

            // realtime is reassigned, so the finally block destroys the second service and not the
            // first, which is already destroyed.
            realtime.destroy();
            realtime = startRealtime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // After the service restarts, the notification count must be unchanged and room 5011
            // must still match the server. The two messages are therefore neither announced nor
            // added a second time.
            assertEquals(count, ByDegreeApplication.getSession().get(SessionKeys.notification_count));
            assertEquals(inRoom("5011"), list(ledgers).getAdapter().getItemCount());
        } finally {
            realtime.destroy();
        }
    }

    @Test
    public void eachRoomListsItsOwnMembers() throws Exception {
        logIn("asha@example.com", "secret12");
        for (String room : new String[]{"5011", "501"}) {
            // JamsDetailActivity is built without an intent, so each pass sets the room in the
            // session first. The first argument of assertEquals names the room in a failure
            // message.
            ByDegreeApplication.getSession().SaveStringPref(SessionKeys.chatroom_id, room);
            Activity detail = Robolectric.buildActivity(JamsDetailActivity.class).setup().get();
            waitFor(detail, "2 members");
            assertEquals(room, 4, ((RecyclerView) detail.findViewById(R.id.recycler_users)).getAdapter().getItemCount());
        }
    }

    @Test
    public void liveMessagesShowOnceAfterTheScreensWereStoppedAndStartedAgain() throws Exception {
        logIn("asha@example.com", "secret12");
        ServiceController<RealtimeService> realtime = startRealtime();
        try {
            // Built without an intent, this room screen shows whichever room logIn saved in the
            // session, which the later comparison with inRoom("501") assumes is 501.
            ActivityController<JamsActivity> jams = Robolectric.buildActivity(JamsActivity.class).setup();
            ActivityController<CometChatActivity> chat =
                    Robolectric.buildActivity(CometChatActivity.class, conversation("8", "Meera Iyer")).setup();
            waitFor(chat.get(), "Almost! I will share my notes tonight.");
            jams.pause().stop();
            chat.pause().stop();
            post("Send_Jams_Message", "user_id", "9", "chatroom_id", "501", "message", "{\"message\":\"While away\"}");
            post("Send_IM_Message", "user_id", "8", "to", "7", "message", "{\"message\":\"While away\"}");
            // Waits until both screens have taken in the message that arrived while stopped: the
            // room matches the server, and the conversation has its 2 seed rows plus 1.
            until(() -> list(jams.get()).getAdapter().getItemCount() == inRoom("501")
                    && list(chat.get()).getAdapter().getItemCount() == 3);
            jams.restart().resume();
            chat.restart().resume();
            post("Send_Jams_Message", "user_id", "9", "chatroom_id", "501", "message", "{\"message\":\"Back again\"}");
            post("Send_IM_Message", "user_id", "8", "to", "7", "message", "{\"message\":\"Back again\"}");
            waitFor(jams.get(), "Back again");
            waitFor(chat.get(), "Back again");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // After restart and resume, each message must appear exactly once on each screen.
            // Resuming must not add a second copy of "While away" or show "Back again" twice.
            for (Activity a : List.of(jams.get(), chat.get())) {
                assertEquals(List.of(1, 1), List.of(Collections.frequency(screen(a), "While away"),
                        Collections.frequency(screen(a), "Back again")));
            }
        } finally {
            realtime.destroy();
        }
    }
}
