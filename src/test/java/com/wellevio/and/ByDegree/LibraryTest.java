/*
 * Robolectric tests of the course library screen against TestServer: listing and folder
 * navigation, the long-press menu (rename, copy, cut, paste, delete), adding folders, and
 * uploading media and files from AddLibraryFileActivity. logIn writes a user's and a course's
 * server records into the session, and openLibrary reaches LibraryActivity through the home
 * drawer, waiting for its first listing. Rows are found by their shown text among the
 * RecyclerView's laid-out children, which is why the class runs on a tall 1600dp screen, and are
 * driven by real touch events dispatched to the list. Server effects are checked through sent, the
 * requests TestServer recorded per endpoint.
 */
package com.wellevio.and.ByDegree;

import static com.wellevio.and.ByDegree.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Camera.CameraActivity;
import com.wellevio.and.MarshmallowPermissions.MultiplePermissionCallback;
import com.wellevio.and.MarshmallowPermissions.Permission;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.TestServer;
import com.wellevio.and.VideoRecorder.VideoRecordingActivity;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The course library: listing, folders, long-press actions, adding folders and uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LibraryTest {

    /**
     * Runs before every test, so TestServer.fresh() precedes every login and listing; tests that
     * wait for an exact number of LibraryData requests count from here.
     */
    @Before
    public void startServer() {
        TestServer.fresh();
    }

    // ------------------------------------------------------------------ helpers

    /** Saves what LoginActivity saves from the login reply of this user, with this course active. */
    public static void logIn(String userId, String courseId) {
        // Both records must exist in TestServer's data and carry every field read below, or the
        // chained get calls throw.
        JsonObject user = TestServer.get().find("users", userId);
        JsonObject course = TestServer.get().find("courses", courseId);
        MySession session = ByDegreeApplication.getSession();
        session.SaveStringPref(SessionKeys.UserId, userId);
        // The user id is stored under both UserId and id, as the code reading the session may look
        // it up by either key.
        session.SaveStringPref(SessionKeys.id, userId);
        session.SaveStringPref(SessionKeys.name, user.get("name").getAsString());
        session.SaveStringPref(SessionKeys.email, user.get("email").getAsString());
        session.SaveStringPref(SessionKeys.college_id, user.get("college_id").getAsString());
        session.SaveStringPref(SessionKeys.user_roll, user.get("user_roll").getAsString());
        session.SaveStringPref(SessionKeys.CourseId, courseId);
        session.SaveStringPref(SessionKeys.CourseName, course.get("name").getAsString());
    }

    /** The home screen's drawer entry "Library", followed to the library screen with its first listing. */
    public static LibraryActivity openLibrary() throws Exception {
        // The library is reached through the home drawer so the test also checks that the drawer
        // entry starts LibraryActivity.
        Activity home = Robolectric.buildActivity(CourseActivity.class).setup().get();
        home.findViewById(R.id.txtDrawerLibrary).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, next).setup().get();
        // Returns only after at least one row text is shown, so callers can look for rows without
        // waiting for the first load again.
        TestServer.idleUntil(() -> !rowTexts(library).isEmpty());
        return library;
    }

    static RecyclerView list(LibraryActivity library) {
        return library.findViewById(R.id.recycler_view);
    }

    public static List<String> rowTexts(LibraryActivity library) {
        return texts(list(library));
    }

    /** The row showing this text, or null. */
    public static View row(LibraryActivity library, String text) {
        // Only the RecyclerView's current children are searched, so a row not laid out (for
        // example scrolled past the screen) counts as absent and gives null.
        RecyclerView rv = list(library);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    public static View waitForRow(LibraryActivity library, String text) throws Exception {
        // The row is looked up again after the wait so the assertion message can list what was
        // shown when it was not found.
        TestServer.idleUntil(() -> row(library, text) != null);
        View row = row(library, text);
        assertNotNull("row " + text + " in " + rowTexts(library), row);
        return row;
    }

    /** A finger on the row: a tap, or a long press when held. */
    static void touch(LibraryActivity library, String text, boolean hold) throws Exception {
        // getLeft and getTop are relative to the RecyclerView, which is also the view the events
        // are dispatched to, so the centre point lands on the row.
        RecyclerView rv = list(library);
        View row = waitForRow(library, text);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // a while after the last touch, so that two taps in one place are not a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The down and up events share this down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            // Holding for 1.5 s of looper time is longer than the platform's long-press timeout,
            // so the list's gesture handling reports a long press instead of a tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs whatever the gesture posted, such as the click handling or the long-press
        // dialog, before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(LibraryActivity library, String text) throws Exception {
        touch(library, text, false);
    }

    /** Opens the folder of this row and waits for a row of its listing. */
    public static void openFolder(LibraryActivity library, String folder, String inside) throws Exception {
        // Waiting for a row of the new listing keeps the next step from acting on the old listing.
        tap(library, folder);
        waitForRow(library, inside);
    }

    /** The long-press menu of a row, then one of its entries. */
    static void longPress(LibraryActivity library, String text, int option) throws Exception {
        touch(library, text, true);
        // The long-press menu is the latest dialog shown, and the option is one of its entries by
        // view id.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    /** Pulls the list down: the swipe layout's refresh, whose reload starts 1.5 s later. */
    public static void pullToRefresh(LibraryActivity library) throws Exception {
        SwipeRefreshLayout swipe = library.findViewById(R.id.swipe_refresh);
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called directly instead of simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // 1600 ms covers the 1.5 s delay with 100 ms to spare, so the reload has started when this
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static List<Map<String, String>> sent(String endpoint) {
        // Requests are kept in the order they were sent, so the last element is the most recent
        // one.
        return TestServer.get().requestsTo(endpoint);
    }

    // ------------------------------------------------------------------ listing and folders

    @Test
    public void theLibraryListsTheCourseFoldersAndOpensAFolderAndGoesBackUp() throws Exception {
        logIn("7", "101");
        LibraryActivity library = openLibrary();
        // Waiting for "Lecture notes" makes sure the root listing for course 101 has arrived, not
        // only some first row.
        waitForRow(library, "Lecture notes");
        assertTrue(rowTexts(library).containsAll(Arrays.asList("Course outline",
                "Office hours are on Tuesdays from 4 to 6 pm in room 12.")));

        // Inside a folder, the parent's rows are gone and the new listing is requested with that
        // folder's id.
        openFolder(library, "Lecture notes", "Week 1");
        assertTrue(rowTexts(library).containsAll(Arrays.asList("Reading list", "Balance sheet talk",
                "Accounting Basics reader")));
        assertNull(row(library, "Course outline"));
        assertEquals("1001", sent("LibraryData").get(sent("LibraryData").size() - 1).get(WebKeys.folder_id));

        // The row leading back up carries the parent's name, here "Library" for the root.
        openFolder(library, "Library", "Course outline");
        assertNull(row(library, "Week 1"));
    }

    // ------------------------------------------------------------------ long-press actions

    @Test
    public void aRenamedItemShowsItsNewNameInTheNextListing() throws Exception {
        logIn("7", "101");
        LibraryActivity library = openLibrary();
        // Rename opens a dialog with a name field; the click on btnRename sends the change and the
        // listing is reloaded.
        longPress(library, "Course outline", R.id.linDialogRename);
        ((EditText) dialog().findViewById(R.id.edtName)).setText("Syllabus");
        dialog().findViewById(R.id.btnRename).performClick();

        waitForRow(library, "Syllabus");
        assertNull(row(library, "Course outline"));
    }

    @Test
    public void aCopiedFolderIsPastedWithItsContentsIntoTheOpenFolder() throws Exception {
        logIn("7", "101");
        LibraryActivity library = openLibrary();
        openFolder(library, "Lecture notes", "Week 1");
        // After a copy, the toolbar's paste icon becomes visible and stays so while moving between
        // folders.
        longPress(library, "Week 1", R.id.linDialogCopy);
        assertEquals(View.VISIBLE, library.getToolPasteIcon().getVisibility());

        openFolder(library, "Library", "Course outline");
        library.getToolPasteIcon().performClick();
        waitForRow(library, "Week 1");
        // A paste clears what was copied, which hides the paste icon again.
        assertEquals(View.GONE, library.getToolPasteIcon().getVisibility());

        // The pasted folder holds its contents, and the source folder still sits inside Lecture
        // notes.
        openFolder(library, "Week 1", "Introduction video");
        openFolder(library, "Library", "Lecture notes");
        openFolder(library, "Lecture notes", "Week 1");  // the original stays
    }

    @Test
    public void aPasteAfterRenamingAnotherItemPastesTheCopiedItem() throws Exception {
        logIn("7", "101");
        LibraryActivity library = openLibrary();
        longPress(library, "Course outline", R.id.linDialogCopy);
        // A rename between copying and pasting must not replace the item held for pasting.
        longPress(library, "Lecture notes", R.id.linDialogRename);
        ((EditText) dialog().findViewById(R.id.edtName)).setText("Notes");
        dialog().findViewById(R.id.btnRename).performClick();

        // The renamed folder opens under its new name.
        openFolder(library, "Notes", "Week 1");
        library.getToolPasteIcon().performClick();
        waitForRow(library, "Course outline");
    }

    @Test
    public void aCutItemMovesToTheFolderWhereItIsPasted() throws Exception {
        logIn("7", "101");
        LibraryActivity library = openLibrary();
        // A cut item is removed from its old folder only once it is pasted; afterwards it shows in
        // the new folder and not in the root.
        longPress(library, "Course outline", R.id.linDialogCut);
        openFolder(library, "Lecture notes", "Week 1");
        library.getToolPasteIcon().performClick();
        waitForRow(library, "Course outline");

        openFolder(library, "Library", "Lecture notes");
        assertNull(row(library, "Course outline"));
    }

    @Test
    public void aDeletedItemIsGoneFromTheNextListing() throws Exception {
        logIn("7", "101");
        LibraryActivity library = openLibrary();
        longPress(library, "Lecture notes", R.id.linDialogDelete);
        // Delete asks for confirmation, and only the OK button sends it.
        dialog().findViewById(R.id.btnOk).performClick();

        // Two LibraryData requests means the first listing plus the reload after the delete, so
        // the check below runs on the reloaded listing.
        TestServer.idleUntil(() -> sent("LibraryData").size() == 2 && row(library, "Course outline") != null);
        assertNull(row(library, "Lecture notes"));
    }

    @Test
    public void theServersPermissionCodesHideTheDeniedActionsAndPickTheAddPath() throws Exception {
        // The permissions come from the server data for user 8 in course 201.
        logIn("8", "201");  // a student of Java Programming: copy, paste and add file only
        LibraryActivity library = openLibrary();
        touch(library, "Classes and objects", true);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.linDialogCopy).getVisibility());
        for (int option : new int[]{R.id.linDialogRename, R.id.linDialogCut, R.id.linDialogDelete}) {
            assertEquals(View.GONE, dialog().findViewById(option).getVisibility());
        }
        dialog().dismiss();

        library.findViewById(R.id.fab_addLibrary).performClick();
        Intent add = shadowOf(library).getNextStartedActivity();
        assertEquals(AddLibraryFileActivity.class.getName(), add.getComponent().getClassName());
        // For this user the FAB skips the folder-or-file choice and opens the add-file screen
        // directly; at the root the folder_id extra is 0, and the -1 default shows when the extra
        // is missing.
        assertEquals(0, add.getIntExtra(WebKeys.folder_id, -1));
    }

    @Test
    public void aFolderCutAndPastedIntoItsOwnSubfolderStaysWhereItWas() throws Exception {
        logIn("7", "101");
        LibraryActivity library = openLibrary();
        longPress(library, "Lecture notes", R.id.linDialogCut);
        openFolder(library, "Lecture notes", "Week 1");
        openFolder(library, "Week 1", "Introduction video");
        library.getToolPasteIcon().performClick();

        // Four LibraryData requests are the root, Lecture notes, Week 1 and the reload after the
        // paste; the folder stays where it was, and the next steps find it still under the root.
        TestServer.idleUntil(() -> sent("LibraryData").size() == 4 && row(library, "Introduction video") != null);
        assertNull(row(library, "Week 1"));
        openFolder(library, "Lecture notes", "Reading list");
        openFolder(library, "Library", "Lecture notes");
    }

    // ------------------------------------------------------------------ add a folder

    static void addFolder(LibraryActivity library, String name) {
        // The FAB opens a dialog offering folder or file; the name dialog that follows is then the
        // latest dialog.
        library.findViewById(R.id.fab_addLibrary).performClick();
        dialog().findViewById(R.id.txtAddFolder).performClick();
        ((EditText) dialog().findViewById(R.id.edtName)).setText(name);
        dialog().findViewById(R.id.btnAddFolder).performClick();
    }

    @Test
    public void anAddedFolderIsListedInTheOpenFolderAndOpens() throws Exception {
        logIn("7", "101");
        LibraryActivity library = openLibrary();
        openFolder(library, "Lecture notes", "Week 1");
        addFolder(library, "Week 2");

        waitForRow(library, "Week 2");
        tap(library, "Week 2");
        waitForRow(library, "Lecture notes");  // the way up, and nothing else
        assertEquals(1, list(library).getChildCount());
    }

    @Test
    public void aFolderWithoutANameIsNotAdded() throws Exception {
        logIn("7", "101");
        LibraryActivity library = openLibrary();
        waitForRow(library, "Lecture notes");
        int rows = list(library).getChildCount();
        // A name of only spaces counts as no name.
        addFolder(library, "  ");

        // Waiting for the second LibraryData request and the Lecture notes row means the listing
        // after the add attempt is shown before the rows are counted.
        TestServer.idleUntil(() -> sent("LibraryData").size() == 2 && row(library, "Lecture notes") != null);
        // A Library_Actions request is still sent, with action_type "1107", yet the row count
        // stays the same, so no folder was added.
        Map<String, String> asked = sent("Library_Actions").get(0);
        assertEquals("1107", asked.get("action_type"));
        assertEquals(rows, list(library).getChildCount());
    }

    // ------------------------------------------------------------------ uploads

    /** FAB, "Add File", a name, "Upload File": the screen with its media menu open. */
    static AddLibraryFileActivity addFileScreen(LibraryActivity library, String name) {
        // Camera and storage permissions are granted first so the media actions go straight to
        // their screens instead of asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        library.findViewById(R.id.fab_addLibrary).performClick();
        dialog().findViewById(R.id.txtAddFile).performClick();
        // The "Add File" entry starts AddLibraryFileActivity, which is built from that intent.
        Intent add = shadowOf(library).getNextStartedActivity();
        AddLibraryFileActivity screen = Robolectric.buildActivity(AddLibraryFileActivity.class, add).setup().get();
        ((EditText) screen.findViewById(R.id.edtName)).setText(name);
        // Clicking Upload File opens the media menu as the latest dialog, which the tests then
        // use.
        screen.findViewById(R.id.btnUploadFile).performClick();
        return screen;
    }

    /** The screen that the last click started for a result. */
    static Intent started(Activity screen, Class<?> expected) {
        // Each call takes the next start-for-result and removes it, so calls must follow the order
        // the screen started activities.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A null class skips the component check, for intents such as a chooser that name no
        // component.
        if (expected != null) {
            assertEquals(expected.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    static File file(File file, byte[] bytes) throws Exception {
        // Parent directories are created first because the files live in nested public directories
        // that may not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40 by 30 JPEG is written, so code that opens the file as an image finds valid
            // image data.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static File documents(String name) {
        // Captured media are placed under the public DCIM directory in ByDegree/Documents.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ByDegree/Documents/" + name);
    }

    /** The upload ends the screen; pulling the library down lists the new row. */
    static View uploadedAndListed(LibraryActivity library, Activity screen, String name) throws Exception {
        // The add-file screen finishes once the upload completes; exactly one LibraryFileUpload
        // request must have been sent.
        TestServer.idleUntil(screen::isFinishing);
        assertEquals(1, sent("LibraryFileUpload").size());
        // The library does not reload on its own after the upload, so the list is pulled down to
        // get the new row.
        pullToRefresh(library);
        return waitForRow(library, name);
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedUploadedAndListed() throws Exception {
        logIn("7", "101");
        LibraryActivity library = openLibrary();
        AddLibraryFileActivity screen = addFileScreen(library, "Whiteboard");
        dialog().findViewById(R.id.photo_img_btn).performClick();
        dialog().findViewById(R.id.cameraView).performClick();
        Intent camera = started(screen, CameraActivity.class);
        File shot = jpeg(documents("1561357921045.jpg"));
        // The camera screen answers with the file URI of the shot, which the add-file screen
        // passes on to cropping.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));

        Intent crop = started(screen, CropImageActivity.class);
        // The crop screen receives the shot as its "CropImageSource" extra.
        assertEquals(Uri.fromFile(shot), crop.getParcelableExtra("CropImageSource"));
        File cropped = jpeg(new File(screen.getCacheDir(), "cropped_1561357925000.jpg"));
        // The crop result is what gets uploaded; the row is then labelled with its type, "Image".
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));

        View row = uploadedAndListed(library, screen, "Whiteboard");
        assertTrue(texts(row).contains("Image"));
    }

    @Test
    public void aRequestForPermissionsAllGrantedIsAnsweredGranted() throws Exception {
        logIn("7", "101");
        AddLibraryFileActivity screen = addFileScreen(openLibrary(), "Whiteboard");
        boolean[] granted = {false};
        // Both permissions were granted in addFileScreen, so the callback reports granted with
        // both entries.
        screen.requestPermissions(new Permission[]{Permission.CAMERA, Permission.READ_EXTERNAL_STORAGE}, new MultiplePermissionCallback() {
            public void onPermissionGranted(boolean isGranted, List<Permission> list) {
                granted[0] = isGranted && list.size() == 2;
            }

            public void onPermissionDenied(List<Permission> denied, List<Permission> forever) {
            }
        });
        // The check runs right after the call, so the callback must have run before
        // requestPermissions returned.
        assertTrue(granted[0]);
    }

    @Test
    public void theCameraAsksForAPermissionItLacks() throws Exception {
        logIn("7", "101");
        AddLibraryFileActivity screen = addFileScreen(openLibrary(), "Whiteboard");
        // Camera permission is withdrawn after the screen opens, so the camera entry must request
        // it rather than start the camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        dialog().findViewById(R.id.photo_img_btn).performClick();
        dialog().findViewById(R.id.cameraView).performClick();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void aRecordedVideoIsUploadedAndListed() throws Exception {
        logIn("7", "101");
        LibraryActivity library = openLibrary();
        AddLibraryFileActivity screen = addFileScreen(library, "Lab demo");
        dialog().findViewById(R.id.video_img_btn).performClick();
        dialog().findViewById(R.id.cameraView).performClick();
        Intent recorder = started(screen, VideoRecordingActivity.class);
        // The recorder is told where to write through its "filePath" extra; the test puts a few
        // bytes there, and the result carries no data.
        file(new File(recorder.getStringExtra("filePath")), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(screen).receiveResult(recorder, Activity.RESULT_OK, null);

        View row = uploadedAndListed(library, screen, "Lab demo");
        assertTrue(texts(row).contains("Video"));
    }

    @Test
    public void aVoiceNoteIsUploadedAndListed() throws Exception {
        logIn("7", "101");
        LibraryActivity library = openLibrary();
        AddLibraryFileActivity screen = addFileScreen(library, "Question for class");
        dialog().findViewById(R.id.audio_img_btn).performClick();
        Intent recorder = started(screen, AudioRecordingActivity.class);
        // The audio recorder is told to save into "Documents".
        assertEquals("Documents", recorder.getStringExtra("folder"));
        File note = file(documents("1561357930000.mp3"), "voice".getBytes());
        // The recorder result carries the file path, a millisecond stamp and the file name as
        // extras.
        shadowOf(screen).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("path", note.getPath())
                .putExtra("Milliseconds", "1561357930000").putExtra("filename", "1561357930000.mp3"));

        View row = uploadedAndListed(library, screen, "Question for class");
        assertTrue(texts(row).contains("Audio"));
    }

    @Test
    public void aChosenFileLandsInTheOpenFolderAndIsServedAtItsLink() throws Exception {
        logIn("7", "101");
        LibraryActivity library = openLibrary();
        openFolder(library, "Lecture notes", "Week 1");
        AddLibraryFileActivity screen = addFileScreen(library, "Exam timetable");
        dialog().findViewById(R.id.file_img_btn).performClick();
        Intent chooser = started(screen, null);
        // The file choice goes through a chooser wrapping an ACTION_GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        byte[] pdf = "%PDF-1.4 timetable".getBytes();
        File picked = file(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "timetable.pdf"), pdf);
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        View row = uploadedAndListed(library, screen, "Exam timetable");
        // The upload carries the id of the open folder, here Lecture notes.
        assertEquals("1001", sent("LibraryFileUpload").get(0).get(WebKeys.folder_id));
        row.findViewById(R.id.txt_view_pdf).performClick();
        Uri link = shadowOf(library).getNextStartedActivity().getData();
        // The link opened for the row is fetched from TestServer, which must serve back exactly
        // the uploaded bytes.
        try (InputStream in = new URL(link.toString()).openStream()) {
            assertTrue(Arrays.equals(pdf, in.readAllBytes()));
        }
    }

    @Test
    public void aFileChosenAsAContentUriIsUploadedIntoTheOpenFolder() throws Exception {
        // A content provider is registered under the "media" authority so that the MediaStore URI
        // inserted below resolves in the test.
        Robolectric.setupContentProvider(com.evvinor.mediastore_module.MediaStoreTest.MediaRows.class, "media");
        logIn("7", "101");
        LibraryActivity library = openLibrary();
        openFolder(library, "Lecture notes", "Week 1");
        AddLibraryFileActivity screen = addFileScreen(library, "Exam timetable");
        dialog().findViewById(R.id.file_img_btn).performClick();
        File picked = file(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "timetable.pdf"), "%PDF".getBytes());
        android.content.ContentValues row = new android.content.ContentValues();
        // The row holds the file's path in the DATA column, the value a MediaStore-backed URI can
        // be turned back into a file with.
        row.put(android.provider.MediaStore.MediaColumns.DATA, picked.getPath());
        Uri chosen = screen.getContentResolver().insert(android.provider.MediaStore.Files.getContentUri("external"), row);
        shadowOf(screen).receiveResult(started(screen, null), Activity.RESULT_OK, new Intent().setData(chosen));

        uploadedAndListed(library, screen, "Exam timetable");
        assertEquals("1001", sent("LibraryFileUpload").get(0).get(WebKeys.folder_id));
    }

    @Test
    public void aFileChosenAsAContentUriWithNoPathSendsNoUploadAndTheAppGoesOn() throws Exception {
        logIn("7", "101");
        LibraryActivity library = openLibrary();
        AddLibraryFileActivity screen = addFileScreen(library, "Seating plan");
        dialog().findViewById(R.id.file_img_btn).performClick();
        // A document-provider URI with no provider behind it in the test, so no file path can be
        // found for it.
        Uri chosen = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fseating-plan.pdf");
        shadowOf(screen).receiveResult(started(screen, null), Activity.RESULT_OK, new Intent().setData(chosen));
        shadowOf(Looper.getMainLooper()).idle();

        // No progress dialog and no upload request follow, and the Upload File button still opens
        // the media menu, so the screen stays usable.
        assertFalse(dialog() instanceof ProgressDialog);
        assertTrue(sent("LibraryFileUpload").isEmpty());
        screen.findViewById(R.id.btnUploadFile).performClick();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void aCancelledCaptureUploadsNothingAndAVideoPickedAfterItIsTheOneUploaded() throws Exception {
        logIn("7", "101");
        LibraryActivity library = openLibrary();
        AddLibraryFileActivity screen = addFileScreen(library, "Field trip");
        dialog().findViewById(R.id.photo_img_btn).performClick();
        dialog().findViewById(R.id.cameraView).performClick();
        Intent camera = started(screen, CameraActivity.class);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(documents("1.jpg")))));
        // Cancelling the crop drops the captured photo, so it is never uploaded.
        shadowOf(screen).receiveResult(started(screen, CropImageActivity.class), Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.btnUploadFile).performClick();
        dialog().findViewById(R.id.video_img_btn).performClick();
        dialog().findViewById(R.id.cameraView).performClick();
        shadowOf(screen).receiveResult(started(screen, VideoRecordingActivity.class), Activity.RESULT_CANCELED, null);
        // Cancelling both captures leaves the screen open with no upload sent.
        assertFalse(screen.isFinishing());
        assertTrue(sent("LibraryFileUpload").isEmpty());

        screen.findViewById(R.id.btnUploadFile).performClick();
        dialog().findViewById(R.id.video_img_btn).performClick();
        dialog().findViewById(R.id.galleryView).performClick();
        Intent gallery = started(screen, null);
        assertEquals("video/*", gallery.getType());
        File video = file(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "trip.mp4"), new byte[]{1, 2, 3});
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        // uploadedAndListed requires exactly one upload, so only the picked video was sent after
        // the cancelled captures.
        uploadedAndListed(library, screen, "Field trip");
    }
}
