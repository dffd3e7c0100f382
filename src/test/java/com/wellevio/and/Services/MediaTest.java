/*
 * Tests the background voice playback that NotificationAdapter's voice rows start. Each test shows
 * the rows in a bare Activity, taps play or pause, and feeds every resulting start intent into one
 * MediaPlayerService controller. ShadowMediaPlayer is told each file's length, and the main looper
 * clock is advanced with idle to stand in for playing time. The tests then check the row's button
 * visibility, time labels and seek bar, and the broadcast sent when a second message interrupts
 * the first. Two pieces of state are shared within a test: the fake server's base URL and the
 * service controller, which is created on the first tap and reused afterwards.
 */
package com.wellevio.and.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.Adapters.NotificationAdapter;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Models.NotificationModel;
import com.wellevio.and.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Background voice playback: NotificationAdapter's voice rows (its only caller; nothing in the app shows
 * that adapter yet, so a plain screen holds it here) start MediaPlayerService with the row's file.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private String base;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until the first tap. After that, the same service instance handles every later start,
     * as a running service would.
     */
    private ServiceController<MediaPlayerService> service;

    @Before
    public void setUp() {
        base = TestServer.fresh().baseUrl();
    }

    private static void idle(int seconds) {
        // Adds a 500 ms margin so the clock passes the whole seconds asked for. For example,
        // idle(3) advances 3500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 500));
    }

    /** A voice message notification whose file the media "device" plays for so many seconds. */
    private NotificationModel voice(String file, int seconds) {
        String url = base + "/files/" + file;
        // Registers the clip length for exactly this URL. The second MediaInfo argument is the
        // preparation delay, so the clip is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        NotificationModel m = new NotificationModel();
        m.setNotification_type("Im");
        m.setNotification_data_message_type("16");
        m.setNotification_msg(url);
        m.setNotification_title("<b>Meera Iyer</b> sent you a voice message");
        m.setNotification_datetime("1570005000000");
        return m;
    }

    private static RecyclerView rows(NotificationModel... items) {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rows = new RecyclerView(screen);
        rows.setLayoutManager(new LinearLayoutManager(screen));
        List<NotificationModel> list = new ArrayList<>();
        for (NotificationModel m : items) {
            list.add(m);
        }
        rows.setAdapter(new NotificationAdapter(list, screen));
        screen.setContentView(rows);
        // Idling lets the RecyclerView lay out and bind its rows. Without it,
        // findViewHolderForAdapterPosition in row would return null.
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    private static View row(RecyclerView rows, int position) {
        // Only positions already laid out have a view holder. Any other position fails here with a
        // NullPointerException.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the view and hands the service the start the tap asked for, as the system would. */
    private void tap(View button) {
        button.performClick();
        // The click only records the start request with the shadow application. Nothing runs it,
        // so the test delivers it to the service itself.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(MediaPlayerService.class, start).create();
        }
        // The start id is 1 on every delivery. The looper is idled afterwards so the player and
        // row updates run before the caller checks them.
        service.get().onStartCommand(start, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aVoiceMessagePlaysPausesResumesAndCompletesInTheBackground() {
        View row = row(rows(voice("burst-java-podcast.wav", 10)), 0);
        tap(row.findViewById(R.id.play));
        idle(3);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pause).getVisibility());
        // The total and running time use different formats: "0:10" against "00:03".
        assertEquals("0:10", text(row, R.id.total_time));
        assertEquals("00:03", text(row, R.id.run_time));
        // After the first play the service runs in the foreground, showing its notification under
        // id 206.
        assertEquals(206, shadowOf(service.get()).getLastForegroundNotificationId());

        tap(row.findViewById(R.id.pause));
        idle(3);
        assertEquals(View.VISIBLE, row.findViewById(R.id.play).getVisibility());
        // While paused, 3 more seconds pass and the running time stays at 3.
        assertEquals("00:03", text(row, R.id.run_time));

        tap(row.findViewById(R.id.play));
        idle(2);
        // Resumes from 3 s, so 2 more seconds show 00:05. The next 6 s pass the 10 s end, which
        // must restore play, hide pause and reset the seek bar to 0.
        assertEquals("00:05", text(row, R.id.run_time));
        idle(6);
        assertEquals(View.VISIBLE, row.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.pause).getVisibility());
        assertEquals(0, ((SeekBar) row.findViewById(R.id.media_seekbar)).getProgress());
    }

    @Test
    public void aVoiceMessageThatEndedPlaysAgainFromTheStart() {
        View row = row(rows(voice("burst-java-podcast.wav", 5)), 0);
        tap(row.findViewById(R.id.play));
        // Six seconds pass the end of the 5 s clip. The second play must restart at 0, so 2 s
        // later the running time reads 00:02 rather than continuing past the end.
        idle(6);
        assertEquals(View.VISIBLE, row.findViewById(R.id.play).getVisibility());
        tap(row.findViewById(R.id.play));
        idle(2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pause).getVisibility());
        assertEquals("00:02", text(row, R.id.run_time));
    }

    @Test
    public void playbackStopsWhenAnotherAppTakesTheAudio() {
        View row = row(rows(voice("burst-java-podcast.wav", 10)), 0);
        tap(row.findViewById(R.id.play));
        idle(2);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Calls the listener from the app's last audio focus request with a permanent loss. The
        // running time must then stay at 00:02 through 3 more seconds.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle(3);
        assertEquals("00:02", text(row, R.id.run_time));
    }

    @Test
    public void anotherVoiceMessagePausesTheFirstAndTellsTheScreens() {
        List<Intent> heard = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("Chat_Audio_Play_Pause_Handle"));
        RecyclerView rows = rows(voice("shot-c1.wav", 20), voice("shot-c3.wav", 20));
        tap(row(rows, 0).findViewById(R.id.play));
        idle(4);
        tap(row(rows, 1).findViewById(R.id.play));
        idle(2);
        // Exactly one status broadcast arrives, for the first row (audioPosition 0). Its progress
        // is about 4000 ms, within 600 ms, because it played for 4 s plus the 500 ms margin.
        assertEquals(1, heard.size());
        assertEquals("Audio_Paused", heard.get(0).getStringExtra("status"));
        assertEquals(0, heard.get(0).getIntExtra("audioPosition", -1));
        assertEquals(4000, heard.get(0).getIntExtra("progress", -1), 600);
        assertEquals("00:02", text(row(rows, 1), R.id.run_time));
        // The paused first row keeps showing 00:04 while the second row plays.
        assertEquals("00:04", text(row(rows, 0), R.id.run_time));
    }
}
