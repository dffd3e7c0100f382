/*
 * Robolectric tests of the home screen (CourseActivity) and the screens it opens, run against
 * TestServer, whose recorded requests several tests inspect. Screen contents are checked as plain
 * text: texts walks a view tree, screen applies it to an activity's decor view, and waitFor idles
 * through TestServer until a given string shows. Navigation is checked by taking the intent an
 * activity started and building the next activity from that intent, so each screen runs alone with
 * the intent it would have received. Lost connectivity is simulated by setting the shadow
 * ConnectivityManager's active network info to null.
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
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.TestServer;
import com.wellevio.and.Webservices.WebKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs before every test, so TestServer.fresh() is called before any activity a test builds.
     */
    @Before
    public void startServer() {
        TestServer.fresh();
    }

    /**
     * Collects the text of every shown TextView in a depth-first walk: a view's own text comes
     * before its children's, in child order. EditTexts and Buttons are TextViews, so their text is
     * included too.
     */
    public static List<String> texts(View v) {
        List<String> found = new ArrayList<>();
        // isShown is false when the view or any ancestor is not visible, so text inside hidden or
        // gone containers is left out.
        if (v instanceof TextView && v.isShown()) {
            found.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return found;
    }

    public static List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Returns once the text is among the shown texts; the waiting itself is done by
     * TestServer.idleUntil.
     */
    static void waitFor(Activity a, String text) throws Exception {
        TestServer.idleUntil(() -> screen(a).contains(text));
    }

    @Test
    public void startShowsTheHomeWithTheDataFilesCategoriesAndCourses() throws Exception {
        // setup() runs the splash through create, start and resume; the 2 seconds of main-looper
        // time let its delayed start of the next screen run.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The home is built from the intent the splash started, so it receives the same extras the
        // real launch would carry.
        Activity home = Robolectric.buildActivity(CourseActivity.class, next).setup().get();
        waitFor(home, "Java Programming");
        List<String> shown = screen(home);
        assertTrue(shown.containsAll(List.of("Business", "Technology", "Health", "Accounting Basics", "First Aid")));
        // A course that appears only in the featured part must not show on the home listing.
        assertFalse("featured only", shown.contains("Web Design"));
    }

    @Test
    public void aSortTabChangesTheRows() throws Exception {
        // Waiting for "Business" makes sure the first listing has loaded before the sort tab is
        // clicked.
        Activity home = Robolectric.buildActivity(CourseActivity.class).setup().get();
        waitFor(home, "Business");
        home.findViewById(R.id.rdb_alphabet).performClick();
        // Under the alphabet sort the rows are grouped under single-letter headings, so waiting
        // for "W" waits for the new listing rather than the old one.
        waitFor(home, "W");
        List<String> shown = screen(home);
        assertTrue(shown.containsAll(List.of("A", "F", "J", "M", "N", "P", "W", "Web Design")));
        assertFalse(shown.contains("Business"));
        // The last request to the Courses endpoint is the one the tab triggered; it must carry the
        // alphabet sort as its type.
        Map<String, String> last = TestServer.get().requestsTo("Courses").get(TestServer.get().requestsTo("Courses").size() - 1);
        assertEquals(WebKeys.alphabet, last.get(WebKeys.type));
    }

    @Test
    public void searchingFromTheHomeSearchBoxShowsTheMatchingCourses() throws Exception {
        CourseActivity home = Robolectric.buildActivity(CourseActivity.class).setup().get();
        home.getToolSearch().setText("design");
        // An Enter key press on the search box starts the search screen with the typed text as the
        // "searchText" extra.
        home.getToolSearch().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("design", next.getStringExtra("searchText"));

        Activity search = Robolectric.buildActivity(SearchCoursesActivity.class, next).setup().get();
        waitFor(search, "Web Design");
        assertFalse(screen(search).contains("Java Programming"));
    }

    @Test
    public void theKeyboardsSearchActionSearchesToo() throws Exception {
        CourseActivity home = Robolectric.buildActivity(CourseActivity.class).setup().get();
        home.getToolSearch().setText("design");
        // The IME search action follows the same path as Enter.
        home.getToolSearch().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchCoursesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("design", next.getStringExtra("searchText"));
    }

    @Test
    public void viewAllShowsACategorysCourses() throws Exception {
        CourseActivity home = Robolectric.buildActivity(CourseActivity.class).setup().get();
        waitFor(home, "Technology");
        // The "view all" control is found by its tag: a String[] whose second element is the
        // category name. If several match, the last one found wins; if none match, the click below
        // throws.
        View viewAll = null;
        for (View v : home.getWindow().getDecorView().getTouchables()) {
            if (v.getTag() instanceof String[] && "Technology".equals(((String[]) v.getTag())[1])) {
                viewAll = v;
            }
        }
        viewAll.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AllCoursesActivity.class.getName(), next.getComponent().getClassName());

        Activity all = Robolectric.buildActivity(AllCoursesActivity.class, next).setup().get();
        waitFor(all, "Web Design");
        assertTrue(screen(all).contains("Java Programming"));
        assertFalse(screen(all).contains("Nutrition"));
    }

    @Test
    public void noNetworkShowsTheRetrySheetAndRetryReloads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the home take its offline path, which shows the bottom sheet
        // with "tap to retry" instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        CourseActivity home = Robolectric.buildActivity(CourseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen(home).contains("Business"));
        View retry = home.bottomSheetFragment.getDialog().findViewById(R.id.txtTapToRetry);
        assertNotNull(retry);

        // Connectivity is restored before the retry click, so the reload the retry starts can
        // reach the server.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        retry.performClick();
        waitFor(home, "Business");
    }

    @Test
    public void aRetryOnAScreenOverTheHomeReloadsThatScreenAndNotTheHome() throws Exception {
        CourseActivity home = Robolectric.buildActivity(CourseActivity.class).setup().get();
        waitFor(home, "Technology");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back later in the test.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        for (View v : home.getWindow().getDecorView().getTouchables()) {
            if (v.getTag() instanceof String[] && "Technology".equals(((String[]) v.getTag())[1])) {
                v.performClick();
            }
        }
        // The category screen is built while offline, so it shows its own retry sheet.
        AllCoursesActivity all = Robolectric.buildActivity(AllCoursesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Number of Courses requests so far; after the retry it must be unchanged, showing that
        // the retry reloaded only the category screen and not the home below it.
        int homeRequests = TestServer.get().requestsTo("Courses").size();

        shadowOf(cm).setActiveNetworkInfo(online);
        all.bottomSheetFragment.getDialog().findViewById(R.id.txtTapToRetry).performClick();
        waitFor(all, "Web Design");
        assertTrue(screen(all).contains("Web Design"));
        assertEquals(homeRequests, TestServer.get().requestsTo("Courses").size());
    }

    @Test
    public void leavingATrackedScreenSendsItsScreenTime() throws Exception {
        int before = TestServer.get().requestsTo("Session_time").size();
        ActivityController<CourseActivity> home = Robolectric.buildActivity(CourseActivity.class).setup();
        // Pausing the home is what triggers the screen-time request; the wait compares against the
        // count taken before the activity was built.
        home.pause();
        TestServer.idleUntil(() -> TestServer.get().requestsTo("Session_time").size() > before);
        List<Map<String, String>> sent = TestServer.get().requestsTo("Session_time");
        assertEquals("801", sent.get(sent.size() - 1).get(WebKeys.response_code));
    }

    @Test
    public void theMenuOpensAScreenAfterLoginAndTheCounterFollowsTheServicesBroadcast() throws Exception {
        CourseActivity home = Robolectric.buildActivity(CourseActivity.class).setup().get();
        // With no UserId saved, a menu entry opens LoginActivity and passes the wanted page as the
        // "Page" extra.
        home.findViewById(R.id.linMenuJams).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Jams", login.getStringExtra("Page"));

        // Once a UserId is saved, the same kind of menu click opens its screen directly.
        home.getSession().SaveStringPref(SessionKeys.UserId, "7");
        home.findViewById(R.id.linMenuBursts).performClick();
        assertEquals(BurstsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.getSession().SaveStringPref(SessionKeys.notification_count, "4");
        // The counter is refreshed on the local broadcast with action "1001" and takes its value
        // from the session's notification_count; idling lets the receiver run.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("1001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", ((TextView) home.findViewById(R.id.txtNotCounter)).getText().toString());
    }
}
