/*
 * Shows the detail page for one sponsored subject. onCreate puts the layout into the base
 * activity's frame container, reads the subject id, name and picture from the launching intent,
 * and posts a request to the sponsor detail endpoint. The response is parsed on the UI thread into
 * a list of CourseDetailsModel rows, teacher rows first and then content rows. Each row is
 * inflated into teacherAndDataView with only the card for its type shown. Video, PDF and doc rows
 * hand off to other activities, a viewer app or DownloadFile. Audio rows share one MediaPlayer
 * whose progress is polled through mHandler, which onDestroy clears before releasing the player.
 */
package com.wellevio.and.ByDegree;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.Adapters.CourseDetailAdapter;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.MdPlayer.MdActivity;
import com.wellevio.and.Models.CourseDetailsModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.Webservices.DownloadFile;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener only for the about text and its arrow, and either one
 * toggles the about section. Each row's controls get their own anonymous listeners in
 * setCourseDataOnPage.
 */
public class SponsoredDetailActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout teacherAndDataView;
    private LinearLayout layoutView;
    protected View rootView;
    protected TextView sullabusName;
    protected TextView aboutSullabus;
    protected TextView aboutMoreTxt;
    private ImageView aboutMore;
    private ProgressBar progress_page;
    private TextView txt_course_name;
    private ImageView img_course;
    private Button btnEnrol;
    private boolean oneTime = false;
    /**
     * viewAll starts true, so the first setAbout call, made once the response arrives, takes the
     * else branch and shows the short preview with "More".
     */
    private boolean viewAll = true;
    private MyDialog myDialog;
    /**
     * courseAbout is filled from a success response; before that, toggling the about section shows
     * empty text.
     */
    private String courseName = "", courseImgUrl = "", courseAbout = "";
    /**
     * Rows to render, in response order. makeCourserequest clears this list before each request so
     * a repeat call does not double the rows.
     */
    private List<CourseDetailsModel> courseDetailsList = new ArrayList<>();
    /**
     * Carries the audio progress runnables; onDestroy removes everything still queued on it before
     * the player is released.
     */
    private Handler mHandler = new Handler();
    /**
     * A single player shared by every audio row. It is created in initViews, reset when the user
     * switches rows or playback completes, and released in onDestroy.
     */
    private MediaPlayer mp;
    private LinearLayoutManager mLayoutManager;
    private CourseDetailAdapter mAdapter;
    private RecyclerView recycle_course_detail;
    /**
     * The most recently posted progress runnable, kept so that a switch to another audio row can
     * remove the pending link of the chain from mHandler.
     */
    private Runnable notification;
    int totalsize, downloadedSize = 0;
    float per = 0;
    /**
     * Set by the last PDF or doc offline tap: the remote link, and the file name guessed from it.
     * That name is also used to look for a saved copy under ByDegree/Documents.
     */
    private String dwnloadFilePath = "", destFilePath = "";
    private MySession mySession;
    private DisplayImageOptions imgOptions;
    private ImageLoader imageLoader;
    /**
     * True only between a completed onPrepared and the next reset. A play tap uses it to decide
     * between starting the player and preparing a new source.
     */
    private boolean isAudioPrepared = false;
    /**
     * The source last given to the player. Each play tap compares its row's link with it to tell
     * whether the tap is for the prepared row.
     */
    private String audioLink = "";
    private String sub_id = "", subject = "", sub_pic = "";

    /**
     * Both callbacks send their view work through runOnUiThread, so it runs on the main thread
     * whichever thread HttpRqst calls back on.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String RequestId) {
            SponsorDetailsResult(response);
        }

        @Override
        public void getResponseError(String errMsg, String RequestId) {
            myDialog.CancelProgressDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On a failed request, the page spinner is hidden and a generic toast is
                    // shown; no rows are added.
                    progress_page.setVisibility(View.GONE);
                    Toast.makeText(SponsoredDetailActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page layout is inflated into the base activity's frame container, so its views can
        // be found with findViewById in initViews.
        getLayoutInflater().inflate(R.layout.activity_sponsored_detail, getFrameContainer());
        getToolbarTitle().setVisibility(View.VISIBLE);
        getToolbarTitle().setText("Sponsored Detail");
        initViews();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

    private void initViews() {
        txt_course_name = (TextView) findViewById(R.id.txt_course_name);
        sullabusName = (TextView) findViewById(R.id.sullabusName);
        aboutSullabus = (TextView) findViewById(R.id.aboutSullabus);
        aboutMore = (ImageView) findViewById(R.id.aboutMore);
        aboutMoreTxt = (TextView) findViewById(R.id.aboutMoreTxt);
        teacherAndDataView = (LinearLayout) findViewById(R.id.teacherAndDataView);
        layoutView = (LinearLayout) findViewById(R.id.layoutView);
        progress_page = (ProgressBar) findViewById(R.id.progress_page);
        img_course = (ImageView) findViewById(R.id.img_course);

        aboutSullabus.setOnClickListener(this);
        aboutSullabus.setLinksClickable(true);
        // LinkMovementMethod lets anchors inside the HTML set by setAboutHtmlText respond to taps.
        aboutSullabus.setMovementMethod(LinkMovementMethod.getInstance());

        // Get the session and create the dialog helper
        mySession = ByDegreeApplication.getSession();
        myDialog = new MyDialog(this);

        aboutMore.setOnClickListener(this);

        // The launching screen supplies these extras. sub_id keys the request, while subject and
        // sub_pic fill the header before the response arrives.
        sub_id = getIntent().getStringExtra("sub_id");
        subject = getIntent().getStringExtra("subject");
        sub_pic = getIntent().getStringExtra("sub_pic");

        txt_course_name.setText(subject);
        ByDegreeApplication.getImageLoader().displayImage(sub_pic, img_course, ByDegreeApplication.getImgOptions(),null, null);

        // The player is created once here and reused by every audio row this page renders.
        mp = new MediaPlayer();

        // The request is sent last because the response handler writes into the views found above
        // and relies on the dialog helper and session being set.
        makeCourserequest();
    }

    /**
     * Switches between the full about text and a preview of at most 150 characters, flipping
     * viewAll and rotating the arrow to 180 when expanded. Example: with a 400-character about and
     * viewAll true, one call sets viewAll to false and shows characters 0 to 149 with "More"; the
     * next call shows all 400 with "Less". A text of 150 characters or fewer is shown whole in
     * both states.
     */
    void setAbout() {
        if (!viewAll) {
            viewAll = true;
            aboutMoreTxt.setText("Less");
            aboutMore.setRotation(180);
            setAboutHtmlText(courseAbout);
        } else {
            viewAll = false;
            aboutMoreTxt.setText("More");
            aboutMore.setRotation(360);
            if (courseAbout.length() > 150)
                setAboutHtmlText(courseAbout.substring(0, 150));
            else
                setAboutHtmlText(courseAbout);
        }
    }

    /**
     * Renders the string as HTML. API 24 and above use the overload with a flag, in legacy mode;
     * older releases use the single-argument form.
     */
    void setAboutHtmlText(String about) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            aboutSullabus.setText(Html.fromHtml(about, Html.FROM_HTML_MODE_LEGACY));
        } else {
            aboutSullabus.setText(Html.fromHtml(about));
        }
    }

    @Override
    public void onClick(View view) {
        // The arrow and the about text share one toggle, so a tap on either expands or collapses
        // the section.
        if (view.getId() == R.id.aboutMore || view.getId() == R.id.aboutSullabus) {
            setAbout();
        }
    }

    //Make network request to get the course details
    private void makeCourserequest() {
        // Old rows and models are dropped first, so the page is rebuilt from an empty state.
        teacherAndDataView.removeAllViews();
        courseDetailsList.clear();

        // Without a network, no request is sent and only a dialog is shown, so the rows stay
        // empty.
        if (CheckInternet.isNetwork(this)) {
            ArrayList<RequestModel> requestModels = new ArrayList<>();
            // The POST parameters are the subject id, the college id stored in the session, and a
            // fixed login type of "1".
            requestModels.add(new RequestModel(WebKeys.sub_id, sub_id));
            requestModels.add(new RequestModel(WebKeys.college_id, mySession.get(SessionKeys.college_id)));
            requestModels.add(new RequestModel(WebKeys.login_type_server, "1"));

            // The outcome comes back through responseListener, which passes a successful body to
            // SponsorDetailsResult.
            new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.Sponsor_detail, requestModels, responseListener);
        } else {
            MyDialog.ShowPositiveDialog(this, "No internet Connection", "Ugh! Something's not right with your internet.", "Try Again");
        }
    }

    //handle network result of the course details
    private void SponsorDetailsResult(final String responce) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null response is ignored, and the page stays as it was.
                    if (responce != null) {
                        try {
                            JSONObject res = new JSONObject(responce);
                            String code = res.optString(WebKeys.code);
                            String msg = res.optString(WebKeys.message);
                            String result = res.optString(WebKeys.result);
                            if (code.equalsIgnoreCase(WebUrls.Code_Success)) {
                                JSONObject jObject = new JSONObject(result);
                                courseName = jObject.optString("name");
                                courseImgUrl = jObject.optString("image");
                                // about may hold HTML; setAbout passes it through
                                // setAboutHtmlText, so tags are rendered rather than shown.
                                courseAbout = jObject.optString("about");
                                sullabusName.setText(courseName);
                                setAbout();

                                // optJSONArray returns null when the key is absent or not an
                                // array. The loops below then add no rows for that array.
                                JSONArray teacherArray = jObject.optJSONArray("teacher");
                                JSONArray dataArray = jObject.optJSONArray("data");
                                // Teacher entries are always typed "teacher" here. This is the
                                // type setCourseDataOnPage uses to show the teacher card.
                                for (int j = 0; teacherArray != null && j < teacherArray.length(); j++) {
                                    JSONObject strings = teacherArray.getJSONObject(j);
                                    CourseDetailsModel detailsModel = new CourseDetailsModel();
                                    detailsModel.setName(strings.optString("name"));
                                    detailsModel.setTeacherQualification(strings.optString("qualification"));
                                    detailsModel.setTeacherAbout(strings.optString("about"));
                                    detailsModel.setImage(strings.optString("image"));
                                    detailsModel.setType("teacher");
                                    courseDetailsList.add(detailsModel);
                                }

                                // Content entries take their type from the server. Only a "video"
                                // entry reads a preview image, which becomes the image shown on
                                // its card.
                                for (int j = 0; dataArray != null && j < dataArray.length(); j++) {
                                    JSONObject strings = dataArray.getJSONObject(j);
                                    CourseDetailsModel detailsModel = new CourseDetailsModel();
                                    detailsModel.setLink(strings.optString("link"));
                                    detailsModel.setType(strings.optString("type"));
                                    detailsModel.setName(strings.optString("data_name"));
                                    if (detailsModel.getType().equalsIgnoreCase("video"))
                                        detailsModel.setImage(strings.optString("priviewimage"));
                                    courseDetailsList.add(detailsModel);
                                }
                                myDialog.CancelProgressDialog();

                                // The views are built only after both arrays have been read, so
                                // the rows appear in one pass.
                                setupCourseData();
                            } else {
                                myDialog.CancelProgressDialog();
                                Toast.makeText(SponsoredDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            myDialog.CancelProgressDialog();
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    //Setup the Data dynamically.
    private void setupCourseData() {
        // Rows are inflated in list order, so teacher cards sit above content cards.
        for (int i = 0; i < courseDetailsList.size(); i++) {
            setCourseDataOnPage(i);
        }
        progress_page.setVisibility(View.GONE);
    }

    //set Course Data on page.
    private void setCourseDataOnPage(final int position) {
        String type = "";
        final CourseDetailsModel detailsModel = courseDetailsList.get(position);
        // With a null parent, the item root's layout attributes are not applied. The row gets
        // teacherAndDataView's default layout params when it is added at the end.
        View viewCourseData = LayoutInflater.from(SponsoredDetailActivity.this).inflate(R.layout.item_teacher_dataview, null);
        // for TeacherView
        FrameLayout teacherCardView = (FrameLayout) viewCourseData.findViewById(R.id.teacherCardView);
        ImageView profileImage = (ImageView) viewCourseData.findViewById(R.id.profileImage);
        final CustomTextView teacherName = (CustomTextView) viewCourseData.findViewById(R.id.teacherName);
        final CustomTextView teacherQualification = (CustomTextView) viewCourseData.findViewById(R.id.teacherQualification);
        final CustomTextView teacherAbout = (CustomTextView) viewCourseData.findViewById(R.id.teacherAbout);
        final ImageView moreAboutTeacher = (ImageView) viewCourseData.findViewById(R.id.moreAboutTeacher);

        //for Course DataView
        CardView videoCardView = (CardView) viewCourseData.findViewById(R.id.videoCardView);
        ImageView videoPlayIcon = (ImageView) viewCourseData.findViewById(R.id.videoPlayIcon);
        ImageView videoPreviewImg = (ImageView) viewCourseData.findViewById(R.id.videoPreviewImg);
        final TextView videoName = (TextView) viewCourseData.findViewById(R.id.videoName);

        //For Pdf file
        CardView pdfCardView = (CardView) viewCourseData.findViewById(R.id.pdfCardView);
        TextView pdfName = (TextView) viewCourseData.findViewById(R.id.pdfName);
        final TextView pdfOffLineDownload = (TextView) viewCourseData.findViewById(R.id.pdfOffLineDownload);
        final LinearLayout pdfViewLayout = (LinearLayout) viewCourseData.findViewById(R.id.pdfViewLayout);

        //For Doc file
        CardView docCardView = (CardView) viewCourseData.findViewById(R.id.docCardView);
        TextView docName = (TextView) viewCourseData.findViewById(R.id.docName);
        final TextView docOffLineDownload = (TextView) viewCourseData.findViewById(R.id.docOffLineDownload);
        final LinearLayout docViewLayout = (LinearLayout) viewCourseData.findViewById(R.id.docViewLayout);

        //for audio file
        CardView audioCardView = (CardView) viewCourseData.findViewById(R.id.audioCardView);
        TextView audioName = (TextView) viewCourseData.findViewById(R.id.audioName);
        final ProgressBar progressBar = (ProgressBar) viewCourseData.findViewById(R.id.progress_audio);
        final ImageView play = (ImageView) viewCourseData.findViewById(R.id.play);
        final ImageView pause = (ImageView) viewCourseData.findViewById(R.id.pause);
        final SeekBar mediaSeekbar = (SeekBar) viewCourseData.findViewById(R.id.media_seekbar);
        final TextView run_time = (TextView) viewCourseData.findViewById(R.id.run_time);
        final TextView total_time = (TextView) viewCourseData.findViewById(R.id.total_time);

        type = detailsModel.getType();
        if (type.equalsIgnoreCase("teacher")) {
            teacherCardView.setVisibility(View.VISIBLE);
            videoCardView.setVisibility(View.GONE);
            audioCardView.setVisibility(View.GONE);
            pdfCardView.setVisibility(View.GONE);
            docCardView.setVisibility(View.GONE);

            teacherName.setText(detailsModel.getName());
            teacherQualification.setText(detailsModel.getTeacherQualification());
            teacherAbout.setText(detailsModel.getTeacherAbout());
            // An empty image string falls back to the bundled user_icon drawable instead of
            // calling the image loader.
            if (!detailsModel.getImage().equals(""))
                ByDegreeApplication.getImageLoader().displayImage(detailsModel.getImage(), profileImage, ByDegreeApplication.getImgOptions(), null);
            else
                profileImage.setImageResource(R.drawable.user_icon);

            // The arrow toggles the teacher's about text, rotating to 180 when the text is visible
            // and back to 360 when it is hidden.
            moreAboutTeacher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (teacherAbout.getVisibility() == View.VISIBLE) {
                        teacherAbout.setVisibility(View.GONE);
                        moreAboutTeacher.setRotation(360);
                    } else {
                        moreAboutTeacher.setRotation(180);
                        teacherAbout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else if (detailsModel.getType().equalsIgnoreCase("video")) {
            videoCardView.setVisibility(View.VISIBLE);
            teacherCardView.setVisibility(View.GONE);
            audioCardView.setVisibility(View.GONE);
            pdfCardView.setVisibility(View.GONE);
            docCardView.setVisibility(View.GONE);
            videoName.setText(detailsModel.getName());
            ByDegreeApplication.getImageLoader().displayImage(detailsModel.getImage(), videoPreviewImg, ByDegreeApplication.getImgOptions(), null, null);

            videoPreviewImg.setTag(detailsModel);
            videoPreviewImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CourseDetailsModel model = (CourseDetailsModel) view.getTag();
                    // Video playback is handed to MdActivity, which receives the remote link under
                    // "videoUrl".
                    Intent mainIntent = new Intent(SponsoredDetailActivity.this, MdActivity.class);
                    mainIntent.putExtra("videoUrl", model.getLink());
                    startActivity(mainIntent);
                }
            });
        } else if (detailsModel.getType().equalsIgnoreCase("document_pdf")) {
            teacherCardView.setVisibility(View.GONE);
            pdfCardView.setVisibility(View.VISIBLE);
            videoCardView.setVisibility(View.GONE);
            audioCardView.setVisibility(View.GONE);
            docCardView.setVisibility(View.GONE);
            pdfName.setText(detailsModel.getName());
            pdfViewLayout.setTag(detailsModel);
            // Tapping the PDF body opens the remote link in any app that takes application/pdf. If
            // no app can handle it, the exception is only logged.
            pdfViewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        CourseDetailsModel model = (CourseDetailsModel) view.getTag();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(model.getLink()), "application/pdf");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Guesses the local file name from the link. For example, a link ending in
            // /files/notes.pdf gives the extension "pdf" and the name "notes.pdf". If that file
            // already exists under ByDegree/Documents, the offline label reads "View".
            String fileNew = URLUtil.guessFileName(detailsModel.getLink(), null, MimeTypeMap.getFileExtensionFromUrl(detailsModel.getLink()));
            if (Utils.checkFileExists(fileNew, "ByDegree/Documents")) {
                pdfOffLineDownload.setText("View");
            }
            pdfOffLineDownload.setTag(detailsModel);
            // Repeats the file check at tap time. A saved copy is opened; otherwise DownloadFile
            // gets the link, the folder, the label view, Type_Pdf and the guessed file name.
            pdfOffLineDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CourseDetailsModel model = (CourseDetailsModel) view.getTag();
                    dwnloadFilePath = model.getLink();
                    String fileExt = MimeTypeMap.getFileExtensionFromUrl(dwnloadFilePath);
                    destFilePath = URLUtil.guessFileName(dwnloadFilePath, null, fileExt);
                    // When the file exists, the viewer is given the saved file through the app's
                    // FileProvider.
                    if (Utils.checkFileExists(destFilePath, "ByDegree/Documents")) {
                        try {
                            File saved = new File(Utils.getAbsPath(destFilePath, "ByDegree/Documents"));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The content URI's authority is the package name plus ".provider".
                            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving viewer read that
                            // URI.
                            intent.setDataAndType(FileProvider.getUriForFile(SponsoredDetailActivity.this, getPackageName() + ".provider", saved), "application/pdf");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        new DownloadFile(SponsoredDetailActivity.this, dwnloadFilePath, "ByDegree/Documents", pdfOffLineDownload,
                                DownloadFile.Type_Pdf, destFilePath).execute();
                    }
                }
            });
        } else if (detailsModel.getType().equalsIgnoreCase("doc")) {
            teacherCardView.setVisibility(View.GONE);
            videoCardView.setVisibility(View.GONE);
            audioCardView.setVisibility(View.GONE);
            pdfCardView.setVisibility(View.GONE);
            docCardView.setVisibility(View.VISIBLE);
            docName.setText(detailsModel.getName());
            docViewLayout.setTag(detailsModel);
            // Tapping the doc body opens the remote link in WebviewActivity under the "WebView"
            // extra, with FLAG_ACTIVITY_NEW_TASK set.
            docViewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CourseDetailsModel model = (CourseDetailsModel) view.getTag();
                    Intent in = new Intent(SponsoredDetailActivity.this, WebviewActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.putExtra("WebView", model.getLink());
                    startActivity(in);
                }
            });
            String fileNew = URLUtil.guessFileName(detailsModel.getLink(), null, MimeTypeMap.getFileExtensionFromUrl(detailsModel.getLink()));
            if (Utils.checkFileExists(fileNew, "ByDegree/Documents")) {
                docOffLineDownload.setText("View");
            }
            docOffLineDownload.setTag(detailsModel);
            // Works like the PDF offline button, but a saved copy opens in WebviewActivity by its
            // absolute path, and a missing one is downloaded as Type_Doc.
            docOffLineDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CourseDetailsModel model = (CourseDetailsModel) view.getTag();
                    dwnloadFilePath = model.getLink();
                    String fileExt = MimeTypeMap.getFileExtensionFromUrl(dwnloadFilePath);
                    destFilePath = URLUtil.guessFileName(dwnloadFilePath, null, fileExt);
                    if (Utils.checkFileExists(destFilePath, "ByDegree/Documents")) {
                        Intent in = new Intent(SponsoredDetailActivity.this, WebviewActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        in.putExtra("WebView", Utils.getAbsPath(destFilePath, "ByDegree/Documents"));
                        startActivity(in);
                    } else {
                        new DownloadFile(SponsoredDetailActivity.this, dwnloadFilePath, "ByDegree/Documents", docOffLineDownload,
                                DownloadFile.Type_Doc, destFilePath).execute();
                    }
                }
            });
        } else if (detailsModel.getType().equalsIgnoreCase("audio")) {
            audioCardView.setVisibility(View.VISIBLE);
            teacherCardView.setVisibility(View.GONE);
            videoCardView.setVisibility(View.GONE);
            pdfCardView.setVisibility(View.GONE);
            docCardView.setVisibility(View.GONE);
            audioName.setText(detailsModel.getName());

            // Each touch event on the bar calls seekChange, which seeks only while the player is
            // playing. Returning false leaves the event to the SeekBar, so the thumb still moves.
            mediaSeekbar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    seekChange(v);
                    return false;
                }
            });
            // Keeps the seek bar in place while the audio is not prepared yet
            final int[] originalProgress = new int[1];
            // Before preparation, a user drag is snapped back to the progress captured when the
            // touch began. Updates made by code, where fromUser is false, pass through. The
            // one-element array lets the anonymous listener write that captured value.
            mediaSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (!isAudioPrepared) {
                        if (fromUser) {
                            seekBar.setProgress(originalProgress[0]);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    originalProgress[0] = seekBar.getProgress();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

            play.setTag(detailsModel);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CourseDetailsModel model = (CourseDetailsModel) view.getTag();
                    // One MediaPlayer and one isAudioPrepared flag serve every audio row on the
                    // page. Play on the row whose source is prepared pauses or resumes it; play on
                    // another row resets the player and prepares that row's source.
                    if (isAudioPrepared && !model.getLink().equals(audioLink)) {
                        // Removing the pending progress runnable stops the old row's chain from
                        // writing into the old row's seek bar. reset returns the player to idle so
                        // a new source can be set.
                        mHandler.removeCallbacks(notification);
                        mp.reset();
                        isAudioPrepared = false;
                    }
                    // A tap on the row that is playing pauses it and puts back the play icon.
                    if (mp.isPlaying()) {
                        if (mp != null) {
                            mp.pause();
                            play.setImageResource(R.drawable.btn_play);
                        }
                    } else {
                        if (mp != null) {
                            // A prepared but paused source resumes, and the progress chain is
                            // started again because it ends whenever the player is not playing.
                            if (isAudioPrepared) {
                                mp.start();
                                play.setImageResource(R.drawable.btn_pause);
                                startPlayProgressUpdater(play, mediaSeekbar, run_time);
                            } else {
                                // An unprepared source shows the row's spinner while it loads.
                                progressBar.setVisibility(View.VISIBLE);
                                try {
                                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    // audioLink is recorded before the source is set, so the next
                                    // tap can tell whether it is for this row.
                                    audioLink = model.getLink();
                                    mp.setDataSource(model.getLink());
                                    // prepareAsync returns at once; the listener set just below
                                    // finishes the setup when the source is ready.
                                    mp.prepareAsync();
                                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(final MediaPlayer mediaPlayer) {
                                            try {
                                                progressBar.setVisibility(View.GONE);
                                                mediaSeekbar.setVisibility(View.VISIBLE);
                                                total_time.setVisibility(View.VISIBLE);
                                                play.setImageResource(R.drawable.btn_pause);
                                                mediaSeekbar.setEnabled(true);
                                                String audioTime = Utils.milliSecondsToTimer(mediaPlayer.getDuration());
                                                total_time.setText(audioTime);
                                                mediaPlayer.start();
                                                mediaSeekbar.setProgress(0);
                                                mediaSeekbar.setMax(mediaPlayer.getDuration());
                                                startPlayProgressUpdater(play, mediaSeekbar, run_time);
                                                // The flag is set last, so user drags stay pinned
                                                // until the bar has its real maximum.
                                                isAudioPrepared = true;
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });

                                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                        @Override
                                        public boolean onError(MediaPlayer mp, int what, int extra) {
                                            progressBar.setVisibility(View.GONE);
                                            mediaSeekbar.setVisibility(View.VISIBLE);
                                            play.setImageResource(R.drawable.btn_play);
                                            return false;
                                        }
                                    });

                                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            // After reset, the player is idle, and the next play
                                            // tap goes through the preparation branch.
                                            mediaPlayer.reset();
                                            // The player is idle after reset and must be prepared again
                                            isAudioPrepared = false;
                                            play.setImageResource(R.drawable.btn_play);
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
            });
        } else if (detailsModel.getType().equalsIgnoreCase("text")) {
            // A "text" row adds an item with every card hidden.
            teacherCardView.setVisibility(View.GONE);
            audioCardView.setVisibility(View.GONE);
            videoCardView.setVisibility(View.GONE);
            pdfCardView.setVisibility(View.GONE);
            docCardView.setVisibility(View.GONE);
        }
        // The container is made visible once any row is added, so an empty response leaves it in
        // its layout state.
        layoutView.setVisibility(View.VISIBLE);
        teacherAndDataView.addView(viewCourseData);
    }

    /**
     * The bar's progress is in milliseconds, because onPrepared sets its max to the duration, so
     * it can go straight to seekTo.
     */
    private void seekChange(View v) {
        if (mp.isPlaying()) {
            SeekBar sb = (SeekBar) v;
            mp.seekTo(sb.getProgress());
        }
    }

    /**
     * While the player is playing, posts a runnable one second later that reads the position,
     * updates the run time label and the bar, and then calls this method again. This forms a
     * chain, one link per second. When the player is not playing, the chain is not renewed: the
     * player is paused and the play icon put back. This is how a pause or completion ends the
     * polling.
     */
    public void startPlayProgressUpdater(final ImageView imageView, final SeekBar audioSeekBar, final TextView runTime) {
        try {
            if (mp.isPlaying()) {
                notification = new Runnable() {
                    public void run() {
                        // The position is read when the runnable fires, so each update shows the
                        // playback point at that moment, not when the link was posted.
                        final int currentDuration = mp.getCurrentPosition();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String audioTime = Utils.milliSecondsToTimer(currentDuration);
                                runTime.setText(audioTime);
                                audioSeekBar.setProgress(currentDuration);
                            }
                        });
                        startPlayProgressUpdater(imageView, audioSeekBar, runTime);
                    }
                };
                // Each link replaces notification, so removeCallbacks(notification) always targets
                // the one still pending.
                mHandler.postDelayed(notification, 1000);
            } else {
                mp.pause();
                imageView.setImageResource(R.drawable.btn_play);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
