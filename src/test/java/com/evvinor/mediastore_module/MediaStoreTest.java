/*
 * Robolectric tests that drive the media store picker from opening to result. MediaRows serves the
 * media authority from an in-memory SQLite table, addMedia writes real files and inserts their
 * rows, and setUp seeds a fresh TestServer and the session values a chat room needs. Each test
 * opens MediaStoreActivity, waits until the toolbar title starts with "Files: " as the sign that
 * loading finished, then reads the RecyclerView through rows and picks one with clickRow. Results
 * are checked at the activity result and, in the chat case, at the request the room sends to the
 * server.
 */
package com.evvinor.mediastore_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.ByDegree.JamsActivity;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.TestServer;
import com.wellevio.and.server.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The file picker of the media store module, started as JamsActivity starts it (and for audio with
 * the module's own code), on media store rows that the tests insert.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreTest {

    /** The device's media store: one table of files; the audio table shows the audio ones. */
    public static class MediaRows extends ContentProvider {
        /**
         * Created in onCreate; setUp registers a new provider before each test, so rows don't
         * carry over between tests.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database.
            db = SQLiteDatabase.create(null);
            // Every column but the id is TEXT, so sizes, dates and durations come back as strings.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, date_added TEXT,"
                    + " date_modified TEXT, _display_name TEXT, _size TEXT, title TEXT, mime_type TEXT, duration TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A missing selection becomes 1 so the audio filter can always be appended with AND;
            // the picker's own selection is wrapped in parentheses so an OR inside it cannot get
            // past the filter.
            String where = selection == null || selection.isEmpty() ? "1" : "(" + selection + ")";
            // Files and audio share one table; only a Uri with an audio segment adds the mime type
            // filter, so the audio picker sees audio rows alone.
            if (uri.getPathSegments().contains("audio")) {
                where += " AND mime_type LIKE 'audio/%'";
            }
            // Projection, arguments and sort order pass straight to SQLite, so the order the
            // picker asks for decides the row order the tests check.
            return db.query("files", projection, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the table Uri, the form a media provider's insert
            // answers with.
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // No test deletes or updates rows, so these report zero rows changed.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        // A fresh server per test, so requestsTo lists only this test's requests.
        server = TestServer.fresh();
        app = RuntimeEnvironment.getApplication();
        // Registers MediaRows under the media authority that the MediaStore content Uris use, so
        // the picker's queries land in it.
        Robolectric.setupContentProvider(MediaRows.class, "media");
        // Granted up front so the pickers load without a prompt; the permission test denies them
        // again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The course and chat room values JamsActivity reads; 501 is the chatroom_id the document
        // test expects in the sent request.
        MySession session = ByDegreeApplication.getSession();
        session.SaveStringPref(SessionKeys.UserId, "7");
        session.SaveStringPref(SessionKeys.college_id, "1");
        session.SaveStringPref(SessionKeys.CourseId, "101");
        session.SaveStringPref(SessionKeys.CourseName, "Accounting Basics");
        session.SaveStringPref(SessionKeys.chatroom_id, "501");
        session.SaveStringPref(SessionKeys.chatroom_name, "Accounting Basics");
        session.SaveStringPref(SessionKeys._activeCourses,
                "[{\"id\":\"101\",\"name\":\"Accounting Basics\",\"chatroom_id\":\"501\",\"chatroom_name\":\"Accounting Basics\"}]");
    }

    /** Writes the file and adds its row to the media store; its path. */
    private String addMedia(Uri table, String name, String mimeType, String duration) throws IOException {
        // A real file is written so the size column and the returned path refer to something on
        // disk.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("content of " + name).getBytes());
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // The title is the name up to its last dot; every name passed here has one, since
        // substring would throw without it.
        row.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
        row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        row.put(MediaStore.MediaColumns.SIZE, String.valueOf(file.length()));
        row.put(MediaStore.MediaColumns.DATE_ADDED, "1570000000");
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, "1570000000");
        // Null for documents; audio rows carry milliseconds, which the picker shows as minutes and
        // seconds.
        row.put(MediaStore.Audio.AudioColumns.DURATION, duration);
        // The table Uri only shapes the Uri returned; MediaRows writes every row to the same
        // table.
        app.getContentResolver().insert(table, row);
        return file.getPath();
    }

    private static String title(Activity picker) {
        // The toolbar title is how the tests tell loading has finished: it reads "Files: " and the
        // row count once the list is filled.
        return ((TextView) picker.findViewById(R.id.txt_media_store_title_toolbar)).getText().toString();
    }

    /** The rows' texts (the view with textId in each row), top to bottom. */
    private static List<String> rows(Activity picker, int textId) {
        RecyclerView list = picker.findViewById(R.id.recycler_view_media);
        List<String> texts = new ArrayList<>();
        // Reads the laid-out children top to bottom; these child indexes are the positions
        // clickRow uses.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static void clickRow(Activity picker, int position, int wrapperId) {
        RecyclerView list = picker.findViewById(R.id.recycler_view_media);
        // Clicking the wrapper view inside the row is what makes the picker return that row.
        list.getChildAt(position).findViewById(wrapperId).performClick();
    }

    @Test
    public void aRoomPicksADocumentAndSendsItsPath() throws Exception {
        // Three files in the generic files table: two documents and a picture.
        Uri files = MediaStore.Files.getContentUri("external");
        addMedia(files, "outline.pdf", "application/pdf", null);
        addMedia(files, "photo.jpg", "image/jpeg", null);
        String notes = addMedia(files, "notes.docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", null);

        // The picker is reached through the chat screen's file button, which also checks the
        // intent JamsActivity builds.
        JamsActivity jams = Robolectric.buildActivity(JamsActivity.class).setup().get();
        jams.findViewById(com.wellevio.and.ByDegree.R.id.file_img_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(jams).getNextStartedActivityForResult();
        assertEquals(MediaStoreActivity.class.getName(), started.intent.getComponent().getClassName());

        // Built from the very intent JamsActivity started, carrying whatever extras it set.
        Activity picker = Robolectric.buildActivity(MediaStoreActivity.class, started.intent).setup().get();
        // Waits until the title shows the count before any row is read.
        TestServer.idleUntil(() -> title(picker).startsWith("Files: "));
        // documents only, newest first
        assertEquals("Files: 2", title(picker));
        // photo.jpg is not listed and notes.docx, inserted last, is row 0, which is why clicking
        // position 0 returns its path.
        assertEquals(List.of("notes.docx", "outline.pdf"), rows(picker, R.id.txt_file_name));
        clickRow(picker, 0, R.id.content_wrapper_files);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker returns a plain file path under the PATH extra.
        assertEquals(notes, result.getStringExtra("PATH"));

        // Hands the picker's result to the chat screen as onActivityResult would, with the request
        // code the intent was started for.
        shadowOf(jams).receiveResult(started.intent, shadowOf(picker).getResultCode(), result);
        // The upload is asynchronous; the test waits for the request to reach the server before
        // checking it.
        TestServer.idleUntil(() -> !server.requestsTo("send_chatroom_file_firebase").isEmpty());
        Map<String, String> sent = server.requestsTo("send_chatroom_file_firebase").get(0);
        assertEquals("501", sent.get("chatroom_id"));
        // The sent message is JSON whose message field is the picked path itself.
        assertEquals(notes, new JSONObject(sent.get("message")).getString("message"));
    }

    @Test
    public void anAudioPickShowsNamesAndLengthsAndReturnsThePath() throws Exception {
        Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // 125000 ms is 125 s, shown as 2:05; 61000 ms is 61 s, shown as 1:01.
        String talk = addMedia(audio, "talk.m4a", "audio/mp4", "125000");
        addMedia(audio, "intro.mp3", "audio/mpeg", "61000");

        Bundle bundle = new Bundle();
        // The toolbar colour and the AUDIOS code travel inside one Bundle extra under
        // MediaStoreUtils.BUNDLE.
        bundle.putString(MediaStoreUtils.TOOLBAR_COLOR, "#ff3f51b5");
        bundle.putInt(MediaStoreUtils.CODE, MediaStoreUtils.AUDIOS);
        Intent open = new Intent(app, MediaStoreActivity.class).putExtra(MediaStoreUtils.BUNDLE, bundle);
        Activity picker = Robolectric.buildActivity(MediaStoreActivity.class, open).setup().get();
        TestServer.idleUntil(() -> title(picker).startsWith("Files: "));
        // The expected order is the reverse of insertion, so position 1 is talk.m4a.
        assertEquals(List.of("intro.mp3", "talk.m4a"), rows(picker, R.id.txt_audio_name));
        assertEquals(List.of("1:01", "2:05"), rows(picker, R.id.txt_audio_duration));

        clickRow(picker, 1, R.id.content_wrapper_audio);
        // Unlike the document case, the result code is checked as well as the PATH extra.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(talk, shadowOf(picker).getResultIntent().getStringExtra(MediaStoreUtils.PATH));
    }

    @Test
    public void thePickerAsksForStorageAndClosesWhenRefusedForGood() throws Exception {
        addMedia(MediaStore.Files.getContentUri("external"), "outline.pdf", "application/pdf", null);
        // Denied before the picker starts, so opening it must ask for storage.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bundle bundle = new Bundle();
        bundle.putInt("code", MediaStoreUtils.FILES);
        // Built with literal keys and no toolbar colour; the picker has to open with just the
        // FILES code.
        Intent open = new Intent(app, MediaStoreActivity.class).putExtra("Bundle", bundle);

        // allowed at the prompt: the files load
        MediaStoreActivity allowed = Robolectric.buildActivity(MediaStoreActivity.class, open).setup().get();
        // The picker's request carries both storage permissions.
        String[] asked = shadowOf(allowed).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        // No dialog is shown, so the answer is delivered by calling the callback directly with the
        // picker's request code.
        allowed.onRequestPermissionsResult(MediaStoreBaseActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestServer.idleUntil(() -> title(allowed).startsWith("Files: "));
        assertEquals("Files: 1", title(allowed));

        // refused with "don't ask again": a hint and the picker closes with nothing
        MediaStoreActivity refused = Robolectric.buildActivity(MediaStoreActivity.class, open).setup().get();
        // A second picker from the same intent, answered with both permissions denied.
        refused.onRequestPermissionsResult(MediaStoreBaseActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The hint is a toast; ShadowToast reads the newest one.
        assertEquals("Go to settings and enable storage permissions", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        // Finishing with RESULT_CANCELED and no path lets the caller tell a refusal from a pick.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
    }
}
