/*
 * Robolectric tests that open the library screen through the ByDegree LibraryTest helpers and step
 * into folders by tapping rows. Each test then taps an item's view or play control. Assertions
 * check the started intent, the audio row's total time, or the epub saved on the device. Before
 * each test, startServer records the server's files URL, from which every expected link is built,
 * and calls logIn with "7" and "101". Tests that edit the server data do so before openLibrary, so
 * the first fetch already sees the change.
 */
package com.wellevio.and.Adapters;

import static com.wellevio.and.ByDegree.LibraryTest.logIn;
import static com.wellevio.and.ByDegree.LibraryTest.openFolder;
import static com.wellevio.and.ByDegree.LibraryTest.openLibrary;
import static com.wellevio.and.ByDegree.LibraryTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.wellevio.and.ByDegree.LibraryActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegree.WebviewActivity;
import com.wellevio.and.MdPlayer.MdActivity;
import com.wellevio.and.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Opening the library's items, each type the way its row does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LibraryTest {

    /**
     * A prefix such as base URL plus "/files/". For example, files + "library-course-outline.pdf"
     * is the URL expected in the viewer intent.
     */
    private String files;

    @Before
    public void startServer() {
        files = TestServer.fresh().baseUrl() + "/files/";
        logIn("7", "101");
    }

    @Test
    public void aPdfOpensInAPdfViewer() throws Exception {
        LibraryActivity library = openLibrary();
        waitForRow(library, "Course outline").findViewById(R.id.txt_view_pdf).performClick();
        Intent view = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(files + "library-course-outline.pdf", view.getDataString());
    }

    @Test
    public void aPdfWithNoViewerInstalledLeavesTheLibraryOpen() throws Exception {
        LibraryActivity library = openLibrary();
        // checkActivities(true) makes Robolectric throw when a started intent resolves to no
        // activity. The pdf ACTION_VIEW therefore fails as it would with no viewer installed, and
        // the library must stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        waitForRow(library, "Course outline").findViewById(R.id.txt_view_pdf).performClick();
        assertFalse(library.isFinishing());
    }

    @Test
    public void anItemOfATypeTheAppDoesNotKnowIsShownAsText() throws Exception {
        // Sets the type of the third node in the library's first entry to "spreadsheet". Finding
        // that node's text as a row is the whole assertion.
        TestServer.get().array("library").get(0).getAsJsonObject().getAsJsonArray("nodes").get(2).getAsJsonObject()
                .addProperty("type", "spreadsheet");
        waitForRow(openLibrary(), "Office hours are on Tuesdays from 4 to 6 pm in room 12.");
    }

    @Test
    public void aDocumentOpensInTheWebView() throws Exception {
        LibraryActivity library = openLibrary();
        // The reading list lies inside "Lecture notes". openFolder is given the folder's row name
        // and the row expected once it opens.
        openFolder(library, "Lecture notes", "Reading list");
        waitForRow(library, "Reading list").findViewById(R.id.txt_view_doc).performClick();
        Intent web = shadowOf(library).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(files + "library-reading-list.txt", web.getStringExtra("WebView"));
    }

    @Test
    public void aVideoOpensInThePlayer() throws Exception {
        LibraryActivity library = openLibrary();
        // The video sits two levels deep, so two openFolder calls step from "Lecture notes" into
        // "Week 1" and then to the video.
        openFolder(library, "Lecture notes", "Week 1");
        openFolder(library, "Week 1", "Introduction video");
        waitForRow(library, "Introduction video").findViewById(R.id.videoPlayIcon).performClick();
        Intent player = shadowOf(library).getNextStartedActivity();
        assertEquals(MdActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(files + "burst-intro.mp4", player.getStringExtra("videoUrl"));
    }

    @Test
    public void anAudioPlaysInItsRow() throws Exception {
        // A 65000 ms track with a 10 ms preparation delay, registered under the exact URL the row
        // will use. 65 seconds is one minute and five seconds, shown as "1:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + "burst-balance-sheet.wav"),
                new ShadowMediaPlayer.MediaInfo(65000, 10));
        LibraryActivity library = openLibrary();
        openFolder(library, "Lecture notes", "Balance sheet talk");
        TextView total = waitForRow(library, "Balance sheet talk").findViewById(R.id.total_time);
        waitForRow(library, "Balance sheet talk").findViewById(R.id.play).performClick();
        // The total time appears only after the player has prepared, so the test waits for the
        // label instead of reading it at once.
        TestServer.idleUntil(() -> total.getText().toString().equals("1:05"));
        assertEquals("1:05", total.getText().toString());
    }

    @Test
    public void anEpubIsDownloadedAndHandedToTheReader() throws Exception {
        LibraryActivity library = openLibrary();
        openFolder(library, "Lecture notes", "Accounting Basics reader");
        // The epub row is opened through the same txt_view_pdf control id that pdf rows use.
        waitForRow(library, "Accounting Basics reader").findViewById(R.id.txt_view_pdf).performClick();
        TestServer.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No epub reader"));
        assertEquals("No epub reader here to open burst-accounting.epub", ShadowToast.getTextOfLatestToast());
        File book = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "ByDegree/Library/burst-accounting.epub");
        // A length equal to the server's stub file shows the whole book was saved under
        // ByDegree/Library in DCIM.
        assertEquals(new File("stubs/server/files/burst-accounting.epub").length(), book.length());
        assertTrue(book.length() > 0);
    }
}
