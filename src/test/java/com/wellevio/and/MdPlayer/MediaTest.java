/*
 * Plays media through Robolectric's shadowed players and the local test server. It covers burst
 * videos in MdActivity (controls, resume point, watch-log posts, playlist advance and the autoplay
 * switch), full-screen video in VideoPlayerActivity, chat voice messages through the shared
 * MAudioPlayer, and epub bursts downloaded from the bursts list. media() registers a file's
 * duration with ShadowMediaPlayer, and idle() steps the main looper, which is the only way
 * playback time advances here. Burst videos are opened as a user would open them: a row in
 * BurstsActivity is tapped, MdActivity is built from the intent that tap started, and the result
 * goes back through receiveResult. Failures are produced by ShadowMediaPlayer exceptions or by
 * editing the server's data, and are checked through toasts.
 */
package com.wellevio.and.MdPlayer;

import static com.wellevio.and.ByDegree.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.ByDegree.BurstsActivity;
import com.wellevio.and.ByDegree.JamsActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Models.BurstsModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.TestServer;
import com.wellevio.and.Utils.FileUtils;
import com.wellevio.and.VideoPlayer.VideoPlayerActivity;
import com.wellevio.and.Webservices.WebKeys;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Base URL of the fresh test server; media URLs are built from it so the sources registered
     * with ShadowMediaPlayer match the URLs the screens request.
     */
    private String base;

    @Before
    public void setUp() {
        base = TestServer.fresh().baseUrl();
        // The shared MAudioPlayer instance is reached through getInstance, so its remembered uri
        // is cleared before each test.
        MAudioPlayer.getInstance().clearUri();
    }

    /** The session keys LoginActivity saves for Asha (user 7), in Accounting Basics (course 101). */
    private static void login() {
        // Course 101 and chatroom 501 set here are what the bursts and jams screens load for this
        // user.
        MySession s = ByDegreeApplication.getSession();
        s.SaveStringPref(SessionKeys.UserId, "7");
        s.SaveStringPref(SessionKeys.name, "Asha Rao");
        s.SaveStringPref(SessionKeys.college_id, "1");
        s.SaveStringPref(SessionKeys.CourseId, "101");
        s.SaveStringPref(SessionKeys.CourseName, "Accounting Basics");
        s.SaveStringPref(SessionKeys.chatroom_id, "501");
        s.SaveStringPref(SessionKeys.chatroom_name, "Accounting Basics Jams");
    }

    /** The media "device" (the shadowed MediaPlayer): the server's file decodes to so many seconds. */
    private String media(String file, int seconds) {
        String url = base + "/files/" + file;
        // Registers the URL so a shadowed player prepares it with this duration and no preparation
        // delay; 30 seconds becomes a MediaInfo of 30000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return url;
    }

    /** Lets so many seconds (and a half, clear of the players' once-a-second ticks) of playback pass. */
    private static void idle(int seconds) {
        // idle(5) advances 5500 ms, so a readout that ticks once a second shows 5 s rather than
        // landing on a tick boundary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 500));
    }

    private static String text(View root, int id) {
        // The id must name a TextView, or the cast fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown row of the list listId that holds the view id (whose tag is the item childId, if given). */
    private static View row(Activity screen, int listId, int id, String childId) throws Exception {
        RecyclerView rows = screen.findViewById(listId);
        // Waits until the adapter has rows before scanning, since the list loads from the server.
        TestServer.idleUntil(() -> rows.getAdapter().getItemCount() > 0);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // A row only gets a view holder once it is laid out, so each position is scrolled to
            // and the looper idled before its holder is looked up.
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder h = rows.findViewHolderForAdapterPosition(i);
            View v = h == null ? null : h.itemView.findViewById(id);
            // A row matches when it holds the view id, that view is shown and, when childId is
            // given, the view's tag is a BurstsModel with that burst child id. The first match is
            // returned.
            if (v != null && v.isShown() && (childId == null || childId.equals(((BurstsModel) v.getTag()).getBurstChildId()))) {
                return h.itemView;
            }
        }
        // Fails the test instead of returning null when no row matches.
        throw new AssertionError("no row with " + childId);
    }

    /** Taps the preview of the bursts list's video item childId: the player screen it starts. */
    private static Intent tapVideo(BurstsActivity bursts, String childId) throws Exception {
        row(bursts, R.id.viewBurstsList, R.id.videoPreviewImg, childId).findViewById(R.id.videoPreviewImg).performClick();
        // Robolectric does not launch started activities, so the intent is taken from the shadow
        // and the test builds MdActivity from it.
        return shadowOf(bursts).getNextStartedActivityForResult().intent;
    }

    private static JSONObject lastSegment(String log) throws Exception {
        // Parses a watch log given as a JSON array string and returns its final segment; an empty
        // array makes getJSONObject throw.
        JSONArray segments = new JSONArray(log);
        return segments.getJSONObject(segments.length() - 1);
    }

    @Test
    public void aBurstVideoPlaysWithItsControlsAndResumesWhereItWasLeft() throws Exception {
        login();
        media("burst-balance-sheet.mp4", 30);
        BurstsActivity bursts = Robolectric.buildActivity(BurstsActivity.class).setup().get();
        Intent play = tapVideo(bursts, "24");
        ActivityController<MdActivity> first = Robolectric.buildActivity(MdActivity.class, play).setup();
        MdActivity md = first.get();
        // 5.5 s of play, then pause; three more seconds pass to show the position holds at 00:05
        // while paused.
        idle(5);
        md.findViewById(R.id.exo_pause).performClick();
        idle(3);
        assertEquals(View.VISIBLE, md.findViewById(R.id.exo_play).getVisibility());
        assertEquals("00:05", text(md.getWindow().getDecorView(), R.id.exo_position));
        // Back sets the result intent with the watch log under videojson, and its last segment
        // stops at 5 s.
        md.onBackPressed();
        first.pause().stop().destroy();
        Intent result = shadowOf(md).getResultIntent();
        assertEquals("5", lastSegment(result.getStringExtra("videojson")).getString("time_stop"));

        // Hands the result back to the bursts screen, which posts it to the server; that second
        // Burst request carries the same stop time of 5.
        shadowOf(bursts).receiveResult(play, Activity.RESULT_OK, result);
        TestServer.idleUntil(() -> TestServer.get().requestsTo("Burst").size() > 1);
        assertEquals("5", lastSegment(TestServer.get().requestsTo("Burst").get(1).get(WebKeys.data)).getString("time_stop"));
        // A new player for the same item opens at 00:05, the position recorded above, before any
        // playback time has passed.
        MdActivity again = Robolectric.buildActivity(MdActivity.class, tapVideo(bursts, "24")).setup().get();
        assertEquals("00:05", text(again.getWindow().getDecorView(), R.id.exo_position));
    }

    @Test
    public void theBurstsPlaylistPostsTheWatchedVideoAndCountsDownToTheNext() throws Exception {
        login();
        media("burst-balance-sheet.mp4", 30);
        media("burst-intro.mp4", 20);
        BurstsActivity bursts = Robolectric.buildActivity(BurstsActivity.class).setup().get();
        MdActivity md = Robolectric.buildActivity(MdActivity.class, tapVideo(bursts, "24")).setup().get();
        // 31.5 s covers the 30 s video to its end with time to spare.
        idle(31);
        // The finished video is posted as Burst_Video_Log with child id 24, status "701" and a
        // stop time of 30. The autoplay countdown then becomes visible.
        TestServer.idleUntil(() -> TestServer.get().requestsTo("Burst_Video_Log").size() > 0);
        JSONObject segment = lastSegment(TestServer.get().requestsTo("Burst_Video_Log").get(0).get(WebKeys.data));
        assertEquals("24", segment.getString("burst_child_id"));
        assertEquals("701", segment.getString("status"));
        assertEquals("30", segment.getString("time_stop"));
        assertEquals(View.VISIBLE, md.findViewById(R.id.txt_autoplay_timer).getVisibility());

        // Seven more seconds let the countdown run out and load the next item, whose duration
        // reads 00:20. That item shows a previous button but no next button.
        idle(7);
        assertEquals("00:20", text(md.getWindow().getDecorView(), R.id.exo_duration));
        assertEquals(View.GONE, md.findViewById(R.id.exo_nextVideo).getVisibility());
        assertEquals(View.VISIBLE, md.findViewById(R.id.exo_preVideo).getVisibility());
    }

    @Test
    public void backingOutOfAFinishedBurstVideoReturnsOnlyItsFinishedEntry() throws Exception {
        login();
        media("burst-balance-sheet.mp4", 30);
        BurstsActivity bursts = Robolectric.buildActivity(BurstsActivity.class).setup().get();
        MdActivity md = Robolectric.buildActivity(MdActivity.class, tapVideo(bursts, "24")).setup().get();
        idle(31);
        md.onBackPressed();
        // Playing to the end and backing out returns a log of exactly one entry, with the same
        // status as the posted log in the test above.
        JSONArray log = new JSONArray(shadowOf(md).getResultIntent().getStringExtra("videojson"));
        assertEquals(1, log.length());
        assertEquals("701", log.getJSONObject(0).getString("status"));
    }

    @Test
    public void aVideoPlaysFullScreenInVideoPlayerActivity() throws Exception {
        String url = media("shot-q1008.mp4", 12);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("videoUrl", url);
        ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        // After 3.5 s the screen shows the duration 0:12 and the position 0:03. texts is shared
        // from HomeTest and collects the shown texts.
        idle(3);
        List<String> shown = texts(screen.get().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("0:12"));
        assertTrue(shown.toString(), shown.contains("0:03"));
        // Pausing the activity holds playback, so three more seconds leave the position at 0:03.
        screen.pause();
        idle(3);
        assertTrue(texts(screen.get().getWindow().getDecorView()).contains("0:03"));
    }

    @Test
    public void aChatVoiceMessagePlaysAndPausesInItsRow() throws Exception {
        login();
        media("burst-balance-sheet.wav", 30);
        JamsActivity jams = Robolectric.buildActivity(JamsActivity.class).setup().get();
        // A null childId matches any row, so this is the first shown jams row with a seek bar.
        View audio = row(jams, R.id.recycler_jams, R.id.media_seekbar, null);
        audio.findViewById(R.id.play).performClick();
        idle(3);
        assertEquals(View.VISIBLE, audio.findViewById(R.id.pause).getVisibility());
        // The total time comes from the registered 30 s; the run time after 3.5 s reads 0:03.
        assertEquals("0:30", text(audio, R.id.total_time));
        assertEquals("0:03", text(audio, R.id.run_time));
        // After the tap on pause, the run time stays at 0:03 and the shared player reports that it
        // is not playing.
        audio.findViewById(R.id.pause).performClick();
        idle(3);
        assertEquals(View.VISIBLE, audio.findViewById(R.id.play).getVisibility());
        assertEquals("0:03", text(audio, R.id.run_time));
        assertFalse(MAudioPlayer.getInstance().getmMediaPlayer().isPlaying());
    }

    @Test
    public void anEpubBurstIsDownloadedAndOpensInTheReader() throws Exception {
        login();
        BurstsActivity bursts = Robolectric.buildActivity(BurstsActivity.class).setup().get();
        row(bursts, R.id.viewBurstsList, R.id.epubOffLineDownload, "23").findViewById(R.id.epubOffLineDownload).performClick();
        // Waits for the toast naming epub, which reports that no reader is available to open the
        // downloaded file.
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("epub"));
        assertEquals("No epub reader here to open burst-accounting.epub", ShadowToast.getTextOfLatestToast());
        // The file saved in the app's Bursts folder must be the same size as the served file, read
        // from a path relative to the working directory.
        File book = new File(FileUtils.createFolder(bursts, "Bursts"), "burst-accounting.epub");
        assertEquals(Files.size(new File("stubs/server/files/burst-accounting.epub").toPath()), book.length());
    }

    @Test
    public void aVideoScreenStartedWithoutItsUrlSaysSoAndCloses() {
        // Built with no intent, so no videoUrl extra is present.
        VideoPlayerActivity screen = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOnlyVideoOfACourseIsLoggedAgainstItsBurst() throws Exception {
        login();
        // Switching to course 201 gives a bursts list whose video item is child 33.
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.CourseId, "201");
        media("burst-intro.mp4", 20);
        BurstsActivity bursts = Robolectric.buildActivity(BurstsActivity.class).setup().get();
        Intent play = tapVideo(bursts, "33");
        ActivityController<MdActivity> screen = Robolectric.buildActivity(MdActivity.class, play).setup();
        // 21.5 s plays the 20 s video to its end.
        idle(21);
        TestServer.idleUntil(() -> TestServer.get().requestsTo("Burst_Video_Log").size() > 0);
        JSONObject segment = lastSegment(TestServer.get().requestsTo("Burst_Video_Log").get(0).get(WebKeys.data));
        // The posted entry names burst 3 alongside child 33.
        assertEquals("3", segment.getString("burst_id"));
        assertEquals("33", segment.getString("burst_child_id"));

        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // Passes the player's result back, then waits until the bursts screen shows "completed"
        // together with the item's title.
        shadowOf(bursts).receiveResult(play, Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
        TestServer.idleUntil(() -> texts(bursts.getWindow().getDecorView()).contains("completed"));
        assertTrue(texts(bursts.getWindow().getDecorView()).contains("Your first class"));
    }

    @Test
    public void leavingABurstVideoUnfinishedLogsItInProgressAndReminds() throws Exception {
        login();
        media("burst-balance-sheet.mp4", 30);
        BurstsActivity bursts = Robolectric.buildActivity(BurstsActivity.class).setup().get();
        ActivityController<MdActivity> screen = Robolectric.buildActivity(MdActivity.class, tapVideo(bursts, "24")).setup();
        idle(5);
        // Pausing and stopping after 5.5 s, without pressing back, posts the log with status "702"
        // and a stop time of 5. It also raises a reminder notification with id 1010 whose text
        // greets the name saved in login().
        screen.pause().stop();
        TestServer.idleUntil(() -> TestServer.get().requestsTo("Burst_Video_Log").size() > 0);
        JSONObject segment = lastSegment(TestServer.get().requestsTo("Burst_Video_Log").get(0).get(WebKeys.data));
        assertEquals("702", segment.getString("status"));
        assertEquals("5", segment.getString("time_stop"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(manager).getNotification(1010);
        assertTrue(shadowOf(reminder).getContentText().toString().startsWith("Dear Asha Rao , it seems you've not completed the Burst."));
    }

    @Test
    public void aSeekClosesTheWatchedStretchAndOpensOneAtTheJump() throws Exception {
        login();
        media("burst-balance-sheet.mp4", 30);
        BurstsActivity bursts = Robolectric.buildActivity(BurstsActivity.class).setup().get();
        ActivityController<MdActivity> screen = Robolectric.buildActivity(MdActivity.class, tapVideo(bursts, "24")).setup();
        idle(4);
        // Fast-forward after about 4 s of play closes the first stretch at 4 and opens a new one
        // at 19. Playback then runs on to 22 before back is pressed, so the log holds two entries.
        screen.get().findViewById(R.id.exo_ffwd).performClick();
        idle(3);
        screen.get().onBackPressed();
        JSONArray log = new JSONArray(shadowOf(screen.get()).getResultIntent().getStringExtra("videojson"));
        assertEquals(2, log.length());
        assertEquals("0-4", log.getJSONObject(0).getString("time_start") + "-" + log.getJSONObject(0).getString("time_stop"));
        assertEquals("19-22", log.getJSONObject(1).getString("time_start") + "-" + log.getJSONObject(1).getString("time_stop"));
    }

    @Test
    public void withAutoplayOffThePlaylistStaysOnTheEndedVideo() throws Exception {
        login();
        media("burst-balance-sheet.mp4", 30);
        media("burst-intro.mp4", 20);
        BurstsActivity bursts = Robolectric.buildActivity(BurstsActivity.class).setup().get();
        MdActivity md = Robolectric.buildActivity(MdActivity.class, tapVideo(bursts, "24")).setup().get();
        idle(1);
        // Turns the autoplay switch off one second in. After 37 more seconds the 30 s video has
        // ended, the replay button shows, no countdown appears, and the duration still reads
        // 00:30, so the player stayed on the first item.
        md.findViewById(R.id.swtch_autoplay).performClick();
        idle(37);
        assertEquals(View.VISIBLE, md.findViewById(R.id.img_replay).getVisibility());
        assertEquals(View.GONE, md.findViewById(R.id.txt_autoplay_timer).getVisibility());
        assertEquals("00:30", text(md.getWindow().getDecorView(), R.id.exo_duration));
    }

    @Test
    public void aVideoFromAChatPlaysAloneReplaysAndClosesWithoutALog() throws Exception {
        String url = media("shot-q1008.mp4", 10);
        // Started with only a videoUrl, not from the bursts list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MdActivity.class).putExtra("videoUrl", url);
        ActivityController<MdActivity> screen = Robolectric.buildActivity(MdActivity.class, intent).setup();
        MdActivity md = screen.get();
        // The 10 s clip ends within 11.5 s and shows replay. Replaying starts from zero, so 3.5 s
        // later the position reads 00:03.
        idle(11);
        assertEquals(View.VISIBLE, md.findViewById(R.id.img_replay).getVisibility());
        md.findViewById(R.id.img_replay).performClick();
        idle(3);
        assertEquals("00:03", text(md.getWindow().getDecorView(), R.id.exo_position));
        md.onBackPressed();
        screen.pause().stop().destroy();
        assertTrue(md.isFinishing());
        // Backing out of this player gives RESULT_CANCELED, and no watch log reaches the server.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(md).getResultCode());
        assertTrue(TestServer.get().requestsTo("Burst_Video_Log").isEmpty());
    }

    @Test
    public void aWatchLogTheServerRefusesShowsItsMessage() throws Exception {
        login();
        media("burst-balance-sheet.mp4", 30);
        BurstsActivity bursts = Robolectric.buildActivity(BurstsActivity.class).setup().get();
        Intent play = tapVideo(bursts, "24");
        // The burst item is withdrawn on the server while the video plays.
        TestServer.get().find("bursts", "2").getAsJsonArray("items").remove(3);
        // The item is removed after the intent is built but before the player starts, so the log
        // posted at the end names an item the server no longer has, and the server's refusal text
        // is shown as a toast.
        Robolectric.buildActivity(MdActivity.class, play).setup();
        idle(31);
        TestServer.idleUntil(() -> "A watch-log entry names no burst item".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("A watch-log entry names no burst item", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVoiceMessageThatCannotBeLoadedSaysSoAndShowsPlayAgain() throws Exception {
        login();
        // Makes setting this voice file as a shadowed player's data source throw, as an unreadable
        // file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(base + "/files/burst-balance-sheet.wav"), new IOException("unreadable"));
        JamsActivity jams = Robolectric.buildActivity(JamsActivity.class).setup().get();
        View audio = row(jams, R.id.recycler_jams, R.id.media_seekbar, null);
        audio.findViewById(R.id.play).performClick();
        idle(1);
        // One second after play is tapped, the failure toast has appeared and the row shows play
        // again instead of pause.
        assertEquals("Loading Audio Fail.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, audio.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void aVoiceMessageThatEndedPlaysAgainFromTheStart() throws Exception {
        login();
        media("burst-balance-sheet.wav", 10);
        JamsActivity jams = Robolectric.buildActivity(JamsActivity.class).setup().get();
        View audio = row(jams, R.id.recycler_jams, R.id.media_seekbar, null);
        audio.findViewById(R.id.play).performClick();
        // The 10 s clip plays out within 11.5 s, and the row resets to play with a run time of
        // 0:00.
        idle(11);
        assertEquals(View.VISIBLE, audio.findViewById(R.id.play).getVisibility());
        assertEquals("0:00", text(audio, R.id.run_time));
        // Playing again starts from the beginning, so 3.5 s later the run time reads 0:03.
        audio.findViewById(R.id.play).performClick();
        idle(3);
        assertEquals(View.VISIBLE, audio.findViewById(R.id.pause).getVisibility());
        assertEquals("0:03", text(audio, R.id.run_time));
    }

    @Test
    public void aVideoThatCannotBePlayedShowsTheError() {
        String url = base + "/files/shot-q1008.mp4";
        // Registers an exception for the URL, so setting it as a shadowed player's data source
        // throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreadable"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("videoUrl", url);
        Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        // The error toast is checked straight after setup, with no idling.
        assertEquals("Could not play this video.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEpubThatCannotBeDownloadedIsNotOpened() throws Exception {
        login();
        // Renames the file of the epub item so its download fails.
        TestServer.get().find("bursts", "2").getAsJsonArray("items").get(2).getAsJsonObject().addProperty("file", "withdrawn.epub");
        BurstsActivity bursts = Robolectric.buildActivity(BurstsActivity.class).setup().get();
        row(bursts, R.id.viewBurstsList, R.id.epubOffLineDownload, "23").findViewById(R.id.epubOffLineDownload).performClick();
        TestServer.idleUntil(() -> "File Download error !".equals(ShadowToast.getTextOfLatestToast()));
        // The error toast is the only toast shown, so no attempt to open a reader follows the
        // failed download.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
