/*
 * Robolectric tests that drive NotificationActivity against a test server, with the server reset
 * and Asha signed in before each test. Each test opens the screen through open(), which waits
 * until the four seeded rows are laid out. The tests then check the unread badge and where a
 * tapped row leads, the read-all and clear-all menu items, and a row pushed live by
 * RealtimeService that a pull-to-refresh replaces. Results are read from the screen's views, from
 * the session and from what the server recorded: its request log per endpoint and its
 * notifications array.
 */
package com.wellevio.and.ByDegree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.Chats.CometChatActivity;
import com.wellevio.and.Services.RealtimeService;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Shots.ShotsListActivity;
import com.wellevio.and.TestServer;
import com.wellevio.and.Webservices.WebKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Before
    public void startServer() {
        // The server is reset before signing in, so each test sees the same seeded notifications
        // and request counts that start from this point.
        TestServer.fresh();
        AccountTest.signInAsha();
    }

    private static RecyclerView rows(NotificationActivity screen) {
        return screen.findViewById(R.id.recycler_notificaions);
    }

    private static NotificationActivity open() throws Exception {
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Waits for four row views, not just four adapter items, because the tests click child
        // views 0 to 3 directly.
        TestServer.idleUntil(() -> rows(screen).getChildCount() == 4);
        return screen;
    }

    private static int listRequests() {
        // Tests take this number before an action and wait for it to grow, which is how they know
        // the list was fetched again.
        return TestServer.get().requestsTo("Get_Notification_List").size();
    }

    private static String counter(NotificationActivity screen) {
        TextView badge = screen.findViewById(R.id.txtNotCounter);
        // A hidden badge reads as "", so a count of zero is shown by hiding the badge rather than
        // by showing a 0.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void theListShowsTheCountAndATapOpensTheScreenItsCodeNames() throws Exception {
        NotificationActivity screen = open();
        // Opening the list has already stored the count in the session and put it on the badge.
        assertEquals("2", AccountTest.session().get(SessionKeys.notification_count));
        assertEquals("2", counter(screen));

        // newest first: 1604 shot, 1603 burst, 1602 chat, 1601 jams
        String[] screens = {ShotsListActivity.class.getName(), BurstsActivity.class.getName(),
                CometChatActivity.class.getName(), JamsActivity.class.getName()};
        for (int i = 0; i < 4; i++) {
            // Each row's started intent is taken right after its click, so row i is checked
            // against screens[i].
            rows(screen).getChildAt(i).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i], next.getComponent().getClassName());
            // Only the chat row, index 2, carries the sender's id and name for the chat screen.
            if (i == 2) {
                assertEquals(8L, next.getLongExtra("user_id", 0));
                assertEquals("Meera Iyer", next.getStringExtra("user_name"));
            }
        }
        assertEquals("101", AccountTest.session().get(SessionKeys.CourseId));
        assertEquals("501", AccountTest.session().get(SessionKeys.chatroom_id));
        // Read marks are sent asynchronously, one per tapped row. The fourth request comes from
        // the last row tapped, the oldest one.
        TestServer.idleUntil(() -> TestServer.get().requestsTo("Notification_Read").size() == 4);
        List<Map<String, String>> read = TestServer.get().requestsTo("Notification_Read");
        assertEquals("1", read.get(3).get(WebKeys.notification_id));
        // User 7 is the signed-in Asha; after four taps none of her notifications is unread on the
        // server.
        assertEquals(0, unread("7"));
    }

    private static int unread(String userId) {
        int n = 0;
        // Counts the entries in the server's notifications array that belong to userId and still
        // have is_read 0.
        for (com.google.gson.JsonElement e : TestServer.get().array("notifications")) {
            com.google.gson.JsonObject o = e.getAsJsonObject();
            if (o.get("user_id").getAsString().equals(userId) && o.get("is_read").getAsInt() == 0) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void readAllAndClearAllShowInTheNextList() throws Exception {
        NotificationActivity screen = open();
        int before = listRequests();
        shadowOf(screen).clickMenuItem(R.id.action_read_all);
        // Both conditions are needed: a new list request shows the reload happened, and the hidden
        // badge shows the count reached zero.
        TestServer.idleUntil(() -> listRequests() > before && counter(screen).isEmpty());
        assertEquals("0", AccountTest.session().get(SessionKeys.notification_count));
        // Read-all keeps the four rows; only the count drops.
        assertEquals(4, rows(screen).getAdapter().getItemCount());

        shadowOf(screen).clickMenuItem(R.id.action_clear_all);
        TextView empty = screen.findViewById(R.id.txtEmptyMessage);
        // Clear-all ends with the empty-state message instead of rows.
        TestServer.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("You have no notifications", empty.getText().toString());
        assertEquals(0, rows(screen).getAdapter().getItemCount());
    }

    private static void post(String endpoint, String body) throws Exception {
        // Posts straight to the server, as another client would. The body is sent as is, so
        // callers must URL-encode the values themselves.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().baseUrl() + "/api/" + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Fails the test unless the server answers 200. Closing the input stream ends the
        // exchange.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    @Test
    public void aLiveMessageAddsARowAndPullToRefreshReloads() throws Exception {
        AccountTest.session().SaveStringPref("chatrooms", "{}");
        NotificationActivity screen = open();
        RealtimeService.startJobDispatcher();
        // startJobDispatcher only records a service start under Robolectric; the test takes that
        // intent and builds the service from it with flags 0 and start id 1.
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        org.robolectric.android.controller.ServiceController<RealtimeService> realtime =
                Robolectric.buildService(RealtimeService.class, job).create().startCommand(0, 1);
        // One second of main-looper time lets the started service set itself up before the message
        // is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Meera writes to Asha; the server puts it into the live tree, RealtimeService posts the row
        post("Send_IM_Message", "user_id=8&to=7&message=" + URLEncoder.encode("{\"message\":\"Hi Asha\",\"timestamp\":\"1\"}", "UTF-8"));
        // The live message adds a fifth row and raises the stored count from 2 to 3.
        TestServer.idleUntil(() -> rows(screen).getAdapter().getItemCount() == 5);
        assertEquals(5, rows(screen).getAdapter().getItemCount());
        assertEquals("3", AccountTest.session().get(SessionKeys.notification_count));

        int before = listRequests();
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_notifications);
        pull(swipe);
        // Three seconds of looper time run the refresh animation and the request it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the reload there are four rows again, so the row added live is not part of the
        // list the server returns.
        TestServer.idleUntil(() -> listRequests() > before && rows(screen).getAdapter().getItemCount() == 4);
        assertEquals(4, rows(screen).getAdapter().getItemCount());
        // Destroying the service stops it from running on into the next test.
        realtime.destroy();
    }

    /** Drags the list down as a finger would; the refresh starts when the spinner's animation ends. */
    private static void pull(androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // The finger goes down at y 10, then ten moves of 80 px each, 10 ms apart, bring it to y
        // 810, and it lifts there at 120 ms. That drag is far enough for the layout to start
        // refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 80, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 810, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric runs view animations without drawing, so the end a drawn frame reports is told here.
        java.lang.reflect.Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // The spinner is the layout's child that is not the RecyclerView. Which index it has can
        // vary, so the call picks whichever child is not the list.
        animationEnd.invoke(swipe.getChildAt(0) instanceof RecyclerView ? swipe.getChildAt(1) : swipe.getChildAt(0));
    }
}
