/*
 * Runs a timed shot. It fetches the shot's questions from the server, shows them one at a time
 * through ShotViews, and gathers each answer into a JSON array. Each question starts
 * BroadcastTimeService. Countdown broadcasts update the remaining time, and on expiry they advance
 * the shot just as the Next button does. Image and video answers go through the camera, gallery,
 * cropper or recorder screens and come back through onActivityResult, while isCameraOpen and
 * isTimeUp hold a timeout until that media is stored. After the last question the media folder is
 * zipped, and the answers and zip path are handed to ShotCompletionActivity.
 */
package com.wellevio.and.Shots;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellevio.and.ByDegree.BaseActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegree.ShotCompletionActivity;
import com.wellevio.and.Camera.CameraActivity;
import com.wellevio.and.Camera.ImageUtility;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MarshmallowPermissions.Permission;
import com.wellevio.and.MarshmallowPermissions.PermissionUtils;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Services.BroadcastTimeService;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Shots.Views.ShotViews;
import com.wellevio.and.Utils.IntentUtils;
import com.wellevio.and.Utils.Toaster;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.VideoRecorder.VideoRecordingActivity;
import com.wellevio.and.Webservices.HttpRequests;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.wellevio.and.cropper.CropImage;
import com.wellevio.and.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted in BaseActivity's frame container with the search icon, navigation icon, drawer and
 * bottom menu disabled, so answering questions is the only way forward on this screen.
 */
public class ShotActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout linQuestions;
    private TextView txtQuesNo, txtQuesTime;
    private ProgressBar progress_page;

    /**
     * quesNo is 1-based: it is 1 for the first question, and the current model is always
     * quesList.get(quesNo - 1). quesCount is the list size, fixed once the reply is parsed.
     */
    private int quesNo = 0, quesCount = 0;
    private List<ShotQuestionModel> quesList = new ArrayList<>();
    /**
     * Replaced by a new instance for every question; the answer is read from its shotAnswer field
     * and media results are written back into it.
     */
    private ShotViews shotViews;
    private Button btnNext;
    /**
     * The question on screen; its QuestionTime drives the timer and its id and codes are copied
     * into the saved answer.
     */
    private ShotQuestionModel model;
    /**
     * Body handed to the completion screen: user, college and shot ids are set in onCreate, and
     * the answer array is added only on submit.
     */
    private JSONObject prntObj = new JSONObject();
    /**
     * One object per question, appended in answer order by handleQuestionChange.
     */
    private JSONArray ansArray = new JSONArray();

    public final int REQUEST_CAPTURE = 100;
    private final int VIDEO_CAPTURE = 101;
    /**
     * isCameraOpen is true while a capture, pick, crop or record screen is in front; isTimeUp
     * records a timeout that arrived meanwhile so it can be applied on return.
     */
    private boolean isCameraOpen = false;
    private boolean isTimeUp = false;
    /**
     * currentQuesTime holds the latest formatted countdown, or "00:00" after expiry, and is saved
     * as each answer's answer_time; it is empty until the first tick arrives.
     */
    private String shotId = "", currentQuesTime = "";

    /**
     * mediaPath is chosen before recording starts so onActivityResult knows where the video was
     * written; zipOutFolder is set only on submit.
     */
    File mediaPath, zipOutFolder;

    /**
     * Only logs and does not call super, so the back button never leaves the shot.
     */
    @Override
    public void onBackPressed() {
        MyLog.ShowELog("ShotActivity","onBackPressed");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                handleQuestionChange();
                break;
        }
    }

    /**
     * Passed to each ShotViews in showQuestion; the task string opens either the image source
     * dialog or the video recorder, and any other value is ignored.
     */
    private ShotInterface shotHandler = new ShotInterface() {
        @Override
        public void handleTasks(String task) {
            MyLog.ShowELog("ShotActivity", "handler interface");
            if (task.equals(Task_Shot_Image)) {
                showDialog();
            }
            else if (task.equals(Task_Shot_Video))
            {
                CameraVideoOpen();
            }

        }
    };

    public interface ShotInterface {
        void handleTasks(String task);
    }

    public static String Task_Shot_Image = "901";
    public static String Task_Shot_Video = "902";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //layouts
        getLayoutInflater().inflate(R.layout.activity_shot, getFrameContainer());

        //header
        getToolImgSearch().setVisibility(View.GONE);
        getToolNavIcon().setVisibility(View.GONE);
        getdrawerLayout().setDrawerLockMode(1);//locked mode and cant slide

        //footer
        LinBaseMenu.setVisibility(View.GONE);

        //contents

        String ShotsName=getIntent().getStringExtra("shotsName");
         // shotId is sent with the question request and stored in the answer body; ShotsName only
         // titles the toolbar.
         shotId = getIntent().getStringExtra("shotsId");
        //header title
        getToolbarTitle().setVisibility(View.VISIBLE);
        getToolbarTitle().setText(ShotsName);

        linQuestions = (LinearLayout) findViewById(R.id.linQuestions);
        txtQuesTime = (TextView) findViewById(R.id.txtQuesTime);
        txtQuesNo = (TextView) findViewById(R.id.txtQuesNo);
        btnNext = (Button) findViewById(R.id.btnNext);
        progress_page = (ProgressBar) findViewById(R.id.progress_page);

        btnNext.setOnClickListener(this);

        //timer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the receiver is registered as not exported, so only broadcasts from
            // this app reach it.
            registerReceiver(receiver, new IntentFilter(Action_COUNTDOWN_Shots), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(Action_COUNTDOWN_Shots));
        }

        // If there is no network, no request is sent and the screen is closed.
        makeShotrequest();
        // The answer body starts with the session's user and college ids and the shot id.
        try {
            prntObj.put("user_id", getSession().get(SessionKeys.UserId));
            prntObj.put("college_id", getSession().get(SessionKeys.college_id));
            prntObj.put("shot_id", shotId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //to delete child folder s from shot
        Utils.emptyFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/ByDegree/Shots");
        // Recreating the folder after clearing it means this shot's media starts in an empty
        // folder, and DCIM/ByDegree/Shots is what gets zipped on submit.
        Utils.createFolder("ByDegree/Shots");

    }

    /**
     * Posts the student and shot ids; the reply reaches responseListener, whose success path fills
     * quesList.
     */
    private void makeShotrequest() {
        if (CheckInternet.isNetwork(this)) {
            ArrayList<RequestModel> params = new ArrayList<>();
            params.add(new RequestModel(WebKeys.student_id, getSession().get(SessionKeys.UserId)));
            params.add(new RequestModel(WebKeys.shot_id, shotId));
            HttpRequests httpRequests = new HttpRequests(WebUrls.Request_Method_Post, "", WebUrls.Shotquestion, params, responseListener);
            httpRequests.execute();
        } else {
            Toaster.shortToast("No internet connection");
            finish();
        }
    }

    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String result, String tagName) {
            // Parsing and view setup happen in viewShotResult, which moves them onto the UI
            // thread.
            viewShotResult(result);
        }

        @Override
        public void getResponseError(String error, String tagName) {
            // A failed request is logged and the screen is closed, since no question can be shown.
            Log.d("result", "error");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toaster.shortToast("Unable to load questions");
                    finish();
                }
            });
        }
    };

    /**
     * Only a success code fills the list and shows the first question; with an error code nothing
     * is shown and the progress bar stays visible.
     */
    private void viewShotResult(String result) {
        progress_page.setVisibility(View.VISIBLE);
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        String code = jsonObj.optString(WebKeys.code);
                        String message = jsonObj.optString(WebKeys.message);
                        String resultString = jsonObj.optString(WebKeys.result);
                        if (code.equals(WebUrls.Code_Success)) {
                            ShotJsonParser.makeShotList(resultString, quesList);
                            quesNo = 1;
                            quesCount = quesList.size();
                            // With a single question, quesNo already equals quesCount, so the
                            // button reads Submit from the start.
                            if (quesNo == quesCount)
                                btnNext.setText("Submit");
                            // The model must be set before showQuestion and startQuesTimer, since
                            // both read it.
                            model = quesList.get(0);
                            showQuestion();
                            startQuesTimer();
                        } else if (code.equals(WebUrls.Code_Error)) {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each call starts BroadcastTimeService with the current question's time string; receiver
     * handles the Action_COUNTDOWN_Shots broadcasts that carry the countdown.
     */
    private void startQuesTimer() {
        String questionTime = model.getQuestionTime();

        Intent i = new Intent(ShotActivity.this,BroadcastTimeService.class);
        i.putExtra("QuestionTime",questionTime);
        IntentUtils.callServiceIntent(ShotActivity.this,i);
    }


    public final static String Action_COUNTDOWN_Shots = "COUNTDOWN_Shots";
    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Type 1 carries a tick with millisUntilFinished, Type 2 marks expiry, and any other type is
     * ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Action_COUNTDOWN_Shots)) {
                int type = intent.getIntExtra("Type", 0);
                if (type == 1) {
                    long millisUntilFinished = intent.getLongExtra("millisUntilFinished", 0);
                    // For 75000 ms the minutes are (75000/60000)%60 = 1 and the seconds 75%60 =
                    // 15, so "01:15" is shown; minutes wrap past 59, so 61 minutes shows "01:00".
                    String time = String.format("%02d:%02d", (millisUntilFinished / 60000) % 60, (millisUntilFinished / 1000) % 60);
                    currentQuesTime = time;
                    txtQuesTime.setText("Time Remaining : " + time);
                } else if (type == 2) {
                    currentQuesTime = "00:00";
                    txtQuesTime.setText("Time Remaining : " + currentQuesTime);
                    // A timeout takes the same path as the Next button, so whatever is entered at
                    // that moment is saved as the answer. While the camera, gallery or recorder is
                    // open, this waits until its result has been stored.
                    if (isCameraOpen)
                        isTimeUp = true;
                    else
                        handleQuestionChange();
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate and stops the timer service, so no countdown
        // continues after the screen is gone.
        unregisterReceiver(receiver);
        linQuestions.removeAllViews();
        stopService(new Intent(ShotActivity.this,BroadcastTimeService.class));
        System.gc();
        super.onDestroy();
    }

    /**
     * Saves the on-screen answer, then either shows the next question or submits on the last one.
     * It is reached from Next, from timer expiry, and from a timeout deferred until media returns.
     */
    private void handleQuestionChange() {
        String answer = shotViews.shotAnswer;
        String quesType = model.getAnswerType();
        // For multiple-choice answers the last character is dropped, so "a,b," becomes "a,b"; an
        // empty answer is left as it is.
        if (quesType.equals("objective-multiple")) {
            if (answer.length() > 0) {
                answer = answer.substring(0, answer.length() - 1);
            }
        } else if (quesType.equals("audio")) {
            // Audio questions stop their recording before the view is replaced.
            shotViews.stopAudioRecording();
        }

        // Each answer object pairs the question's id and codes with the answer value and the
        // remaining time shown when it was saved.
        JSONObject temp = new JSONObject();
        try {
            temp.put("answer-code", model.getAnswerCode());
            temp.put("answer-value", answer);
            temp.put("question-id", model.getQuesId());
            temp.put("question-code", model.getQuesCode());
            temp.put("answer_time", currentQuesTime);
            ansArray.put(temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With three questions: saving question 1 moves quesNo to 2 and loads index 1; saving
        // question 2 moves it to 3, sets Submit and loads index 2; saving question 3 takes the
        // submit branch.
        if (quesNo < quesCount) {
            MyLog.ShowELog("Shot QuestionNo ", "" + quesNo);
            quesNo = quesNo + 1;
            if (quesNo == quesCount)
                btnNext.setText("Submit");
            model = quesList.get(quesNo - 1);
            showQuestion();
            startQuesTimer();
        } else if (quesNo == quesCount) {
            try {
                // The answer array is attached only now, so prntObj carries every saved answer in
                // order.
                prntObj.put("answer", ansArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.ShowELog("shot json anser", "" + prntObj);
            // The archive is written beside the Shots folder rather than inside it. Its path
            // therefore lies outside the folder being archived. When no zip is made (no media
            // answer), the completion screen gets "" for zipPath instead of a path.
            File sdCard = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"ByDegree/Shots");
            zipOutFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"ByDegree/Shots.zip");
            boolean isZipMade = Utils.zipFolder(sdCard.getPath(),zipOutFolder.getPath());

            Intent shotIntent = new Intent(this, ShotCompletionActivity.class);
            shotIntent.putExtra("zipPath",isZipMade ? zipOutFolder.getPath() : "");
            // The completion screen receives the whole answer body as a JSON string.
            shotIntent.putExtra("shotArray",""+prntObj);
            startActivity(shotIntent);
            // Finishing here means back from the completion screen does not return to this shot.
            finish();
        }
    }

    /**
     * The header, timer and button are hidden while the old view is torn down, and the old view's
     * question audio is stopped before it is replaced.
     */
    private void showQuestion() {
        txtQuesNo.setVisibility(View.GONE);
        txtQuesTime.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        linQuestions.removeAllViews();
        if(shotViews != null)
            shotViews.stopQuesAudio();
        shotViews = new ShotViews(this);
        shotViews.makeViews(model, shotHandler,this);
        linQuestions.addView(shotViews);
        txtQuesNo.setText(model.getQno());
        txtQuesNo.setVisibility(View.VISIBLE);
        txtQuesTime.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);

        // Hides the progress bar that viewShotResult showed, now that a question is on screen.
        progress_page.setVisibility(View.GONE);
    }

    private void captureVideo() {

        // The video is written inside DCIM/ByDegree/Shots under a timestamp name, so it is
        // included in the zip made on submit.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/"+"ByDegree/Shots/"+Utils.getUniqueTimestamp(this)+".mp4";
        mediaPath = new File(path);

        Intent videoRecordingIntent = new Intent(this,VideoRecordingActivity.class);
        videoRecordingIntent.putExtra("filePath",path);
        isCameraOpen = true;
        startActivityForResult(videoRecordingIntent,VIDEO_CAPTURE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every result, including a cancelled capture, in which case a pending timeout
        // is applied below. startCropImageActivity sets the flag again when a picked or captured
        // image still has to be cropped, so the timeout keeps waiting through the crop.
        isCameraOpen = false;
        // Gallery and camera results both go to the cropper; only a successful crop stores an
        // image answer.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this.getApplicationContext(), data);
            startCropImageActivity(imageUri);
        } else if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this.getApplicationContext(), data);
            startCropImageActivity(imageUri);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                handleCrop(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toaster.shortToast("Cropping failed: " + result.getError());
            }
        }
        else if (requestCode == VIDEO_CAPTURE && resultCode == RESULT_OK)
        {
            // mediaPath was set by captureVideo before the recorder opened; any failure here is
            // logged and the answer is left unset.
            try {
                MyLog.ShowELog("video path",mediaPath.getPath());
                shotViews.setAnswerVideo(mediaPath.getPath());
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // A timeout that came while the camera, gallery or recorder was open is applied once
        // the returned media has been stored.
        if (!isCameraOpen && isTimeUp) {
            isTimeUp = false;
            handleQuestionChange();
        }
    }
    /**
     * Image source dialog opened through shotHandler; back and outside taps cannot dismiss it,
     * only the camera, gallery or cancel choices.
     */
    public void showDialog() {
        final Dialog gallery = new Dialog(this);
        gallery.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gallery.setCancelable(false);
        gallery.setContentView(R.layout.camera_gallery_dialog);

        CustomTextView title = (CustomTextView) gallery.findViewById(R.id.chhoseimage_title);
        title.setText("Image");

        CustomTextView cancel = (CustomTextView) gallery.findViewById(R.id.cancel);

        ImageView camera = (ImageView) gallery.findViewById(R.id.cameraView);
        ImageView galley = (ImageView) gallery.findViewById(R.id.galleryView);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallery.dismiss();
                CameraOpen();
            }
        });
        galley.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallery.dismiss();
                GalleryOpen();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallery.dismiss();
            }
        });
        gallery.show();
    }

    /**
     * On Android 6.0 and above the camera opens only if camera and both storage permissions are
     * already granted; otherwise the tap has no effect here.
     */
    private void CameraOpen() {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(this, Permission.CAMERA) &&
                    PermissionUtils.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE) &&
                    PermissionUtils.isGranted(this, Permission.READ_EXTERNAL_STORAGE)) {
                captureImage();
            }
        } else captureImage();
    }

    /**
     * Same permission gate as CameraOpen; isCameraOpen is set before the picker starts so a
     * timeout during picking is deferred.
     */
    private void GalleryOpen() {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(this, Permission.CAMERA) &&
                    PermissionUtils.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE) &&
                    PermissionUtils.isGranted(this, Permission.READ_EXTERNAL_STORAGE)) {
                isCameraOpen = true;
                CropImage.startPickImageActivity(this);
            }
        } else {
            isCameraOpen = true;
            CropImage.startPickImageActivity(this);
        }
    }

    /**
     * CameraActivity is given the Shots folder, and its result returns under REQUEST_CAPTURE.
     */
    private void captureImage() {
        Intent i = new Intent(this,CameraActivity.class);
        i.putExtra("Folder","Shots");
        isCameraOpen = true;
        startActivityForResult(i,REQUEST_CAPTURE);
    }

    /**
     * Same permission gate as CameraOpen, leading to the video recorder.
     */
    private void CameraVideoOpen() {

        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(this, Permission.CAMERA) &&
                    PermissionUtils.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE) &&
                    PermissionUtils.isGranted(this, Permission.READ_EXTERNAL_STORAGE)) {
                captureVideo();
            }
        } else captureVideo();
    }

    /**
     * Sets isCameraOpen again because onActivityResult has just cleared it and the crop screen is
     * about to open.
     */
    private void startCropImageActivity(Uri imageUri) {
        isCameraOpen = true;
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * Loads the cropped image, saves a copy through ImageUtility under Shots and gives its
     * absolute path to the current ShotViews as the answer; an IOException is logged and no answer
     * is set.
     */
    private void handleCrop(Uri imageUri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            Uri cropUri = ImageUtility.saveCropPicture(this, bitmap, "Shots");
            String imgPath = new File(cropUri.getPath()).getAbsolutePath();
            MyLog.ShowELog("image path", imgPath);
            shotViews.setAnswerImage(imgPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
