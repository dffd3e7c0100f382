/*
 * Records one video from the camera into a caller-given file and ends the activity with a result.
 * onResume opens the camera and starts the preview once the surface exists; the record button,
 * after the audio permission, unlocks the camera into a MediaRecorder and starts a one-second
 * tick. finishRecording is the single exit for a recording: it stops the recorder, sets the result
 * and always finishes, and it is reached from the stop button, close, the tick at zero, a stop
 * intent, onPause and surface loss. The flags surfaceReady, previewing and recording keep preview
 * and recorder calls in a legal order.
 */
package com.wellevio.and.VideoRecorder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Utils.CameraUtils;
import com.wellevio.and.Utils.Toaster;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Records one video with the back camera into the "filePath" extra (an .mp4 path the caller
 * chose). The optional "countDownTimer" extra (long, ms) limits the length: the screen counts it
 * down and stops at zero; without it the elapsed time is shown. Stop, the end of the count-down, a
 * launch with "flag" = "stop" and leaving the screen all end the recording and return RESULT_OK
 * (the callers read their own path). A recorder that can't start is reported and returns
 * RESULT_CANCELED.
 */
public class VideoRecordingActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "VideoRecordingActivity";
    /**
     * Request code checked in onRequestPermissionsResult to pick out this app's audio permission
     * answer.
     */
    private static final int REQUEST_RECORD_AUDIO = 1;

    private SurfaceView surfaceView;
    private TextView txtTimer;
    private ImageView imgRecord, imgStop;

    private Camera camera;
    /**
     * -1 until openCamera picks an id; the recorder's profile lookup uses the same id.
     */
    private int cameraId = -1;
    /**
     * Degrees computed in setCameraOrientation and written into the video by setOrientationHint.
     */
    private int orientationHint = 0;
    private MediaRecorder mediaRecorder;
    private boolean surfaceReady = false;
    private boolean previewing = false;
    private boolean recording = false;
    /**
     * Set when the audio permission arrives while the camera is closed; onResume consumes it once.
     */
    private boolean startWhenResumed = false;

    private String filePath;
    private long maxDuration;
    private long startTime;
    private final Handler handler = new Handler();

    /**
     * Shows the time left (or the time recorded when there is no limit) every second, and ends
     * the recording when the time is up.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // startTime comes from elapsedRealtime, so wall-clock changes don't affect the count.
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            if (maxDuration > 0) {
                long left = maxDuration - elapsed;
                if (left <= 0) {
                    showTime(0);
                    finishRecording();
                    return;
                }
                // Rounds up, e.g. 1500 ms left shows 2 and 1 ms left shows 1, so "00:00" appears
                // only at the stop.
                showTime((left + 999) / 1000);
            } else {
                showTime(elapsed / 1000);
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stop launch that creates a new instance has nothing to stop, so it ends before any
        // layout or camera work.
        if (isStopIntent(getIntent())) {
            // this instance records nothing: a stop only has to end it
            finish();
            return;
        }
        setContentView(R.layout.activity_video_recording);

        filePath = getIntent().getStringExtra("filePath");
        maxDuration = getIntent().getLongExtra("countDownTimer", 0L);

        surfaceView = (SurfaceView) findViewById(R.id.video_preview);
        txtTimer = (TextView) findViewById(R.id.txt_video_timer);
        imgRecord = (ImageView) findViewById(R.id.img_record_video);
        imgStop = (ImageView) findViewById(R.id.img_stop_video);
        ImageView imgClose = (ImageView) findViewById(R.id.img_close_video);
        imgRecord.setOnClickListener(this);
        imgStop.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        surfaceView.getHolder().addCallback(this);

        // Shows the full limit before recording, e.g. 30000 ms gives "00:30"; without a limit this
        // is "00:00".
        showTime((maxDuration + 999) / 1000);

        if (TextUtils.isEmpty(filePath)) {
            Toaster.shortToast(R.string.video_recorder_failed);
            setResult(RESULT_CANCELED);
            // onResume checks isFinishing, so the camera is never opened for this instance.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isStopIntent(intent)) {
            // A stop while recording ends with the saved file; otherwise the screen just closes as
            // cancelled.
            if (recording) {
                finishRecording();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private boolean isStopIntent(Intent intent) {
        return intent != null && "stop".equals(intent.getStringExtra("flag"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the camera when onCreate has already called finish.
        if (isFinishing()) {
            return;
        }
        openCamera();
        // Does nothing until surfaceCreated has set surfaceReady; the surface callback then starts
        // it.
        startPreview();
        if (startWhenResumed) {
            startWhenResumed = false;
            startRecording();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // the camera can't be kept in the background: a running recording ends here and is kept
        if (recording) {
            // finishRecording must come first: it relocks the camera from the recorder before
            // releaseCamera frees it.
            finishRecording();
        }
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tick also stops when finish comes from a path other than finishRecording.
        handler.removeCallbacks(tickRunnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_record_video:
                // Before API 23 the permission is granted at install, so recording starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                } else {
                    startRecording();
                }
                break;
            case R.id.img_stop_video:
                finishRecording();
                break;
            case R.id.img_close_video:
                if (recording) {
                    finishRecording();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_RECORD_AUDIO) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // the answer can come before onResume has opened the camera again
            if (camera != null) {
                startRecording();
            } else {
                // onResume opens the camera, starts the preview and then calls startRecording when
                // this flag is set.
                startWhenResumed = true;
            }
        } else {
            Toaster.shortToast(R.string.video_recorder_audio_permission);
        }
    }

    // SurfaceHolder.Callback: the preview can start once the surface exists

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
        // While recording, the recorder holds the camera, so the preview is left running and only
        // restarted otherwise.
        if (!recording && camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            previewing = false;
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The recorder's preview surface is going away, so the recording ends and is kept.
        if (recording) {
            finishRecording();
        }
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        previewing = false;
    }

    /**
     * Opens the first back-facing camera (or the first camera there is); a missing or busy
     * camera is reported.
     */
    private void openCamera() {
        // Keeps one camera: onResume calls this on every resume, but only releaseCamera clears it.
        if (camera != null) {
            return;
        }
        try {
            int count = Camera.getNumberOfCameras();
            if (count == 0) {
                Toaster.shortToast(R.string.camera_not_available);
                return;
            }
            cameraId = CameraUtils.backCameraId(count);
            camera = Camera.open(cameraId);
            setCameraOrientation();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Leaves camera null, so startPreview and startRecording do nothing with a broken
            // camera.
            releaseCamera();
            Toaster.shortToast(R.string.camera_not_available);
        }
    }

    /**
     * Turns the preview to the screen's rotation; the same turn is written into the video.
     */
    private void setCameraOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = CameraUtils.displayDegrees(this);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // E.g. a front sensor at 270 on a 0-degree display gives 270 and a preview turn of 90,
            // which undoes the mirroring.
            orientationHint = (info.orientation + degrees) % 360;
            camera.setDisplayOrientation((360 - orientationHint) % 360);
        } else {
            // E.g. a back sensor at 90 gives 90 in portrait (0 degrees) and 0 in landscape (90
            // degrees).
            orientationHint = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(orientationHint);
        }
    }

    private void startPreview() {
        // Each guard stops a call the camera would reject: no camera, no surface yet, or the
        // preview already running.
        if (camera == null || !surfaceReady || previewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            Toaster.shortToast(R.string.camera_preview_failed);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                if (previewing) {
                    camera.stopPreview();
                }
                camera.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Cleared even when release threw, so openCamera opens a fresh camera next time.
        camera = null;
        previewing = false;
    }

    /**
     * Hands the camera to a MediaRecorder writing filePath and starts it with the count-down.
     */
    private void startRecording() {
        if (recording) {
            return;
        }
        try {
            if (camera == null) {
                throw new IllegalStateException("No camera");
            }
            // Makes the folder so setOutputFile can create the file; the caller picks the path.
            File parent = new File(filePath).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
            // it again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // Sources come before setProfile or setOutputFormat, which MediaRecorder requires in
            // this order.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
                mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P));
            } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_LOW)) {
                mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW));
            } else {
                // Fallback when neither profile exists: MP4 with H.264 video and AAC audio at the
                // recorder's defaults.
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.setOrientationHint(orientationHint);
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Releases the half-built recorder and relocks the camera before the screen closes as
            // cancelled.
            releaseRecorder();
            Toaster.shortToast(R.string.video_recorder_failed);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        MyLog.ShowELog(TAG, "recording " + filePath);
        // The flag is set only after start() succeeded, so finishRecording never stops a recorder
        // that never ran.
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        imgRecord.setVisibility(View.GONE);
        imgStop.setVisibility(View.VISIBLE);
        handler.removeCallbacks(tickRunnable);
        // The first tick comes one second in, so the count-down label first changes after a
        // second.
        handler.postDelayed(tickRunnable, 1000);
    }

    /**
     * Stops the recorder and returns: RESULT_OK with a finished file, RESULT_CANCELED when the
     * recorder had nothing to write (the broken file is deleted).
     */
    private void finishRecording() {
        handler.removeCallbacks(tickRunnable);
        boolean saved = false;
        // With no running recorder nothing is saved, e.g. stop pressed before recording; the
        // screen still closes as cancelled.
        if (mediaRecorder != null && recording) {
            try {
                mediaRecorder.stop();
                saved = true;
            } catch (RuntimeException e) {
                // stop() right after start() has no data to write
                e.printStackTrace();
                new File(filePath).delete();
            }
        }
        recording = false;
        releaseRecorder();
        if (saved) {
            setResult(RESULT_OK);
        } else {
            Toaster.shortToast(R.string.video_recorder_failed);
            setResult(RESULT_CANCELED);
        }
        // Every path through this method ends the activity, including those from onPause and
        // surfaceDestroyed.
        finish();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            try {
                // reset before release returns the recorder to its idle state; release frees it.
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                // Takes the camera back from the recorder so preview and release work on it again.
                camera.lock();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void showTime(long seconds) {
        // Minutes and seconds, e.g. 125 s shows "02:05"; minutes go past two digits beyond 99.
        txtTimer.setText(String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
