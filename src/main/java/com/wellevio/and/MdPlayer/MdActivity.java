/*
 * Plays a video full screen with ExoPlayer. The source is either a single URL from the launching
 * intent or, when a "Page" extra is present, one entry of a course's video list loaded from the
 * app database and picked by matching that URL. initializePlayer builds a fresh player for the
 * current list position, and the lifecycle methods create and release it. Prev, next and an
 * autoplay countdown move through the list by changing currentVideoPos and rebuilding the player.
 * On the "Bursts" page a once-a-second runnable samples the position, while seeks, completion,
 * renderer shutdown and back press append watch segments to burstArray. That array is posted to a
 * web service or returned to the caller, and read status, view status and the resume point are
 * written to the local database.
 */
package com.wellevio.and.MdPlayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.BurstsModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Utils.NotificationUtils;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MdActivity extends AppCompatActivity {

    /**
     * Non-null only between initializePlayer and releasePlayer. releasePlayer sets it back to
     * null, and onResume uses that to decide whether to build a new one.
     */
    private SimpleExoPlayer player;
    private Handler handler;
    /**
     * Both values are in whole seconds. currentDuration is sampled by the runnable and by
     * releasePlayer. totalDuration is set in STATE_READY and is not reset by initializePlayer, so
     * before that state it still holds 0 or the previous video's length.
     */
    private long currentDuration = 0;
    private long totalDuration = 0;
    private String videoUrl;
    /**
     * Defaults to empty, and onCreate also turns a null extra into empty, so every
     * equals("Bursts") check below works on a non-null string.
     */
    private String Page_Request_From = "";
    private TextView exo_position;
    private ProgressBar progress_page;
    private ImageButton exo_pause;

    private boolean isVideoStarted = false;

    private int currentVideoPos = 0; // current video position on list
    private int lastVideoIndex = 0; // index of the last video on list
    private ArrayList<BurstsModel> videoList = new ArrayList<>(); // video list
    private boolean isVideoLinks = false;
    private ImageButton exo_ffwd, exo_rew, exo_prev, exo_next, exo_play;
    private Switch swtch_autoplay;
    private TextView txt_autoplay_timer;
    private CountDownTimer timer;
    private ImageView img_replay;
    /**
     * Holds segments for the current video only. initializePlayer replaces it with an empty array,
     * then makeBurstJsonArray appends one object per logged segment.
     */
    private JSONArray burstArray = null;
    private String burstId = "";
    private String burstChildId = "";
    private int courseId = 0;
    /**
     * Status codes written into each segment: 701 for a watch that reached the end, 702 for a
     * partial one.
     */
    private int Burst_Video_Log_Finished = 701;
    private int Burst_Video_Log_InProgress = 702;
    /**
     * Second at which the current segment began. It is the resume point when a video loads, then
     * the new position after each seek.
     */
    private long start_time = 0;
    /**
     * Resume point in seconds, read from the list entry. seekTo takes milliseconds, so 90 becomes
     * 90000.
     */
    private int lastPlayedTime = 0;
    private DefaultTrackSelector trackSelector;
    /**
     * Carried across releasePlayer and initializePlayer, so a rebuilt player keeps the previous
     * play or pause choice.
     */
    private boolean shouldAutoPlay;
    private BandwidthMeter bandwidthMeter;
    private DataSource.Factory mediaDataSourceFactory;
    private Timeline.Window window;

    /**
     * Samples the position once a second on the Bursts page; STATE_READY posts it. Integer
     * division truncates, so 125400 ms records 125. It stops re-posting once the sample equals
     * totalDuration. releaseHandler removes it on seeks, end, stop and rebuild.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                if (currentDuration == totalDuration) {
                    releaseHandler();
                } else {
                    currentDuration = player.getCurrentPosition() / 1000;
                    handler.postDelayed(this, 1000); // each second
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);



        setContentView(R.layout.hplib_activity_video_player);
        // Registered on the shared event bus here and unregistered in onDestroy, so the two calls
        // stay paired.
        GlobalBus.getBus().register(this);

        // initialize
        progress_page = findViewById(R.id.progress_page);
        img_replay = (ImageView) findViewById(R.id.img_replay);

        exo_prev = (ImageButton) findViewById(R.id.exo_preVideo);
        exo_rew = (ImageButton) findViewById(R.id.exo_rew);
        exo_play = (ImageButton) findViewById(R.id.exo_play);
        exo_pause = (ImageButton) findViewById(R.id.exo_pause);
        exo_ffwd = (ImageButton) findViewById(R.id.exo_ffwd);
        exo_next = (ImageButton) findViewById(R.id.exo_nextVideo);

        swtch_autoplay = (Switch) findViewById(R.id.swtch_autoplay);
        txt_autoplay_timer = (TextView) findViewById(R.id.txt_autoplay_timer);

        // get video url and set url as Video player url
        exo_position = (TextView) findViewById(R.id.exo_position);

        Intent intent_back = getIntent();
        // The single URL to play. In list mode it is used only to find which list entry to start
        // with.
        videoUrl = intent_back.getStringExtra("videoUrl");


        MyLog.ShowELog("videoUrl", "" + videoUrl);


        // get activity Name for Where is It Called from Page
        try {
            // Without a Page extra there is no list and no logging, because each logging path
            // requires the value "Bursts".
            Page_Request_From = intent_back.getStringExtra("Page");
            if (Page_Request_From == null) {
                Page_Request_From = "";
            } else {
                // Any non-null Page loads the course's videos; crseId is 0 when the extra is
                // absent.
                long crseId = getIntent().getLongExtra("crseId", 0);
                videoList.addAll(ByDegreeApplication.getDb().getBurstsVideos(crseId));
                int mListSize = videoList.size();
                if (mListSize > 0) {
                    isVideoLinks = true;
                    // The last index, not the count: with 4 videos it is 3. A single video is a
                    // list of one, so its ids, resume point and log are known too.
                    lastVideoIndex = mListSize - 1;
                    // The loop has no break, so if a link appears twice the later index wins. With
                    // no match the start position stays 0.
                    for (int i = 0; i < videoList.size(); i++) {
                        String Link = videoList.get(i).getBurstLink();
                        if (videoUrl.equals(Link)) {
                            currentVideoPos = i;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure while loading the list is only printed; isVideoLinks and the list keep
            // whatever state they had reached.
            e.printStackTrace();
        }

        makeProxyUrl();



        // The first player starts playing as soon as it is ready.
        shouldAutoPlay = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        // The bandwidth meter doubles as the transfer listener. Bytes loaded through this factory
        // feed the estimates used by the adaptive track selection built in initializePlayer.
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener)
                bandwidthMeter);


        window = new Timeline.Window();



        // Replay rebuilds the player instead of seeking. In list mode the new player resumes from
        // the entry's last play time as held in videoList.
        img_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset video position
                img_replay.setVisibility(View.GONE);
                releasePlayer();
                initializePlayer();
            }
        });

        exo_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextClick();
            }
        });

        // At the first entry, prev reloads the same video rather than moving; otherwise it steps
        // back one and rebuilds. The spinner shown here is hidden again by STATE_READY.
        exo_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress_page.setVisibility(View.VISIBLE);
                if (currentVideoPos == 0) {
                    exo_prev.setVisibility(View.GONE);
                    exo_next.setVisibility(View.VISIBLE);
                    releasePlayer();
                    initializePlayer();
                } else if (currentVideoPos > 0) {
                    currentVideoPos--;
                    releasePlayer();
                    initializePlayer();
                }
                MyLog.ShowELog("Video", " " + currentVideoPos);
            }
        });
    }

    /**
     * Mirrors prev. At the last index it hides next and reloads the same video; otherwise it
     * advances by one. With 4 videos, position 2 goes to 3, and a further click at 3 only restarts
     * it. The autoplay countdown also ends here.
     */
    private void nextClick() {
        progress_page.setVisibility(View.VISIBLE);
        if (currentVideoPos == lastVideoIndex) {

            exo_next.setVisibility(View.GONE);
            progress_page.setVisibility(View.GONE);
            releasePlayer();
            initializePlayer();

        } else if (currentVideoPos < lastVideoIndex) {
            currentVideoPos++;
            releasePlayer();
            initializePlayer();
        }
        MyLog.ShowELog("Video", " " + currentVideoPos);
    }

    private void initializePlayer() {


        // Clears per-video state first: the log, the segment start, the sampled position, the
        // polling runnable and any pending autoplay countdown. This keeps anything from the
        // previous video out of the new video's segments.
        isVideoStarted = false;
        burstArray = new JSONArray();
        start_time = 0;
        currentDuration = 0;
        releaseHandler();
        cancelTimer();

        SimpleExoPlayerView playerView = findViewById(R.id.player_view);

        playerView.requestFocus();


        Handler mainHandler = new Handler();



        // create a video track selector
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        // A new selector is made for each player because releasePlayer sets the field to null.
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // create a player instance
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        playerView.setPlayer(player);
        player.setPlayWhenReady(shouldAutoPlay);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // prepare the player with media Source
        ExtractorMediaSource mediaSource = null;

        // In list mode the ids, course and resume point come from the entry at currentVideoPos.
        // These fields are what makeBurstJsonArray and the database updates use.
        if (isVideoLinks) {
            String link = videoList.get(currentVideoPos).getBurstLink();
            burstId = videoList.get(currentVideoPos).getBurstId();
            burstChildId = videoList.get(currentVideoPos).getBurstChildId();
            courseId = videoList.get(currentVideoPos).getCourseId();
            lastPlayedTime = videoList.get(currentVideoPos).getLastPlayTime();
            start_time = lastPlayedTime;
            // The seek is issued before prepare, so playback starts at the resume point.
            // start_time was set to the same value, so the first segment begins there too.
            player.seekTo(lastPlayedTime*1000);
            MyLog.ShowELog("lastPlayedTime", "" + lastPlayedTime);
            // Marks the entry as read as soon as it is loaded, whether or not it is watched.
            ByDegreeApplication.getDb().updateBurstChildIsRead(1, Integer.valueOf(burstChildId));
            MyLog.ShowELog("videoUrl", link);
            mediaSource = new ExtractorMediaSource(Uri.parse(link), mediaDataSourceFactory, extractorsFactory, null, null);
        } else {
            MyLog.ShowELog("videoUrl", videoUrl);
            // Single-URL mode leaves the ids untouched, so no list entry is tied to this playback.
            mediaSource = new ExtractorMediaSource(Uri.parse(videoUrl), mediaDataSourceFactory, extractorsFactory, null, null);
        }

        player.prepare(mediaSource);

        playerView.setBackgroundColor(getResources().getColor(R.color.black));

        // create ExoPlayer listener for event callbacks
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                // called when the timeline changed
                MyLog.ShowELog("addListener", "onTimelineChanged");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                // called when the available or selected track changed
                MyLog.ShowELog("addListener", "onTracksChanged");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) { // called when buffering state change
                MyLog.ShowELog("addListener", "onLoadingChanged");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // called when the playback state change
                switch (playbackState) {
                    case ExoPlayer.STATE_IDLE:
                        MyLog.ShowELog("onPlayerStateChanged", "STATE_IDLE");
                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        MyLog.ShowELog("onPlayerStateChanged", "STATE_BUFFERING");
                        // Buffering also hides replay, so the replay button disappears once
                        // loading resumes.
                        progress_page.setVisibility(View.VISIBLE);
                        img_replay.setVisibility(View.GONE);
                        break;
                    case ExoPlayer.STATE_READY:
                        MyLog.ShowELog("onPlayerStateChanged", "STATE_READY");
                        // isVideoStarted gates the logging in onVideoDisabled. A player released
                        // before it ever became ready sends nothing.
                        isVideoStarted = true;
                        progress_page.setVisibility(View.GONE);
                        // READY can fire more than once per video, for example after buffering.
                        // Each time the sample is zeroed and the runnable is posted on a new
                        // Handler.
                        currentDuration = 0;
                        // Media duration in whole seconds; for example, 301500 ms gives 301. The
                        // runnable and the 20-second reminder check compare against this value.
                        totalDuration = player.getDuration() / 1000;
                        exo_rew.setVisibility(View.VISIBLE);
                        exo_ffwd.setVisibility(View.VISIBLE);


                        if (Page_Request_From.equals("Bursts")) {
                            handler = new Handler();
                            handler.post(runnable);
                            if (isVideoLinks) {
                                updateBurstStatusInDb("In Progress");

                                // This is checked before position 0, so a single video (index 0
                                // of 0) shows only prev, which restarts it.
                                if (currentVideoPos == lastVideoIndex) {
                                    exo_prev.setVisibility(View.VISIBLE);
                                    exo_next.setVisibility(View.GONE);
                                    swtch_autoplay.setVisibility(View.GONE);
                                } else if (currentVideoPos == 0) {
                                    exo_prev.setVisibility(View.GONE);
                                    exo_next.setVisibility(View.VISIBLE);
                                    swtch_autoplay.setVisibility(View.VISIBLE);
                                } else {
                                    exo_prev.setVisibility(View.VISIBLE);
                                    exo_next.setVisibility(View.VISIBLE);
                                    swtch_autoplay.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                    case ExoPlayer.STATE_ENDED:
                        MyLog.ShowELog("onPlayerStateChanged", "STATE_ENDED");
                        img_replay.setVisibility(View.VISIBLE);
                        progress_page.setVisibility(View.GONE);
                        if (Page_Request_From.equals("Bursts")) {
                            // remove runnable
                            releaseHandler();
                            // time_stop is forced to the full length so the finished segment runs
                            // to the end. For example, a resume from 120 in a 301-second video
                            // logs 120 to 301 with status 701.
                            currentDuration = totalDuration;
                            makeBurstJsonArray(Burst_Video_Log_Finished);
                            updateBurstStatusInDb("completed");
                            // Zeroed before saving, so the stored resume point for a finished
                            // video is 0.
                            currentDuration = 0;
                            updateBurstChildLastPlayedTime();
                            // Posts every segment logged for this video so far, including
                            // in-progress ones from earlier seeks.
                            sendBurstInfoRequest();
                            // video is completed automatically go to next video
                            if (isVideoLinks && swtch_autoplay.isChecked()) {
                                MyLog.ShowELog("swtch_autoplay", "autoplay started");
                                // Six seconds, ticking each second. The label shows whole seconds
                                // left, so 4200 ms remaining shows "04". onFinish advances through
                                // nextClick. cancelTimer, called from initializePlayer and onStop,
                                // stops a pending countdown.
                                timer = new CountDownTimer(6000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        txt_autoplay_timer.setVisibility(View.VISIBLE);
                                        txt_autoplay_timer.setText(String.format("%02d", millisUntilFinished / 1000 % 60));
                                    }

                                    public void onFinish() {
                                        img_replay.setVisibility(View.GONE);
                                        swtch_autoplay.setVisibility(View.GONE);
                                        txt_autoplay_timer.setVisibility(View.GONE);
                                        nextClick();
                                    }
                                };
                                timer.start();
                            }

                        }
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // called when error occurres during playback
                MyLog.ShowELog("addListener", "onPlayerError");
                // An error only hides the spinner; no segment is logged and no status is written.
                progress_page.setVisibility(View.GONE);
            }

            @Override
            public void onPositionDiscontinuity() {
                // called when media position jumps from one place to another
                MyLog.ShowELog("addListener", "onPositionDiscontinuity");
                // A jump closes the segment from start_time to the last sampled second as in
                // progress, then opens the next segment at the new position. Polling stays stopped
                // until STATE_READY posts the runnable again.
                if (Page_Request_From.equals("Bursts")) {
                    releaseHandler();
                    makeBurstJsonArray(Burst_Video_Log_InProgress);
                    start_time = player.getCurrentPosition() / 1000;
                    MyLog.ShowELog("start_time", "" + start_time);
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                //called when playback parameters(playing speed) change
                MyLog.ShowELog("addListener", "onPlaybackParametersChanged");
            }
        });

        player.setVideoDebugListener(new VideoRendererEventListener() {

            @Override
            public void onVideoEnabled(DecoderCounters counters) {

            }

            @Override
            public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

            }

            @Override
            public void onVideoInputFormatChanged(Format format) {

            }

            @Override
            public void onDroppedFrames(int count, long elapsedMs) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            @Override
            public void onRenderedFirstFrame(Surface surface) {

            }

            @Override
            public void onVideoDisabled(DecoderCounters counters) {
                // Runs when the video renderer is disabled. If the video had started and back was
                // not pressed, a sample short of the full length logs, sends and marks a partial
                // segment. Separately, a sample 20 or more seconds before the end posts reminder
                // notification 1010; for example, 280 of 300 qualifies.
                MyLog.ShowELog("onVideoDisabled", "onVideoDisabled");
                try {
                    if (isVideoStarted) {
                        if (Page_Request_From.equals("Bursts")) {

                            // Back press puts its segment into the activity result, so it is not
                            // also sent from here.
                            if (!isBackPressed) {
                                if (currentDuration != totalDuration) {
                                    makeBurstJsonArray(Burst_Video_Log_InProgress);
                                    sendBurstInfoRequest();
                                    updateBurstStatusInDb("In Progress");
                                }
                            }

                            if (currentDuration <= (totalDuration - 20)) {
                                NotificationUtils notify = new NotificationUtils(MdActivity.this);
                                notify.showNotificationMessage("Bursts", "Dear " + ByDegreeApplication.getSession().get(SessionKeys.name) + " , it seems you've not completed the Burst. Please complete it soon to stay on top of your course.", "", null, 1010);
                                notify.playNotificationSound();
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


    }

    // update burst child view status
    private void updateBurstStatusInDb(String In_Progress) {
        try {
            if (Page_Request_From.equals("Bursts")) {
                // Writes the given view status for the current child id. Any failure, such as a
                // child id that is not a number, is only logged.
                ByDegreeApplication.getDb().updateBurstChildViewStatus(In_Progress, Integer.valueOf(burstChildId));
            }
        } catch (Exception e) {
            MyLog.ShowELog("Exception", "" + e.toString());
        }

    }


    private void updateBurstChildLastPlayedTime() {
        try {
            if (Page_Request_From.equals("Bursts")) {
                // Stores currentDuration as the resume point, so callers set it first. STATE_ENDED
                // zeroes it beforehand; onStop uses the last sample.
                ByDegreeApplication.getDb().updateBurstChildLastPlayedTime(currentDuration, Integer.valueOf(burstChildId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseHandler() {
        // Does nothing until STATE_READY has created a handler.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    // release the player
    private void releasePlayer() {
        if (player != null) {
            // Captures the position and the play or pause choice before release, for later saves
            // and the next initializePlayer. Setting player to null lets onResume rebuild it.
            currentDuration = player.getCurrentPosition() / 1000;
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API levels above 23 the player lives from onStart to onStop; on 23 and below it lives
        // from onResume to onPause.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check also rebuilds on newer API levels if the player was released while the
        // activity stayed started.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the resume point from the last sample before anything is released. Cancelling the
        // countdown keeps autoplay from firing after the activity is hidden.
        updateBurstChildLastPlayedTime();
        releaseHandler();
        cancelTimer();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Set once on back press and never cleared; onVideoDisabled reads it.
     */
    boolean isBackPressed = false;

    @Override
    public void onBackPressed() {
        isBackPressed = true;

        // On the Bursts page, back returns the segment log to the caller as a JSON string under
        // "videojson" instead of the default back behaviour.
        if (Page_Request_From.equals("Bursts")) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();


            if (player != null && player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                // STATE_ENDED already appended the finished entry for this video.
            } else if (currentDuration != totalDuration) {
                // A sample short of the full length adds a 702 segment. If the sample equals the
                // full length, a 701 segment is added instead.
                makeBurstJsonArray(Burst_Video_Log_InProgress);
            } else {
                makeBurstJsonArray(Burst_Video_Log_Finished);
            }

            bundle.putString("videojson", "" + burstArray);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }

    }

    void makeProxyUrl() {
    }

    private void makeBurstJsonArray(int log_status) {
        // Appends one segment for the current entry and does nothing off the Bursts page. Every
        // value except course_id is stored as a string. For example: start "120", stop "185",
        // length "301", status "702".
        if (Page_Request_From.equals("Bursts")) {
            JSONObject burst_obj = new JSONObject();
            try {
                burst_obj.put("burst_id", burstId);
                burst_obj.put("burst_child_id", burstChildId);
                burst_obj.put("course_id", courseId);
                burst_obj.put("status", log_status + "");
                burst_obj.put("time_start", start_time + ""); // the position your video started from
                burst_obj.put("time_stop", currentDuration + ""); // the position video is stopped
                burst_obj.put("video_length", totalDuration + ""); // video total duration
                MyLog.ShowELog("burst info", burst_obj + "");
                burstArray.put(burst_obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendBurstInfoRequest() {
        ArrayList<RequestModel> list = new ArrayList<>();
        // Sends the user id and the whole segment array as one string parameter; the reply goes to
        // responseListener.
        list.add(new RequestModel(WebKeys.user_id, ByDegreeApplication.getSession().get(SessionKeys.UserId)));
        list.add(new RequestModel(WebKeys.data, burstArray + ""));
        HttpRqst httpRqst = new HttpRqst();
        httpRqst.MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls
                .Burst_Video_Log, list, responseListener);

    }

    /**
     * Successful replies are parsed; error replies are ignored without feedback.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String requestTag) {

            parseBurstResult(response);

        }

        @Override
        public void getResponseError(String error, String requestTag) {
        }
    };

    private void parseBurstResult(String response) {
        try {
            JSONObject jResults = new JSONObject(response);
            String code = jResults.optString(WebKeys.code);
            String message = jResults.optString(WebKeys.message);
            String result = jResults.optString(WebKeys.result);


            // A success code needs no action; an error code shows the server's message as a toast.
            // A reply that is not JSON is only printed.
            if (code.equals(WebUrls.Code_Success)) {

            } else if (code.equals(WebUrls.Code_Error)) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
