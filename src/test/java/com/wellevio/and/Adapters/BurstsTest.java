/*
 * Robolectric tests for the bursts list screen that find an item row by its title and click it as
 * a user would. Each test then checks what follows: the started intent, a toast, a file saved
 * under DCIM, or the play/pause icon and time label. setUp logs in and makes every new
 * ShadowMediaPlayer fail on wrong-state calls as a device does. It then builds BurstsActivity and
 * waits until the list has been laid out. Tests that edit the server's items rebuild the activity
 * afterwards so that row() searches the new list. watch runs the full video round trip and returns
 * the Burst request sent after the player's result comes back.
 */
package com.wellevio.and.Adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellevio.and.ByDegree.BurstsActivity;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegree.WebviewActivity;
import com.wellevio.and.MdPlayer.MdActivity;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.TestServer;
import com.wellevio.and.Webservices.WebKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The item rows of the bursts list, each opened as a user would open it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class BurstsTest {

    /**
     * The activity under test. setUp builds it, and tests that change the server data replace it
     * with a freshly built one before looking up rows.
     */
    private BurstsActivity bursts;

    @Before
    public void setUp() throws Exception {
        TestServer.fresh();
        // Reuses the logIn helper of the ByDegree package's BurstsTest, so both test classes start
        // from the same login.
        com.wellevio.and.ByDegree.BurstsTest.logIn();
        // as on a device: a call in the wrong state puts the player in its error state
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // setup() takes the activity through create, start and resume before the wait below.
        bursts = Robolectric.buildActivity(BurstsActivity.class).setup().get();
        // Once the "Accounting Basics reader" row is present, the list has arrived and been laid
        // out at least that far. The tests then look up rows without waiting again.
        TestServer.idleUntil(() -> row("Accounting Basics reader") != null);
    }

    /** The item row showing this name (null while it isn't laid out). */
    private View row(String name) {
        // Only the RecyclerView's current children are searched, so an item that isn't bound to a
        // view yields null. The 4000dp-tall screen in @Config gives the list room to lay out rows
        // far down.
        RecyclerView list = bursts.findViewById(R.id.viewBurstsList);
        // The loop walks child views, not adapter positions. The first child whose title matches
        // wins, so of two items with the same name the earlier child is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children that have no txtBurstName view are skipped by the null check.
            TextView title = list.getChildAt(i).findViewById(R.id.txtBurstName);
            if (title != null && title.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Casts whatever the id finds to TextView, so the id must name a TextView inside that row.
     * Otherwise the call throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The address the app is expected to use for a server file, for example the base URL plus
     * "/files/burst-ledgers.pdf". The same string keys ShadowMediaPlayer.addMediaInfo, so the
     * player finds the media info registered for it.
     */
    private static String link(String file) {
        return TestServer.get().baseUrl() + "/files/" + file;
    }

    /**
     * Resolves a path under the public DCIM directory, where the tests look for the app's
     * downloads.
     */
    private static File dcim(String path) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), path);
    }

    @Test
    public void aTextItemExpandsAndCollapses() {
        View row = row("Welcome to Accounting Basics");
        String full = "Every business keeps a ledger: one page per account. This week we open the ledger, post our first "
                + "entries and see why both sides of every entry must always balance.";
        // The text is longer than 100 characters, so the collapsed row shows exactly its first 100
        // characters.
        assertEquals(full.substring(0, 100), text(row, R.id.aboutSullabus));
        // Each click on aboutMore toggles the row. The first click shows the full text with the
        // label "Less"; the second brings back the 100-character cut and "More".
        row.findViewById(R.id.aboutMore).performClick();
        assertEquals(full, text(row, R.id.aboutSullabus));
        assertEquals("Less", text(row, R.id.aboutMoreTxt));
        row.findViewById(R.id.aboutMore).performClick();
        assertEquals(full.substring(0, 100), text(row, R.id.aboutSullabus));
        assertEquals("More", text(row, R.id.aboutMoreTxt));
    }

    @Test
    public void aDocItemOpensInTheWebView() {
        View row = row("Writing journal entries");
        assertEquals("burst-journal-guide.html", text(row, R.id.docName));
        row.findViewById(R.id.docViewLayout).performClick();
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after this one.
        Intent web = shadowOf(bursts).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link("burst-journal-guide.html"), web.getStringExtra("WebView"));
    }

    @Test
    public void aPdfItemOpensInAViewerOrDownloadsOnce() throws Exception {
        View row = row("The ledger in one page");
        // Tapping the row itself hands the remote pdf to an outside viewer through ACTION_VIEW
        // with the pdf MIME type. It does not download anything.
        row.findViewById(R.id.pdfViewLayout).performClick();
        Intent viewer = shadowOf(bursts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(link("burst-ledgers.pdf"), viewer.getDataString());

        File saved = dcim("ByDegree/Documents/burst-ledgers.pdf");
        // The download button fetches the file. The test waits until the same button's label turns
        // to "View".
        row.findViewById(R.id.pdfOffLineDownload).performClick();
        TestServer.idleUntil(() -> "View".equals(text(row, R.id.pdfOffLineDownload)));
        assertEquals("File Downloaded Successfully", ShadowToast.getTextOfLatestToast());
        // The saved copy must match the server's stub file byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/files/burst-ledgers.pdf").toPath()), Files.readAllBytes(saved.toPath())));
        // A second tap on the button, now labelled "View", must not download again; it reports
        // that with its own toast.
        row.findViewById(R.id.pdfOffLineDownload).performClick();
        assertEquals("File Already Downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAudioItemPlaysInlineAndAgainAfterItEnds() throws Exception {
        // MediaInfo(5000, 100) describes a track 5000 ms long that finishes preparing 100 ms after
        // the asynchronous prepare. Idling 200 ms therefore covers preparation, and the time label
        // shows 5000 ms as "0:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link("burst-balance-sheet.wav")),
                new ShadowMediaPlayer.MediaInfo(5000, 100));
        View row = row("The balance sheet, spoken");
        row.findViewById(R.id.playPauseImg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("0:05", text(row, R.id.audioTime));
        assertEquals(R.drawable.pause_icon, icon(row));

        // Idling six seconds passes the 5 s end, so the completion turns the icon back to play.
        // With EMULATE set in setUp, the next click only shows pause if the row restarts the
        // player from a valid state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(R.drawable.play_icon, icon(row));
        row.findViewById(R.id.playPauseImg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(R.drawable.pause_icon, icon(row));
    }

    @Test
    public void anotherAudioItemPlaysItsOwnTrack() throws Exception {
        // Appends an audio item to burst "2"'s items on the server, then rebuilds the activity so
        // the list is fetched again with the new row.
        TestServer.get().find("bursts", "2").getAsJsonArray("items").add(new com.google.gson.JsonParser().parse(
                "{\"id\": \"25\", \"type\": \"audio\", \"name\": \"Ledgers, spoken\", \"file\": \"burst-java-podcast.wav\"}"));
        bursts = Robolectric.buildActivity(BurstsActivity.class).setup().get();
        TestServer.idleUntil(() -> row("Ledgers, spoken") != null);
        // The two tracks last 5 s and 3 s. The second row's "0:03" label therefore proves it
        // loaded its own file rather than reusing the first one's.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link("burst-balance-sheet.wav")),
                new ShadowMediaPlayer.MediaInfo(5000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link("burst-java-podcast.wav")),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
        View first = row("The balance sheet, spoken");
        // The first track is started and then clicked again before the second row is tapped.
        first.findViewById(R.id.playPauseImg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        first.findViewById(R.id.playPauseImg).performClick();

        View second = row("Ledgers, spoken");
        second.findViewById(R.id.playPauseImg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("0:03", text(second, R.id.audioTime));
        assertEquals(R.drawable.pause_icon, icon(second));
    }

    /**
     * Reads which drawable resource the play/pause ImageView was created from, through
     * Robolectric's drawable shadow. The result can then be compared with R.drawable.play_icon or
     * pause_icon.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.playPauseImg)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anEpubItemIsDownloadedThenOpenedInTheReader() throws Exception {
        // Tapping an epub row fetches the file first. The expected toast then names that file and
        // says no reader is there to open it.
        row("Accounting Basics reader").findViewById(R.id.epubViewLayout).performClick();
        TestServer.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No epub reader"));
        assertEquals("No epub reader here to open burst-accounting.epub", ShadowToast.getTextOfLatestToast());
        // The book is saved under ByDegree/Bursts in DCIM, and a non-zero length shows that data
        // was written.
        assertTrue(dcim("ByDegree/Bursts/burst-accounting.epub").length() > 0);
    }

    @Test
    public void anEpubThatCantBeFetchedIsNotOpened() throws Exception {
        // Points the third entry of burst "2"'s items (index 2) at "gone.epub". The test expects
        // fetching it to end in the download error toast.
        TestServer.get().find("bursts", "2").getAsJsonArray("items").get(2).getAsJsonObject().addProperty("file", "gone.epub");
        bursts = Robolectric.buildActivity(BurstsActivity.class).setup().get();
        TestServer.idleUntil(() -> row("Accounting Basics reader") != null);
        row("Accounting Basics reader").findViewById(R.id.epubViewLayout).performClick();
        // Waits for any toast, since only one is expected after the tap.
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("File Download error !", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the video row, plays the started player for a while, backs out of it and hands its result back; the Burst request that follows. */
    private Map<String, String> watch(String name, String file) throws Exception {
        // A one-minute track (60000 ms) is registered. The 10 s watched below therefore ends with
        // the video still partway through when the user backs out.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link(file)), new ShadowMediaPlayer.MediaInfo(60000, 100));
        row(name).findViewById(R.id.videoPreviewImg).performClick();
        ShadowActivity.IntentForResult started = shadowOf(bursts).getNextStartedActivityForResult();
        assertEquals(MdActivity.class.getName(), started.intent.getComponent().getClassName());
        // The activity is started for a result with request code 8001. receiveResult below hands
        // the result back under that started intent.
        assertEquals(8001, started.requestCode);
        assertEquals("Bursts", started.intent.getStringExtra("Page"));
        assertEquals(link(file), started.intent.getStringExtra("videoUrl"));

        // The player is built from the exact intent the row started, so it sees the same "Page"
        // and "videoUrl" extras.
        Activity player = Robolectric.buildActivity(MdActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Backing out must finish the player with RESULT_OK. Its result intent is what the bursts
        // screen then receives.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());

        // Counts the Burst requests first, so the wait below can tell a new request from earlier
        // ones.
        int before = TestServer.get().requestsTo("Burst").size();
        shadowOf(bursts).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        SwipeRefreshLayout swipe = bursts.findViewById(R.id.swipe_refresh_bursts);
        // Waits for both a new Burst request and the end of the swipe-refresh spinner. That way
        // the reloaded list is in place before the caller reads rows.
        TestServer.idleUntil(() -> TestServer.get().requestsTo("Burst").size() > before && !swipe.isRefreshing());
        List<Map<String, String>> sent = TestServer.get().requestsTo("Burst");
        // The newest request is the one sent after the result.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void aWatchedVideosLogGoesWithTheNextBurstsRequest() throws Exception {
        // The WebKeys.data parameter of that request carries the watch log. The test checks that
        // it names child id "13" and status "702".
        String log = watch("Introduction video", "burst-intro.mp4").get(WebKeys.data);
        assertTrue(log, log.contains("\"burst_child_id\":\"13\"") && log.contains("\"status\":\"702\""));
        // After the refresh, the watched video's row reads "In Progress" while an unwatched
        // video's row stays "new".
        assertEquals("In Progress", text(row("Introduction video"), R.id.txtBurstviewStatus));
        assertEquals("new", text(row("Posting a journal entry"), R.id.txtBurstviewStatus));
    }
}
