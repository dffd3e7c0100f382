/*
 * Robolectric tests with native graphics that walk the app's capture flows from the screen that
 * asks for a capture to what ends up on disk and on the test server. Each flow follows the same
 * pattern: a screen starts a capture screen for a result, the test builds that screen from the
 * started intent and drives it, and deliver() passes its result code and intent back to the first
 * screen. Three shadows stand in for the device: JpegCamera hands over a static picture, which
 * setUp clears, FileRecorder writes bytes on stop, and PlatformImages decodes real bytes. setUp
 * also resets the server, sets up a single back camera, grants the capture and storage permissions
 * and fills the session. The tests check files under DCIM/ByDegree/<folder> and the server's
 * files, data and request log.
 */
package com.wellevio.and.Camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevio.and.ByDegree.AddLibraryFileActivity;
import com.wellevio.and.ByDegree.AudioRecordingActivity;
import com.wellevio.and.ByDegree.ImagePreviewActivity;
import com.wellevio.and.ByDegree.JamsActivity;
import com.wellevio.and.ByDegree.ProfileActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.TestServer;
import com.wellevio.and.VideoRecorder.VideoRecordingActivity;
import com.wellevio.and.cropper.CropImage;
import com.wellevio.and.cropper.CropImageActivity;
import com.wellevio.and.cropper.CropImageView;
import com.wellevio.and.server.BackendServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/**
 * The capture and pick screens as the app's screens start them: the camera, the cropper, the picture
 * preview and the video and voice recorders. The camera and the microphone are Robolectric's shadows;
 * the shadows below only add the device's part: a camera that hands over a JPEG, a recorder that
 * writes the file it was given and pictures decoded from their bytes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CaptureTest.JpegCamera.class, CaptureTest.FileRecorder.class, CaptureTest.PlatformImages.class})
public class CaptureTest {

    /** The camera hands over the picture it holds (the stock shadow hands over no bytes). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * When this is null, takePicture falls back to the stock shadow, which hands over no
         * bytes. The field is static, so setUp clears it and a test sets it before building the
         * camera screen.
         */
        static byte[] picture;

        /**
         * With a picture set, the JPEG callback is called at once with those bytes and a null
         * camera. The shutter and raw callbacks are not called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (picture == null) {
                super.takePicture(shutter, raw, jpeg);
            } else {
                jpeg.onPictureTaken(picture, null);
            }
        }
    }

    /** The recorder writes a few bytes to its output file when it is stopped, as a device would. */
    @Implements(MediaRecorder.class)
    public static class FileRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // Runs the stock stop first, so the shadow's recorder state is updated before the file
            // is written.
            super.stop();
            try {
                // Writes eight fixed, non-empty bytes to the path the app gave the recorder. Tests
                // then check that the file exists, that its length is above zero, or that the
                // upload has the same bytes.
                Files.write(new File(getOutputPath()).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            } catch (IOException e) {
                // stop() cannot throw a checked exception, so a failed write becomes an unchecked
                // error and fails the test.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Decodes the picture itself, as the platform does (Robolectric's shadow makes up a 100x100 one). */
    @Implements(MediaStore.Images.Media.class)
    public static class PlatformImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                // BitmapFactory returns null for bytes it cannot decode, so a non-picture file
                // yields null here instead of an exception.
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        // A new server for each test; the field gives the tests access to its files, data and
        // request log.
        server = TestServer.fresh();
        app = RuntimeEnvironment.getApplication();
        JpegCamera.picture = null;
        // Leaves exactly one camera, id 0, facing back and mounted at 90 degrees, so every screen
        // opens the same camera.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Granted up front, so none of the flows stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Asha (student of course 101, whose room is 501), as LoginActivity leaves the session
        MySession session = ByDegreeApplication.getSession();
        // User 7 in college 1, with course 101 as the only active course; the room test expects
        // chatroom_id 501 from here in its request.
        session.SaveStringPref(SessionKeys.UserId, "7");
        session.SaveStringPref(SessionKeys.name, "Asha Rao");
        session.SaveStringPref(SessionKeys.email, "asha@example.com");
        session.SaveStringPref(SessionKeys.college_id, "1");
        session.SaveStringPref(SessionKeys.CourseId, "101");
        session.SaveStringPref(SessionKeys.CourseName, "Accounting Basics");
        session.SaveStringPref(SessionKeys.chatroom_id, "501");
        session.SaveStringPref(SessionKeys.chatroom_name, "Accounting Basics");
        session.SaveStringPref(SessionKeys._activeCourses,
                "[{\"id\":\"101\",\"name\":\"Accounting Basics\",\"chatroom_id\":\"501\",\"chatroom_name\":\"Accounting Basics\"}]");
    }

    // ------------------------------------------------------------------ helpers

    private static void idle() {
        // Runs everything now queued on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view with id in the dialog shown last. */
    private static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling after each click lets the next dialog or activity start happen before the next
        // lookup.
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Lets the screen's preview surface come up, as the window system does on a device. */
    private static void surfaceUp(Activity activity, int surfaceId) {
        SurfaceView view = activity.findViewById(surfaceId);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Every registered callback gets the created and changed calls a device would send,
            // with format 0 and a 480x640 size.
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 640);
        }
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid-colour bitmap compressed at quality 90 gives a real JPEG of the given size that
        // the app can decode and crop.
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private File galleryPicture(int width, int height) throws IOException {
        // Kept in the app's files dir and named by size; the tests hand it over as a file Uri, as
        // a gallery pick would.
        File file = new File(app.getFilesDir(), "gallery-" + width + "x" + height + ".jpg");
        Files.write(file.toPath(), jpeg(width, height));
        return file;
    }

    private static File dcim(String folder) {
        // The shared DCIM/ByDegree/<folder> directory, where the tests expect the screens to keep
        // their captures.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ByDegree/" + folder);
    }

    /** What from started last for a result, checked to be the given screen. */
    private static ShadowActivity.IntentForResult started(Activity from, Class<?> screen) {
        // Takes the next for-result start, which also removes it, and fails unless it targets the
        // given class.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Drags the crop rectangle's bottom right corner by (dx, dy) view pixels. */
    private static void dragCorner(CropImageView view, int pictureWidth, int pictureHeight, float dx, float dy) {
        float availWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float availHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        // The picture is taken to be fitted whole into the padded area and centred. For example, a
        // 1080x1920 view with no padding and a 400x300 picture gives scale min(2.7, 6.4) = 2.7, so
        // the corner is at x (1080 + 1080) / 2 = 1080 and y (1920 + 810) / 2 = 1365.
        float scale = Math.min(availWidth / pictureWidth, availHeight / pictureHeight);
        float x = view.getPaddingLeft() + (availWidth + pictureWidth * scale) / 2f;
        float y = view.getPaddingTop() + (availHeight + pictureHeight * scale) / 2f;
        long t = SystemClock.uptimeMillis();
        // A down event at the corner, moves to the halfway point and the end point, then an up
        // event, 10 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static void deliver(Activity to, ShadowActivity.IntentForResult started, Activity from) {
        ShadowActivity screen = shadowOf(from);
        // Answers the original request intent with the result code and intent that the finished
        // screen set. Idling then runs what the first screen does with them.
        shadowOf(to).receiveResult(started.intent, screen.getResultCode(), screen.getResultIntent());
        idle();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void theLibraryTakesAPictureAndGetsItsUriForTheCropper() throws Exception {
        AddLibraryFileActivity library = Robolectric.buildActivity(AddLibraryFileActivity.class).setup().get();
        // Upload, then photo, then camera leads from the library to CameraActivity, which is told
        // to use the Documents folder.
        library.findViewById(R.id.btnUploadFile).performClick();
        clickInDialog(R.id.photo_img_btn);
        clickInDialog(R.id.cameraView);
        ShadowActivity.IntentForResult started = started(library, CameraActivity.class);
        assertEquals("Documents", started.intent.getStringExtra("Folder"));

        // Set before the screen is built, so the first capture hands over these bytes.
        JpegCamera.picture = jpeg(64, 48);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        // The camera only captures once its preview surface is up; without it the click shows the
        // not-ready toast.
        surfaceUp(camera, R.id.camera_preview);
        camera.findViewById(R.id.img_capture).performClick();

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Uri picture = shadowOf(camera).getResultIntent().getData();
        File file = new File(picture.getPath());
        // The picture is stored in DCIM/ByDegree/Documents, following the Folder extra, with the
        // camera's bytes unchanged.
        assertEquals(dcim("Documents"), file.getParentFile());
        assertArrayEquals(JpegCamera.picture, Files.readAllBytes(file.toPath()));

        deliver(library, started, camera);
        // The library then starts the cropper with a plain start, not for a result, giving it the
        // same Uri as its source.
        Intent crop = shadowOf(library).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picture, crop.getParcelableExtra("CropImageSource"));
    }

    @Test
    public void theProfilePicksAPictureCropsItAndUploadsTheSmallerPicture() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.imgChangePicture).performClick();
        clickInDialog(R.id.galleryView);
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The gallery choice goes through a system chooser, under the cropper library's pick
        // request code.
        assertEquals(CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE, chooser.requestCode);

        // the gallery answers with the picked picture
        File picked = galleryPicture(400, 300);
        // Stands in for the gallery: a file Uri to a 400x300 picture.
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        ShadowActivity.IntentForResult cropStart = started(profile, CropImageActivity.class);
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, cropStart.requestCode);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropStart.intent).setup().get();
        // Idling lets the crop view lay out; dragCorner needs its size.
        idle();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        assertTrue(view.getWidth() > 0);
        // Dragging the corner up and left by half the view's size shrinks the crop rectangle, so
        // the result must be smaller than 400x300.
        dragCorner(view, 400, 300, -view.getWidth() / 2f, -view.getHeight() / 2f);
        crop.findViewById(R.id.txt_crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Uri cropped = CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getUri();
        byte[] croppedBytes = Files.readAllBytes(new File(cropped.getPath()).toPath());
        Bitmap croppedPicture = BitmapFactory.decodeByteArray(croppedBytes, 0, croppedBytes.length);
        assertTrue(croppedPicture.getWidth() < 400 && croppedPicture.getHeight() < 300);

        deliver(profile, cropStart, crop);
        // The upload runs asynchronously; the session gets the profile URL only once it has
        // finished.
        TestServer.idleUntil(() -> !ByDegreeApplication.getSession().get(SessionKeys.UserProfileUrl).isEmpty());
        String url = ByDegreeApplication.getSession().get(SessionKeys.UserProfileUrl);
        // The server stores uploads by the path after "/files/", which is 7 characters long.
        byte[] uploaded = server.files.get(url.substring(url.indexOf("/files/") + 7));
        Bitmap stored = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The stored picture has the cropped size, so the smaller picture went up and not the
        // 400x300 one.
        assertEquals(croppedPicture.getWidth(), stored.getWidth());
        assertEquals(croppedPicture.getHeight(), stored.getHeight());
        // the copy that ImageUtility kept in the app's Images folder is what went up
        File[] kept = dcim("Images").listFiles();
        assertEquals(1, kept.length);
        assertArrayEquals(Files.readAllBytes(kept[0].toPath()), uploaded);
    }

    @Test
    public void theProfilePreviewsItsPicture() throws Exception {
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.UserProfileUrl, server.baseUrl() + "/files/user.png");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Tapping the user picture opens the preview with the stored URL as its ImagePath.
        profile.findViewById(R.id.img_user).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/files/user.png", open.getStringExtra("ImagePath"));

        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, open).setup().get();
        ImageView picture = preview.findViewById(R.id.img_preview);
        // The preview loads the picture from the server asynchronously; once it is shown, the
        // spinner is gone and the screen has stayed open.
        TestServer.idleUntil(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());
        assertEquals(View.GONE, preview.findViewById(R.id.progress_image_preview).getVisibility());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void theLibraryRecordsAVideoIntoItsPathAndUploadsIt() throws Exception {
        // folder_id 1001 becomes the parent_id of the new library entry.
        Intent open = new Intent(app, AddLibraryFileActivity.class).putExtra("folder_id", 1001);
        AddLibraryFileActivity library = Robolectric.buildActivity(AddLibraryFileActivity.class, open).setup().get();
        ((TextView) library.findViewById(R.id.edtName)).setText("Week 1 talk");
        library.findViewById(R.id.btnUploadFile).performClick();
        clickInDialog(R.id.video_img_btn);
        clickInDialog(R.id.cameraView);
        ShadowActivity.IntentForResult started = started(library, VideoRecordingActivity.class);
        // The library chooses the file path and the recorder writes to it, here in
        // DCIM/ByDegree/Documents.
        String path = started.intent.getStringExtra("filePath");
        assertEquals(dcim("Documents"), new File(path).getParentFile());

        VideoRecordingActivity recorder = Robolectric.buildActivity(VideoRecordingActivity.class, started.intent).setup().get();
        surfaceUp(recorder, R.id.video_preview);
        recorder.findViewById(R.id.img_record_video).performClick();
        // Recording swaps in the stop button; stopping makes FileRecorder write the file.
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.img_stop_video).getVisibility());
        recorder.findViewById(R.id.img_stop_video).performClick();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // Read before the upload so the server's copy can be compared byte for byte.
        byte[] video = Files.readAllBytes(new File(path).toPath());

        deliver(library, started, recorder);
        // The library screen finishes once the upload is done, and the entry can then be looked up
        // on the server.
        TestServer.idleUntil(library::isFinishing);
        JsonObject node = libraryNode("101", "Week 1 talk");
        assertEquals("video", node.get("type").getAsString());
        assertEquals(1001, node.get("parent_id").getAsInt());
        assertArrayEquals(video, server.files.get(node.get("file").getAsString()));
    }

    @Test
    public void aRoomRecordsAVoiceNoteAndSendsItsPathNameAndTime() throws Exception {
        JamsActivity jams = Robolectric.buildActivity(JamsActivity.class).setup().get();
        jams.findViewById(R.id.audio_img_btn).performClick();
        // The room's audio button starts the voice recorder for a result, with no folder extra
        // from the test.
        ShadowActivity.IntentForResult started = started(jams, AudioRecordingActivity.class);

        AudioRecordingActivity voice = Robolectric.buildActivity(AudioRecordingActivity.class, started.intent).setup().get();
        voice.findViewById(R.id.recording_button).performClick();
        voice.findViewById(R.id.stop_button).performClick();
        voice.findViewById(R.id.btn_share).performClick();
        assertTrue(voice.isFinishing());
        Intent result = shadowOf(voice).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(voice).getResultCode());
        // The Milliseconds extra is the file name's stem, and the file sits in DCIM/ByDegree/Jams
        // as <stamp>.mp3.
        String stamp = result.getStringExtra("Milliseconds");
        assertEquals(stamp + ".mp3", result.getStringExtra("filename"));
        File note = new File(result.getStringExtra("path"));
        assertEquals(new File(dcim("Jams"), stamp + ".mp3"), note);
        assertTrue(note.length() > 0);

        deliver(jams, started, voice);
        // Sending is asynchronous. The request carries the room from the session and a JSON
        // message holding the local path and the stamp.
        TestServer.idleUntil(() -> !server.requestsTo("send_chatroom_file_firebase").isEmpty());
        Map<String, String> sent = server.requestsTo("send_chatroom_file_firebase").get(0);
        assertEquals("501", sent.get("chatroom_id"));
        JSONObject message = new JSONObject(sent.get("message"));
        assertEquals(note.getPath(), message.getString("message"));
        assertEquals(stamp, message.getString("timestamp"));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void aPickThatIsNoPictureOrACancelledCropUploadsNothing() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.imgChangePicture).performClick();
        clickInDialog(R.id.galleryView);
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        File notes = new File(app.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes());
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        idle();
        ShadowActivity.IntentForResult cropStart = started(profile, CropImageActivity.class);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropStart.intent).setup().get();
        // Text bytes are not a picture, so the cropper finishes at once with its error code. The
        // profile screen then shows a toast starting with the failure.
        assertTrue(crop.isFinishing());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(crop).getResultCode());
        deliver(profile, cropStart, crop);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cropping failed: java.io.IOException: Not a picture"));

        // a real picture, but the crop is cancelled
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(galleryPicture(40, 30))));
        idle();
        cropStart = started(profile, CropImageActivity.class);
        crop = Robolectric.buildActivity(CropImageActivity.class, cropStart.intent).setup().get();
        crop.findViewById(R.id.txt_crop_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        deliver(profile, cropStart, crop);
        // One second of looper time gives any late upload a chance to show up in the request log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(server.requestsTo("UpdateProfilePic").isEmpty());
        // Passes when the Images folder is either missing or empty, so no copy was kept for a
        // cancelled crop.
        assertFalse(dcim("Images").exists() && dcim("Images").list().length > 0);
    }

    @Test
    public void theCameraStaysOpenWithoutAPictureAndEndsWhenTheShotTimeIsUp() {
        Intent open = new Intent(app, CameraActivity.class).putExtra("Folder", "Shots");
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, open).setup();
        CameraActivity camera = controller.get();
        // Before the surface is up, a capture only shows the not-ready toast.
        camera.findViewById(R.id.img_capture).performClick();
        assertEquals(app.getString(R.string.camera_not_ready), ShadowToast.getTextOfLatestToast());

        surfaceUp(camera, R.id.camera_preview);
        // JpegCamera.picture is null here, so the stock shadow gives no bytes. The screen shows
        // the failure toast, stays open and enables the capture button again.
        camera.findViewById(R.id.img_capture).performClick();   // the device hands over no bytes
        assertEquals(app.getString(R.string.camera_capture_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
        assertTrue(camera.findViewById(R.id.img_capture).isEnabled());

        // ShotsActivity's relaunch when the question's time runs out
        Intent stop = new Intent(app, CameraActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("flag", "stop");
        // A stop relaunch with CLEAR_TOP reaches the running screen as a new intent. The camera
        // then finishes with RESULT_CANCELED and leaves no file in Shots.
        controller.newIntent(stop);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        assertFalse(dcim("Shots").exists() && dcim("Shots").list().length > 0);
    }

    @Test
    public void theVideoRecorderStopsAtTheEndOfTheCountDownOrWhenTheShotEnds() throws Exception {
        // JamsActivity's limit of 301 s
        File roomVideo = new File(dcim("Jams"), "1.mp4");
        // countDownTimer is in milliseconds; 301000 ms is 301 s, shown as 05:01.
        Intent jams = new Intent(app, VideoRecordingActivity.class).putExtra("filePath", roomVideo.getPath()).putExtra("countDownTimer", 301000L);
        VideoRecordingActivity recorder = Robolectric.buildActivity(VideoRecordingActivity.class, jams).setup().get();
        TextView timer = recorder.findViewById(R.id.txt_video_timer);
        assertEquals("05:01", timer.getText().toString());
        surfaceUp(recorder, R.id.video_preview);
        recorder.findViewById(R.id.img_record_video).performClick();
        // Recording starts the countdown, so one second later it shows 05:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("05:00", timer.getText().toString());
        // After 291 s the screen is still open. After 306 s in all, past the 301 s limit, the
        // timer shows 00:00 and the recorder has finished with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
        assertFalse(recorder.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("00:00", timer.getText().toString());
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // The file exists because the recorder was stopped, which ran FileRecorder's write.
        assertTrue(roomVideo.exists());

        // a shot's answer (no limit), ended by ShotsActivity's relaunch
        File answer = new File(dcim("Shots"), "2.mp4");
        // No countDownTimer extra, so only the stop relaunch ends this recording.
        Intent shot = new Intent(app, VideoRecordingActivity.class).putExtra("filePath", answer.getPath());
        ActivityController<VideoRecordingActivity> controller = Robolectric.buildActivity(VideoRecordingActivity.class, shot).setup();
        surfaceUp(controller.get(), R.id.video_preview);
        controller.get().findViewById(R.id.img_record_video).performClick();
        controller.newIntent(new Intent(app, VideoRecordingActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("flag", "stop"));
        assertTrue(controller.get().isFinishing());
        // Unlike the camera, the video recorder ends a stop relaunch with RESULT_OK and keeps its
        // file.
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(answer.exists());
    }

    @Test
    public void theVoiceRecorderWantsARecordingFirstAndRecordsAgainAfterStop() {
        Intent open = new Intent(app, AudioRecordingActivity.class).putExtra("folder", "Documents");
        AudioRecordingActivity voice = Robolectric.buildActivity(AudioRecordingActivity.class, open).setup().get();
        // The disabled share button only shows a toast until something has been recorded.
        voice.findViewById(R.id.btn_shareDisable).performClick();
        assertEquals("you have to record audio first.", ShadowToast.getTextOfLatestToast());

        View record = voice.findViewById(R.id.recording_button);
        View stop = voice.findViewById(R.id.stop_button);
        record.performClick();
        // Recording hides the record button; stopping brings it back, enabled, and hides stop, so
        // a second recording can start.
        assertEquals(View.GONE, record.getVisibility());
        stop.performClick();
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals(View.GONE, stop.getVisibility());
        assertTrue(record.isEnabled());
        record.performClick();
        assertEquals(View.VISIBLE, stop.getVisibility());
        // Sharing during the second recording still returns a non-empty file, saved in the
        // Documents folder named by the folder extra.
        voice.findViewById(R.id.btn_share).performClick();
        String path = shadowOf(voice).getResultIntent().getStringExtra("path");
        assertEquals(dcim("Documents"), new File(path).getParentFile());
        assertTrue(new File(path).length() > 0);
    }

    private JsonObject libraryNode(String courseId, String name) {
        // Returns the first node with this name inside the first library entry whose course_id
        // matches, and fails the test if none exists.
        for (JsonElement library : server.data.getAsJsonArray("library")) {
            if (library.getAsJsonObject().get("course_id").getAsString().equals(courseId)) {
                for (JsonElement node : library.getAsJsonObject().getAsJsonArray("nodes")) {
                    if (node.getAsJsonObject().get("name").getAsString().equals(name)) {
                        return node.getAsJsonObject();
                    }
                }
            }
        }
        throw new AssertionError("no library entry " + name);
    }
}
