/*
 * Robolectric tests drive the bursts screen against the in-process TestServer, checking what it
 * lists and stores, how typing filters it, pull-to-refresh, switching course from the toolbar, the
 * server's error answers and the offline retry sheet. Before each test the server is reset with
 * TestServer.fresh() and logIn() writes the session keys, so every test starts from the same
 * server data and logged-in user. The helpers open() and lastBurstRequest() are also used by the
 * test bodies: the first waits for the initial load and the second reads what the screen last sent
 * to the "Burst" call.
 */
package com.wellevio.and.ByDegree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.TestServer;
import com.wellevio.and.Webservices.WebKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The very tall screen qualifier gives the lists room to lay out many rows at once, so
 * HomeTest.screen can see rows far down the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class BurstsTest {

    @Before
    public void setUp() {
        // The server is reset before the session is seeded, so no test sees requests or data
        // changed by an earlier one.
        TestServer.fresh();
        logIn();
    }

    /** The session keys LoginActivity saves for Asha (user 7, enrolled in 101 and 201; 101 first). */
    public static void logIn() {
        MySession session = ByDegreeApplication.getSession();
        session.SaveStringPref(SessionKeys.UserId, "7");
        session.SaveStringPref(SessionKeys.id, "7");
        session.SaveStringPref(SessionKeys.name, "Asha Rao");
        session.SaveStringPref(SessionKeys.CourseId, "101");
        session.SaveStringPref(SessionKeys.CourseName, "Accounting Basics");
        session.SaveStringPref(SessionKeys.chatroom_id, "501");
        session.SaveStringPref(SessionKeys.chatroom_name, "Accounting Basics Jams");
        // Course order matters: 101 sits at index 0 and 201 at index 1, which is why
        // theToolbarTitleSwitchesTheCourse clicks adapter position 1 to reach "Java Programming".
        session.SaveStringPref(SessionKeys._activeCourses, "[{\"id\":\"101\",\"name\":\"Accounting Basics\",\"image\":\"\","
                + "\"chatroom_id\":\"501\",\"chatroom_name\":\"Accounting Basics Jams\"},{\"id\":\"201\",\"name\":\"Java Programming\","
                + "\"image\":\"\",\"chatroom_id\":\"504\",\"chatroom_name\":\"Java Jams\"}]");
    }

    /**
     * setup() runs the activity through create, start and resume, then this waits for a course 101
     * header, so callers get a screen whose first load has already shown.
     */
    static BurstsActivity open() throws Exception {
        BurstsActivity bursts = Robolectric.buildActivity(BurstsActivity.class).setup().get();
        HomeTest.waitFor(bursts, "Week 1: The ledger");
        return bursts;
    }

    static Map<String, String> lastBurstRequest() {
        List<Map<String, String>> sent = TestServer.get().requestsTo("Burst");
        // Takes the newest entry; if no "Burst" request was sent yet, get(-1) throws
        // IndexOutOfBoundsException.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void theBurstsTabListsTheActiveCoursesBurstsAndStoresThem() throws Exception {
        Activity home = Robolectric.buildActivity(CourseActivity.class).setup().get();
        home.findViewById(R.id.linMenuBursts).performClick();
        // The menu click only starts an intent, so the test checks its target and then builds
        // BurstsActivity from that same intent to keep any extras it carries.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BurstsActivity.class.getName(), next.getComponent().getClassName());

        Activity bursts = Robolectric.buildActivity(BurstsActivity.class, next).setup().get();
        HomeTest.waitFor(bursts, "Week 1: The ledger");
        List<String> shown = HomeTest.screen(bursts);
        assertTrue(shown.containsAll(List.of("Accounting Basics", "Week 2: Journals and the balance sheet",
                "Welcome to Accounting Basics", "The ledger in one page", "Introduction video",
                "Writing journal entries", "The balance sheet, spoken", "Accounting Basics reader", "Posting a journal entry", "new")));
        // This header belongs to course 201, so its absence shows only the active course's bursts
        // were listed.
        assertFalse(shown.contains("Week 1: Classes and objects"));
        assertEquals("101", lastBurstRequest().get(WebKeys.course_id));
        assertEquals("7", lastBurstRequest().get(WebKeys.user_id));
        // The rows fetched for course 101 are saved in the local database, not only shown.
        assertEquals(9, ByDegreeApplication.getDb().getBursts(101).size());
    }

    @Test
    public void typingANameFiltersHeadersAndItemsAndClearingItShowsAllAgain() throws Exception {
        // a newer burst with one item comes first, so the filtered rows sit where the full list has other kinds
        TestServer.get().array("bursts").add(new com.google.gson.JsonParser().parse("{\"id\": \"9\", \"course_id\": \"101\", "
                + "\"sno\": \"3\", \"name\": \"Week 3: Revision\", \"date_time\": \"2019-03-18 09:00:00\", \"items\": "
                + "[{\"id\": \"91\", \"type\": \"text\", \"name\": \"What to revise\", \"text\": \"Ledgers.\"}]}"));
        BurstsActivity bursts = open();
        EditText search = bursts.findViewById(R.id.edtBurstSearch);
        // Upper case against "The ledger" expects the filter to ignore case.
        search.setText("LEDGER");
        // Filtering may not apply at once, so the looper runs until the newer burst's header is
        // gone.
        TestServer.idleUntil(() -> !HomeTest.screen(bursts).contains("Week 3: Revision"));
        List<String> shown = HomeTest.screen(bursts);
        // Items such as "Introduction video" do not contain the word yet stay, so a matching
        // header keeps all of its items.
        assertTrue(shown.containsAll(List.of("Week 1: The ledger", "Welcome to Accounting Basics",
                "The ledger in one page", "Introduction video")));
        assertFalse(shown.contains("Week 2: Journals and the balance sheet"));
        // This item's body text "Ledgers." contains the word but the row is hidden, so only names
        // are matched, not item text.
        assertFalse(shown.contains("What to revise"));

        search.setText("");
        // Clearing the text should restore every burst, including the newer one added at the top.
        HomeTest.waitFor(bursts, "What to revise");
        assertTrue(HomeTest.screen(bursts).contains("Writing journal entries"));
    }

    @Test
    public void pullToRefreshSendsAnEmptyLogAndShowsWhatTheServerNowHolds() throws Exception {
        BurstsActivity bursts = open();
        JsonObject item = new JsonObject();
        item.addProperty("id", "14");
        item.addProperty("type", "text");
        item.addProperty("name", "Ledger quiz tips");
        item.addProperty("text", "Balance both sides.");
        // The item is added on the server after the first load, so it can only appear through the
        // refresh.
        TestServer.get().find("bursts", "1").getAsJsonArray("items").add(item);

        SwipeRefreshLayout swipe = bursts.findViewById(R.id.swipe_refresh_bursts);
        // The listener is private, so reflection fetches it to call onRefresh() exactly as a pull
        // gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Advancing the main looper clock by 1.5 seconds lets delayed work posted by the refresh
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        HomeTest.waitFor(bursts, "Ledger quiz tips");
        // One request from the initial load and one from the refresh.
        assertEquals(2, TestServer.get().requestsTo("Burst").size());
        // The refresh request carries an empty JSON array in its data field.
        assertEquals("[]", lastBurstRequest().get(WebKeys.data));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void theToolbarTitleSwitchesTheCourse() throws Exception {
        BurstsActivity bursts = open();
        View panel = bursts.findViewById(R.id.frame_myCourse);
        TextView title = bursts.findViewById(R.id.toolbarTitle);
        title.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Idling lets the course list lay out its rows; before that
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView courses = panel.findViewById(R.id.recycler_myCourse);
        courses.findViewHolderForAdapterPosition(1).itemView.performClick();
        HomeTest.waitFor(bursts, "Week 1: Classes and objects");
        assertEquals("Java Programming", title.getText().toString());
        assertEquals(View.GONE, panel.getVisibility());
        // The chosen course is persisted in the session, not only shown in the title.
        assertEquals("201", ByDegreeApplication.getSession().get(SessionKeys.CourseId));
        assertEquals("201", lastBurstRequest().get(WebKeys.course_id));
        assertFalse(HomeTest.screen(bursts).contains("Week 1: The ledger"));

        // the course already open: nothing is asked again
        int sent = TestServer.get().requestsTo("Burst").size();
        title.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is now the course already open, so the click should neither send a request
        // nor close the panel.
        courses.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, TestServer.get().requestsTo("Burst").size());
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void aCourseWithoutBurstsShowsTheServersMessageAndNoRows() throws Exception {
        // Course 102 has no bursts on the test server, which answers with a message instead of
        // rows.
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.CourseId, "102");
        BurstsActivity bursts = Robolectric.buildActivity(BurstsActivity.class).setup().get();
        // The message arrives as a toast, so the looper runs until one is shown.
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No bursts in this course yet", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) bursts.findViewById(R.id.viewBurstsList)).getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) bursts.findViewById(R.id.swipe_refresh_bursts)).isRefreshing());
    }

    @Test
    public void aUserWithNoCourseSeesTheServersAnswer() throws Exception {
        // With no course id and an empty course list, the screen still asks the server.
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.CourseId, "");
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys._activeCourses, "[]");
        Activity home = Robolectric.buildActivity(CourseActivity.class).setup().get();
        home.findViewById(R.id.linMenuBursts).performClick();
        Robolectric.buildActivity(BurstsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No such course", ShadowToast.getTextOfLatestToast());
        // The request goes out with an empty course_id, and the server's "No such course" reply is
        // what the user sees.
        assertEquals("", lastBurstRequest().get(WebKeys.course_id));
    }

    @Test
    public void noNetworkShowsTheRetrySheetAndRetryLoads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        BurstsActivity bursts = Robolectric.buildActivity(BurstsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, no "Burst" request is made; the retry sheet is shown instead.
        assertTrue(TestServer.get().requestsTo("Burst").isEmpty());
        View retry = bursts.bottomSheetFragment.getDialog().findViewById(R.id.txtTapToRetry);
        assertNotNull(retry);

        // Arguments are detailed state, network type, subtype 0, available true and state, giving
        // a connected Wi-Fi network before retry.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Tapping retry with the network back should run the normal load and show course 101's
        // bursts.
        retry.performClick();
        HomeTest.waitFor(bursts, "Week 1: The ledger");
    }
}
