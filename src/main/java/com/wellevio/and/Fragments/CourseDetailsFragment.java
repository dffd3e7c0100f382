/*
 * Shows the details of the course whose id is stored in the session. It posts a detail request on
 * the first resume and again each later time the page becomes visible, parses the teachers and
 * data items into one list, and inflates one row per entry into a container. Each row shows the
 * card for its type. Videos open a player screen, PDFs and docs open from their link or a
 * downloaded copy, and audio plays through one MediaPlayer shared by all rows. That player, the
 * loaded item, the prepared flag and the pending progress runnable are fields, so only one track
 * is loaded at a time.
 */
package com.wellevio.and.Fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.wellevio.and.ByDegree.EnrolActivity;
import com.wellevio.and.ByDegree.LoginActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegree.WebviewActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the enrol button and the about-text toggles through its own onClick. Each row's controls
 * get their own anonymous listeners when the row is built.
 */
public class CourseDetailsFragment extends BaseFragment implements View.OnClickListener {
    protected View rootView;
    protected TextView sullabusName, aboutSullabus, aboutMoreTxt;
    private Button btnEnrol, btnLogin;
    private RecyclerView recycle_course_detail;
    private LinearLayoutManager mLayoutManager;
    private CourseDetailAdapter mAdapter;
    private DisplayImageOptions imgOptions;
    private ImageLoader imageLoader;
    private LinearLayout teacherAndDataView;
    /**
     * oneTime becomes true on the first onResume, and later visibility hints use it to decide
     * whether to reload. viewAll records whether the about text is shown in full or cut to 150
     * characters.
     */
    private boolean oneTime = false, viewAll = false;
    private MySession mySession;
    /**
     * courseAbout keeps the full about text so the toggle can switch between the whole string and
     * its first 150 characters without asking the server again.
     */
    private String courseName = "", courseImgUrl = "", courseAbout = "";
    /**
     * Filled in response order, teachers first and then data items, and cleared at the start of
     * every request so a reload replaces the rows instead of adding to them.
     */
    private List<CourseDetailsModel> courseDetailsList = new ArrayList<>();
    private MyDialog myDialog;
    private LinearLayout linMoreAbout, layoutView;
    private ProgressBar progress_page;
    private ImageView aboutMore;
    /**
     * The one player used by every audio row. A tap on a different row resets it and loads that
     * row's link.
     */
    private MediaPlayer mp;
    /**
     * Compared by reference against a row's tagged model to tell whether the tapped row is the one
     * already loaded.
     */
    private CourseDetailsModel currentAudio;
    /**
     * notification holds the pending progress runnable so it can be removed before a new one is
     * posted or when the player is reset or released.
     */
    private Handler mHandler = new Handler();
    private Runnable notification;
    int totalsize;
    /**
     * Read from the detail response and handed to the enrol screen. It stays null until a
     * successful response arrives.
     */
    private String steps;
    int downloadedSize = 0;
    float per = 0;
    /**
     * Shared by all document rows and overwritten on every download or view tap. Each tap
     * recomputes both values from its own row's model.
     */
    private String dwnloadFilePath = "", destFilePath = "";
    /**
     * True from onPrepared until onCompletion, or a tap on another row, resets the player. It
     * decides whether a tap on play starts playback directly or first loads the data source.
     */
    private boolean isAudioPrepared = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        rootView = inflater.inflate(R.layout.fragment_course_details, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Reloads when the page becomes visible again, but only after the first onResume has set
     * oneTime. A hint that arrives before that is skipped, so the first load happens once, in
     * onResume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && oneTime) {
            makeCourserequest();
        }
    }

    /**
     * Binds the header views and the listeners, decides whether the login and enrol buttons show,
     * and sets up the image loader and a fresh media player.
     */
    private void initView(View rootView) {
        btnEnrol = (Button) rootView.findViewById(R.id.btnEnrol);
        btnLogin = (Button) rootView.findViewById(R.id.btnLogin);
        sullabusName = (TextView) rootView.findViewById(R.id.sullabusName);
        aboutSullabus = (TextView) rootView.findViewById(R.id.aboutSullabus);
        linMoreAbout = (LinearLayout) rootView.findViewById(R.id.linMoreAbout);
        aboutMore = (ImageView) rootView.findViewById(R.id.aboutMore);
        aboutMoreTxt = (TextView) rootView.findViewById(R.id.aboutMoreTxt);
        teacherAndDataView = (LinearLayout) rootView.findViewById(R.id.teacherAndDataView);
        layoutView = (LinearLayout) rootView.findViewById(R.id.layoutView);
        progress_page = (ProgressBar) rootView.findViewById(R.id.progress_page);
        aboutSullabus.setOnClickListener(this);
        linMoreAbout.setOnClickListener(this);
        mySession = new MySession(getActivity());
        btnEnrol.setOnClickListener(this);

        // TextUtils.isEmpty treats both null and "" as no user, so a signed-out session shows the
        // login button.
        if (TextUtils.isEmpty(mySession.get(SessionKeys.UserId))) {
            btnLogin.setVisibility(View.VISIBLE);
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }
            });

        } else {
            btnLogin.setVisibility(View.GONE);
        }
        // The enrol button is hidden when the clicked course id equals the id of any entry in the
        // JSON array of active courses held in the session. If that stored text is not a valid
        // JSON array, the JSONException is caught and the button stays visible.
        String clickedCoursetId = mySession.get(SessionKeys.clickedCourseId);
        try {
            JSONArray Jarray = new JSONArray(ByDegreeApplication.getSession().get(SessionKeys._activeCourses));
            if ((Jarray.length() > 0)) {
                for (int j = 0; j < Jarray.length(); j++) {
                    JSONObject object = Jarray.getJSONObject(j);
                    if (object.optString("id").equals(clickedCoursetId)) {
                        btnEnrol.setVisibility(View.GONE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imageLoader = ImageLoader.getInstance();
        // Memory and disk caching let teacher and video preview images load again without
        // refetching when the rows are rebuilt on a reload.
        imgOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Created once per view; a player left from an earlier view is released first.
        if (mp != null) {
            mHandler.removeCallbacks(notification);
            mp.release();
        }
        isAudioPrepared = false;
        mp = new MediaPlayer();
    }

    @Override
    public void onClick(View v) {
        // Only the enrol button, the about text and the More row are registered with this
        // listener.
        switch (v.getId()) {
            case R.id.btnEnrol:
                Intent intent = new Intent(getContext(), EnrolActivity.class);
                // If no successful response has arrived yet, steps is null and the extra is null.
                intent.putExtra("steps", steps);
                getContext().startActivity(intent);
                break;
            // Both the text and the More row toggle the same state. For a 400-character text, the
            // collapsed state shows characters 0 to 149 and the expanded state shows all 400. A
            // rotation of 180 flips the arrow, and 360 looks the same as 0.
            case R.id.aboutSullabus:
            case R.id.linMoreAbout:
                if (!viewAll) {
                    viewAll = true;
                    aboutMoreTxt.setText("Less");
                    aboutMore.setRotation(180);
                    aboutSullabus.setText(courseAbout);
                } else {
                    viewAll = false;
                    aboutMoreTxt.setText("More");
                    aboutMore.setRotation(360);
                    // The length check keeps substring from throwing on texts of 150 characters or
                    // fewer, which are shown whole.
                    if (courseAbout.length() > 150) {
                        aboutSullabus.setText(courseAbout.substring(0, 150));
                    } else {
                        aboutSullabus.setText(courseAbout);
                    }

                }
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume loads. Later resumes rely on setUserVisibleHint to reload.
        if (!oneTime) {
            oneTime = true;
            makeCourserequest();
        }
    }


    /**
     * Removes the existing rows and entries before the request, so whatever response follows
     * builds the page from empty. The session is taken from the application each time, and a new
     * MyDialog is created whose CancelProgressDialog the response handlers call.
     */
    private void makeCourserequest() {
            teacherAndDataView.removeAllViews();
            courseDetailsList.clear();
            mySession = ByDegreeApplication.getSession();
            myDialog = new MyDialog(getActivity());
            if (CheckInternet.isNetwork(getActivity())) {
                ArrayList<RequestModel> params = new ArrayList<>();
                params.add(new RequestModel(WebKeys.type, "detail"));
                params.add(new RequestModel(WebKeys.course_id, mySession.get(SessionKeys.clickedCourseId)));
                String userId = mySession.get(SessionKeys.UserId);
                // A signed-out user has no user id, so the registration id stored in the session
                // is sent in the user_id field instead.
                if (userId.equals("")) {
                    params.add(new RequestModel(WebKeys.user_id, mySession.get(SessionKeys._messageRegistrationId)));
                } else {
                    params.add(new RequestModel(WebKeys.user_id, userId));
                }

                // The result comes back through responseListener, either getResponse or
                // getResponseError, with the request id unused here.
                new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.CoursesDetails, params, responseListener);
            } else {
                // Without a network no request is made, and only this dialog is shown.
                MyDialog.ShowPositiveDialog(getActivity(), "No internet Connection", "Ugh! Something's not right with your internet.", "Try Again");
            }
    }

    /**
     * Success goes to courseDetailsResult, which moves the work onto the UI thread itself. The
     * error path does its own runOnUiThread after checking that the fragment is still attached.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String responce, String requestId) {
            courseDetailsResult(responce);
        }

        @Override
        public void getResponseError(String error, String requestId) {
            // An error dismisses the dialog, hides the page progress bar and shows the error.
            myDialog.CancelProgressDialog();
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress_page.setVisibility(View.GONE);
                        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    };

    /**
     * Parses the detail response on the UI thread and, on success, rebuilds the list and the page.
     * If the fragment is detached, getActivity() is null, the outer catch takes the
     * NullPointerException, and the response is dropped.
     */
    private void courseDetailsResult(final String responce) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null response is ignored without a message.
                        if (responce != null) {
                            try {
                                JSONObject jobj = new JSONObject(responce);
                                String code = jobj.optString(WebKeys.code);
                                String message = jobj.optString(WebKeys.message);
                                String Result = jobj.optString(WebKeys.result);
                                // The code is compared without regard to case. The result is read
                                // as text and parsed a second time, so it works whether the server
                                // sends it as a nested object or as a JSON-encoded string.
                                if (code.equalsIgnoreCase(WebUrls.Code_Success)) {
                                    JSONObject jObject = new JSONObject(Result);
                                    courseName = jObject.optString("name");
                                    courseImgUrl = jObject.optString("image");
                                    courseAbout = jObject.optString("about");
                                    sullabusName.setText("About this course");
                                    // Uses the same 150-character cut as the collapsed state of
                                    // the about toggle.
                                    if (courseAbout.length() > 150) {
                                        aboutSullabus.setText(courseAbout.substring(0, 150));
                                    } else {
                                        aboutSullabus.setText(courseAbout);
                                    }
                                    JSONArray teacherArray = jObject.optJSONArray("teacher");
                                    JSONArray dataArray = jObject.optJSONArray("data");
                                    CourseDetailsModel cdModel;
                                    // Teachers are added before data items, so they come first on
                                    // the page. optJSONArray returns null for a missing key. The
                                    // length() call then throws, and the catch below dismisses the
                                    // dialog and the progress bar and shows a message instead.
                                    for (int i = 0; i < teacherArray.length(); i++) {
                                        JSONObject object = teacherArray.getJSONObject(i);
                                        cdModel = new CourseDetailsModel();
                                        cdModel.setName(object.optString("name"));
                                        cdModel.setTeacherQualification(object.optString("qualification"));
                                        cdModel.setTeacherAbout(object.optString("about"));
                                        cdModel.setImage(object.optString("image"));
                                        cdModel.setType("teacher");
                                        courseDetailsList.add(cdModel);
                                    }
                                    // The server's type string decides which card the row shows
                                    // later. A preview image is read only for video items. Types
                                    // that match no branch in setCourseDataOnPage are still added,
                                    // and their rows keep the card visibilities the layout
                                    // declares.
                                    for (int j = 0; j < dataArray.length(); j++) {
                                        JSONObject object = dataArray.getJSONObject(j);
                                        cdModel = new CourseDetailsModel();
                                        cdModel.setLink(object.optString("link"));
                                        cdModel.setType(object.optString("type"));
                                        cdModel.setName(object.optString("data_name"));
                                        if (cdModel.getType().equalsIgnoreCase("video")) {
                                            cdModel.setImage(object.optString("priviewimage"));
                                        }
                                        courseDetailsList.add(cdModel);
                                    }
                                    // Set only on a successful response, after both arrays have
                                    // been read.
                                    steps = jObject.optString("steps");
                                    myDialog.CancelProgressDialog();
                                    // Rows are built only after the whole list is filled, so a
                                    // parse failure part way through adds no rows.
                                    setupCourseData();
                                } else {
                                    myDialog.CancelProgressDialog();
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                            } catch (final Exception e) {
                                myDialog.CancelProgressDialog();
                                e.printStackTrace();
                                progress_page.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "We couldn't load this course. Please try again.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception encoding) {
                        encoding.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one row per list entry in list order, then hides the page progress bar. With an empty
     * list no row is added and only the progress bar changes.
     */
    private void setupCourseData() {
        for (int i = 0; i < courseDetailsList.size(); i++) {
            setCourseDataOnPage(i);
        }
        progress_page.setVisibility(View.GONE);
    }

    /**
     * Inflates a fresh row that holds all five cards, shows the card that fits the entry's type
     * and hides the others, wires that card's controls, and appends the row to the container. The
     * row is inflated without a parent, and addView at the end attaches it.
     */
    private void setCourseDataOnPage(int position) {
        CourseDetailsModel cpModel = courseDetailsList.get(position);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_teacher_dataview, null);
        FrameLayout teacherCardView = (FrameLayout) v.findViewById(R.id.teacherCardView);
        ImageView profileImage = (ImageView) v.findViewById(R.id.profileImage);
        CustomTextView teacherName = (CustomTextView) v.findViewById(R.id.teacherName);
        CustomTextView teacherQualification = (CustomTextView) v.findViewById(R.id.teacherQualification);
        CustomTextView teacherAbout = (CustomTextView) v.findViewById(R.id.teacherAbout);
        ImageView moreAboutTeacher = (ImageView) v.findViewById(R.id.moreAboutTeacher);
        CardView videoCardView = (CardView) v.findViewById(R.id.videoCardView);
        ImageView videoPlayIcon = (ImageView) v.findViewById(R.id.videoPlayIcon);
        ImageView videoPreviewImg = (ImageView) v.findViewById(R.id.videoPreviewImg);
        TextView videoName = (TextView) v.findViewById(R.id.videoName);
        CardView pdfCardView = (CardView) v.findViewById(R.id.pdfCardView);
        TextView pdfName = (TextView) v.findViewById(R.id.pdfName);
        TextView pdfOffLineDownload = (TextView) v.findViewById(R.id.pdfOffLineDownload);
        LinearLayout pdfViewLayout = (LinearLayout) v.findViewById(R.id.pdfViewLayout);
        CardView docCardView = (CardView) v.findViewById(R.id.docCardView);
        TextView docName = (TextView) v.findViewById(R.id.docName);
        TextView docOffLineDownload = (TextView) v.findViewById(R.id.docOffLineDownload);
        LinearLayout docViewLayout = (LinearLayout) v.findViewById(R.id.docViewLayout);
        CardView audioCardView = (CardView) v.findViewById(R.id.audioCardView);
        TextView audioName = (TextView) v.findViewById(R.id.audioName);
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_audio);
        ImageView play = (ImageView) v.findViewById(R.id.play);
        ImageView pause = (ImageView) v.findViewById(R.id.pause);
        SeekBar seekbar = (SeekBar) v.findViewById(R.id.media_seekbar);
        TextView runTime = (TextView) v.findViewById(R.id.run_time);
        TextView totalTime = (TextView) v.findViewById(R.id.total_time);
        // Type matching ignores case, so values such as Video or AUDIO pick the same branches.
        String type = cpModel.getType();
        if (type.equalsIgnoreCase("teacher")) {
            teacherCardView.setVisibility(View.VISIBLE);
            videoCardView.setVisibility(View.GONE);
            audioCardView.setVisibility(View.GONE);
            pdfCardView.setVisibility(View.GONE);
            docCardView.setVisibility(View.GONE);
            teacherName.setText(cpModel.getName());
            teacherQualification.setText(cpModel.getTeacherQualification());
            teacherAbout.setText(cpModel.getTeacherAbout());
            // An empty image URL falls back to the default user icon instead of asking the loader
            // for nothing.
            if (!cpModel.getImage().equals("")) {
                imageLoader.displayImage(cpModel.getImage(), profileImage, imgOptions, null, null);
            } else {
                profileImage.setImageResource(R.drawable.user_icon);
            }
            // The card and the arrow share the same toggle, so a tap on either expands or
            // collapses the teacher's about text. The current visibility of that text is the only
            // state.
            teacherCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (teacherAbout.getVisibility() == View.VISIBLE) {
                        teacherAbout.setVisibility(View.GONE);
                        moreAboutTeacher.setRotation(360);
                    } else {
                        moreAboutTeacher.setRotation(180);
                        teacherAbout.setVisibility(View.VISIBLE);
                    }
                }
            });
            moreAboutTeacher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (teacherAbout.getVisibility() == View.VISIBLE) {
                        teacherAbout.setVisibility(View.GONE);
                        moreAboutTeacher.setRotation(360);
                    } else {
                        moreAboutTeacher.setRotation(180);
                        teacherAbout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else if (cpModel.getType().equalsIgnoreCase("video")) {
            videoCardView.setVisibility(View.VISIBLE);
            teacherCardView.setVisibility(View.GONE);
            audioCardView.setVisibility(View.GONE);
            pdfCardView.setVisibility(View.GONE);
            docCardView.setVisibility(View.GONE);
            videoName.setText(cpModel.getName());
            // The model is kept as the view's tag, and the click handler reads the item back from
            // the clicked view.
            imageLoader.displayImage(cpModel.getImage(), videoPreviewImg, imgOptions, null, null);
            videoPreviewImg.setTag(cpModel);
            videoPreviewImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CourseDetailsModel cdModel = (CourseDetailsModel) v.getTag();

                    // The player screen receives the item's link under the videoUrl key.
                    Intent intent = new Intent(getActivity(), MdActivity.class);
                    intent.putExtra("videoUrl", cdModel.getLink());
                    getActivity().startActivity(intent);

                }
            });
        } else if (cpModel.getType().equalsIgnoreCase("document_pdf")) {
            teacherCardView.setVisibility(View.GONE);
            pdfCardView.setVisibility(View.VISIBLE);
            videoCardView.setVisibility(View.GONE);
            audioCardView.setVisibility(View.GONE);
            docCardView.setVisibility(View.GONE);

            pdfName.setText(cpModel.getName());

            pdfViewLayout.setTag(cpModel);
            pdfViewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        CourseDetailsModel val = (CourseDetailsModel) v.getTag();
                        // Asks any installed app to show the remote link as a PDF. With no such
                        // app, ActivityNotFoundException is caught and the tap has no visible
                        // effect.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(val.getLink()), "application/pdf");
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            });

            // The local name is guessed from the link the same way the click handler does it, so
            // the View label matches the file the tap will find. A link whose last path part is
            // notes.pdf gives notes.pdf. The label is checked only when the row is built.
            String destPath = URLUtil.guessFileName(cpModel.getLink(), null, MimeTypeMap.getFileExtensionFromUrl(cpModel.getLink()));
            if (Utils.checkFileExists(destPath, "ByDegree/Documents")) {
                pdfOffLineDownload.setText("View");
            }
            pdfOffLineDownload.setTag(cpModel);
            pdfOffLineDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CourseDetailsModel courseDetModel = (CourseDetailsModel) v.getTag();
                    // The shared fields are overwritten here, so the values used are always those
                    // of the row just tapped.
                    dwnloadFilePath = courseDetModel.getLink();
                    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(dwnloadFilePath);
                    destFilePath = URLUtil.guessFileName(dwnloadFilePath, null, fileExtension);

                    // When the file exists locally, the viewer is given the saved file through
                    // the app's FileProvider.
                    if (Utils.checkFileExists(destFilePath, "ByDegree/Documents")) {
                        try {
                            File saved = new File(Utils.getAbsPath(destFilePath, "ByDegree/Documents"));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The authority is the package name plus .provider. It must match a
                            // provider declared for the app, and the file must lie under one of
                            // that provider's paths, or getUriForFile throws
                            // IllegalArgumentException.
                            intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", saved), "application/pdf");
                            // The read grant lets the receiving app open the content URI, which it
                            // could not read otherwise.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            getActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Starts a download into the documents folder as a PDF. The label view is
                        // passed along with the remote link and the local name.
                        new DownloadFile(getContext(), dwnloadFilePath, "ByDegree/Documents", pdfOffLineDownload, DownloadFile.Type_Pdf, destFilePath).execute();
                    }
                }
            });
        } else if (cpModel.getType().equalsIgnoreCase("doc")) {
            teacherCardView.setVisibility(View.GONE);
            videoCardView.setVisibility(View.GONE);
            audioCardView.setVisibility(View.GONE);
            pdfCardView.setVisibility(View.GONE);
            docCardView.setVisibility(View.VISIBLE);

            docName.setText(cpModel.getName());

            docViewLayout.setTag(cpModel);
            docViewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CourseDetailsModel val = (CourseDetailsModel) v.getTag();
                    // Docs open inside the app's WebView screen, which receives the link under the
                    // WebView key. The intent carries FLAG_ACTIVITY_NEW_TASK.
                    Intent fdocintent = new Intent(getActivity(), WebviewActivity.class);
                    fdocintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    fdocintent.putExtra("WebView", val.getLink());
                    getActivity().startActivity(fdocintent);

                }
            });

            // Same name guess as for PDFs, so the label turns to View when a copy from an earlier
            // download exists.
            String destPath = URLUtil.guessFileName(cpModel.getLink(), null, MimeTypeMap.getFileExtensionFromUrl(cpModel.getLink()));
            if (Utils.checkFileExists(destPath, "ByDegree/Documents")) {
                docOffLineDownload.setText("View");
            }
            docOffLineDownload.setTag(cpModel);
            docOffLineDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CourseDetailsModel courseDetModel = (CourseDetailsModel) v.getTag();
                    dwnloadFilePath = courseDetModel.getLink();
                    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(dwnloadFilePath);
                    destFilePath = URLUtil.guessFileName(dwnloadFilePath, null, fileExtension);

                    if (Utils.checkFileExists(destFilePath, "ByDegree/Documents")) {
                        Intent fdocintent = new Intent(getActivity(), WebviewActivity.class);
                        fdocintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // For a saved copy, the absolute local path goes under the same WebView
                        // key instead of the remote link.
                        fdocintent.putExtra("WebView", Utils.getAbsPath(destFilePath, "ByDegree/Documents"));
                        getActivity().startActivity(fdocintent);
                    } else {
                        // Same download path as for PDFs, but with the doc type.
                        new DownloadFile(getContext(), dwnloadFilePath, "ByDegree/Documents", docOffLineDownload, DownloadFile.Type_Doc, destFilePath).execute();
                    }
                }
            });

        } else if (cpModel.getType().equalsIgnoreCase("audio")) {
            audioCardView.setVisibility(View.VISIBLE);
            teacherCardView.setVisibility(View.GONE);
            videoCardView.setVisibility(View.GONE);
            pdfCardView.setVisibility(View.GONE);
            docCardView.setVisibility(View.GONE);

            audioName.setText(cpModel.getName());
            SeekBar.OnSeekBarChangeListener od = null;
            // Each touch event on the bar calls seekChange, which seeks only while audio plays.
            // Returning false leaves the event to the SeekBar, so dragging still moves the thumb.
            seekbar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    seekChange(v);
                    return false;
                }
            });


            // Keeps the seek bar from being dragged before the audio is prepared
            final int[] progressPosition = new int[1];
            // While the player is not prepared, a user change snaps the thumb back to where the
            // drag began. With the bar at 0, a drag to 40 is reset to 0. Changes made in code,
            // such as progress updates, pass through.
            od = new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    if (!isAudioPrepared) {
                        if (fromUser) {
                            seekBar.setProgress(progressPosition[0]);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Saves the thumb position at the start of a drag so onProgressChanged can
                    // restore it.
                    progressPosition[0] = seekBar.getProgress();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            };
            seekbar.setOnSeekBarChangeListener(od);

            // The play icon works as a toggle between play and pause images, and its tag carries
            // this row's model.
            ImageView playImg = play;
            playImg.setTag(cpModel);
            playImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CourseDetailsModel courseDetailsModel = (CourseDetailsModel) v.getTag();
                    // Each tap toggles between states. While playing, it pauses. When this item is
                    // prepared but paused, it resumes. Otherwise it loads this item's link and
                    // starts playback once preparation finishes.
                    if (mp.isPlaying()) {
                        if (mp != null) {
                            mp.pause();
                            playImg.setImageResource(R.drawable.btn_play);
                        }
                    } else {
                        if (mp != null) {
                            // A tap on a different row while another item is prepared stops the
                            // progress loop and resets the player to idle, so the branch below
                            // loads the new link.
                            if (isAudioPrepared && courseDetailsModel != currentAudio) {
                                mHandler.removeCallbacks(notification);
                                mp.reset();
                                isAudioPrepared = false;
                            }
                            // Same item, already prepared and paused: playback resumes from the
                            // paused position, and the progress loop starts again.
                            if (isAudioPrepared) {
                                mp.start();
                                playImg.setImageResource(R.drawable.btn_pause);
                                startPlayProgressUpdater(playImg, seekbar, runTime);
                            } else {
                                // The spinner stays visible until onPrepared or onError hides it.
                                progressBar.setVisibility(View.VISIBLE);
                                try {
                                    // The stream type and data source are set while the player is
                                    // idle, before preparation is requested.
                                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    mp.setDataSource(courseDetailsModel.getLink());
                                    // currentAudio changes as soon as loading begins, so a later
                                    // tap can compare against the item being loaded.
                                    currentAudio = courseDetailsModel;
                                    // prepareAsync returns at once. The listeners are attached
                                    // right after it, and the player was created on the main
                                    // thread, so its callbacks arrive through the main looper only
                                    // after this click handler returns.
                                    mp.prepareAsync();
                                    // Shows the seek bar and the total time and starts playback.
                                    // The bar's maximum is set to the duration in milliseconds, so
                                    // every progress value is a position in milliseconds: a 185000
                                    // ms track gives a maximum of 185000.
                                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mediaPlayer) {
                                            try {
                                                progressBar.setVisibility(View.GONE);
                                                seekbar.setVisibility(View.VISIBLE);
                                                totalTime.setVisibility(View.VISIBLE);
                                                playImg.setImageResource(R.drawable.btn_pause);
                                                seekbar.setEnabled(true);
                                                String totalTimes = Utils.milliSecondsToTimer(mediaPlayer.getDuration());
                                                totalTime.setText(totalTimes);
                                                mediaPlayer.start();
                                                seekbar.setProgress(0);
                                                seekbar.setMax(mediaPlayer.getDuration());
                                                startPlayProgressUpdater(playImg, seekbar, runTime);
                                                // The flag is set last, after playback and the
                                                // progress loop have started.
                                                isAudioPrepared = true;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    // Restores the play icon after an error. Returning false makes
                                    // MediaPlayer go on to call the completion listener, which
                                    // resets the player and clears the prepared flag.
                                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                        @Override
                                        public boolean onError(MediaPlayer mp, int what, int extra) {
                                            progressBar.setVisibility(View.GONE);
                                            seekbar.setVisibility(View.VISIBLE);
                                            playImg.setImageResource(R.drawable.btn_play);
                                            return false;
                                        }
                                    });
                                    // Resetting returns the player to idle and clears the flag, so
                                    // the next tap on play loads the link again instead of calling
                                    // start.
                                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            mediaPlayer.reset();
                                            isAudioPrepared = false;
                                            playImg.setImageResource(R.drawable.btn_play);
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
        } else if (cpModel.getType().equalsIgnoreCase("text")) {
            teacherCardView.setVisibility(View.GONE);
            audioCardView.setVisibility(View.GONE);
            videoCardView.setVisibility(View.GONE);
            pdfCardView.setVisibility(View.GONE);
            docCardView.setVisibility(View.GONE);
        }
        // The container's parent becomes visible as soon as the first row is added.
        layoutView.setVisibility(View.VISIBLE);
        teacherAndDataView.addView(v);
    }

    /**
     * Sets the bar's progress to the player's current position in milliseconds.
     */
    private void playCycle(SeekBar seekbar) {
        seekbar.setProgress(mp.getCurrentPosition());
        mp.isPlaying();
    }

    /**
     * The bar's progress is in milliseconds, so it is passed straight to seekTo. While the player
     * is paused the drag moves only the thumb, and playback stays where it was.
     */
    private void seekChange(View v) {
        if (mp.isPlaying()) {
            SeekBar sb = (SeekBar) v;
            mp.seekTo(sb.getProgress());
        }
    }

    /**
     * Runs a loop that reschedules itself: while audio plays it posts a runnable which, after 1000
     * ms, writes the current position to the run-time label and the bar and then calls this method
     * again. At 12300 ms the bar shows 12300. Removing the old runnable first keeps only one tick
     * pending.
     */
    public void startPlayProgressUpdater(final ImageView playImg, final SeekBar seekbar, final TextView mRunTime) {
        try {
            if (mp.isPlaying()) {
                mHandler.removeCallbacks(notification);
                notification = new Runnable() {
                    public void run() {
                        // The position is read when the tick runs, and the views are updated in a
                        // runnable passed to runOnUiThread.
                        final int duration = mp.getCurrentPosition();
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                String currentDuration = Utils.milliSecondsToTimer(duration);
                                mRunTime.setText(currentDuration);
                                seekbar.setProgress(duration);
                            }
                        });
                        startPlayProgressUpdater(playImg, seekbar, mRunTime);
                    }
                };
                mHandler.postDelayed(notification, 1000);
            } else {
                // Once playback has stopped, whether by pause, completion or reset, the loop ends
                // here without posting again and restores the play icon.
                mp.pause();
                playImg.setImageResource(R.drawable.btn_play);
            }
        } catch (IllegalStateException ed) {
            ed.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing when the page leaves the screen stops the sound. The next progress tick sees no
        // playback, ends the loop and restores the play icon.
        mp.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both calls run on the main thread, so no progress tick can run between the release and
        // the removal of the pending runnable.
        mp.release();
        mHandler.removeCallbacks(notification);
    }
}
