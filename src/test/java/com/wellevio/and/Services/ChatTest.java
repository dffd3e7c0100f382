/*
 * Robolectric tests of how the app handles push messages, the presence heartbeat alarm and the
 * reboot receiver. Each test starts from TestServer.fresh() and logs in through the shared Chats
 * helpers. It then drives the app either by calling MessagingService.onMessageReceived directly
 * through push or through the platform paths: the alarm's PendingIntent, the boot broadcast and
 * the messaging library's receive broadcast. Results are read back from the requests and presence
 * tree the fake server recorded, from the local database through ByDegreeApplication.getDb(), and
 * from session values and the shadow NotificationManager. Work that finishes asynchronously is
 * awaited with until or waitFor before any assertion runs.
 */
package com.wellevio.and.Services;

import static com.wellevio.and.ByDegree.HomeTest.screen;
import static com.wellevio.and.Chats.ChatTest.logIn;
import static com.wellevio.and.Chats.ChatTest.openRoom;
import static com.wellevio.and.Chats.ChatTest.until;
import static com.wellevio.and.Chats.ChatTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Models.NotificationModel;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Runs before each test, so the exact request counts asserted below (four acknowledgements,
     * then two) count only the pushes of that one test.
     */
    @Before
    public void startServer() {
        TestServer.fresh();
    }

    /** A push message as the platform hands it to the app's messaging service. */
    static void push(String category, String code, JSONObject data) throws Exception {
        // The notification fields travel as one JSON string under the "tickerText" data key, so
        // the service has to parse that string to find the category code and its nested
        // notification_data.
        JSONObject ticker = new JSONObject().put("notification_code", code).put("notification_cat_code", category)
                .put("datetime", "2019-10-02 10:00:00").put("notification_data", data);
        RemoteMessage message = new RemoteMessage.Builder("bydegree@gcm.googleapis.com")
                .addData("title", "ByDegree").addData("message", "Push " + category)
                .addData("timestamp", "2019-10-02 10:00:00").addData("tickerText", ticker.toString()).build();
        // Each push gets a newly created service, and onMessageReceived runs on the test thread.
        // This skips the platform delivery path, which is exercised only by the broadcast test at
        // the end of the class.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(message);
    }

    /**
     * Returns the category code of every notification row in the local database, in database
     * order. The caller compares the result as a TreeSet, so order and duplicates do not affect
     * the check.
     */
    static List<String> storedCategories() {
        List<String> found = new ArrayList<>();
        for (NotificationModel n : ByDegreeApplication.getDb().getNotificaitons()) {
            found.add(n.getNotification_cat_code());
        }
        return found;
    }

    @Test
    public void aPushOfEachNotificationCategoryIsHandledAndAcknowledged() throws Exception {
        logIn("asha@example.com", "secret12");
        // The session keeps the unread count as a string. It is read before any push so the final
        // check can expect exactly two more after the four pushes.
        int unread = Integer.parseInt(ByDegreeApplication.getSession().get(SessionKeys.notification_count));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        push("600", "N600", new JSONObject().put("id", "1").put("name", "Welcome"));
        push("601", "N601", new JSONObject().put("id", "2").put("name", "Quiz 1"));
        push("602", "N602", new JSONObject().put("id", "201").put("name", "Java Programming"));
        push("603", "N603", new JSONObject().put("id", "2").put("course_id", "101"));
        // Waits for both outcomes: one acknowledgement per push, and bursts stored for course 101,
        // the course_id carried by the 603 push.
        until(() -> TestServer.get().requestsTo("Send_Receive_Notification").size() == 4
                && !ByDegreeApplication.getDb().getBursts(101).isEmpty());

        List<String> acknowledged = new ArrayList<>();
        for (Map<String, String> r : TestServer.get().requestsTo("Send_Receive_Notification")) {
            acknowledged.add(r.get("notification_cat_code"));
            assertEquals("7", r.get("user_id"));
        }
        // Acknowledgements are compared as an ordered list, so they must arrive in push order, and
        // each one must name user 7.
        assertEquals(List.of("600", "601", "602", "603"), acknowledged);
        // The 602 push is acknowledged but leaves no stored row. The set comparison ignores the
        // order in which rows were stored.
        assertEquals(new TreeSet<>(List.of("600", "601", "603")), new TreeSet<>(storedCategories()));
        // The 603 push carried only ids, so this burst name must come from data the app fetched
        // from the server afterwards.
        assertEquals("Week 2: Journals and the balance sheet", ByDegreeApplication.getDb().getBursts(101).get(0).getBurstName());
        // All four of these ids must hold a posted system notification after the pushes.
        for (int id : new int[]{106, 102, 104, 101}) {
            assertNotNull("notification " + id, shadowOf(nm).getNotification(id));
        }
        // Built by string concatenation because the session returns the count as text. For
        // example, 3 before the pushes must read "5" afterwards.
        assertEquals("" + (unread + 2), ByDegreeApplication.getSession().get(SessionKeys.notification_count));
    }

    @Test
    public void likePushesUpdateTheOpenRoom() throws Exception {
        logIn("asha@example.com", "secret12");
        Activity jams = openRoom("501", "Accounting Basics Jams");
        waitFor(jams, "Thanks! When is the first quiz?");
        ((RecyclerView) jams.findViewById(R.id.recycler_jams)).scrollToPosition(0);
        waitFor(jams, "Welcome to Accounting Basics Jams! Ask anything about the course here.");
        // Proves no "3" is shown yet, so the later waitFor for "3" can only pass because of the
        // like push.
        assertFalse(screen(jams).contains("3"));

        // This like push carries only the message id and the new total. The next push repeats the
        // whole message with its new total of 2.
        push("6041", "L1", new JSONObject().put("message_id", "1").put("is_like", "0").put("total_likes", "3"));
        waitFor(jams, "3");
        push("6042", "L2", new JSONObject().put("from", "Ravi Menon").put("chatroomid", "501").put("id", "2")
                .put("message", "Thanks! When is the first quiz?").put("message_type", "10")
                .put("is_like", "1").put("total_likes", "2"));
        waitFor(jams, "2");
        until(() -> TestServer.get().requestsTo("Send_Receive_Notification").size() == 2);
        // Index 1 is the second acknowledgement, which must be the 6042 push because
        // acknowledgements follow push order.
        assertEquals("6042", TestServer.get().requestsTo("Send_Receive_Notification").get(1).get("notification_cat_code"));
        // Checks that the second message of room 501 in local storage also holds the new total,
        // not just the screen.
        assertEquals(2, ByDegreeApplication.getDb().getChatroomMessageByLimitOrder(501).get(1).getTotalLikes());
    }

    @Test
    public void theAlarmWritesThePresenceHeartbeatWithTheNetworkTime() throws Exception {
        logIn("asha@example.com", "secret12");
        RealtimeService.createFirebaseAlarm(RuntimeEnvironment.getApplication());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Taken before the alarm fires, so the accepted window covers the whole span in which the
        // heartbeat could be written.
        long before = System.currentTimeMillis();
        // Fires the scheduled PendingIntent directly rather than advancing the clock to the alarm
        // time.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        until(() -> TestServer.get().tree.get("User/7").isJsonObject());
        JsonObject presence = TestServer.get().tree.get("User/7").getAsJsonObject();
        long time = Long.parseLong(presence.get("timestamp").getAsString());
        // Allows one second either side of the firing window, so the stored timestamp must agree
        // closely with the device clock.
        assertTrue(time >= before - 1000 && time <= System.currentTimeMillis() + 1000);
        assertEquals("1", presence.get("user_type").getAsString());
        // Besides writing presence, firing the alarm also starts RealtimeService.
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RealtimeService.class.getName(), job.getComponent().getClassName());
    }

    @Test
    public void afterARebootTheRealtimeJobIsScheduledAgainForALoggedInUserOnly() throws Exception {
        // The package restriction sends the boot broadcast only to this app's own receivers.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        RuntimeEnvironment.getApplication().sendBroadcast(boot);
        // Broadcast receivers run on the main looper, so it is idled before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // With no user logged in, the boot broadcast must neither start the job service nor
        // schedule an alarm.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        logIn("asha@example.com", "secret12");
        RuntimeEnvironment.getApplication().sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RealtimeService.class.getName(), job.getComponent().getClassName());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void aPushBroadcastEndsInTheMessagingServicesNotification() throws Exception {
        logIn("asha@example.com", "secret12");
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The library's receiver binds to the MESSAGING_EVENT service; this host runs no service for a bind, so the
        // service that intent resolves to is run here with it and given to the host as that intent's binding.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Resolves, from the app's manifest, the service class that handles the MESSAGING_EVENT
        // action. The last assertion checks that this is MessagingService.
        ComponentName service = new ComponentName(app, app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        IBinder binder = Robolectric.buildService(MessagingService.class, event).create().get().onBind(event);
        // Registers that binder with the shadow application, so a bind for the event intent gets
        // this service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(event, service, binder);

        JSONObject ticker = new JSONObject().put("notification_code", "N600").put("notification_cat_code", "600")
                .put("datetime", "2019-10-02 10:00:00").put("notification_data", new JSONObject().put("id", "1"));
        // Arrives as a raw receive broadcast carrying the data as intent extras, instead of as a
        // RemoteMessage built in the test.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", "bydegree@gcm.googleapis.com").putExtra("title", "ByDegree")
                .putExtra("message", "Push 600").putExtra("tickerText", ticker.toString()));
        // Notification 106 is the same id that the 600 push posts in the first test.
        until(() -> shadowOf(nm).getNotification(106) != null);
        assertNotNull(shadowOf(nm).getNotification(106));
        // filterEquals compares action, package, data and component but not extras, so this checks
        // that the library also started a service with the event intent.
        assertTrue(event.filterEquals(shadowOf(app).getNextStartedService()));
        assertEquals(MessagingService.class.getName(), service.getClassName());
    }
}
