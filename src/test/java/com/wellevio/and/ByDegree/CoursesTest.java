/*
 * Robolectric tests that drive the course screens and the enrolment flow against a local backend
 * reached through TestServer. The screens covered are the home list, course details and structure,
 * a sponsored room, and the content tabs; the flow runs through the form, verification, payment,
 * and promo or voucher codes. Helpers find views by their shown text, climb to a clickable parent
 * or a list row, pop started intents from the activity shadow, and idle the main looper until
 * server replies have been handled. Tests that need a user call login before building a screen.
 * The server field is set before every test and read for recorded requests, uploaded files and
 * data rows, while static helpers reach the same backend through TestServer.get().
 */
package com.wellevio.and.ByDegree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Fragments.FormFieldsFragment;
import com.wellevio.and.Fragments.FormPaymentFragment;
import com.wellevio.and.Fragments.FormVerifyFragment;
import com.wellevio.and.MdPlayer.MdActivity;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Social.FacebookActivity;
import com.wellevio.and.TestServer;
import com.wellevio.and.cropper.CropImageActivity;
import com.wellevio.and.server.BackendServer;
import com.wellevio.and.server.EnrolEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The tests push posted work forward themselves by idling the main looper, through
 * HomeTest.waitFor, TestServer.idleUntil or shadowOf(Looper).idle(), before reading what a screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    /**
     * Backend of the running test: tests read its recorded requests through requestsTo, its
     * uploaded files through files, and its data arrays, and may add rows to those arrays.
     */
    private BackendServer server;

    /**
     * Runs before every test, so the field points at the server TestServer.fresh() returns for
     * this test and not one left from an earlier test.
     */
    @Before
    public void startServer() {
        server = TestServer.fresh();
    }

    // ---------------------------------------------------------------- helpers

    /** Signs a user in the way LoginActivity leaves the session. */
    public static void login(String userId, String activeCourses) {
        // Copies the server's "users" row into the session, storing userId under both UserId and
        // id. activeCourses is a JSON array string such as [{"id":"201"}], or "" for none. userId
        // must exist, and the row must hold name, email, mobile_no and college_id; otherwise get
        // returns null and getAsString throws a NullPointerException.
        MySession session = ByDegreeApplication.getSession();
        JsonObject user = TestServer.get().find("users", userId);
        session.SaveStringPref(SessionKeys.UserId, userId);
        session.SaveStringPref(SessionKeys.id, userId);
        session.SaveStringPref(SessionKeys.name, user.get("name").getAsString());
        session.SaveStringPref(SessionKeys.email, user.get("email").getAsString());
        session.SaveStringPref(SessionKeys.mobile, user.get("mobile_no").getAsString());
        session.SaveStringPref(SessionKeys.college_id, user.get("college_id").getAsString());
        session.SaveStringPref(SessionKeys._activeCourses, activeCourses);
    }

    /**
     * Depth-first search, children in index order, for the first shown TextView whose text equals
     * the given text exactly. Buttons and EditTexts are TextViews, so they match too. Views that
     * are not shown are skipped, and under a hidden parent nothing is shown, so a whole hidden
     * subtree yields null.
     */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searches only the activity's own window from its decor view, so views inside a separate
     * dialog window are not found here.
     */
    public static TextView text(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text);
    }

    /** Taps the text's nearest clickable view (a list row's item view, or the text itself). */
    static void click(Activity a, String label) {
        // The label is often a TextView inside a list row whose item view carries the listener, so
        // the loop climbs to the first clickable ancestor. If none is clickable, it stops at the
        // topmost View, whose parent is not a View, and clicks that.
        View v = text(a, label);
        assertNotNull(label, v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The row (a direct child of the list with id listId) that shows label. */
    public static View row(Activity a, int listId, String label) {
        // Climbs from the label until the parent's id is listId, so the returned view is the row
        // directly inside that list. The label must lie inside the list; otherwise the climb
        // reaches the decor view, whose parent is not a View, and the cast throws.
        View v = text(a, label);
        assertNotNull(label, v);
        while (((View) v.getParent()).getId() != listId) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Each call pops one intent from the shadow's started-activity queue, so two calls in a row
     * check two different starts.
     */
    static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Passes an empty imageUrl and returns once a fixed text that the loaded details show has
     * appeared, so callers see the details already filled.
     */
    static Activity openCourse(String courseId, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailsStructureActivity.class)
                .putExtra("courseId", courseId).putExtra("imageUrl", "").putExtra("courseName", name);
        Activity course = Robolectric.buildActivity(CourseDetailsStructureActivity.class, intent).setup().get();
        HomeTest.waitFor(course, "Ravi Menon");
        return course;
    }

    public static void waitFor(Activity a, String text) throws Exception {
        HomeTest.waitFor(a, text);
    }

    /**
     * Looks only at fragments added to the activity's own fragment manager, not at child
     * fragments, and returns the first instance of the type. It throws AssertionError when there
     * is none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The form's input under heading (the row after it). */
    static View field(Activity enrol, String heading) {
        // Relies on the form alternating a heading TextView with its input. Stopping one short of
        // the child count keeps i + 1 in range, so a heading that is the last child is never
        // matched. Example: children [TextView "City", EditText] give the EditText for "City".
        LinearLayout form = enrol.findViewById(R.id.linForm);
        for (int i = 0; i < form.getChildCount() - 1; i++) {
            View v = form.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(heading)) {
                return form.getChildAt(i + 1);
            }
        }
        throw new AssertionError("no field " + heading);
    }

    /** Starts the enrolment as the course pages do, with the steps of the course's details. */
    static EnrolActivity startEnrol(String steps) throws Exception {
        // steps is the JSON the course details carry, such as
        // {"step1":"1","step2":"0","step3":"1"}. The tests here set clickedCourseId in the session
        // before calling this.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnrolActivity.class).putExtra("steps", steps);
        EnrolActivity enrol = Robolectric.buildActivity(EnrolActivity.class, intent).setup().get();
        HomeTest.waitFor(enrol, "Full Name");
        return enrol;
    }

    /** Terms ticked and Next on the form of a course without verification (step2 "0"): the payment summary. */
    static void toPayment(EnrolActivity enrol) throws Exception {
        ((CheckBox) enrol.findViewById(R.id.check_tc)).setChecked(true);
        // With step2 "0", Next from the form lands on pager index 2, the payment page. Index 1 is
        // verification, which the enrol test reaches in a course with that step. viewPager is a
        // static field of EnrolActivity.
        page(enrol, FormFieldsFragment.class).getView().findViewById(R.id.btnNext).performClick();
        assertEquals(2, EnrolActivity.viewPager.getCurrentItem());
        HomeTest.waitFor(enrol, "Amount to pay");
    }

    /** Plays the browser: fetches the page the WebView was given and follows its redirect in the WebView. */
    static void browse(Activity payPage) throws Exception {
        // Stands in for the browser the gateway page would embed.
        WebView web = payPage.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        HttpURLConnection c = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
        // Redirects are off so the server's 302 and its Location header can be read here rather
        // than followed by the connection.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String location = c.getHeaderField("Location");
        // Order matters: the page-loaded callbacks run first, then the Location is offered to the
        // page's WebViewClient as a link the WebView would follow, then the looper is idled so the
        // client's reaction runs.
        shadow.performSuccessfulPageLoadClientCallbacks();
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a new 40 by 40 bitmap as PNG into the cache directory, replacing any file of that
     * name, to serve as a gallery pick.
     */
    static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Sets the picker of the dialog fragment that is showing and presses its positive button. */
    static void pick(FragmentActivity a, int year, int month, int day, int hour, int minute) {
        // Idles first so the dialog fragment shown by the earlier click is attached under its tag.
        // Only one kind of picker is set: a DatePicker if the dialog holds one, else a TimePicker.
        // The date arguments are ignored for a time dialog, and hour and minute for a date dialog.
        // month is zero-based, so 0 is January.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("TAG_DATETIME_FRAGMENT");
        AlertDialog dialog = (AlertDialog) f.getDialog();
        View picker = ofType(dialog.getWindow().getDecorView(), DatePicker.class);
        if (picker == null) {
            picker = ofType(dialog.getWindow().getDecorView(), TimePicker.class);
        }
        if (picker instanceof DatePicker) {
            ((DatePicker) picker).updateDate(year, month, day);
        } else {
            ((TimePicker) picker).setHour(hour);
            ((TimePicker) picker).setMinute(minute);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles again so the value chosen in the dialog reaches the form field before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same depth-first walk as text, but it matches subclasses of type and does not check
     * visibility.
     */
    static View ofType(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = ofType(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks only at the latest dialog. It is true when that dialog is showing and holds the
     * payment-done button.
     */
    static boolean doneDialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.btn_paymentDone) != null;
    }

    /**
     * Returns the first transaction row for the user and course, or null when there is none. A row
     * without user_id or course_id would throw on getAsString.
     */
    static JsonObject txnOf(String userId, String courseId) {
        for (JsonElement e : TestServer.get().array("transactions")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("user_id").getAsString().equals(userId) && t.get("course_id").getAsString().equals(courseId)) {
                return t;
            }
        }
        return null;
    }

    /** Downloads the row's pdf, taps View and returns what the viewer is given. */
    static Uri viewSavedPdf(Activity a, String label) throws Exception {
        TextView download = row(a, R.id.teacherAndDataView, label).findViewById(R.id.pdfOffLineDownload);
        // The first tap downloads the file. The label turns to "View" once the file is saved, and
        // the test idles until then.
        download.performClick();
        TestServer.idleUntil(() -> download.getText().toString().equals("View"));
        // as on a device, DCIM lies in the external storage that the file provider shares from
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // The second tap now opens the saved copy, and the viewer intent it starts must carry the
        // pdf MIME type.
        download.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        return view.getData();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void aCourseOpensFromTheHomeWithItsDetailsAndStructure() throws Exception {
        // Starts as a guest, since nothing here calls login.
        Activity home = Robolectric.buildActivity(CourseActivity.class).setup().get();
        HomeTest.waitFor(home, "Accounting Basics");
        click(home, "Accounting Basics");
        // The details screen is built from the very intent the home started, so it gets whatever
        // extras the home put.
        Intent open = next(home, CourseDetailsStructureActivity.class);

        Activity course = Robolectric.buildActivity(CourseDetailsStructureActivity.class, open).setup().get();
        HomeTest.waitFor(course, "Ravi Menon");
        List<String> shown = HomeTest.screen(course);
        assertTrue(shown.containsAll(List.of("Accounting Basics", "About this course", "M.Com, Chartered Accountant",
                "Introduction video", "Course outline", "Writing journal entries", "The balance sheet, spoken")));
        // Takes the first course_details row's about text; the screen is expected to show exactly
        // its first 150 characters. The text must be at least 150 characters long, or substring
        // throws.
        String about = TestServer.get().array("course_details").get(0).getAsJsonObject().get("about").getAsString();
        assertTrue(shown.contains(about.substring(0, 150)));
        assertTrue("guests are asked to log in", course.findViewById(R.id.btnLogin).isShown());

        ((TabLayout) course.findViewById(R.id.course_tablayout)).getTabAt(1).select();
        // Selecting tab index 1 loads the structure, whose week titles are then awaited.
        HomeTest.waitFor(course, "Week 2: Journals and the balance sheet");
        assertTrue(HomeTest.screen(course).contains("Week 1: The ledger"));
        // The last CoursesDetails request must carry type "structure" and course_id "101", the id
        // the data gives this course.
        List<Map<String, String>> sent = server.requestsTo("CoursesDetails");
        assertEquals("structure", sent.get(sent.size() - 1).get("type"));
        assertEquals("101", sent.get(sent.size() - 1).get("course_id"));
    }

    @Test
    public void theStructureIsShownAgainEachTimeTheUserComesBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailsStructureActivity.class)
                .putExtra("courseId", "101").putExtra("imageUrl", "").putExtra("courseName", "Accounting Basics");
        ActivityController<CourseDetailsStructureActivity> course = Robolectric.buildActivity(CourseDetailsStructureActivity.class, intent).setup();
        HomeTest.waitFor(course.get(), "Ravi Menon");
        ((TabLayout) course.get().findViewById(R.id.course_tablayout)).getTabAt(1).select();
        HomeTest.waitFor(course.get(), "Week 1: The ledger");
        // Two rounds rather than one, so a second return is checked as well as the first.
        for (int i = 0; i < 2; i++) {
            // back from a screen opened over it, such as the login
            course.pause().stop().restart().start().resume();
            HomeTest.waitFor(course.get(), "Week 1: The ledger");
            assertTrue(HomeTest.screen(course.get()).contains("Week 1: The ledger"));
        }
    }

    @Test
    public void eachKindOfContentRowOpensItsOwnWay() throws Exception {
        // The server serves content files under its baseUrl plus "/files/", which the expected
        // URLs below are built from.
        String base = server.baseUrl() + "/files/";
        Activity course = openCourse("101", "Accounting Basics");

        // The video row's preview opens MdActivity with the file's full URL in "videoUrl".
        row(course, R.id.teacherAndDataView, "Introduction video").findViewById(R.id.videoPreviewImg).performClick();
        assertEquals(base + "burst-intro.mp4", next(course, MdActivity.class).getStringExtra("videoUrl"));

        View pdf = row(course, R.id.teacherAndDataView, "Course outline");
        // Before any download, tapping the pdf row hands the remote URL to an ACTION_VIEW intent
        // typed as pdf.
        pdf.findViewById(R.id.pdfViewLayout).performClick();
        Intent view = shadowOf(course).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(base + "library-course-outline.pdf", view.getDataString());
        TextView download = pdf.findViewById(R.id.pdfOffLineDownload);
        download.performClick();
        TestServer.idleUntil(() -> download.getText().toString().equals("View"));
        // The download is saved under DCIM/ByDegree/Documents, and its length must equal the stub
        // file's. The stub path is relative, so it resolves against the test run's working
        // directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "ByDegree/Documents/library-course-outline.pdf");
        assertEquals(new File("stubs/server/files/library-course-outline.pdf").length(), saved.length());

        // The document row opens WebviewActivity with the page URL in the "WebView" extra.
        row(course, R.id.teacherAndDataView, "Writing journal entries").findViewById(R.id.docViewLayout).performClick();
        assertEquals(base + "burst-journal-guide.html", next(course, WebviewActivity.class).getStringExtra("WebView"));

        // Registers the audio URL with the shadow media player: a 3000 ms duration and 0 ms
        // preparation delay, so the player can prepare that source without further setup.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "burst-balance-sheet.wav"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        View audio = row(course, R.id.teacherAndDataView, "The balance sheet, spoken");
        audio.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A seek bar max of 3000, the registered duration, shows the audio plays inside the row
        // rather than in a new screen.
        assertEquals("plays in place", 3000, ((SeekBar) audio.findViewById(R.id.media_seekbar)).getMax());
        assertTrue(audio.findViewById(R.id.total_time).isShown());
        assertNull("nothing else started", shadowOf(course).getNextStartedActivity());
    }

    @Test
    public void aDownloadedPdfOpensFromTheSavedFile() throws Exception {
        // The viewer gets a content Uri for the saved file, not a file Uri, pointing at the same
        // Documents path the download used.
        Uri shown = viewSavedPdf(openCourse("101", "Accounting Basics"), "Course outline");
        assertEquals("content", shown.getScheme());
        assertTrue(shown.getPath().endsWith("/ByDegree/Documents/library-course-outline.pdf"));
    }

    @Test
    public void audioPausedAndPlayedAgainStopsWithTheCourseScreen() throws Exception {
        // A 60 s duration keeps the clip from ending on its own during the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/files/burst-balance-sheet.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailsStructureActivity.class)
                .putExtra("courseId", "101").putExtra("imageUrl", "").putExtra("courseName", "Accounting Basics");
        ActivityController<CourseDetailsStructureActivity> course = Robolectric.buildActivity(CourseDetailsStructureActivity.class, intent).setup();
        HomeTest.waitFor(course.get(), "Ravi Menon");
        View play = row(course.get(), R.id.teacherAndDataView, "The balance sheet, spoken").findViewById(R.id.play);
        // Play, idle so preparation completes, then pause and play again before the screen is
        // destroyed.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        play.performClick();
        play.performClick();
        course.pause().stop().destroy();
        // Advances the clock two seconds after destroy so delayed work posted by the row gets its
        // chance to run; the test then only needs the activity destroyed with nothing thrown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(course.get().isDestroyed());
    }

    @Test
    public void enrolFillsTheFormPassesVerificationAndAppliesAPromoToTheSummary() throws Exception {
        // User 8 with no active courses, so the details show the enrol button.
        login("8", "");
        Activity home = Robolectric.buildActivity(CourseActivity.class).setup().get();
        HomeTest.waitFor(home, "Accounting Basics");
        click(home, "Accounting Basics");
        Activity course = Robolectric.buildActivity(CourseDetailsStructureActivity.class,
                next(home, CourseDetailsStructureActivity.class)).setup().get();
        HomeTest.waitFor(course, "Ravi Menon");
        page((FragmentActivity) course, com.wellevio.and.Fragments.CourseDetailsFragment.class).getView()
                .findViewById(R.id.btnEnrol).performClick();
        EnrolActivity enrol = Robolectric.buildActivity(EnrolActivity.class, next(course, EnrolActivity.class))
                .setup().get();
        HomeTest.waitFor(enrol, "Pin Code / Postal Code");
        // Full Name comes filled from the session that login wrote.
        assertEquals("known details come filled", "Meera Iyer", ((EditText) field(enrol, "Full Name")).getText().toString());

        ((EditText) field(enrol, "Pin Code / Postal Code")).setText("560001");
        TestServer.idleUntil(() -> ((EditText) field(enrol, "City")).getText().toString().equals("Bengaluru"));
        assertEquals("Karnataka", ((EditText) field(enrol, "State")).getText().toString());
        click(enrol, "Female");
        field(enrol, "Date of Birth").performClick();
        // Month 0 with day 15 is shown as "15-01-2000".
        pick(enrol, 2000, 0, 15, 0, 0);
        assertEquals("15-01-2000", ((TextView) field(enrol, "Date of Birth")).getText().toString());
        field(enrol, "Preferred Call Time").performClick();
        // The date arguments are ignored for the time dialog, and 18:30 is shown in 24-hour form.
        pick(enrol, 0, 0, 0, 18, 30);
        assertEquals("18:30", ((TextView) field(enrol, "Preferred Call Time")).getText().toString());

        // Permissions are granted first so tapping Upload Image reaches the source dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(enrol, "Upload Image");
        // Picking the gallery starts an activity for result. Returning the photo Uri starts
        // CropImageActivity, whose result with the same Uri leads to an upload. The server then
        // holds a file whose key starts with "enrol-".
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryView).performClick();
        ShadowActivity shadow = shadowOf(enrol);
        Uri photo = Uri.fromFile(picture("photo.png"));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().setData(photo));
        TestServer.idleUntil(() -> server.files.keySet().stream().anyMatch(k -> k.startsWith("enrol-")));

        ((CheckBox) enrol.findViewById(R.id.check_tc)).setChecked(true);
        // This course has a verification step, so Next from the form goes to pager index 1.
        page(enrol, FormFieldsFragment.class).getView().findViewById(R.id.btnNext).performClick();
        assertEquals(1, EnrolActivity.viewPager.getCurrentItem());
        // The saved form data must hold the city, the gender value written as [\"f\"] (an escaped
        // JSON array inside the stored string), and the uploaded file's name.
        String form = ByDegreeApplication.getSession().get(SessionKeys.FormData);
        assertTrue(form, form.contains("Bengaluru") && form.contains("[\\\"f\\\"]") && form.contains("enrol-"));
        HomeTest.waitFor(enrol, "facebook");
        // Connect on the facebook row starts FacebookActivity for a result. The result's extras
        // are fed back, and the test idles until the row shows its checked mark.
        row(enrol, R.id.recycle_verify, "facebook").findViewById(R.id.btnConnect).performClick();
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), signIn.getComponent().getClassName());
        shadow.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "fb-881").putExtra("name", "Meera Iyer")
                .putExtra("email", "meera@example.com").putExtra("imgUrl", ""));
        TestServer.idleUntil(() -> text(enrol, "facebook") != null
                && row(enrol, R.id.recycle_verify, "facebook").findViewById(R.id.imgChecked).isShown());

        // Next from verification shows the summary at INR 499.0. WELCOME10 then takes 10% off:
        // 499.0 minus 49.9 gives 449.1, and the discount line reads "- INR 49.9".
        page(enrol, FormVerifyFragment.class).getView().findViewById(R.id.btnNext).performClick();
        HomeTest.waitFor(enrol, "INR 499.0");
        assertTrue(HomeTest.screen(enrol).containsAll(List.of("Course", "Accounting Basics", "Amount to pay")));
        FormPaymentFragment pay = page(enrol, FormPaymentFragment.class);
        ((EditText) pay.getView().findViewById(R.id.edtPromo)).setText("WELCOME10");
        pay.getView().findViewById(R.id.btnAddPromo).performClick();
        HomeTest.waitFor(enrol, "INR 449.1");
        assertTrue(HomeTest.screen(enrol).contains("- INR 49.9"));
    }

    @Test
    public void aCourseWithoutVerificationHasTwoStepsFromTheFormToPayment() throws Exception {
        // User 8 already holds course 201, and course 102 is the one enrolled in here.
        login("8", "[{\"id\":\"201\"}]");
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.clickedCourseId, "102");
        EnrolActivity enrol = startEnrol("{\"step1\":\"1\",\"step2\":\"0\",\"step3\":\"1\"}");
        com.wellevio.and.Enrol.Views.EnrolSteps bar = enrol.findViewById(R.id.enrol_Steps);
        // With step2 "0" the step bar has two steps.
        assertEquals(2, bar.stepCount);
        toPayment(enrol);
        // Its zero-based position 1 is the last step once the payment page is shown.
        assertEquals("the last step is reached", 1, bar.getCurrentPos());
    }

    @Test
    public void aRequiredFieldLeftEmptyIsRefused() throws Exception {
        // No login, so Full Name starts empty.
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.clickedCourseId, "101");
        EnrolActivity enrol = startEnrol("{\"step1\":\"1\",\"step2\":\"0\",\"step3\":\"1\"}");
        View next = page(enrol, FormFieldsFragment.class).getView().findViewById(R.id.btnNext);
        // The terms are checked before the fields: the first Next is refused for the unticked box
        // alone.
        next.performClick();
        assertEquals("You have to agree with terms & conditions", ShadowToast.getTextOfLatestToast());

        ((CheckBox) enrol.findViewById(R.id.check_tc)).setChecked(true);
        next.performClick();
        assertTrue(ShadowToast.showedToast("Full Name is required"));
        // A refused form stays on page 0 and leaves FormData as "", so nothing is stored.
        assertEquals(0, EnrolActivity.viewPager.getCurrentItem());
        assertEquals("", ByDegreeApplication.getSession().get(SessionKeys.FormData));
    }

    @Test
    public void payingThroughPayUAndPayPalEndsUnpaidUntilTheBillingServiceConfirms() throws Exception {
        // Same setup as the two-step course, so the payment summary opens straight from the form.
        login("8", "[{\"id\":\"201\"}]");
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.clickedCourseId, "102");
        EnrolActivity enrol = startEnrol("{\"step1\":\"1\",\"step2\":\"0\",\"step3\":\"1\"}");
        toPayment(enrol);
        String txnId = txnOf("8", "102").get("id").getAsString();
        ShadowActivity shadow = shadowOf(enrol);

        // Both gateways are tried on the same transaction, one after the other.
        for (int id : new int[]{R.id.btnPayu, R.id.btnPapypal}) {
            page(enrol, FormPaymentFragment.class).getView().findViewById(id).performClick();
            Intent started = shadow.getNextStartedActivityForResult().intent;
            // Each gateway page receives the transaction id created when the summary was shown.
            assertEquals(txnId, started.getStringExtra("txnId"));
            Class<? extends Activity> gateway = id == R.id.btnPayu ? PayUActivity.class : PaypalActivity.class;
            assertEquals(gateway.getName(), started.getComponent().getClassName());
            // Building the gateway page with the started intent loads the server's pay URL into
            // its WebView, and browse then follows the redirect.
            Activity payPage = Robolectric.buildActivity(gateway, started).setup().get();
            browse(payPage);
            assertTrue(payPage.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(payPage).getResultCode());
            Intent result = shadowOf(payPage).getResultIntent();
            assertEquals("failure", result.getStringExtra("Payment"));
            // The page ends with RESULT_OK but a "failure" Payment extra. Feeding that back to the
            // enrol screen must not bring up the done dialog.
            shadow.receiveResult(started, Activity.RESULT_OK, result);
            assertFalse("no success dialog", doneDialogShowing());
        }
        // After both tries the transaction stays "unpaid", with one recorded attempt per gateway,
        // two in all.
        assertEquals("unpaid", txnOf("8", "102").get("status").getAsString());
        assertEquals(2, txnOf("8", "102").getAsJsonArray("attempts").size());

        // Once the server marks the transaction paid, the test builds the home and idles until the
        // session's active courses contain "102".
        EnrolEndpoints.markPaid(server, txnId);
        Activity home = Robolectric.buildActivity(CourseActivity.class).setup().get();
        TestServer.idleUntil(() -> ByDegreeApplication.getSession().get(SessionKeys._activeCourses).contains("\"102\""));
        assertTrue(ByDegreeApplication.getSession().get(SessionKeys._activeCourses).contains("\"102\""));
    }

    /**
     * Opens the sponsored room for subject 5021 with an empty picture extra, returning once a
     * fixed text of the loaded details shows.
     */
    private static Activity openSponsoredRoom() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SponsoredDetailActivity.class)
                .putExtra("sub_id", "5021").putExtra("sub_pic", "").putExtra("subject", "Spreadsheets for marketers");
        Activity room = Robolectric.buildActivity(SponsoredDetailActivity.class, intent).setup().get();
        HomeTest.waitFor(room, "Ravi Menon");
        return room;
    }

    @Test
    public void sponsoredRoomShowsItsDetails() throws Exception {
        Activity room = openSponsoredRoom();
        List<String> shown = HomeTest.screen(room);
        assertTrue(shown.containsAll(List.of("Spreadsheets for marketers", "MBA (Marketing)", "Workshop trailer",
                "Workshop handout")));
        // The room's description is checked only by its opening words.
        assertTrue(shown.stream().anyMatch(s -> s.startsWith("A free workshop from our partner")));
    }

    @Test
    public void aSponsoredRoomsDownloadedPdfOpensFromTheSavedFile() throws Exception {
        Activity room = openSponsoredRoom();
        // The handout is saved under the same file name as the course outline, as the expected
        // path shows.
        assertTrue(viewSavedPdf(room, "Workshop handout").getPath().endsWith("/ByDegree/Documents/library-course-outline.pdf"));
    }

    @Test
    public void courseContentHasItsThreeTabs() throws Exception {
        // The content screen holds three tabs in the order Bursts, Jams, Library.
        CourseContentActivity content = Robolectric.buildActivity(CourseContentActivity.class).setup().get();
        TabLayout tabs = content.findViewById(R.id.CourseContent_tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Bursts", tabs.getTabAt(0).getText().toString());
        assertEquals("Jams", tabs.getTabAt(1).getText().toString());
        assertEquals("Library", tabs.getTabAt(2).getText().toString());
        // Selecting the Library tab moves the activity's pager to index 2 and makes that page's
        // fragment visible.
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, content.viewPager.getCurrentItem());
        assertTrue(page(content, com.wellevio.and.Fragments.LibraryFragmant.class).isVisible());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void aCourseFromViewAllShowsThatCourseNotTheOneClickedBefore() throws Exception {
        // A stale clickedCourseId of 201 is left in the session before the category list is
        // opened.
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.clickedCourseId, "201");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllCoursesActivity.class)
                .putExtra("categoryId", "1").putExtra("CategoryName", "Business");
        Activity all = Robolectric.buildActivity(AllCoursesActivity.class, intent).setup().get();
        HomeTest.waitFor(all, "Marketing Essentials");
        // Opening Marketing Essentials must load course 102: its teacher text shows, and the last
        // CoursesDetails request carries 102 rather than the stale 201.
        click(all, "Marketing Essentials");
        Activity course = Robolectric.buildActivity(CourseDetailsStructureActivity.class,
                next(all, CourseDetailsStructureActivity.class)).setup().get();
        HomeTest.waitFor(course, "Ravi Menon");
        assertTrue(HomeTest.screen(course).contains("MBA (Marketing)"));
        List<Map<String, String>> sent = server.requestsTo("CoursesDetails");
        assertEquals("102", sent.get(sent.size() - 1).get("course_id"));
    }

    @Test
    public void anEnrolledUserSeesNoEnrolButtonAndAGuestCanLogIn() throws Exception {
        // User 7 holds course 101, so neither the enrol nor the login button is shown.
        login("7", "[{\"id\":\"101\"},{\"id\":\"201\"}]");
        Activity enrolled = openCourse("101", "Accounting Basics");
        assertFalse(enrolled.findViewById(R.id.btnEnrol).isShown());
        assertFalse(enrolled.findViewById(R.id.btnLogin).isShown());

        // Clearing only UserId and the active courses makes the next screen treat the user as a
        // guest; the other prefs from login stay.
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.UserId, "");
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys._activeCourses, "");
        Activity guest = openCourse("101", "Accounting Basics");
        assertTrue(guest.findViewById(R.id.btnEnrol).isShown());
        // For a guest the enrol button is shown, and the login button starts LoginActivity.
        guest.findViewById(R.id.btnLogin).performClick();
        next(guest, LoginActivity.class);
    }

    @Test
    public void codesThatDoNotApplyAreRefusedAndLeaveTheAmount() throws Exception {
        login("8", "[{\"id\":\"201\"}]");
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.clickedCourseId, "102");
        EnrolActivity enrol = startEnrol("{\"step1\":\"1\",\"step2\":\"0\",\"step3\":\"1\"}");
        toPayment(enrol);
        View pay = page(enrol, FormPaymentFragment.class).getView();
        // Each pair is a code and the toast it must produce. An empty toast marks the one code
        // that applies: WELCOME10, whose second use is refused as already applied. JAVA20 is
        // refused here like an unknown code.
        String[][] refused = {{"NOPE", "This promo code is not valid"}, {"JAVA20", "This promo code is not valid"},
                {"WELCOME10", ""}, {"WELCOME10", "This code is already applied"}};
        for (String[] t : refused) {
            // The toast count is read before each try so the wait ends on a new toast, not the one
            // the previous try left.
            int toasts = ShadowToast.shownToastCount();
            ((EditText) pay.findViewById(R.id.edtPromo)).setText(t[0]);
            pay.findViewById(R.id.btnAddPromo).performClick();
            if (t[1].isEmpty()) {
                // The discounted total is awaited instead. With WELCOME10 taking 10% as in the
                // enrol test, 269.1 is a 299.0 fee less 29.9.
                HomeTest.waitFor(enrol, "INR 269.1");
            } else {
                TestServer.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
                assertEquals(t[1], ShadowToast.getTextOfLatestToast());
            }
        }
        assertTrue(HomeTest.screen(enrol).contains("INR 269.1"));
        // Only the accepted code is recorded on the transaction, and the refused ones leave the
        // amount as it was.
        assertEquals(1, txnOf("8", "102").getAsJsonArray("codes").size());
    }

    @Test
    public void aVoucherCoveringTheFeeEnrolsWithoutThePaymentPage() throws Exception {
        login("8", "[{\"id\":\"201\"}]");
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.clickedCourseId, "102");
        EnrolActivity enrol = startEnrol("{\"step1\":\"1\",\"step2\":\"0\",\"step3\":\"1\"}");
        toPayment(enrol);
        View pay = page(enrol, FormPaymentFragment.class).getView();
        // A code that covers the whole fee is the test's own: the data file holds none.
        JsonObject scholar = new JsonObject();
        scholar.addProperty("code", "SCHOLAR");
        scholar.addProperty("percent", 100);
        scholar.addProperty("uses_left", 1);
        // The added code takes 100% off and has one use left.
        server.array("voucher_codes").add(scholar);
        ((EditText) pay.findViewById(R.id.edtVoucher)).setText("SCHOLAR");
        pay.findViewById(R.id.btnAddVoucher).performClick();
        // A full voucher brings the total to INR 0.0.
        HomeTest.waitFor(enrol, "INR 0.0");

        // With nothing to pay, PayU starts no gateway page and shows the done dialog instead.
        pay.findViewById(R.id.btnPayu).performClick();
        assertNull("no payment page for nothing to pay", shadowOf(enrol).getNextStartedActivity());
        assertTrue(doneDialogShowing());
        // The done button opens LoginActivity with Page "Courses", and the server lists course 102
        // among user 8's courses.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_paymentDone).performClick();
        assertEquals("Courses", next(enrol, LoginActivity.class).getStringExtra("Page"));
        assertTrue(server.find("users", "8").getAsJsonArray("courses").toString().contains("\"102\""));
    }
}
