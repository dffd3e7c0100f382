package com.wellevio.and.Camera;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Utils.CameraUtils;
import com.wellevio.and.Utils.FileUtils;
import com.wellevio.and.Utils.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Takes one picture with the back camera into the folder named by the "Folder" extra
 * (DCIM/ByDegree/<Folder>) and returns RESULT_OK with the picture's file Uri as the result's data.
 * A launch with "flag" = "stop" (the shot's answer time ran out) ends the capture without a
 * picture. The callers check the camera and storage permissions before they start it.
 */
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "CameraActivity";

    private SurfaceView surfaceView;
    private ImageView imgCapture;

    private Camera camera;
    private int cameraId = -1;
    private boolean surfaceReady = false;
    private boolean previewing = false;
    private boolean capturing = false;
    private String folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isStopIntent(getIntent())) {
            // nothing is being captured by this instance: a stop only has to end it
            finish();
            return;
        }
        setContentView(R.layout.activity_camera);

        folder = getIntent().getStringExtra("Folder");

        surfaceView = (SurfaceView) findViewById(R.id.camera_preview);
        imgCapture = (ImageView) findViewById(R.id.img_capture);
        ImageView imgClose = (ImageView) findViewById(R.id.img_close_camera);
        imgCapture.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isStopIntent(intent)) {
            releaseCamera();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private boolean isStopIntent(Intent intent) {
        return intent != null && "stop".equals(intent.getStringExtra("flag"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        openCamera();
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_capture:
                takePicture();
                break;
            case R.id.img_close_camera:
                setResult(RESULT_CANCELED);
                finish();
                break;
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
        if (camera != null && previewing) {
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
     * Opens the first back-facing camera (or the first camera there is). A device without a
     * camera, or a camera that another app holds, is reported and leaves the screen open with
     * only its close control working.
     */
    private void openCamera() {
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
            releaseCamera();
            Toaster.shortToast(R.string.camera_not_available);
        }
    }

    /**
     * Turns the preview to the screen's rotation and asks the camera to store the picture upright.
     */
    private void setCameraOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = CameraUtils.displayDegrees(this);
        int displayOrientation;
        int pictureRotation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
            pictureRotation = (info.orientation + degrees) % 360;
        } else {
            displayOrientation = (info.orientation - degrees + 360) % 360;
            pictureRotation = displayOrientation;
        }
        camera.setDisplayOrientation(displayOrientation);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(pictureRotation);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
    }

    private void startPreview() {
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
        camera = null;
        previewing = false;
        capturing = false;
    }

    private void takePicture() {
        if (camera == null || !previewing) {
            Toaster.shortToast(R.string.camera_not_ready);
            return;
        }
        if (capturing) {
            return;
        }
        capturing = true;
        imgCapture.setEnabled(false);
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    onJpegTaken(data);
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
            pictureFailed();
        }
    }

    /**
     * Stores the JPEG in the folder and returns it; an empty picture or a failed write keeps the
     * screen open for another try.
     */
    private void onJpegTaken(byte[] data) {
        if (data == null || data.length == 0) {
            pictureFailed();
            return;
        }
        try {
            File file = FileUtils.createImageFileInFolder(this, folder);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            MyLog.ShowELog(TAG, "picture " + file.getAbsolutePath());
            Intent result = new Intent();
            result.setData(Uri.fromFile(file));
            setResult(RESULT_OK, result);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            pictureFailed();
        }
    }

    private void pictureFailed() {
        Toaster.shortToast(R.string.camera_capture_failed);
        capturing = false;
        imgCapture.setEnabled(true);
        // takePicture stops the preview: start it again for the next try
        if (camera != null) {
            previewing = false;
            startPreview();
        }
    }
}
