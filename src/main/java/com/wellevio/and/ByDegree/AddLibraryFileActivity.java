/*
 * Lets the user pick or record one media item (an image, a video, an audio recording or any file)
 * and uploads it, with a name and description, to the library folder given by the launching
 * intent. Menu dialogs lead to permission checks and then to a picker or recorder started for a
 * result. onActivityResult turns each result into a local path in the shared filePath field and
 * starts the uploadMedia task right away. Images first pass through the cropper, and the cropped
 * bitmap is saved before upload. The task reads filePath, the two text fields and session values,
 * posts them, and finishes the activity when the reply arrives.
 */
package com.wellevio.and.ByDegree;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Camera.CameraActivity;
import com.wellevio.and.Camera.ImageUtility;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MarshmallowPermissions.MultiplePermissionCallback;
import com.wellevio.and.MarshmallowPermissions.Permission;
import com.wellevio.and.MarshmallowPermissions.PermissionActivity;
import com.wellevio.and.MarshmallowPermissions.PermissionUtils;
import com.wellevio.and.MarshmallowPermissions.SinglePermissionCallback;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Utils.Toaster;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.VideoRecorder.VideoRecordingActivity;
import com.wellevio.and.Webservices.UploadFile;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.wellevio.and.cropper.CropImage;
import com.wellevio.and.cropper.CropImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddLibraryFileActivity extends PermissionActivity implements View.OnClickListener {

    /**
     * Path of the file to upload, shared by every picker branch and read by the upload task; it
     * stays empty until a pick or recording sets it, and captureVideo presets it before recording
     * starts.
     */
    private String filePath = "";
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell which picker
     * returned; gallery image picks come back under the cropper's own request code instead.
     */
    private int TAG_SHARE_IMAGE = 190, TAG_SHARE_AUDIO = 191, TAG_SHARE_VIDEO = 192, TAG_SHARE_FILE = 193;
    private MySession session;
    private EditText edtName,edtDescription;
    private Button btnUploadFile,btnCancel,btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_library_file);
        session = ByDegreeApplication.getSession();
        edtName = findViewById(R.id.edtName);
        edtDescription = findViewById(R.id.edtDescription);
        btnUploadFile = findViewById(R.id.btnUploadFile);
        btnCancel = findViewById(R.id.btnCancel);
        btnSubmit = findViewById(R.id.btnSubmit);
        
        btnUploadFile.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnUploadFile:
                showMediaDialog();
                break;

            case R.id.btnCancel:
                finish();
                break;

            case R.id.btnSubmit:
                // Submit uploads whatever filePath holds at that moment, which is empty if no
                // media has been picked yet; picker results below start their own upload without
                // waiting for Submit.
                new uploadMedia().execute();
                break;
        }
    }

    /**
     * Top-level media menu, where each choice dismisses it before moving on. Photo and video open
     * a camera-or-gallery dialog, while audio and file go straight to their picker after a storage
     * permission check.
     */
    private void showMediaDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("Select Media");
        dialog.setContentView(R.layout.media_attach_menu);
        LinearLayout layout = dialog.findViewById(R.id.reveal_items);
        layout.setVisibility(View.VISIBLE);
        ImageView photoBtn, videoBtn, audioBtn, fileBtn;
        photoBtn = dialog.findViewById(R.id.photo_img_btn);
        videoBtn = dialog.findViewById(R.id.video_img_btn);
        audioBtn = dialog.findViewById(R.id.audio_img_btn);
        fileBtn = dialog.findViewById(R.id.file_img_btn);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                showPhotoDialog();
            }
        });
        videoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                showVideoDialog();
            }
        });
        audioBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Below Marshmallow, permissions are granted at install, so the recorder opens at
                // once; on later versions a missing read permission is requested instead and the
                // user has to tap Audio again.
                if (PermissionUtils.isMarshmallowOrHigher()) {
                    if (PermissionUtils.isGranted(AddLibraryFileActivity.this, Permission.READ_EXTERNAL_STORAGE)) {
                        sendAudioFile();
                    } else {
                        ReadExternalStorage();
                    }
                } else {
                    sendAudioFile();
                }
            }
        });
        fileBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (PermissionUtils.isMarshmallowOrHigher()) {
                    if (PermissionUtils.isGranted(AddLibraryFileActivity.this, Permission.READ_EXTERNAL_STORAGE)) {
                        sendFile();
                    } else {
                        ReadExternalStorage();
                    }
                } else {
                    sendFile();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }
    /**
     * Requests read access, but the callback ignores the outcome, so nothing opens after the grant
     * and the user must choose the option again.
     */
    private void ReadExternalStorage() {
        requestPermission(Permission.READ_EXTERNAL_STORAGE, new SinglePermissionCallback() {
            @Override
            public void onPermissionResult(boolean isGranted, boolean isShouldShowRequestPermissionRationale) {
            }
        });
    }

    /**
     * The recorder is told to use the "Documents" folder; its result carries the recorded file's
     * path in the "path" extra, which onActivityResult reads.
     */
    private void sendAudioFile() {
        Intent voiceIntent = new Intent(this, AudioRecordingActivity.class);
        voiceIntent.putExtra("folder", "Documents");
        startActivityForResult(voiceIntent, TAG_SHARE_AUDIO);
    }

    /**
     * Uses the same camera_gallery_dialog layout as showVideoDialog, with the title set to
     * "Image"; it can't be dismissed by tapping outside, only by one of its three buttons.
     */
    public void showPhotoDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.camera_gallery_dialog);
        CustomTextView chooseTitle = dialog.findViewById(R.id.chhoseimage_title);
        chooseTitle.setText("Image");
        CustomTextView cancel = dialog.findViewById(R.id.cancel);
        ImageView camera = dialog.findViewById(R.id.cameraView);
        ImageView gallery = dialog.findViewById(R.id.galleryView);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CameraOpen();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                GalleryOpen();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Camera records through VideoRecordingActivity and gallery opens the system video picker, and
     * both return under TAG_SHARE_VIDEO.
     */
    public void showVideoDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.camera_gallery_dialog);
        CustomTextView chooseTitle = dialog.findViewById(R.id.chhoseimage_title);
        chooseTitle.setText("Video");
        CustomTextView cancel = dialog.findViewById(R.id.cancel);
        ImageView camera = dialog.findViewById(R.id.cameraView);
        ImageView gallery = dialog.findViewById(R.id.galleryView);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                captureVideo();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                sendVideoFile();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void captureVideo() {
        // The target path is built before recording and kept in filePath, so onActivityResult can
        // upload it without reading the result data; a timestamp value T gives <public DCIM
        // directory>/ByDegree/Documents/T.mp4.
        filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + "/ByDegree/Documents/" + Utils.getUniqueTimestamp(this) + ".mp4";
        Intent intent = new Intent(this, VideoRecordingActivity.class);
        intent.putExtra("filePath", filePath);
        startActivityForResult(intent, TAG_SHARE_VIDEO);
    }

    /**
     * The picked video comes back as a URI in the result data. It is turned into a path only when
     * filePath is empty, so the path preset by an earlier, cancelled recording is cleared here.
     */
    private void sendVideoFile() {
        filePath = "";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(intent, TAG_SHARE_VIDEO);
    }

    /**
     * On Marshmallow and later, the camera opens only if camera, write and read storage are all
     * already granted. Otherwise the missing permissions are requested and the user taps again.
     */
    private void CameraOpen() {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(this, Permission.CAMERA)
                    && PermissionUtils.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE)
                    && PermissionUtils.isGranted(this, Permission.READ_EXTERNAL_STORAGE)) {
                captureImage();
            } else {
                requestMediaPermissions();
            }
        } else {
            captureImage();
        }
    }

    /**
     * Uses the same three-permission gate as CameraOpen before opening the cropper's image
     * chooser, whose result arrives under CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE.
     */
    private void GalleryOpen() {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(this, Permission.CAMERA)
                    && PermissionUtils.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE)
                    && PermissionUtils.isGranted(this, Permission.READ_EXTERNAL_STORAGE)) {
                CropImage.startPickImageActivity(this);
            } else {
                requestMediaPermissions();
            }
        } else {
            CropImage.startPickImageActivity(this);
        }
    }

    /**
     * Asks for the missing ones of the three permissions in one request; the user taps again once
     * they are granted.
     */
    private void requestMediaPermissions() {
        requestPermissions(new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE}, new MultiplePermissionCallback() {
            @Override
            public void onPermissionGranted(boolean isGranted, List<Permission> grantedPermissionList) {
            }

            @Override
            public void onPermissionDenied(List<Permission> deniedPermissionList, List<Permission> foreverDeniedPermissionList) {
            }
        });
    }

    /**
     * The camera result returns under TAG_SHARE_IMAGE and is then sent to the cropper, just like a
     * gallery pick.
     */
    private void captureImage() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("Folder", "Documents");
        startActivityForResult(intent, TAG_SHARE_IMAGE);
    }

    private void sendFile() {
        // Accepts any MIME type; the chooser wrapper lets the user pick which app supplies the
        // file.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), TAG_SHARE_FILE);
    }

    /**
     * Opens the crop screen with guidelines shown; its result comes back under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * Loads the cropped image as a bitmap, has ImageUtility save it under "Documents" and return
     * its details as JSON, takes the "Path" entry as filePath and uploads at once. If loading the
     * bitmap throws IOException, the trace is printed and no upload starts.
     */
    private void handleCrop(Uri imageUri) {
        try {
            Bitmap bitmap = null;
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            JSONObject jsonObject = ImageUtility.getCropPicDtls(AddLibraryFileActivity.this, bitmap, "Documents");
            // optString returns "" when the key is absent, so a missing "Path" leaves filePath
            // empty rather than null.
            filePath = jsonObject.optString("Path");
            String Name = jsonObject.optString("imgname");
            String TimeStamp = jsonObject.optString("Milliseconds");
            MyLog.ShowELog("image path", filePath);
            new uploadMedia().execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a URI by querying its DATA column and reading the first row; the cursor is closed
     * in finally even when the column lookup or read throws, and the exception then reaches the
     * caller.
     */
    public static String getRealPathFromUri(final Context context, final Uri uri) {
        String yourRealPath = "";
        Cursor cursor = null;

        try {
            String[] proj = {MediaStore.Files.FileColumns.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            cursor.moveToFirst();
            yourRealPath = cursor.getString(column_index);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return yourRealPath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A video result keeps a path preset by captureVideo; only an empty path, as left by
            // sendVideoFile, is replaced by resolving the picked URI.
            if (requestCode == TAG_SHARE_VIDEO && resultCode == RESULT_OK) {
                    if (filePath != null) {
                        if (TextUtils.isEmpty(filePath))
                            filePath = Utils.getFilePath(this, data.getData());
                        new uploadMedia().execute();
                    }
            } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
                // Both the gallery chooser and the camera result are turned into a URI and routed
                // through the cropper, so images are uploaded only from handleCrop.
                Uri imageUri = CropImage.getPickImageResultUri(getApplicationContext(), data);
                startCropImageActivity(imageUri);
            } else if (requestCode == TAG_SHARE_IMAGE && resultCode == RESULT_OK) {
                Uri imageUri = CropImage.getPickImageResultUri(getApplicationContext(), data);
                startCropImageActivity(imageUri);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    handleCrop(resultUri);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    Toaster.shortToast("Cropping failed: " + result.getError());
                }
            } else if (requestCode == TAG_SHARE_AUDIO && resultCode == RESULT_OK) {
                    // The recorder returns its file path directly as a string extra, so no URI
                    // resolution is needed.
                    filePath = data.getStringExtra("path");
                    new uploadMedia().execute();
            } else if (requestCode == TAG_SHARE_FILE && resultCode == RESULT_OK) {
                    Uri selectedFileUri = data.getData();
                    // A content URI, as the system chooser returns, is resolved to its file like
                    // the video branch's gallery pick; one that resolves to no path uploads nothing.
                    filePath = Utils.getFilePath(this, selectedFileUri);
                    MyLog.ShowELog("file path", "" + selectedFileUri.getPath());
                    if (filePath != null)
                        new uploadMedia().execute();
            }
        } catch (Exception e) {
            // Any failure in the branches above, such as null result data, is only printed; no
            // upload starts and the activity stays open.
            e.printStackTrace();
        }
    }

    /**
     * Runs one upload: it shows a non-cancellable spinner, posts the form fields and the file at
     * filePath off the UI thread, then closes the spinner and the activity. Parameters passed to
     * execute are not read.
     */
    private class uploadMedia extends AsyncTask<String, Void, Void> {
        private String result = "";

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AddLibraryFileActivity.this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setTitle("Uploading File");
            pd.setMessage("Please wait !!");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            String url = WebUrls.LibraryFileUpload;
            Map<String, String> map = new HashMap<>();
            // The session supplies the college, user and course ids; folder_id comes from the
            // launching intent's int extra and becomes "0" when that extra is absent.
            map.put(WebKeys.college_id, session.get(SessionKeys.college_id));
            map.put(WebKeys.user_id, session.get(SessionKeys.UserId));
            map.put(WebKeys.login_type_server, "1");
            map.put(WebKeys.course_id, session.get(SessionKeys.CourseId));
            map.put(WebKeys.folder_id, "" + getIntent().getIntExtra(WebKeys.folder_id, 0));
            // Name and description are read when the task runs, which for picker results is right
            // after the pick, so they need to be filled in before choosing media.
            map.put(WebKeys.name, edtName.getText().toString());
            map.put(WebKeys.description, edtDescription.getText().toString());
            UploadFile sender = new UploadFile(url, map, filePath);
            // The reply text is stored in the task's own result field for onPostExecute; the Void
            // return carries nothing.
            result = sender.uploadMedia();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            try {
                JSONObject object = new JSONObject(this.result);
                String code = object.optString(WebKeys.code);
                String message = object.optString(WebKeys.message);
                String resultStr = object.optString(WebKeys.result);
                if (code.equals(WebUrls.Code_Success)) {
                    JSONObject result1 = new JSONObject(resultStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The activity finishes after every upload attempt, whether the reply reports success,
            // an error code, or is not valid JSON.
            finish();
        }
    }
}
