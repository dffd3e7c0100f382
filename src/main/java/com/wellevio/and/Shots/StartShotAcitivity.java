/*
 * Shows a shot's questions one at a time, each with its own countdown, and collects and uploads
 * the answers. onCreate requests the question list, and viewShotResult turns the reply into
 * ShotQuestionModel objects in quesList, showing and timing only the first. showQuestions rebuilds
 * the answer area from the question type and answer type: radio buttons, check boxes, a text
 * field, an image from camera or gallery passed through the cropper, a recorded video or a
 * recorded audio clip. It also makes that question current in shotQuestionModel, which the capture
 * results write into. changeQuestion runs on Next or when the countdown ends: it appends an answer
 * entry, then shows the next question or, after the last one, zips the DCIM ByDegree/Shots folder
 * and uploads it with the payload before closing. One MediaPlayer, one recorder, one timer and the
 * click flags read by the permission callback are shared across all questions.
 */
package com.wellevio.and.Shots;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.IdRes;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.wellevio.and.ByDegree.BaseActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Camera.CameraActivity;
import com.wellevio.and.Camera.ImageUtility;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MarshmallowPermissions.MultiplePermissionCallback;
import com.wellevio.and.MarshmallowPermissions.Permission;
import com.wellevio.and.MarshmallowPermissions.PermissionUtils;
import com.wellevio.and.MarshmallowPermissions.SinglePermissionCallback;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Utils.BIntents;
import com.wellevio.and.Utils.Toaster;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.VideoPlayer.VideoPlayerActivity;
import com.wellevio.and.Webservices.HttpRequests;
import com.wellevio.and.Webservices.Upload;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.wellevio.and.circleprogressview.CircleProgressView;
import com.wellevio.and.cropper.CropImage;
import com.wellevio.and.cropper.CropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener of btnNext and, for image questions with image answers,
 * of btnUploadImage, and as the change listener of every generated check box and radio group. Both
 * onCheckedChanged bodies are empty, so a selection only changes the widget's own checked state.
 */
public class StartShotAcitivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Type code for getOutputMediaFile; only this value produces a file, any other type returns
     * null.
     */
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Request code for the in-app CameraActivity started by captureImage; onActivityResult hands
     * its result to the cropper.
     */
    public static final int REQUEST_CAPTURE = 100;
    /**
     * Request code for the combined storage and microphone request made by requestPermission and
     * matched in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * Request code for the recording intent from captureVideo; a RESULT_OK with this code makes
     * the file in videoPath the current question's answer.
     */
    private static final int VIDEO_CAPTURE = 101;
    private CircleProgressView circleProgress;
    /**
     * Recorder for audio answers. MediaRecorderReady makes a new instance for each recording,
     * which is released on stop or on a failed start; onDestroy releases whatever instance the
     * field still holds.
     */
    MediaRecorder mediaRecorder;
    /**
     * One player is shared by streamed question audio and playback of the user's own recording.
     * Recording playback releases it and replaces it, so every handler acts on whichever instance
     * is current at the time.
     */
    MediaPlayer mp;
    /**
     * Created when an audio-answer question is shown; CreateRandomAudioFileName reads it, so it
     * has to be set before the record button can be pressed.
     */
    Random random;
    /**
     * File for the latest video capture. It is set before the camera starts and read back in
     * onActivityResult, because the result intent is not used to locate the file.
     */
    File videoPath;
    /**
     * Archive path set in changeQuestion on submit and read by uploadAnswers on its background
     * thread, so it must be assigned before that task starts.
     */
    File zipOutFolder;
    private View view;
    private View view1;
    /**
     * All questions in server order; the one on screen is quesList.get(quesNo - 1).
     */
    private List<ShotQuestionModel> quesList = new ArrayList<>();
    private Button btnNext;
    private ImageView imgPreview;
    private TextView txtAnswerHdr;
    private DisplayImageOptions imgOptions;
    private ImageLoader imageLoader;
    private CardView cardQuesText;
    private CardView cardQuesImage;
    private CardView cardQuesAudio;
    private CardView cardQuesVideo;
    private CardView cardQuesImagePreview;
    private CardView cardQuesVideoPreview;
    private LinearLayout linshotAnswers;
    /**
     * The question currently on screen, assigned only by showQuestions. Crop and video results
     * store their answer into it, and changeQuestion reads it to build the answer entry for the
     * question being left.
     */
    private ShotQuestionModel shotQuestionModel;
    /**
     * quesNo is the 1-based number of the question on screen and stays 0 until the list arrives;
     * quesCount is the total. quesNo == quesCount means the last question is showing.
     */
    private int quesNo = 0, quesCount = 0;
    /**
     * Countdown for the current question. It is replaced for every question and cancelled on
     * submit and in onDestroy, so onFinish cannot call changeQuestion afterwards.
     */
    private CountDownTimer timer;
    private MyDialog myDialog;
    private ImageView imgQuestion;
    private TextView txtQuesHdr, txtquestion;
    /**
     * Last remaining time shown, as mm:ss, or 00:00 once the countdown ran out; changeQuestion
     * stores it as answer_time. Until the first tick of a new countdown it still holds the
     * previous question's value, and it is null before any tick at all.
     */
    private String quesTimeRemaining;
    private Button btnUploadImage;
    /**
     * Capture methods allowed for an image answer to an image question, filled in showQuestions
     * from answer_method. onClick uses it to choose the camera, the gallery or the dialog that
     * offers both.
     */
    private ArrayList<Object> methodType;
    /**
     * Each open method sets one flag and clears the other two, so at most one is true. The
     * permission callback reads them to resume the action that asked for permission.
     */
    private boolean clickCamera = false, clickGallery = false, clickVideo = false;
    private TextView txtQuesTime;
    /**
     * Path of the most recent audio recording. It is null until the first recording starts, and
     * every start picks a new random file name.
     */
    String AudioSavePathInDevice = null;
    /**
     * Alphabet of 16 letters that CreateRandomAudioFileName draws from.
     */
    String RandomAudioFileName = "ABCDEFGHIJKLMNOP";
    /**
     * Upload payload. onCreate sets the user, college and shot ids, and changeQuestion adds the
     * answer array under the key answer at submit.
     */
    private JSONObject prntObj = new JSONObject();
    /**
     * One entry per question left, appended by changeQuestion in the order the questions were
     * shown.
     */
    private JSONArray ansArray = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen layout goes into the container returned by getFrameContainer, so the toolbar
        // and drawer reached through the base class getters surround it.
        getLayoutInflater().inflate(R.layout.activity_start_shot_acitivity, getFrameContainer());
        getToolNavIcon().setVisibility(View.GONE);
        // With the drawer locked closed it cannot be swiped open while the questions are running.
        getdrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getToolImgSearch().setVisibility(View.GONE);
        // The title comes from the shotsName extra. The shotsId extra is read separately for both
        // the question request and the upload payload.
        String shotName = getIntent().getStringExtra("shotsName");
        getToolbarTitle().setVisibility(View.VISIBLE);
        getToolbarTitle().setText(shotName);
        cardQuesText = (CardView) findViewById(R.id.cardQuesText);
        cardQuesImage = (CardView) findViewById(R.id.cardQuesImage);
        cardQuesAudio = (CardView) findViewById(R.id.cardQuesAudio);
        cardQuesVideo = (CardView) findViewById(R.id.cardQuesVideo);
        cardQuesImagePreview = (CardView) findViewById(R.id.cardQuesImagePreview);
        cardQuesVideoPreview = (CardView) findViewById(R.id.cardQuesVideoPreview);
        view = findViewById(R.id.view);
        view1 = findViewById(R.id.view1);
        imgPreview = (ImageView) findViewById(R.id.imgPreview);
        txtAnswerHdr = (CustomTextView) findViewById(R.id.txtAnswerHdr);
        imgQuestion = (ImageView) findViewById(R.id.imgQuestion);
        txtQuesTime = (TextView) findViewById(R.id.txtQuesTime);
        txtQuesHdr = (TextView) findViewById(R.id.txtQuesHdr);
        txtquestion = (TextView) findViewById(R.id.txtquestion);
        linshotAnswers = (LinearLayout) findViewById(R.id.linshotAnswers);
        circleProgress = (CircleProgressView) findViewById(R.id.circleProgress);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnUploadImage = (Button) findViewById(R.id.btnUploadImage);
        // Both buttons start with this activity as their listener. showQuestions may later replace
        // btnUploadImage's listener, depending on the answer type.
        btnNext.setOnClickListener(this);
        btnUploadImage.setOnClickListener(this);
        imageLoader = ImageLoader.getInstance();
        // Question images are cached in memory and on disk, so a link that repeats can be served
        // from the cache.
        imgOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // Sends the question request. The reply comes back through responseListener, which shows
        // the first question.
        makeShotrequest();

        // The shared player must exist before any audio question is played, because the play
        // handler calls mp.isPlaying() before anything else.
        mp = new MediaPlayer();
        try {
            // These three ids are sent with the answers at submit.
            prntObj.put("user_id", getSession().get(SessionKeys.UserId));
            prntObj.put("college_id", getSession().get(SessionKeys.college_id));
            prntObj.put("shot_id", getIntent().getStringExtra("shotsId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so that onFinish cannot run changeQuestion on a destroyed screen.
        if (timer != null)
            timer.cancel();
        // Drops pending seek bar updates, which would otherwise keep rescheduling themselves
        // through startPlayProgressUpdater.
        mHandler.removeCallbacksAndMessages(null);
        // Frees the shared player, and any recorder the field still holds.
        if (mp != null)
            mp.release();
        if (mediaRecorder != null)
            mediaRecorder.release();
        super.onDestroy();
    }

    /**
     * With a network, posts the student id and shot id to the question endpoint, and
     * responseListener receives the reply. Without one, a dialog is shown instead and no request
     * is made.
     */
    private void makeShotrequest() {
        if (CheckInternet.isNetwork(StartShotAcitivity.this)) {
            ArrayList<RequestModel> reqList = new ArrayList<>();
            reqList.add(new RequestModel(WebKeys.student_id, getSession().get(SessionKeys.UserId)));
            reqList.add(new RequestModel(WebKeys.shot_id, getIntent().getStringExtra("shotsId")));
            HttpRequests httpRequests = new HttpRequests(WebUrls.Request_Method_Post, "", WebUrls.Shotquestion, reqList, responseListener);
            httpRequests.execute();
        } else {
            myDialog.ShowPositiveDialog(StartShotAcitivity.this, "No internet Connection", "Ugh! Something's not right with your internet.", "Try Again");
        }
    }

    /**
     * Shared callback for HttpRequests. Replies tagged sendQuestionResponse are ignored in both
     * paths, and every other reply is treated as the question list. An error shows a toast and
     * finishes the screen on the UI thread, since there is nothing to show without questions.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String result, String method) {
            if (!method.equals("sendQuestionResponse"))
                viewShotResult(result);
        }

        @Override
        public void getResponseError(String result, String method) {
            if (!method.equals("sendQuestionResponse"))
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(StartShotAcitivity.this, "Unable to load questions", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
        }
    };

    /**
     * Parses on the UI thread because the parsing leads straight into building views. A success
     * code whose result is a non-empty array sets quesNo to 1 and quesCount to the array length,
     * and stores each element as a ShotQuestionModel. An empty array or any other code leaves the
     * screen without a question, and a JSON error is only logged.
     */
    private void viewShotResult(final String result) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject resultObject = new JSONObject(result);
                        String code = resultObject.optString(WebKeys.code);
                        String message = resultObject.optString(WebKeys.message);
                        String results = resultObject.optString(WebKeys.result);
                        // Example: a result with three elements sets quesCount to 3. Only element
                        // 0 is shown now; elements 1 and 2 wait in quesList for changeQuestion.
                        if (code.equals(WebUrls.Code_Success)) {
                            JSONArray resultArr = new JSONArray(results);
                            if (resultArr.length() > 0) {
                                quesNo = 1;
                                quesCount = resultArr.length();
                                for (int i = 0; i < resultArr.length(); i++) {
                                    JSONObject obj = resultArr.getJSONObject(i);
                                    String id = obj.optString(WebKeys.id);
                                    String qno = obj.optString(WebKeys.qno);
                                    String question_code = obj.optString(WebKeys.question_code);
                                    String question_type = obj.optString(WebKeys.question_type);
                                    String question_text = obj.optString(WebKeys.question_text);
                                    String question_link = obj.optString(WebKeys.question_link);
                                    String answer_type = obj.optString(WebKeys.answer_type);
                                    String question_time = obj.optString(WebKeys.question_time);
                                    String answer_text = obj.optString(WebKeys.answer_text);
                                    String answer_code = obj.optString(WebKeys.answer_code);
                                    String answer_method = obj.optString(WebKeys.answer_method);
                                    String answer_method_code = obj.optString(WebKeys.answer_method_code);
                                    String range = obj.optString(WebKeys.range);
                                    String width = obj.optString(WebKeys.width);
                                    String height = obj.optString(WebKeys.height);

                                    ShotQuestionModel shotModel = new ShotQuestionModel();
                                    shotModel.setQuesId(id);
                                    shotModel.setQno(qno);
                                    shotModel.setQuesCode(question_code);
                                    shotModel.setQuesType(question_type);
                                    shotModel.setQuestion(question_text);
                                    shotModel.setAnswerType(answer_type);
                                    shotModel.setQuestionTime(question_time);
                                    shotModel.setAnswerText(answer_text);
                                    shotModel.setAnswerCode(answer_code);
                                    shotModel.setQuesLink(question_link);
                                    shotModel.setAnswerMethod(answer_method);
                                    shotModel.setAnswer_method_code(answer_method_code);
                                    shotModel.setRange(range);
                                    shotModel.setWidth(width);
                                    shotModel.setHeight(height);

                                    quesList.add(shotModel);
                                    // The first question can be shown while the loop is still
                                    // running because showQuestions and startTimer read only their
                                    // argument, not quesList.
                                    if (i == 0) {
                                        showQuestions(shotModel);
                                        startTimer(shotModel);
                                    }

                                }
                            }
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

    /**
     * Expects question_time as two-digit minutes, one separator character, then seconds. For
     * example, "02:30" gives 2 * 60 + 30 = 150 s, or 150000 ms. A string shorter than three
     * characters, or one that is not numeric in those places, throws here and is not caught. Each
     * one-second tick updates quesTimeRemaining and the label, and on finish the question is left
     * through changeQuestion as if Next had been pressed.
     */
    private void startTimer(ShotQuestionModel shotModel) {

        String minuteSeconds = shotModel.getQuestionTime();
        String minutes = minuteSeconds.substring(0, 2);
        String seconds = minuteSeconds.substring(3);

        long time = Integer.parseInt(minutes) * 60L;
        time += Integer.parseInt(seconds);

        long mills = TimeUnit.SECONDS.toMillis(time);
        timer = new CountDownTimer(mills, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Minutes are taken modulo 60, so a limit of an hour or more shows wrapped. For
                // example, 95000 ms left gives 1 minute and 95 % 60 = 35 seconds, shown as 01:35.
                quesTimeRemaining = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                txtQuesTime.setText("Time Remaining : " + quesTimeRemaining);
            }

            @Override
            public void onFinish() {
                // Sets 00:00 explicitly, since the last tick can arrive with a second or more
                // still left.
                quesTimeRemaining = "00:00";
                txtQuesTime.setText("Time Remaining : 00:00");
                // On the last question this submits the answers and closes the screen.
                changeQuestion();
            }
        };
        timer.start();
    }

    /**
     * Resets the answer area, shows the card for quesType (text, audio, video or image) and builds
     * answer controls for answerType inside it; any other quesType leaves every card hidden. It
     * also makes shotModel the current question, which changeQuestion and the capture results rely
     * on.
     */
    private void showQuestions(ShotQuestionModel shotModel) {
        // Every card, the upload button, the answer header and the preview start hidden, so
        // nothing from the previous question stays on screen; each branch below turns on only what
        // it needs.
        cardQuesText.setVisibility(View.GONE);
        cardQuesImage.setVisibility(View.GONE);
        cardQuesAudio.setVisibility(View.GONE);
        cardQuesVideo.setVisibility(View.GONE);
        btnUploadImage.setVisibility(View.GONE);
        cardQuesImagePreview.setVisibility(View.GONE);
        txtAnswerHdr.setVisibility(View.GONE);
        cardQuesVideoPreview.setVisibility(View.GONE);
        btnUploadImage.setVisibility(View.GONE);

        txtAnswerHdr.setText("");
        // Clears the image preview left by the last image answer.
        imgPreview.setImageBitmap(null);
        final String quesType = shotModel.getQuesType();
        final String question = shotModel.getQuestion();
        final String answert = shotModel.getAnswerText();
        final String answerType = shotModel.getAnswerType();
        final String questionTime = shotModel.getQuestionTime();
        shotQuestionModel = shotModel;

        // Removes the previous question's radio group, check boxes or text field.
        linshotAnswers.removeAllViews();
        txtQuesHdr.setText("Question " + quesNo);
        txtquestion.setText(question);
        // Shows the raw limit until the countdown's first tick replaces it with the formatted
        // remaining time.
        txtQuesTime.setText("Time Remaining : " + questionTime);
        // For text questions, answerType selects single-choice radios, multiple-choice check
        // boxes, a text field, an image upload, a recorded video or a recorded audio answer.
        if (quesType.equals("text")) {
            cardQuesText.setVisibility(View.VISIBLE);

            if (answerType.equals("objective-single")) {
                makeRadioRow(question, answert, questionTime);
            } else if (answerType.equals("objective-multiple")) {
                makeCheckBoxRow(question, answert, questionTime);
            } else if (answerType.equals("textarea")) {
                cardQuesImagePreview.setVisibility(View.GONE);
                txtAnswerHdr.setVisibility(View.VISIBLE);
                txtAnswerHdr.setText("Answer");
                makeTextRow(shotModel);
            } else if (answerType.equals("image")) {
                btnUploadImage.setVisibility(View.VISIBLE);
                // Replaces this activity as listener, so an image answer to a text question always
                // offers the camera and gallery dialog without consulting methodType.
                btnUploadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog();
                    }
                });
            } else if (answerType.equals("video")) {
                // A video answer swaps the text card for the video card, whose play icon opens the
                // question link in VideoPlayerActivity.
                cardQuesText.setVisibility(View.GONE);
                cardQuesVideo.setVisibility(View.VISIBLE);
                ImageView videoPlayIcon = (ImageView) findViewById(R.id.videoPlayIcon);
                videoPlayIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StartShotAcitivity.this, VideoPlayerActivity.class);
                        intent.putExtra("videoUrl", shotModel.getQuesLink());
                        startActivity(intent);
                    }
                });
                btnUploadImage.setVisibility(View.VISIBLE);
                // Here the upload button starts a video recording instead of choosing an image.
                btnUploadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CameraVideoOpen();
                    }
                });
            } else if (answerType.equals("audio")) {
                txtAnswerHdr.setVisibility(View.GONE);

                /**
                 * Audio Record Quesstion
                 */
                final Button buttonStart = (Button) findViewById(R.id.button);
                final Button buttonStop = (Button) findViewById(R.id.button2);
                final Button buttonPlayLastRecordAudio = (Button) findViewById(R.id.button3);

                // view.VISIBLE is the static View constant reached through the view field.
                buttonStart.setVisibility(view.VISIBLE);
                buttonStop.setVisibility(view.VISIBLE);
                buttonPlayLastRecordAudio.setVisibility(view.VISIBLE);
                // Stop has nothing to stop until a recording has started.
                buttonStop.setEnabled(false);

                // random has to exist before the start handler builds a file name.
                random = new Random();
                buttonStart.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both storage and microphone permission are required. If either is
                        // missing, both are requested, and after a grant the user has to press
                        // start again, because onRequestPermissionsResult only shows a toast.
                        if (checkPermission()) {
                            // Each recording gets a new file at the external storage root: five
                            // random letters followed by AudioRecording.3gp, so starting again
                            // does not reuse the earlier file name.
                            AudioSavePathInDevice =
                                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                                            CreateRandomAudioFileName(5) + "AudioRecording.3gp";

                            // Builds a fresh recorder aimed at the new path; prepare must succeed
                            // before start.
                            MediaRecorderReady();
                            try {
                                mediaRecorder.prepare();
                                mediaRecorder.start();
                            } catch (IllegalStateException e) {

                                e.printStackTrace();
                                // On failure the recorder is released and the buttons keep their
                                // state, so start can be pressed again.
                                mediaRecorder.release();
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                mediaRecorder.release();
                                return;
                            }
                            // Only one recording runs at a time: start stays disabled until stop
                            // is pressed.
                            buttonStart.setEnabled(false);
                            buttonStop.setEnabled(true);
                            Toast.makeText(StartShotAcitivity.this, "Recording started", Toast.LENGTH_LONG).show();
                        } else {
                            requestPermission();
                        }
                    }
                });

                buttonStop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stop is enabled only after a successful start, so the recorder here is
                        // the running one. release frees it, and the next start creates a new
                        // instance.
                        mediaRecorder.stop();
                        mediaRecorder.release();
                        buttonStop.setEnabled(false);
                        buttonPlayLastRecordAudio.setEnabled(true);
                        buttonStart.setEnabled(true);
                        Toast.makeText(StartShotAcitivity.this, "Recording Completed",
                                Toast.LENGTH_LONG).show();
                    }
                });

                buttonPlayLastRecordAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) throws IllegalArgumentException,
                            SecurityException, IllegalStateException {

                        // Playback replaces the shared player with a new one for the recorded
                        // file, so any question audio still held by mp is released first.
                        buttonStop.setEnabled(false);
                        buttonStart.setEnabled(false);
                        if (mp != null)
                            mp.release();
                        mp = new MediaPlayer();
                        try {
                            mp.setDataSource(AudioSavePathInDevice);
                            // Prepared synchronously because the source is a local file.
                            mp.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                            buttonStart.setEnabled(true);
                            Toast.makeText(StartShotAcitivity.this, "Recording not available", Toast.LENGTH_LONG).show();
                            return;
                        }
                        mp.start();
                        Toast.makeText(StartShotAcitivity.this, "Recording Playing",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else if (quesType.equals("audio")) {
            // Audio questions stream the question link through the shared player. answerType adds
            // either check boxes or the same recording controls used for text questions.
            cardQuesAudio.setVisibility(View.VISIBLE);

            final ImageView playPauseImg = (ImageView) findViewById(R.id.playPauseImg);
            final SeekBar audioSeekBar = (SeekBar) findViewById(R.id.audioSeekBar);

            // Returning false lets the SeekBar handle the touch itself; seekChange moves playback
            // to the bar's progress, but only while the player is playing.
            audioSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    seekChange(v);
                    return false;
                }
            });
            playPauseImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while playing pauses. The pending updater then finds the player
                    // stopped, resets the bar and ends its chain.
                    if (mp.isPlaying()) {
                        if (mp != null) {
                            mp.pause();
                            playPauseImg.setImageResource(R.drawable.play_icon);
                        }
                    } else {
                        // Any other tap starts over from the beginning. reset drops the earlier
                        // source, even a paused one, and the link is prepared asynchronously while
                        // the seek bar is hidden.
                        if (mp != null) {
                            audioSeekBar.setVisibility(View.GONE);
                            try {
                                mp.reset();
                                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mp.setDataSource(shotModel.getQuesLink());
                                mp.prepareAsync();
                                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        try {
                                            audioSeekBar.setVisibility(View.VISIBLE);
                                            playPauseImg.setImageResource(R.drawable.pause_icon);
                                            Utils.milliSecondsToTimer(mp.getDuration());
                                            mp.start();
                                            audioSeekBar.setProgress(0);
                                            audioSeekBar.setMax(mp.getDuration());
                                            startPlayProgressUpdater(playPauseImg, audioSeekBar);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }
                                });
                                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        // Returning false makes MediaPlayer also call the
                                        // completion listener, which restores the play icon.
                                        audioSeekBar.setVisibility(View.VISIBLE);
                                        Toaster.shortToast("Loading Audio Fail.");
                                        return false;
                                    }
                                });
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        playPauseImg.setImageResource(R.drawable.play_icon);
                                    }
                                });
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // The recording buttons are found by id in the activity and showQuestions does not
            // reset them at the top, so they are hidden here in case an earlier audio-answer
            // question showed them.
            if (answerType.equals("objective-multiple")) {
                Button buttonStart = (Button) findViewById(R.id.button);
                Button buttonStop = (Button) findViewById(R.id.button2);
                Button buttonPlayLastRecordAudio = (Button) findViewById(R.id.button3);
                buttonStart.setVisibility(View.GONE);
                buttonStop.setVisibility(View.GONE);
                buttonPlayLastRecordAudio.setVisibility(View.GONE);
                makeCheckBoxRow(question, answert, questionTime);
            } else if (answerType.equals("audio")) {
                // Same recording controls as the audio answer to a text question, using the same
                // path field, recorder field and shared player.
                txtAnswerHdr.setVisibility(View.GONE);

                /**
                 * Audio Record Quesstion
                 */
                final Button buttonStart = (Button) findViewById(R.id.button);
                final Button buttonStop = (Button) findViewById(R.id.button2);
                final Button buttonPlayLastRecordAudio = (Button) findViewById(R.id.button3);

                buttonStart.setVisibility(view.VISIBLE);
                buttonStop.setVisibility(view.VISIBLE);
                buttonPlayLastRecordAudio.setVisibility(view.VISIBLE);
                // Stop has nothing to stop until a recording has started.
                buttonStop.setEnabled(false);

                random = new Random();
                buttonStart.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Permission is checked on every press; a missing permission only triggers
                        // the request, and recording starts on the next press.
                        if (checkPermission()) {
                            AudioSavePathInDevice =
                                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                                            CreateRandomAudioFileName(5) + "AudioRecording.3gp";

                            MediaRecorderReady();
                            try {
                                mediaRecorder.prepare();
                                mediaRecorder.start();
                            } catch (IllegalStateException e) {

                                e.printStackTrace();
                                mediaRecorder.release();
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                mediaRecorder.release();
                                return;
                            }
                            buttonStart.setEnabled(false);
                            buttonStop.setEnabled(true);
                            Toast.makeText(StartShotAcitivity.this, "Recording started", Toast.LENGTH_LONG).show();
                        } else {
                            requestPermission();
                        }
                    }
                });

                buttonStop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only reachable after a successful start, because stop begins disabled
                        // and is enabled only then.
                        mediaRecorder.stop();
                        mediaRecorder.release();
                        buttonStop.setEnabled(false);
                        buttonPlayLastRecordAudio.setEnabled(true);
                        buttonStart.setEnabled(true);
                        Toast.makeText(StartShotAcitivity.this, "Recording Completed",
                                Toast.LENGTH_LONG).show();
                    }
                });

                buttonPlayLastRecordAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) throws IllegalArgumentException,
                            SecurityException, IllegalStateException {

                        buttonStop.setEnabled(false);
                        buttonStart.setEnabled(false);
                        // Replaces the shared player, so question audio from this same card stops
                        // once the user plays back the recording.
                        if (mp != null)
                            mp.release();
                        mp = new MediaPlayer();
                        try {
                            mp.setDataSource(AudioSavePathInDevice);
                            mp.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                            buttonStart.setEnabled(true);
                            Toast.makeText(StartShotAcitivity.this, "Recording not available", Toast.LENGTH_LONG).show();
                            return;
                        }
                        mp.start();
                        Toast.makeText(StartShotAcitivity.this, "Recording Playing",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else if (quesType.equals("video")) {
            // Video questions play the question video through VideoPlayerActivity and always take
            // a recorded video as the answer, whatever answerType says.
            cardQuesVideo.setVisibility(View.VISIBLE);

            ImageView videoPlayIcon = (ImageView) findViewById(R.id.videoPlayIcon);
            videoPlayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StartShotAcitivity.this, VideoPlayerActivity.class);
                    intent.putExtra("videoUrl", shotModel.getQuesLink());
                    startActivity(intent);
                }
            });
            btnUploadImage.setVisibility(View.VISIBLE);
            btnUploadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CameraVideoOpen();
                }
            });
        } else if (quesType.equals("image")) {
            // Image questions hide view1 and the answer header. For an image answer, the upload
            // button returns to this activity's onClick, which chooses camera, gallery or both
            // from methodType.
            cardQuesImage.setVisibility(View.VISIBLE);
            view1.setVisibility(View.GONE);
            txtAnswerHdr.setVisibility(View.GONE);

            if (answerType.equals("image")) {
                btnUploadImage.setVisibility(View.VISIBLE);
                btnUploadImage.setOnClickListener(StartShotAcitivity.this);
            } else if (answerType.equals("objective-single")) {
                btnUploadImage.setVisibility(View.GONE);
                makeRadioRow(question, answert, questionTime);
            }

            // Example: an answer_method of ["live","gallary"] gives two entries, so onClick shows
            // the dialog. ["live"] opens the camera and ["gallary"] the picker. A value that fails
            // to parse leaves the list empty, and the button then does nothing.
            methodType = new ArrayList<>();
            try {
                JSONArray results = new JSONArray(shotModel.getAnswerMethod());
                if (results.length() > 0) {
                    for (int i = 0; i < results.length(); i++) {
                        String answer_method = results.optString(i);
                        methodType.add(answer_method);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Loads the question image with the caching options. The circular indicator shows
            // while loading and is hidden on completion, failure or cancel.
            imageLoader.displayImage(shotModel.getQuesLink(), imgQuestion, imgOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    circleProgress.setVisibility(View.VISIBLE);
                    circleProgress.setProgress(0f);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    circleProgress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    imgQuestion.setImageBitmap(bitmap);
                    circleProgress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    circleProgress.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String s, View view, int current, int total) {
                    // The multiplication is done in float before dividing, so the percentage is
                    // not truncated and large byte counts do not overflow int. For example, 512 of
                    // 2048 bytes gives 51200 / 2048 = 25.
                    float per = current * 100.0f;
                    int percentage = Math.round(per / total);
                    circleProgress.setProgressWithAnimation(percentage, 2000);
                }
            });
        }
    }

    /**
     * Bound to the thread that creates the activity, the main thread, so its runnables run there;
     * onDestroy clears everything it still holds.
     */
    private Handler mHandler = new Handler();

    /**
     * Reschedules itself. While the player plays, a runnable posted one second later copies the
     * position into the bar and calls this method again. Once the player is not playing, it
     * pauses, shows the play icon, zeroes the bar and posts nothing more.
     */
    public void startPlayProgressUpdater(final ImageView imageView, final SeekBar audioSeekBar) {
        if (mp.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    final int currentDuration = mp.getCurrentPosition();
                    // The runnable already runs on the handler's main thread, where runOnUiThread
                    // applies the update directly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            audioSeekBar.setProgress(currentDuration);
                        }
                    });
                    startPlayProgressUpdater(imageView, audioSeekBar);
                }
            };
            mHandler.postDelayed(notification, 1000);
        } else {
            mp.pause();
            imageView.setImageResource(R.drawable.play_icon);
            audioSeekBar.setProgress(0);
        }
    }

    /**
     * Seeking is ignored unless playback is running. The bar's progress is in milliseconds because
     * its maximum was set to the duration.
     */
    private void seekChange(View v) {
        if (mp.isPlaying()) {
            SeekBar sb = (SeekBar) v;
            mp.seekTo(sb.getProgress());
        }
    }

    /**
     * Requests storage and microphone together; this order fixes the grantResults indexes that
     * onRequestPermissionsResult reads.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(StartShotAcitivity.this, new
                String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    boolean StoragePermission = grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] ==
                            PackageManager.PERMISSION_GRANTED;

                    if (StoragePermission && RecordPermission) {
                        Toast.makeText(StartShotAcitivity.this, "Permission Granted",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(StartShotAcitivity.this, "Permission Denied",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * True only when both storage write and microphone permission are granted.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Creates a new recorder for each recording. MediaRecorder needs the source, then the output
     * format, then the encoder and output file before prepare, so this order must be kept. Output
     * is 3GP with AMR narrowband audio written to AudioSavePathInDevice, which must already hold
     * the new path.
     */
    public void MediaRecorderReady() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }

    /**
     * Builds a name of the given length, each character drawn uniformly from RandomAudioFileName.
     * With length 5 and 16 letters there are 16^5 = 1048576 possible names. random must already be
     * set.
     */
    public String CreateRandomAudioFileName(int string) {
        StringBuilder stringBuilder = new StringBuilder(string);
        int i = 0;
        while (i < string) {
            stringBuilder.append(RandomAudioFileName.charAt(random.nextInt(RandomAudioFileName.length())));
            i++;
        }
        return stringBuilder.toString();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

    }

    /**
     * Adds one multi-line field. range is parsed as the maximum number of characters, since
     * LengthFilter counts characters, and a non-numeric range throws NumberFormatException. The
     * hint is the question's answer text. The typed text is copied into the model and marked done
     * only when the field loses focus.
     */
    private void makeTextRow(final ShotQuestionModel shotModel) {
        int wordNos = Integer.valueOf(shotModel.getRange());
        final EditText edtField = new EditText(this);
        edtField.setText("");
        edtField.setHint(shotModel.getAnswerText());
        edtField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(wordNos)});
        edtField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        edtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edtField.setGravity(Gravity.LEFT | Gravity.TOP);
        edtField.setTag(shotModel);
        edtField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    shotModel.setAnswer(edtField.getText().toString());
                    shotModel.setIsAnswerDone(true);
                }
            }
        });
        linshotAnswers.addView(edtField);
    }

    /**
     * answerTxt must be a JSON object mapping option keys to labels. For example,
     * {"a":"Red","b":"Blue"} gives two boxes labelled Red and Blue, tagged a and b. If it does not
     * parse, no options are added and the error is only logged.
     */
    private void makeCheckBoxRow(String question, String answerTxt, String questionTime) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(answerTxt);
            Iterator<String> iterator = obj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String answerVal = obj.optString(key);
                final CheckBox checkBox = new CheckBox(StartShotAcitivity.this);
                checkBox.setText(answerVal);
                checkBox.setTag(key);
                linshotAnswers.addView(checkBox);
                checkBox.setOnCheckedChangeListener(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same option format as makeCheckBoxRow, but the buttons sit in one vertical RadioGroup so
     * only one can be checked. The group is added even when parsing fails, and is then empty.
     */
    private void makeRadioRow(String question, String answerTxt, String questionTime) {
        RadioGroup radioGroup = new RadioGroup(StartShotAcitivity.this);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        JSONObject obj = null;
        try {
            obj = new JSONObject(answerTxt);
            Iterator<String> iterator = obj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String answerVal = obj.optString(key);
                final RadioButton radioButton = new RadioButton(StartShotAcitivity.this);
                radioButton.setText(answerVal);
                radioButton.setTag(key);
                radioGroup.addView(radioButton);
                radioGroup.setOnCheckedChangeListener(this);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        linshotAnswers.addView(radioGroup);
    }

    private void changeQuestion() {
        // No question has been shown yet, either because the list has not arrived or because it
        // was empty, so Next does nothing.
        if (shotQuestionModel == null)
            return;
        // Every call with a question on screen appends exactly one entry for the question currently held in
        // shotQuestionModel. It runs before quesNo changes, so the entry belongs to the question
        // being left.
        JSONObject obj = new JSONObject();
        try {
            obj.put("answer-code", shotQuestionModel.getAnswerCode());
            obj.put("answer-value", "56");
            obj.put("question-id", shotQuestionModel.getQuesId());
            obj.put("question-code", shotQuestionModel.getQuesCode());
            obj.put("answer_time", quesTimeRemaining);
            ansArray.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Worked case with quesCount = 3: from 1 it moves to 2 and shows quesList.get(1); from 2
        // it moves to 3, relabels the button Submit and shows quesList.get(2); at 3 the submit
        // branch runs instead.
        if (quesNo < quesCount) {
            MyLog.ShowELog("Shot QuestionNo ", quesNo + "");
            quesNo++;
            if (quesNo == quesCount) {
                btnNext.setText("Submit");
            }
            // quesNo is 1-based, hence the minus one.
            ShotQuestionModel model = quesList.get(quesNo - 1);
            showQuestions(model);
            // The old countdown is cancelled before a new one starts. showQuestions has already
            // made the new question current, so startTimer(shotQuestionModel) uses the new
            // question's limit.
            timer.cancel();
            startTimer(shotQuestionModel);
        } else if (quesNo == 1 && quesCount != 1) {
            MyLog.ShowELog("Shot QuestionNo ", quesNo + "");
        } else if (quesNo == quesCount) {
            try {
                prntObj.put("answer", ansArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.ShowELog("shot json anser", prntObj + "");
            File folderToCompress = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), "ByDegree/Shots");
            zipOutFolder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), "ByDegree/Shots.zip");
            // zipOutFolder is assigned above before the task starts, because uploadAnswers reads
            // it.
            Utils.zipFolder(folderToCompress.getPath(), zipOutFolder.getPath());
            // Cancelling keeps onFinish from calling this method again after submit.
            timer.cancel();
            new uploadAnswers().execute();
            StartShotAcitivity.this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // btnNext always advances. btnUploadImage reaches this method only while the activity is
        // its listener, from onCreate or from an image question with an image answer, and then it
        // depends on methodType.
        switch (v.getId()) {
            case R.id.btnUploadImage: {
                // Two methods mean both are allowed, so the dialog offers camera and gallery.
                if (methodType.size() == 2) {
                    showDialog();
                } else if (methodType.contains("live")) {
                    CameraOpen();
                } else if (methodType.contains("gallary")) {
                    GalleryOpen();
                }
            }
            break;
            case R.id.btnNext: {
                changeQuestion();
            }
            break;
        }
    }

    /**
     * Sends the zip and the payload from a background thread. It reads zipOutFolder and prntObj
     * from the activity, so both must be filled before execute().
     */
    private class uploadAnswers extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Upload upload = new Upload(zipOutFolder.getPath(), prntObj);
            upload.uploadMedia();
            return null;
        }
    }

    /**
     * Dialog For Image
     */

    public void showDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so only Cancel, camera or gallery closes it; each choice
        // dismisses it before starting its action.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.camera_gallery_dialog);
        final CustomTextView txt_hader = (CustomTextView) dialog.findViewById(R.id.chhoseimage_title);
        txt_hader.setText("Image");
        final CustomTextView cancel = (CustomTextView) dialog.findViewById(R.id.cancel);
        final ImageView cameraView = (ImageView) dialog.findViewById(R.id.cameraView);
        final ImageView galleryView = (ImageView) dialog.findViewById(R.id.galleryView);

        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                CameraOpen();
            }
        });
        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                GalleryOpen();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sets clickVideo so a permission grant resumes recording. On Android 6.0 and later it records
     * only when camera, write and read storage are all granted, and otherwise asks for all three.
     * Earlier versions grant permissions at install, so it records directly.
     */
    private void CameraVideoOpen() {
        clickVideo = true;
        clickCamera = false;
        clickGallery = false;
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(StartShotAcitivity.this, Permission.CAMERA)) {
                if (PermissionUtils.isGranted(StartShotAcitivity.this, Permission.WRITE_EXTERNAL_STORAGE)) {
                    if (PermissionUtils.isGranted(StartShotAcitivity.this, Permission.READ_EXTERNAL_STORAGE)) {
                        captureVideo();
                    } else {
                        checkMarshmallowPermission();
                    }
                } else {
                    checkMarshmallowPermission();
                }
            } else {
                checkMarshmallowPermission();
            }
        } else {
            captureVideo();
        }
    }

    private void captureVideo() {
        // Recorded video goes into a new file in the folder that changeQuestion zips on submit,
        // made here if missing; the camera gets it through the app's FileProvider and stops
        // after 10 seconds.
        Utils.createFolder("ByDegree/Shots");
        videoPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ByDegree/Shots/" + Utils.getUniqueTimestamp(this) + ".mp4");
        Intent cameraIntent = BIntents.captureVideoIntent(this, videoPath, 10);
        startActivityForResult(cameraIntent, VIDEO_CAPTURE);
    }


    private Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Builds a file in Pictures/MyCameraVideo, creating the folder if needed. Returns null when
     * the folder cannot be made or type is not MEDIA_TYPE_VIDEO. For video the name is VID_, a
     * yyyyMMdd_HHmmss timestamp and .mp4, and videoPath is set to it as a side effect.
     */
    private File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraVideo");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Toast.makeText(StartShotAcitivity.this, "Failed to create directory MyCameraVideo.", Toast.LENGTH_LONG).show();
                Log.d("MyCameraVideo", "Failed to create directory MyCameraVideo.");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == MEDIA_TYPE_VIDEO) {
            videoPath = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
            return videoPath;
        } else {
            return null;
        }
    }

    /**
     * Same permission gate as CameraVideoOpen, with clickCamera set so that a grant resumes
     * captureImage.
     */
    private void CameraOpen() {
        clickCamera = true;
        clickGallery = false;
        clickVideo = false;
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(StartShotAcitivity.this, Permission.CAMERA)) {
                if (PermissionUtils.isGranted(StartShotAcitivity.this, Permission.WRITE_EXTERNAL_STORAGE)) {
                    if (PermissionUtils.isGranted(StartShotAcitivity.this, Permission.READ_EXTERNAL_STORAGE)) {
                        captureImage();
                    } else {
                        checkMarshmallowPermission();
                    }
                } else {
                    checkMarshmallowPermission();
                }
            } else {
                checkMarshmallowPermission();
            }
        } else {
            captureImage();
        }
    }

    /**
     * Gallery picking passes through the same gate, camera permission included. The picked image
     * comes back with PICK_IMAGE_CHOOSER_REQUEST_CODE.
     */
    private void GalleryOpen() {
        clickGallery = true;
        clickCamera = false;
        clickVideo = false;
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(StartShotAcitivity.this, Permission.CAMERA)) {
                if (PermissionUtils.isGranted(StartShotAcitivity.this, Permission.WRITE_EXTERNAL_STORAGE)) {
                    if (PermissionUtils.isGranted(StartShotAcitivity.this, Permission.READ_EXTERNAL_STORAGE)) {
                        CropImage.startPickImageActivity(StartShotAcitivity.this);
                    } else {
                        checkMarshmallowPermission();
                    }
                } else {
                    checkMarshmallowPermission();
                }
            } else {
                checkMarshmallowPermission();
            }
        } else {
            CropImage.startPickImageActivity(StartShotAcitivity.this);
        }
    }

    /**
     * Asks for all three permissions together. The grant callback resumes the action flagged by
     * clickVideo, clickCamera or clickGallery, checked in that order.
     */
    private void checkMarshmallowPermission() {
        requestPermissions(new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE}, new MultiplePermissionCallback() {
            @Override
            public void onPermissionGranted(boolean collapsed, List<Permission> permissions) {
                // All three permissions are checked again before resuming. If one is still
                // missing, only the first missing one is requested again on its own, and those
                // single requests ignore their result, so the user has to repeat the action.
                if (PermissionUtils.isGranted(StartShotAcitivity.this, Permission.CAMERA)) {
                    if (PermissionUtils.isGranted(StartShotAcitivity.this, Permission.WRITE_EXTERNAL_STORAGE)) {
                        if (PermissionUtils.isGranted(StartShotAcitivity.this, Permission.READ_EXTERNAL_STORAGE)) {
                            if (clickVideo)
                                captureVideo();
                            else if (clickCamera)
                                captureImage();
                            else if (clickGallery)
                                CropImage.startPickImageActivity(StartShotAcitivity.this);
                        } else {
                            ReadExternalStorage();
                        }
                    } else {
                        WriteExternalStorage();
                    }
                } else {
                    CameraPermission();
                }
            }

            @Override
            public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> forever) {
                // Denials are only logged; nothing is resumed.
                for (Permission permission : deniedPermissions) {
                    Log.d("Form Fields Fragment", "Denied permissions " + permission);
                }
                for (Permission permission : forever) {
                    Log.d("Form Fields Fragment", "Forever denied permissions" + permission);
                }
            }
        });
    }

    /**
     * Single request whose result is ignored; no capture resumes after it.
     */
    private void CameraPermission() {
        requestPermission(Permission.CAMERA, new SinglePermissionCallback() {
            @Override
            public void onPermissionResult(boolean success, boolean isForeverDenial) {
            }
        });
    }

    /**
     * Like CameraPermission: the grant is not followed by any action.
     */
    private void WriteExternalStorage() {
        requestPermission(Permission.WRITE_EXTERNAL_STORAGE, new SinglePermissionCallback() {
            @Override
            public void onPermissionResult(boolean success, boolean isForeverDenial) {
            }
        });
    }

    /**
     * Like CameraPermission: the grant is not followed by any action.
     */
    private void ReadExternalStorage() {
        requestPermission(Permission.READ_EXTERNAL_STORAGE, new SinglePermissionCallback() {
            @Override
            public void onPermissionResult(boolean success, boolean isForeverDenial) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(getApplicationContext(), data);
            startCropImageActivity(imageUri);
        } else if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            // The camera result is read with the same helper as a gallery pick before it goes to
            // the cropper.
            Uri imageUri = CropImage.getPickImageResultUri(getApplicationContext(), data);
            startCropImageActivity(imageUri);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                handleCrop(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                // The crop error is shown as a short toast, and the current answer stays as it
                // was.
                Toaster.shortToast("Cropping failed: " + error);
            }
        } else if (requestCode == VIDEO_CAPTURE && resultCode == RESULT_OK) {
            Toast.makeText(StartShotAcitivity.this, "Video saved to:\n" +
                    videoPath.getPath(), Toast.LENGTH_LONG).show();
            MyLog.ShowELog("video path", videoPath.getPath());
            // The recorded file's path is the answer. The preview card's play icon opens that path
            // in VideoPlayerActivity.
            shotQuestionModel.setAnswer(videoPath.getPath());
            VideoView videoView = (VideoView) findViewById(R.id.coursePrevVideo);

            cardQuesVideoPreview.setVisibility(View.VISIBLE);
            ImageView videoPlayIcon = (ImageView) findViewById(R.id.videoPrevPlayIcon);
            videoPlayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(StartShotAcitivity.this, VideoPlayerActivity.class);
                    intent.putExtra("videoUrl", shotQuestionModel.getAnswer());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Opens the cropper with guidelines shown; its result returns with
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(StartShotAcitivity.this);
    }

    /**
     * Uses the app's own CameraActivity with the Shots folder instead of a system camera intent;
     * the result returns with REQUEST_CAPTURE.
     */
    private void captureImage() {
        Intent i = new Intent(StartShotAcitivity.this, CameraActivity.class);
        i.putExtra("Folder", "Shots");
        startActivityForResult(i, REQUEST_CAPTURE);
    }

    /**
     * Decodes the cropped image, saves it through ImageUtility under Shots and shows it as the
     * answer preview. The saved file's absolute path becomes the current question's answer, which
     * is marked done. If reading the bitmap or saving it throws IOException, the preview and the
     * answer stay unchanged.
     */
    private void handleCrop(Uri resultUri) {
        try {
            Uri uri = ImageUtility.saveCropPicture(StartShotAcitivity.this, MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri), "Shots");
            cardQuesImagePreview.setVisibility(View.VISIBLE);
            txtAnswerHdr.setVisibility(View.VISIBLE);
            txtAnswerHdr.setText("Answer");
            imgPreview.setImageURI(uri);
            File finalFile = new File(uri.getPath());
            String path = finalFile.getAbsolutePath();
            MyLog.ShowELog("image path", path);
            String image = uri.getLastPathSegment();
            shotQuestionModel.setAnswer(path);
            shotQuestionModel.setIsAnswerDone(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
