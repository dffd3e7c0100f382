/*
 * Builds one question-and-answer screen inside a vertical LinearLayout and keeps the user's
 * current answer in the public shotAnswer string. makeViews must be called first: it creates the
 * shared MediaPlayer, picks a question builder by question type, and each builder stacks the
 * question view, a spacer and an answer card chosen by answer type. Every interactive control
 * carries a string tag and is routed through the single onClick switch, which drives audio
 * recording and playback or passes image and video capture requests to the ShotInterface.
 * setAnswerImage and setAnswerVideo then take a file path from outside and show it. One
 * MediaPlayer, one Handler ticker and the mediaPath field are shared across question audio,
 * recorded audio and captured video, so their flags have to stay in step.
 */
package com.wellevio.and.Shots.Views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.wellevio.and.ByDegree.ImagePreviewActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.CustomViews.CustomCardview;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Shots.ShotActivity;
import com.wellevio.and.Utils.Toaster;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.VideoPlayer.VideoPlayerActivity;
import com.wellevio.and.circleprogressview.CircleProgressView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because the view is its own click listener, all tagged buttons share one dispatch, and a
 * button's tag text, not its identity, selects the branch in onClick.
 */
public class ShotViews extends LinearLayout implements View.OnClickListener {
    /**
     * Holds the audio recording's output file or the captured answer video's path. It is set to
     * null when recording fails to prepare or start, and playCapturedAnswerVideo ignores an empty
     * or null value.
     */
    private String mediaPath;
    private ImageView imgPlayQuesAudio;
    private MediaRecorder mediaRecorder;
    /**
     * A single player shared by question audio and recorded-answer playback. playRecordedAudio
     * releases it and swaps in a new instance, and stopQuesAudio releases it.
     */
    private MediaPlayer mp;
    private Button btnRecord, btnPlay, btnStop;
    private TextView txtWordCount, txtQuesNo;
    private ImageView imgAnsPreview;
    private LinearLayout lnQues, lnAnswer;
    private SeekBar seekQuesAudio;
    private ProgressBar progressBar;
    /**
     * The one pending progress tick on mHandler. It is kept so it can be removed before a new tick
     * is posted or when playback stops.
     */
    private Runnable runnable;
    private RelativeLayout relQues;
    /**
     * Created with no looper argument, so it posts to the thread that constructs the view, where
     * the seek bar can be updated.
     */
    private Handler mHandler = new Handler();
    private String quesLink;
    /**
     * These tag strings must equal the literal case labels in onClick, since buttons are
     * dispatched by their tag text.
     */
    private String Tag_Record_Audio = "RecordAudio";
    private String Tag_Play_Audio = "PlayAudio";
    private String Tag_Stop_Audio = "StopAudio";
    private String Tag_Record_Audio_Text = "Record";
    private String Tag_Play_Audio_Text = "Play";
    private String Tag_Stop_Audio_Text = "Stop";

    private Context context;
    private Activity activity;
    /**
     * True only after the question audio has finished async preparation. It is cleared when the
     * player is reset on completion or replaced for recorded playback, so the next play tap
     * prepares again.
     */
    private boolean isAudioPrepared = false;
    /**
     * Receives the image and video capture task codes from onClick; it is set by makeViews.
     */
    private ShotActivity.ShotInterface shotInterface;
    /**
     * Answer-type strings compared against the model's answer type. Question audio uses the same
     * text "audio" as answer audio but is kept in a separate field.
     */
    private String TAG_Type_Answer_Objective_Single = "objective-single";
    private String TAG_Type_Answer_Objective_Multiple = "objective-multiple";
    private String TAG_Type_Answer_TextArea = "textarea";
    private String TAG_Type_Answer_Image = "image";
    private String TAG_Type_Answer_Audio = "audio";
    private String TAG_Type_Answer_Video = "video";
    private String TAG_Type_Question_Audio = "audio";
    /**
     * Only an audio question sets currentQuesType, so stopQuesAudio acts for audio questions
     * alone. currentAnswerType stays null until makeAnswerView matches a type.
     */
    private String currentAnswerType, currentQuesType = "";
    private String wordCountText = "Words count ";

    public String edittextValue = "";
    /**
     * The answer as it stands: an option key for single choice, a comma-terminated key list for
     * multiple choice, the typed text for a text area, or a bare file name for image, audio and
     * video answers.
     */
    public String shotAnswer = "";
    private ImageView img_ans_preview, img_answer_video_play;
    private VideoView video_view_answer;



    /**
     * All three constructors chain down to the three-argument one, which stores context before
     * anything else; no child views exist until makeViews runs.
     */
    public ShotViews(Context context) {
        this(context, null);
        this.context = context;
    }

    public ShotViews(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public ShotViews(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    /**
     * Must run before any click or public method, since it creates mp and sets shotInterface and
     * activity. Each recognised question type adds exactly three children: question view, spacer,
     * answer card. An unrecognised type adds nothing, and a null type throws NullPointerException
     * from equals.
     */
    public void makeViews(ShotQuestionModel shotQuestionModel, ShotActivity.ShotInterface shotInterface, Activity activity) {
        this.activity = activity;
        this.shotInterface = shotInterface;
        setOrientation(VERTICAL);
        mp = new MediaPlayer();
        String quesType = shotQuestionModel.getQuesType();
        String quesText = shotQuestionModel.getQuestion();
        String answerType = shotQuestionModel.getAnswerType();
        String qno = shotQuestionModel.getQno();
        String answerText = shotQuestionModel.getAnswerText();
        shotQuestionModel.getQuestionTime();
        String range = shotQuestionModel.getRange();
        shotQuestionModel.getAnswerMethod();
        // This local quesLink shadows the field; only makeAudioQuestionViews copies it into the
        // field that playQuesAudio reads.
        String quesLink = shotQuestionModel.getQuesLink();

//        QuesType values
//        text, image, audio, video

        if (quesType.equals("text")) {
//            Question is in Text

            makeTextViews(quesText, qno, answerType, answerText, range);

        } else if (quesType.equals("image")) {
//            Question is in image


            makeImageQuestionViews(quesLink, qno, answerType, answerText, range);

        } else if (quesType.equals("audio")) {
//            Question is in Audio


            currentQuesType = TAG_Type_Question_Audio;
            // currentQuesType was set just before this call, which is what later lets
            // stopQuesAudio act on this view.
            makeAudioQuestionViews(quesLink, qno, answerType, answerText, range);
        } else if (quesType.equals("video")) {
//            Question is in Video

            makeVideoQuestionViews(quesLink, qno, answerType, answerText, range);
        }

    }

    /**
     * Inflates the audio question card, routes the play/pause icon to onClick through its tag, and
     * stores the link for playQuesAudio; nothing is downloaded until the first tap.
     */
    private void makeAudioQuestionViews(String quesLink, String qno, String answerType, String answerText, String range) {

        this.quesLink = quesLink;
        View view = LayoutInflater.from(context).inflate(R.layout.shot_ques_audio_view, null);
        CardView audioCardView = view.findViewById(R.id.audioCardView);

        // Margins are in pixels: 35 left and right and 10 below, the same as the text question
        // card and the answer card.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(35, 0, 35, 10);
        audioCardView.setLayoutParams(layoutParams);

        imgPlayQuesAudio = view.findViewById(R.id.playPauseImg);
        seekQuesAudio = view.findViewById(R.id.audioSeekBar);
        progressBar = view.findViewById(R.id.progressBar);
        imgPlayQuesAudio.setTag("PlayQuesAudio");
        imgPlayQuesAudio.setOnClickListener(this);

        // Seeking applies only while the question audio plays. Returning false leaves the touch to
        // the SeekBar itself, so its thumb still moves.
        seekQuesAudio.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (mp.isPlaying()) {
                    SeekBar sb = (SeekBar) v;
                    mp.seekTo(sb.getProgress());
                }
                return false;
            }
        });


        // Children are added in order, so the question card sits above the spacer and the answer
        // card.
        addView(view);
        addView(makeViewSpaces());
        addView(makeAnswerView(answerType, answerText, range));


    }


    /**
     * Only a play icon is shown here; the video opens in VideoPlayerActivity with the question
     * link under the videoUrl extra.
     */
    private void makeVideoQuestionViews(final String questionLink, String qno, String answerType, String answerText, String range) {
        View view = LayoutInflater.from(context).inflate(R.layout.shot_ques_video_view, null);
        ImageView playImageView = view.findViewById(R.id.videoPlayIcon);
        playImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //move to video player;
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("videoUrl", questionLink);
                context.startActivity(intent);
            }
        });
        addView(view);
        addView(makeViewSpaces());
        addView(makeAnswerView(answerType, answerText, range));

    }

    /**
     * Loads the question image through the application's shared ImageLoader. The circular progress
     * indicator shows from the start of loading until completion, failure or cancellation.
     */
    private void makeImageQuestionViews(final String imageLink, String qno, String answerType, String answerText, String range) {

        View view = LayoutInflater.from(context).inflate(R.layout.shot_ques_image_view, null);

        // Imageview
        final ImageView queImageView = view.findViewById(R.id.imgQuestion);
        final CircleProgressView circleProgress = view.findViewById(R.id.circleProgress);
        // Load image
        final ImageLoader imageLoader = ByDegreeApplication.getImageLoader();
        imageLoader.displayImage(imageLink, queImageView, ByDegreeApplication.getImgOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                circleProgress.setVisibility(View.VISIBLE);
                circleProgress.setProgress(0);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                circleProgress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                queImageView.setImageBitmap(bitmap);
                circleProgress.setVisibility(View.GONE);
                // The tap-to-preview listener is attached only after a successful load, so an
                // image that failed to load never opens ImagePreviewActivity.
                queImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //move to imagePreview Activity
                        Intent intent = new Intent(context, ImagePreviewActivity.class);
                        intent.putExtra("ImagePath", imageLink);
                        context.startActivity(intent);

                    }
                });
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                circleProgress.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Progress calculating and setting to progress bar
                circleProgress.setProgressWithAnimation(Math.round(current * 100.0F / total), 2000);
            }
        });

        addView(view);
        addView(makeViewSpaces());
        addView(makeAnswerView(answerType, answerText, range));

    }

    /**
     * Puts the question text in a padded layout inside an elevated card with the same pixel
     * margins as the answer card, then adds the spacer and the answer card.
     */
    public void makeTextViews(String quesText, String qno, String answerType, String answerText, String range) {


        lnQues = new LinearLayout(context);
        lnQues.setPadding(10, 10, 10, 10);

        TextView txtQues = new TextView(context);
        txtQues.setText(quesText);

        lnQues.addView(txtQues);


        CustomCardview cardQuesView = new CustomCardview(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(35, 0, 35, 10);
        cardQuesView.setLayoutParams(layoutParams);
        cardQuesView.setCardElevation(10);
        cardQuesView.addView(lnQues);


        addView(cardQuesView);
        addView(makeViewSpaces());
        addView(makeAnswerView(answerType, answerText, range));


    }

    /**
     * Returns an empty TextView 20 pixels high, used only as vertical spacing between the cards.
     */
    private TextView makeViewSpaces() {
        TextView textView = new TextView(context);
        textView.setHeight(20);
        return textView;
    }

    /**
     * Builds a centred white label on the question-number background and keeps it in txtQuesNo.
     */
    private TextView makeQuestionNoView(String no) {

        txtQuesNo = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(35, 10, 35, 0);
        txtQuesNo.setLayoutParams(layoutParams);
        txtQuesNo.setGravity(Gravity.CENTER);
        txtQuesNo.setText(no);
        txtQuesNo.setTextColor(getContext().getResources().getColor(R.color.white));
        txtQuesNo.setBackgroundResource(R.drawable.shot_ques_no_bg);
        return txtQuesNo;

    }


    /**
     * lnAnswer is replaced here before any row builder runs, because each builder adds its
     * controls into it. The matched type goes into currentAnswerType; an unmatched type leaves the
     * card empty and currentAnswerType unchanged.
     */
    private CardView makeAnswerView(final String answerType, final String answerText, final String range) {

        lnAnswer = new LinearLayout(context);
        lnAnswer.setOrientation(VERTICAL);

        // Make answer layout based on Answer Type
        if (answerType.equals(TAG_Type_Answer_Objective_Single)) {
            currentAnswerType = TAG_Type_Answer_Objective_Single;
            makeRadioRow(answerText);

        } else if (answerType.equals(TAG_Type_Answer_Objective_Multiple)) {
            currentAnswerType = TAG_Type_Answer_Objective_Multiple;
            makeCheckBoxRow(answerText);

        } else if (answerType.equals(TAG_Type_Answer_TextArea)) {
            currentAnswerType = TAG_Type_Answer_TextArea;
            makeTextBoxRow(range, answerText);

        } else if (answerType.equals(TAG_Type_Answer_Image)) {
            currentAnswerType = TAG_Type_Answer_Image;
            makeImageRow();

        } else if (answerType.equals(TAG_Type_Answer_Audio)) {
            currentAnswerType = TAG_Type_Answer_Audio;
            makeAudioRow();

        } else if (answerType.equals(TAG_Type_Answer_Video)) {
            currentAnswerType = TAG_Type_Answer_Video;
            makeVideoRow();
        }


        CustomCardview answerCardView = new CustomCardview(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(35, 0, 35, 10);
        answerCardView.setLayoutParams(layoutParams);
        answerCardView.setCardElevation(10);
        answerCardView.addView(lnAnswer);

        return answerCardView;


    }


    /**
     * answerText is a JSON object that maps option keys to labels. Each key becomes a
     * RadioButton's tag and each label its text, in the order keys() returns them.
     */
    private void makeRadioRow(String jsonString) {
        //creating new radio group
        RadioGroup ansRadioGroup = new RadioGroup(context);
        ansRadioGroup.setOrientation(RadioGroup.VERTICAL);

        try {
            JSONObject ansJobj = new JSONObject(jsonString);
            Iterator iterator = ansJobj.keys();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = ansJobj.optString(key);

                RadioButton radioButton = new RadioButton(context);
                radioButton.setText(value);
                radioButton.setTag(key);
                ansRadioGroup.addView(radioButton);


                // Tapping an option stores its key. With {"a":"Paris"}, choosing Paris sets
                // shotAnswer to "a"; the RadioGroup keeps only one button checked.
                radioButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton rb = (RadioButton) v;
                        String tag = (String) v.getTag();
                        shotAnswer = tag;
                        MyLog.ShowELog("shotAnswer", shotAnswer);
                    }
                });

            }


        } catch (JSONException e) {
            // Malformed JSON only logs the trace. The group is still added, holding whatever
            // buttons were made before the failure.
            e.printStackTrace();

        }

        lnAnswer.addView(ansRadioGroup);

    }

    /**
     * Uses the same key-to-label JSON as the radio row, but each option is a CheckBox added
     * straight into lnAnswer, so any number can be checked.
     */
    private void makeCheckBoxRow(String jsonString) {

        lnAnswer.setOrientation(VERTICAL);

        try {
            JSONObject ansJobj = new JSONObject(jsonString);
            Iterator iterator = ansJobj.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = ansJobj.optString(key);

                CheckBox checkBox = new CheckBox(context);
                checkBox.setText(value);
                checkBox.setTag(key);


                checkBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox box = (CheckBox) v;

                        String tag = (String) v.getTag();
                        // Checking appends "key," and unchecking removes it. Checking a and then b
                        // gives "a,b,"; unchecking a then leaves "b,".
                        if (box.isChecked()) {
                            shotAnswer += (String) v.getTag() + ",";
                        } else {
                            shotAnswer = shotAnswer.replace(tag + ",", "");
                        }
                        MyLog.ShowELog("shotAnswer", shotAnswer);
                    }
                });


                lnAnswer.addView(checkBox);

            }


        } catch (JSONException e) {
            // On malformed JSON, options created before the failure stay and no error is shown to
            // the user.
            e.printStackTrace();
        }

    }


    /**
     * range is the maximum character count, parsed with Integer.valueOf, so a non-numeric or null
     * value throws NumberFormatException out of this method and out of makeViews. The answer
     * JSON's "text" entry becomes the hint; optString gives an empty hint when it is absent.
     */
    private void makeTextBoxRow(String range, String jsonString) {

        int maxLength = Integer.valueOf(range);

        EditText textarea = new EditText(context);

        textarea.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        textarea.setText("");
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String hintText = jsonObject.optString("text");
            textarea.setHint(hintText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // LengthFilter caps input at range characters, counting spaces and line breaks.
        textarea.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        textarea.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textarea.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        textarea.setGravity(Gravity.TOP | Gravity.LEFT);

        textarea.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });

        // Create Text Watcher

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                MyLog.ShowELog("beforeTextChanged", "" + charSequence.length());
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                MyLog.ShowELog("onTextChanged", "" + charSequence.length());
            }

            @Override
            public void afterTextChanged(Editable editable) {

                MyLog.ShowELog("afterTextChanged", editable.toString().length() + "");

                // Words are counted by splitting on single spaces, so "one two" shows 2.
                // String.split drops trailing empty pieces, so "one " shows 1.
                if (editable.toString().length() == 0) {
                    txtWordCount.setText(wordCountText + "0");
                } else {
                    try {
                        String aftrSpc = editable.toString();

                        String wcnt[] = aftrSpc.split(" ");
                        txtWordCount.setText(wordCountText + wcnt.length);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // shotAnswer always mirrors the whole current text, so clearing the box sets it to
                // an empty string.
                shotAnswer = editable.toString();
            }
        };
        textarea.addTextChangedListener(textWatcher);

        txtWordCount = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        txtWordCount.setLayoutParams(params);
        txtWordCount.setPadding(15, 15, 15, 15);
        txtWordCount.setGravity(Gravity.RIGHT);
        txtWordCount.setText(wordCountText + "0");
        // The counter is added before the text area, so it appears above it.
        lnAnswer.addView(txtWordCount);
        lnAnswer.addView(textarea);


    }

    /**
     * Inflates the image answer block. The upload button's tag routes to RecordImage in onClick,
     * and imgAnsPreview is kept for setAnswerImage.
     */
    private void makeImageRow() {
        View view = LayoutInflater.from(context).inflate(R.layout.shot_ans_image_view, null);

        imgAnsPreview = (ImageView) view.findViewById(R.id.imgAnsPreview);

        Button btnRecordImage = (Button) view.findViewById(R.id.btnUploadMedia);
        btnRecordImage.setTag("RecordImage");
        btnRecordImage.setOnClickListener(this);


        lnAnswer.addView(view);

    }

    /**
     * Keeps the preview and the play icon so that setAnswerVideo can reveal them; the play icon's
     * tag routes to playCapturedAnswerVideo.
     */
    private void makeVideoRow() {
        View view = LayoutInflater.from(context).inflate(R.layout.shot_ans_video_view, null);

        img_ans_preview = (ImageView) view.findViewById(R.id.videoPrevImg);

        Button btnRecordVideo = (Button) view.findViewById(R.id.btnUploadMedia);

        img_answer_video_play = view.findViewById(R.id.img_answer_video_play);

        btnRecordVideo.setTag("RecordVideo");
        img_answer_video_play.setTag("PlayVideo");

        btnRecordVideo.setOnClickListener(this);
        img_answer_video_play.setOnClickListener(this);


        lnAnswer.addView(view);

    }


    /**
     * Only Record starts enabled. Play and Stop start disabled and grey, and onClick moves the
     * enabled state through record, stop and play.
     */
    private void makeAudioRow() {

        btnRecord = new Button(context);
        btnRecord.setText(Tag_Record_Audio_Text);
        btnRecord.setTextColor(getResources().getColor(R.color.black));
        btnRecord.setTag(Tag_Record_Audio);
        btnRecord.setOnClickListener(this);

        btnPlay = new Button(context);
        btnPlay.setEnabled(false);
        btnPlay.setText(Tag_Play_Audio_Text);
        btnPlay.setTextColor(getResources().getColor(R.color.gray));
        btnPlay.setTag(Tag_Play_Audio);
        btnPlay.setOnClickListener(this);

        btnStop = new Button(context);
        btnStop.setEnabled(false);
        btnStop.setText(Tag_Stop_Audio_Text);
        btnStop.setTextColor(getResources().getColor(R.color.gray));
        btnStop.setTag(Tag_Stop_Audio);
        btnStop.setOnClickListener(this);

        lnAnswer.setOrientation(VERTICAL);

        lnAnswer.addView(btnRecord);
        lnAnswer.addView(btnPlay);
        lnAnswer.addView(btnStop);

    }


    @Override
    public void onClick(View v) {
        // Appending an empty string turns a missing tag into "null", which falls through to
        // default instead of throwing.
        String tag = v.getTag() + "";
        switch (tag) {
            case "RecordAudio":
                // The recording goes under external storage in /DCIM/ByDegree/Shots/ with a
                // timestamp name and a .3gp ending. mediaPath must be set before
                // readyMicroRecorder, which hands it to the recorder.
                mediaPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/DCIM/ByDegree/Shots/" + Utils.getUniqueTimestamp(context) + ".3gp";

                readyMicroRecorder();
                startAudioRecorder();
                // A recorder that failed to prepare or start is dropped and the buttons stay as
                // they were, so no answer names a file that was never written.
                if (mediaPath == null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                    break;
                }

//              get answer file name.
                shotAnswer = mediaPath.substring(mediaPath.lastIndexOf("/") + 1);
                Toast.makeText(context, "Recording started", Toast.LENGTH_LONG).show();

                // While recording, only Stop is enabled.
                btnStop.setEnabled(true);
                btnStop.setTextColor(getResources().getColor(R.color.black));

                btnRecord.setEnabled(false);
                btnRecord.setTextColor(getResources().getColor(R.color.gray));
                btnPlay.setEnabled(false);
                btnPlay.setTextColor(getResources().getColor(R.color.gray));

                break;

            case "PlayAudio":
                playRecordedAudio();
                break;
            case "StopAudio":

                // After Stop only Play stays enabled. Record is not re-enabled anywhere in this
                // class, so a view records once.
                stopAudioRecording();

                btnStop.setEnabled(false);
                btnStop.setTextColor(getResources().getColor(R.color.gray));
                btnRecord.setEnabled(false);
                btnRecord.setTextColor(getResources().getColor(R.color.gray));
                btnPlay.setEnabled(true);
                btnPlay.setTextColor(getResources().getColor(R.color.black));
                break;

            case "PlayQuesAudio":

                playQuesAudio();
                break;

            case "RecordImage":
                // Only the task code is sent from here; a captured file is shown once
                // setAnswerImage or setAnswerVideo is called.
                shotInterface.handleTasks(ShotActivity.Task_Shot_Image);
                break;

            case "RecordVideo":
                shotInterface.handleTasks(ShotActivity.Task_Shot_Video);
                break;
            case "PlayVideo":
                playCapturedAnswerVideo();
                break;


            default:
                break;
        }


    }

    public void setAnswerImage(String filePath) {
        //        get answer file name.

        shotAnswer = filePath.substring(filePath.lastIndexOf("/") + 1);

        if (!Utils.isUrlValid(filePath)) {
            filePath = "file://" + filePath;
        }


        ImageLoader imageLoader = ByDegreeApplication.getImageLoader();
        imageLoader.displayImage(filePath, imgAnsPreview, ByDegreeApplication.getImgOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                imgAnsPreview.setImageBitmap(bitmap);

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });


    }

    /**
     * Needs makeVideoRow to have run, because it reveals that row's preview and play icon. Storing
     * the path in mediaPath is what lets a later PlayVideo tap open it.
     */
    public void setAnswerVideo(String filePath) {
        //get answer file name.

        shotAnswer = filePath.substring(filePath.lastIndexOf("/") + 1);
        mediaPath = filePath;
        img_ans_preview.setVisibility(View.VISIBLE);
        img_answer_video_play.setVisibility(View.VISIBLE);

    }

    /**
     * Does nothing until a video path has been stored.
     */
    private void playCapturedAnswerVideo() {
        if (!TextUtils.isEmpty(mediaPath)) {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra("videoUrl", mediaPath);
            context.startActivity(intent);

        }
    }

    /**
     * Toggles question audio across three states. If it is playing, it pauses. If it is prepared
     * but paused, it resumes and restarts the ticker. If it is unprepared, it resets the player,
     * loads quesLink asynchronously and starts once ready.
     */
    private void playQuesAudio() {


        if (mp.isPlaying()) {
//                pause playing
            if (mp != null) {
                mp.pause();
                imgPlayQuesAudio.setImageResource(R.drawable.play_icon);
            }
        } else {
//                continue start playing if not prepared or
//                Play if prepared;
            if (mp != null) {

                if (isAudioPrepared) {
                    mp.start();
                    imgPlayQuesAudio.setImageResource(R.drawable.pause_icon);
                    startPlayProgressUpdater(imgPlayQuesAudio, seekQuesAudio);

                } else {
//                        download audio;

                    progressBar.setVisibility(View.VISIBLE);
                    // A spinner replaces the seek bar while the stream prepares.
                    seekQuesAudio.setVisibility(View.GONE);
                    try {

                        mp.reset();
                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mp.setDataSource(quesLink);
                        mp.prepareAsync();
                        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                try {
                                    progressBar.setVisibility(GONE);
                                    seekQuesAudio.setVisibility(View.VISIBLE);
                                    imgPlayQuesAudio.setImageResource(R.drawable.pause_icon);
                                    Utils.milliSecondsToTimer(mediaPlayer.getDuration());

                                    mediaPlayer.start();
                                    seekQuesAudio.setProgress(0);
                                    // Seek bar units are milliseconds: max is the duration, and
                                    // the ticker writes getCurrentPosition into progress.
                                    seekQuesAudio.setMax(mediaPlayer.getDuration());
                                    startPlayProgressUpdater(imgPlayQuesAudio, seekQuesAudio);
                                    isAudioPrepared = true;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        });

                        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                seekQuesAudio.setVisibility(View.VISIBLE);
                                Toaster.shortToast("Loading Audio Fail.");
                                // Returning false makes MediaPlayer call the completion listener,
                                // which resets the player and clears isAudioPrepared, so the next
                                // tap loads again.
                                return false;
                            }
                        });

                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.reset();
                                // the player is reset, so it has to be prepared again before replaying
                                isAudioPrepared = false;
                                imgPlayQuesAudio.setImageResource(R.drawable.play_icon);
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


    }

    /**
     * While mp plays, posts a tick every 1000 ms that copies the playback position into the seek
     * bar and calls this method again. Once mp has stopped playing, the next call pauses it and
     * shows the play icon, which ends the chain. Exceptions, such as IllegalStateException from a
     * released player, are only logged.
     */
    public void startPlayProgressUpdater(final ImageView imgPlayAudio, final SeekBar audioSeekBar) {


        try {
            if (mp.isPlaying()) {
                mHandler.removeCallbacks(runnable);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mp != null) {

                            int mCurrentPosition = mp.getCurrentPosition();
                            audioSeekBar.setProgress(mCurrentPosition);
                            startPlayProgressUpdater(imgPlayAudio, audioSeekBar);
                        }

                    }
                };

                // Each tick schedules the next; a pending tick is removed first, so runnable
                // holds the only one and stopQuesAudio can cancel it.
                mHandler.postDelayed(runnable, 1000);

            } else {
                mp.pause();
                imgPlayAudio.setImageResource(R.drawable.play_icon);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Configures a new recorder for microphone input in a 3GP container with AAC audio, writing to
     * mediaPath. The calls follow MediaRecorder's required order: source, then output format, then
     * encoder and file.
     */
    private void readyMicroRecorder() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(mediaPath);
    }

    private void startAudioRecorder() {
        try {
            // A prepare or start failure clears mediaPath, which tells the caller that no
            // recording runs.
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPath = null;
        } catch (IOException e) {
            e.printStackTrace();
            mediaPath = null;
        }
    }

    /**
     * Stops and resets the recorder but keeps it in mediaRecorder. A stop that throws, for example
     * right after start with no data, is only logged and no completion toast appears.
     */
    public void stopAudioRecording() {

        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.reset();
                Toast.makeText(context, "Recording Completed", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void playRecordedAudio() {

        // The shared player may still hold the question audio, so it is replaced by a new one
        // for the recording; the question audio then has to be prepared again.
        mHandler.removeCallbacks(runnable);
        mp.release();
        mp = new MediaPlayer();
        isAudioPrepared = false;
        if (imgPlayQuesAudio != null)
            imgPlayQuesAudio.setImageResource(R.drawable.play_icon);
        try {
            // prepare runs synchronously here, since the source is the local recording. On failure
            // a toast explains and the method returns before the success toast.
            mp.setDataSource(mediaPath);
            mp.prepare();

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // After playback the player is stopped and reset; the next Play tap releases
                    // it and builds a new one in any case.
                    mp.stop();
                    mp.reset();
                }
            });
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Recording not available", Toast.LENGTH_LONG).show();
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(context, "Recording not available", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, "Recording Playing", Toast.LENGTH_LONG).show();
    }

    /**
     * Acts only for an audio question that is currently playing: it cancels the progress tick,
     * then pauses and releases the player. A paused or idle player is left as it is.
     */
    public void stopQuesAudio() {

        if (currentQuesType.equals(TAG_Type_Question_Audio)) {
            if (mp != null) {
                if (mp.isPlaying()) {
                    mHandler.removeCallbacks(runnable);
                    mp.pause();
                    mp.release();
                }
            }
        }
    }
}
