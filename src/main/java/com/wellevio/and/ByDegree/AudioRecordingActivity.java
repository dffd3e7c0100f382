/*
 * Records microphone audio to an MPEG-4/AAC file under the public DCIM directory and returns that
 * file's path to the calling activity as a result. onCreate fixes the output path from the current
 * time, configures a MediaRecorder and wires the buttons. Record prepares and starts the recorder
 * and begins an elapsed-time display. Stop stops and releases the recorder, and share does the
 * same before returning the path, timestamp and file name with RESULT_OK. After a stop or an abort
 * the shared recorder field is null, and the next record press rebuilds it before prepare.
 */
package com.wellevio.and.ByDegree;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Utils.Toaster;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class AudioRecordingActivity extends Activity {

    private ImageView recordingButton, btn_share, stopButton, playButton, close_audio,btn_shareDisable;
    /**
     * Null after stop, abort or destroy; the record button re-creates it before starting, since a
     * released MediaRecorder cannot be reused.
     */
    private MediaRecorder mediaRecorder;
    private TextView txt_hours_min, txt_sec;
    Handler handler;
    private int sec = 0;
    MediaPlayer mediaPlayer;
    String voiceStoragePath;

    static final String AB = "abcdefghijklmnopqrstuvwxyz";
    static Random rnd = new Random();

    /**
     * Elapsed-realtime base for the timer display, set when recording starts and 0 until then.
     */
    private long mStartTime = 0;
    /**
     * Wall-clock millis captured once in onCreate; it names the output file and is returned in the
     * Milliseconds and filename extras, so every recording in one activity instance targets the
     * same file.
     */
    private long currentTimeStamp;



    /**
     * Shows elapsed recording time as MM:SS and re-posts itself every second until removed from
     * the handler. Example: 125000 ms gives minutes 2 and seconds 5, shown as 02:05; from 100
     * minutes the minutes print with three digits.
     */
    private Runnable mTickExecutor = new Runnable() {
        @Override
        public void run() {
            long millis = 0;

            if (mStartTime >= 0) {
                millis = SystemClock.elapsedRealtime() - mStartTime;
            }

            int minutes = (int) (millis / (1000 * 60));
            int seconds = (int) (millis / 1000) % 60;

            String tempMin;

            if (minutes == 00) {
                tempMin = "00";
            } else if (minutes < 10) {
                tempMin = "0" + minutes;
            } else {
                tempMin = "" + minutes;
            }
            txt_hours_min.setText(tempMin + ":" + (seconds < 10 ? "0" + seconds : seconds));
            // Rescheduling here keeps the loop running; stop, share and onDestroy remove the
            // callback to end it.
            handler.postDelayed(mTickExecutor, 1000);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_audio_recording);

        initViews();
        hasSDCard();

        currentTimeStamp = System.currentTimeMillis();
        File file;
        // A non-null folder extra of any value selects Documents; otherwise recordings go to Jams.
        if(getIntent().getStringExtra("folder") != null){
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ByDegree/Documents");
        }else {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ByDegree/Jams");
        }
        // mkdirs also creates the ByDegree parent directory when it is absent.
        if (!file.exists()) {
            file.mkdirs();
        }

        // The path must exist before initializeMediaRecord, which hands it to setOutputFile; the
        // recorder writes MPEG-4/AAC data here.
        voiceStoragePath = file.getPath() + "/" + currentTimeStamp + ".mp3";
        MyLog.ShowELog("voiceStoragePath",voiceStoragePath);

        // Created on the main thread, so ticks run on the UI thread and may update the TextView
        // directly.
        handler = new Handler();

        //region Find All Ids
        recordingButton = (ImageView) findViewById(R.id.recording_button);
        btn_shareDisable = (ImageView) findViewById(R.id.btn_shareDisable);
        stopButton = (ImageView) findViewById(R.id.stop_button);
        close_audio = (ImageView) findViewById(R.id.close_audio);
        btn_share = (ImageView) findViewById(R.id.btn_share);
        //endregion
        initializeMediaRecord();
        // Placeholder shown until recording begins; pressing it only explains that nothing has
        // been recorded yet.
        btn_shareDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toaster.longToast("you have to record audio first.");
            }
        });
        // Swaps in the live share button, then rebuilds the recorder if an earlier stop or failure
        // released it.
        recordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_shareDisable.setVisibility(View.GONE);
                btn_share.setVisibility(View.VISIBLE);
                if (mediaRecorder == null) {
                    initializeMediaRecord();
                }
                startAudioRecording();
            }
        });

        close_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAudioRecording();
            }
        });

        btn_share.setEnabled(true);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first finalizes the file before its path is handed back to the caller.
                stopAudioRecording();
                if (handler != null) {
                    handler.removeCallbacks(mTickExecutor);
                }
                Intent send_result_data = new Intent();
                send_result_data.putExtra("path", voiceStoragePath);
                // The timestamp is returned as a string, not a long.
                send_result_data.putExtra("Milliseconds", currentTimeStamp+"");
                send_result_data.putExtra("filename", currentTimeStamp+".mp3");
                setResult(RESULT_OK, send_result_data);

                finish();
            }
        });
    }

    private void initViews() {
        txt_hours_min = (TextView) findViewById(R.id.txt_hours_min);
        txt_sec = (TextView) findViewById(R.id.txt_sec);
    }

    /**
     * Builds a string of len lowercase letters, each picked by the shared Random; len 0 yields an
     * empty string.
     */
    private String generateVoiceFilename(int len) {

        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        return sb.toString();
    }

    /**
     * prepare() must follow the configuration in initializeMediaRecord. The timer starts and the
     * buttons switch only if prepare and start both succeed.
     */
    private void startAudioRecording() {
        try {

            mediaRecorder.prepare();
            mediaRecorder.start();
            mStartTime = SystemClock.elapsedRealtime();
            // The first tick comes after 100 ms so 00:00 shows almost at once; later ticks follow
            // every 1000 ms.
            handler.postDelayed(mTickExecutor, 100);

        } catch (IOException e) {
            e.printStackTrace();
            // The recorder is released and share reverts to its disabled placeholder, and the
            // buttons stay in the not-recording state.
            abortAudioRecording();
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            abortAudioRecording();
            return;
        }
        recordingButton.setEnabled(false);
        recordingButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        stopButton.setEnabled(true);
    }

    private void abortAudioRecording() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            // Nulling the field lets the next record press build a fresh recorder.
            mediaRecorder = null;
        }
        btn_share.setVisibility(View.GONE);
        btn_shareDisable.setVisibility(View.VISIBLE);
    }

    /**
     * Schedules the first tick one second out; each tick then reschedules itself.
     */
    public void startTimer() {
        handler.postDelayed(mTickExecutor, 1000);
    }

    /**
     * Same elapsed-time computation as mTickExecutor, but minutes are not zero-padded (65000 ms
     * shows 1:05) and it does not reschedule itself.
     */
    private void tick() {
        long millis = 0;

        if (mStartTime >= 0) {
            millis = SystemClock.elapsedRealtime() - mStartTime;
        }

        int minutes = (int) (millis / (1000 * 60));
        int seconds = (int) (millis / 1000) % 60;

        txt_hours_min.setText(minutes + ":" + (seconds < 10 ? "0" + seconds : seconds));
    }

    /**
     * When the recorder is already null only the timer and buttons are reset, so repeated calls
     * leave the same state.
     */
    private void stopAudioRecording() {
        try {
            if (mediaRecorder != null) {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // such as stopping right after start; release still runs so the native recorder is
                // freed.
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mediaRecorder.release();
                mediaRecorder = null;
            }
            if (handler != null) {
                handler.removeCallbacks(mTickExecutor);
            }

            btn_share.setEnabled(true);
            stopButton.setEnabled(false);
            recordingButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            recordingButton.setEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Prepares synchronously on the calling thread, then starts playback, re-enables recording and
     * disables the play button.
     */
    private void playLastStoredAudioMusic() {

        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(voiceStoragePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaPlayer.start();

        recordingButton.setEnabled(true);
        playButton.setEnabled(false);
    }

    /**
     * The null check lets this run more than once; release frees the native player.
     */
    private void stopAudioPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the callback keeps a pending tick from touching views after the activity is
        // gone; the recorder is released without stop.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(mTickExecutor);
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Only prints the external storage mount state; nothing else reads the result.
     */
    private void hasSDCard() {
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            System.out.println("There is SDCard");
        } else {
            System.out.println("There is no SDCard");
        }
    }

    /**
     * Releases the player once it has stopped playing; while it is playing nothing happens.
     */
    private void mediaPlayerPlaying() {
        if (mediaPlayer.isPlaying()) {

        } else {
            stopAudioPlay();
        }
    }

    /**
     * MediaRecorder requires this order: audio source, then output format, then encoder and output
     * file, all before prepare. Any exception here is only printed, which can leave the recorder
     * partly configured.
     */
    private void initializeMediaRecord() {
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(voiceStoragePath);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
