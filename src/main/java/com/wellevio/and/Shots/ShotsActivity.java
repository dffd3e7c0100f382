/*
 * Runs a shot session: it fetches the shot's questions from the server, shows each question and
 * its answer widget as fragments in one container, and moves through them on the Next button or
 * when countdowns expire. A per-question countdown can step through question, instruction and
 * answer phases, and an optional overall countdown ends the whole session. Fragments send answers
 * over the event bus; each is stored by question id and uploaded on its own, and a successful
 * upload removes the stored copy, so only answers not yet confirmed go into the final JSON. Ending
 * the session zips the answer folder and passes the zip path and that JSON to the completion
 * screen. For some shot types, a side drawer built from menu JSON lets the user jump between
 * questions or show a web page in place of them.
 */
package com.wellevio.and.Shots;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegree.ShotCompletionActivity;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Camera.CameraActivity;
import com.wellevio.and.Camera.ImageUtility;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MdPlayer.MAudioPlayer;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Shots.Fragments.AnsAudioFragment;
import com.wellevio.and.Shots.Fragments.AnsImageFragment;
import com.wellevio.and.Shots.Fragments.AnsMultipleInputFragment;
import com.wellevio.and.Shots.Fragments.AnsTextBoxFragment;
import com.wellevio.and.Shots.Fragments.AnsTextHighlightFragment;
import com.wellevio.and.Shots.Fragments.AnsVideoFragment;
import com.wellevio.and.Shots.Fragments.DropdownQuestionFragment;
import com.wellevio.and.Shots.Fragments.FillintheBlankDragDropAnswerFragment;
import com.wellevio.and.Shots.Fragments.InstructionsFragment;
import com.wellevio.and.Shots.Fragments.QuesAudioFragment;
import com.wellevio.and.Shots.Fragments.QuesAudioOneByOneFragment;
import com.wellevio.and.Shots.Fragments.QuesImageFragment;
import com.wellevio.and.Shots.Fragments.QuesTextFragment;
import com.wellevio.and.Shots.Fragments.QuesVideoFragment;
import com.wellevio.and.Shots.Fragments.RearrangeListFragment;
import com.wellevio.and.Shots.Fragments.TextObjectiveMultipleFragment;
import com.wellevio.and.Shots.Fragments.TextObjectiveSingleFragment;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Utils.FileUtils;
import com.wellevio.and.Utils.Toaster;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.VideoRecorder.VideoRecordingActivity;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.wellevio.and.cropper.CropImage;
import com.wellevio.and.cropper.CropImageView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment listener callbacks for text objective and rearrange answers are left empty. The
 * image and video callbacks only record whether a capture screen is open, so the answer countdown
 * can stop it when time runs out.
 */
public class ShotsActivity extends AppCompatActivity implements RearrangeListFragment.OnRearrangeListInteractionListener,
        TextObjectiveMultipleFragment.OnTextObjectiveMultipleFragmentInteractionListener,
        TextObjectiveSingleFragment.OnTextObjectiveSingleFragmentInteractionListener,
        AnsImageFragment.OnAnsImageFragmentInteractionListener, AnsVideoFragment.OnAnsVideoFragmentInteractionListener, View.OnClickListener {
    /**
     * The root and container views hold the question and answer fragments. The linEpubView panel
     * holds the web page and replaces the container whenever it is shown.
     */
    private LinearLayout container, root,linEpubView;
    private RelativeLayout relQuestionInfo;
    private ImageView txtMenu, imgInformation, imgOverallTime,imgEpubClose,imgQuesTime;
    private TextView txtNext, txtSubmit, txtQuesNo, txtQuesTime, txtOverallTime, txtShotName,txtClose;
    /**
     * The question list is filled once from the server response. It is indexed by position, both
     * by the drawer question entries and by handleQuestionChange.
     */
    private ArrayList<ShotQuestionModel> quesList=new ArrayList<>();
    private MySession session;
    /**
     * The shot id and shot type arrive as intent extras. The shot type picks the drawer, the
     * timers, the button visibility and whether uploaded media is deleted; overalltime is set from
     * the server response before the overall countdown starts.
     */
    private String shotId, shotsName,timetypecode,overalltime,shots_type,shots_menu;
    private ShotQuestionModel model;
    /**
     * quesNo is 1-based and names the question on screen, so the current model is
     * quesList.get(quesNo - 1). quesCount is the list size, and quesNo equal to quesCount means
     * the last question is showing.
     */
    private int quesNo = 0, quesCount = 0;
    /**
     * This action string is compared against incoming broadcasts in the receiver below.
     */
    public static final String Action_COUNTDOWN_Shots = "COUNTDOWN_Shots";
    /**
     * cdt is the per-question countdown and is replaced each time a phase starts. cdtOverall runs
     * once for the whole session; both are cancelled in onDestroy.
     */
    private CountDownTimer cdt,cdtOverall;
    /**
     * Holds the last remaining-time text shown for the current question. It is copied into each
     * answer as answer_time when the answer arrives.
     */
    private String currentQuesTime = "";
    /**
     * These flags mark which phases of the current question have already run. The per-question
     * countdown's onFinish reads them to decide the next phase, and Next resets both to false.
     */
    boolean questionTimeDone = false, instructionTimeDone = false, answerTimeDone = false;
    /**
     * The final answer list. It is filled only in shotEndAction, from the answers still left in
     * allAnswerMaps.
     */
    private JSONArray ansArray = new JSONArray();
    /**
     * This is the envelope sent to the completion screen. It holds user_id, college_id and shot_id
     * from onCreate, and the answer array is added under "answer" when the shot ends.
     */
    private JSONObject prntObj = new JSONObject();
    private SwipeRefreshLayout swipe_refresh;
    private ProgressBar progress_page,progress_web_epub;
    /**
     * Set through the image and video fragment callbacks while a capture activity is open. The
     * last countdown phase reads these flags to send that activity a "stop" flag.
     */
    boolean isCameraOpenforCapture = false;
    boolean isVideoCameraOpenforCapture = false;
    private ScrollView scrollContainer;
    private WebView webview_epub;
    /**
     * Target of the answers zip. In shotEndAction it points to ShotsA.zip inside the app's Shots
     * folder; uploadMedia points it to DCIM/ByDegree/Shots.zip instead.
     */
    private File zipOutFolder;

    /**
     * Builds an empty TextView of the given height, used as a vertical gap between drawer entries.
     */
    private TextView makeSpaceBetweenMenu(int size){
        TextView txt_space = new TextView(ShotsActivity.this);
        txt_space.setHeight(size);
        return txt_space;
    }
    /**
     * Reads the intent extras and binds the views. For shot types 1506, 1505 and 1502 it builds
     * the drawer menu, then requests the questions, registers on the event bus and prepares the
     * envelope and folders.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as the activity's window is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_shots);

        session = ByDegreeApplication.getSession();

        shotsName = getIntent().getStringExtra("shotsName");
        shotId = getIntent().getStringExtra("shotsId");
        timetypecode =getIntent().getStringExtra("timetypecode");
        shots_type = getIntent().getStringExtra("shot_type");
        shots_menu = getIntent().getStringExtra("shot_menu");

        root = findViewById(R.id.root);
        container = findViewById(R.id.container);
        relQuestionInfo = findViewById(R.id.relQuestionInfo);
        imgInformation = findViewById(R.id.imgInformation);
        imgOverallTime = findViewById(R.id.imgOverallTime);
        txtNext = findViewById(R.id.txtNext);
        txtSubmit = findViewById(R.id.txtSubmit);
        txtQuesNo = findViewById(R.id.txtQuesNo);
        txtQuesTime = findViewById(R.id.txtQuesTime);
        txtOverallTime = findViewById(R.id.txtOverallTime);
        txtMenu = findViewById(R.id.txtMenu);
        txtClose=findViewById(R.id.txtClose);
        LinearLayout drawer_lin_menu=findViewById(R.id.drawer_lin_menu);
        imgQuesTime=findViewById(R.id.imgQuesTime);
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // The drawer starts locked closed; only the txtMenu button opens it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        scrollContainer=findViewById(R.id.scrollContainer);
        scrollContainer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

            }
        });
        imgEpubClose=findViewById(R.id.imgEpubClose);
        linEpubView=findViewById(R.id.linEpubView);
        webview_epub=findViewById(R.id.webview_epub);
        // MyBrowser keeps link navigation inside this WebView and hides the loading bar once a
        // page is visible.
        webview_epub.setWebViewClient(new MyBrowser());
        webview_epub.getSettings().setLoadsImagesAutomatically(true);
        webview_epub.getSettings().setJavaScriptEnabled(true);
        webview_epub.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        progress_web_epub=findViewById(R.id.progress_web_epub);

        // Only these three shot types get a drawer and the menu button, and they hide the
        // question-time icon. Every other type, and a missing type, hides the menu button instead.
        if (shots_type!=null&&
                (shots_type.equals("1506")||shots_type.equals("1505")||shots_type.equals("1502"))) {
            imgQuesTime.setVisibility(View.GONE);


            try {
                // shots_menu is a JSON object with menu_bg_color, top_menu_info (an array),
                // divider (an object) and question_menu (an array). A JSONException at any step
                // stops the drawer build at that point, and the entries added so far stay.
                JSONObject obj = new JSONObject(shots_menu);
                drawer_lin_menu.addView(makeSpaceBetweenMenu(30));
                drawer_lin_menu.setBackgroundColor(Color.parseColor(obj.optString("menu_bg_color")));
                String menuInfo = obj.optString("top_menu_info");

                JSONArray featureJArr = new JSONArray(menuInfo);
                if (featureJArr.length() > 0) {
                        for (int i = 0; i < featureJArr.length(); i++) {
                            JSONObject jsonObject = featureJArr.getJSONObject(i);

                            String menu_type =jsonObject.optString("menu_type");
                            String title =jsonObject.optString("title");
                            String menu_bg_color =jsonObject.optString("menu_bg_color");
                            String menu_text_color =jsonObject.optString("menu_text_color");
                            String is_visible =jsonObject.optString("is_visible");
                            String is_autoplay =jsonObject.optString("is_autoplay");
                            String link =jsonObject.optString("link");

                            // Only entries whose is_visible is "1" get a clickable item. The
                            // item's tag holds menu_type, and the click handler reads that tag
                            // back.
                            if (is_visible.equals("1")){
                                TextView txtMenuItem=new TextView(ShotsActivity.this);
                                txtMenuItem.setText(title);
                                txtMenuItem.setTag(menu_type);
                                txtMenuItem.setGravity(Gravity.CENTER_HORIZONTAL);
                                txtMenuItem.setTypeface(Typeface.DEFAULT_BOLD);
                                txtMenuItem.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                                txtMenuItem.setPadding(5,10,5,10);
                                txtMenuItem.setBackgroundColor(Color.parseColor(menu_bg_color));
                                txtMenuItem.setTextColor(Color.parseColor(menu_text_color));
                                drawer_lin_menu.addView(txtMenuItem);
                                drawer_lin_menu.addView(makeSpaceBetweenMenu(10));
                                txtMenuItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String menutag=""+view.getTag();
                                        // Only menu type "2" does anything when tapped. It toggles
                                        // between the web panel and the question container.
                                        if (menutag.equals("2")){
                                            if (linEpubView.getVisibility() ==View.VISIBLE){
                                                imgEpubClose.setVisibility(View.GONE);
                                                linEpubView.setVisibility(View.GONE);
                                                txtMenu.setVisibility(View.VISIBLE);
                                                txtClose.setVisibility(View.GONE);
                                                // When the web panel closes, the matching navigation
                                                // button comes back. Submit returns on the last
                                                // question and Next on any other; with an empty list
                                                // neither does.
                                                if (quesList.size() > 0) {
                                                    if (quesNo == quesCount) {
                                                        txtSubmit.setVisibility(View.VISIBLE);
                                                    } else {
                                                        txtNext.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                                container.setVisibility(View.VISIBLE);

                                                // Closing the web panel from the drawer leaves the
                                                // drawer locked open. Opening the panel locks the
                                                // drawer closed and shuts it.
                                                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                                            }
                                            else if (linEpubView.getVisibility() ==View.GONE){
                                                imgEpubClose.setVisibility(View.VISIBLE);
                                                linEpubView.setVisibility(View.VISIBLE);
                                                container.setVisibility(View.GONE);

                                                txtMenu.setVisibility(View.INVISIBLE);
                                                txtClose.setVisibility(View.GONE);

                                                txtSubmit.setVisibility(View.GONE);
                                                txtNext.setVisibility(View.GONE);
                                                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                                drawerLayout.closeDrawers();
                                            }
                                        }
                                    }
                                });
                            }

                            // This check runs for every entry, visible or not. Any type "2" entry
                            // with a valid link loads that page and shows it at once in place of
                            // the questions, with navigation hidden until imgEpubClose is tapped.
                            if (menu_type.equals("2") && Utils.isUrlValid(link)){
                                webview_epub.loadUrl(link);
                                linEpubView.setTag(link);
                                imgEpubClose.setVisibility(View.VISIBLE);
                                linEpubView.setVisibility(View.VISIBLE);
                                txtMenu.setVisibility(View.INVISIBLE);
                                txtNext.setVisibility(View.INVISIBLE);
                                txtClose.setVisibility(View.GONE);
                                container.setVisibility(View.GONE);

                                // The close icon hides the web panel and restores the container,
                                // the menu button and the right navigation button, the same way as
                                // the drawer toggle. Unlike that toggle, it does not change the
                                // drawer lock.
                                imgEpubClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        imgEpubClose.setVisibility(View.GONE);
                                        linEpubView.setVisibility(View.GONE);
                                        txtMenu.setVisibility(View.VISIBLE);
                                        container.setVisibility(View.VISIBLE);

                                        if (quesList.size() > 0) {
                                            if (quesNo == quesCount) {
                                                txtSubmit.setVisibility(View.VISIBLE);
                                            } else {
                                                txtNext.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });
                                txtClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                });
                            }
                        }
                }

                // After the top entries come a gap, a 2-pixel divider in the divider object's
                // color, and another gap, then the question entries.
                drawer_lin_menu.addView(makeSpaceBetweenMenu(20));
                String divider =obj.optString("divider");
                JSONObject divObj = new JSONObject(divider);
                String divider_color =divObj.optString("color");
                TextView txtSeperator=new TextView(ShotsActivity.this);
                txtSeperator.setHeight(2);
                txtSeperator.setPadding(5,5,5,5);
                txtSeperator.setBackgroundColor(Color.parseColor(divider_color));
                drawer_lin_menu.addView(txtSeperator);
                drawer_lin_menu.addView(makeSpaceBetweenMenu(30));


                String question_menu =obj.optString("question_menu");
                JSONArray questionJArr = new JSONArray(question_menu);
                if (questionJArr.length() > 0) {
                    for (int i = 0; i < questionJArr.length(); i++){
                        JSONObject jsonObject = questionJArr.getJSONObject(i);

                        String question_title =jsonObject.optString("question_title");
                        String question_bg_color =jsonObject.optString("question_bg_color");
                        String question_text_color =jsonObject.optString("question_text_color");
                        String question_id =jsonObject.optString("question_id");

                        TextView txtQuestion=new TextView(ShotsActivity.this);
                        txtQuestion.setText(question_title);
                        txtQuestion.setGravity(Gravity.CENTER_HORIZONTAL);
                        txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                        txtQuestion.setPadding(5, 10, 5, 10);
                        txtQuestion.setBackgroundColor(Color.parseColor(question_bg_color));
                        txtQuestion.setTextColor(Color.parseColor(question_text_color));
                        // The tag is the entry's position in question_menu, and a tap uses it as
                        // an index into quesList. The entries are assumed to be in the same order
                        // as the loaded questions.
                        txtQuestion.setTag(i);
                        drawer_lin_menu.addView(txtQuestion);
                        drawer_lin_menu.addView(makeSpaceBetweenMenu(10));

                        txtQuestion.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Question jumps are ignored while the web panel covers the
                                // questions.
                                if (linEpubView.getVisibility()!=View.VISIBLE) {
                                    String menutag=""+view.getTag();
                                    // handleQuestionChange adds 1 before it loads a question, so
                                    // quesNo is set to the 0-based index. Tapping entry 2 sets
                                    // quesNo to 2; handleQuestionChange raises it to 3 and shows
                                    // quesList.get(2). If quesNo equals quesCount, the shot ends
                                    // instead.
                                    int index=Integer.valueOf(menutag);
                                    model=quesList.get(index);
                                    quesNo=index;
                                    handleQuestionChange();
                                    drawerLayout.closeDrawers();
                                }
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The toggle only serves as the drawer listener; its indicator is turned off, and
            // txtMenu opens and closes the drawer by hand.
            ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(ShotsActivity.this, drawerLayout,null, R.string.openDrawer,R.string.closeDrawer) {
                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }
                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            drawerLayout.setDrawerListener(mDrawerToggle);

            mDrawerToggle.syncState();
            // Toggles the drawer: it closes if the menu panel is open, otherwise the end-side
            // drawer opens.
            txtMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (drawerLayout.isDrawerOpen(drawer_lin_menu)){
                        drawerLayout.closeDrawers();
                    }
                    else {
                        drawerLayout.openDrawer(Gravity.END);
                    }
                }
            });
        }
        else{
            txtMenu.setVisibility(View.INVISIBLE);
        }

        txtShotName = findViewById(R.id.txtShotName);
        txtShotName.setSelected(true);
        if (!TextUtils.isEmpty(shotsName)) {
            // Names longer than 25 characters are cut to their first 24 characters plus "..". A
            // 30-character name shows as 24 characters and two dots.
            if (shotsName.length() > 25) {
                String name = shotsName.substring(0, 24) + "..";
                txtShotName.setText(name);
            } else {
                txtShotName.setText(shotsName);
            }
        }

        // The Next and Submit buttons share a single white rounded background drawable instance.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(30);
        drawable.setStroke(1, getResources().getColor(R.color.white));
        drawable.setColor(getResources().getColor(R.color.white));

        txtNext.setBackground(drawable);
        txtSubmit.setBackground(drawable);

        txtNext.setOnClickListener(this);
        txtSubmit.setOnClickListener(this);

        progress_page = findViewById(R.id.progress_page);

        // The question request must go out before anything can be shown; its response drives
        // viewShotResult, which shows the first question and starts the timers.
        makeShotrequest();

        // Registers for bus events so getMessage receives answers and download requests from the
        // fragments. onDestroy unregisters it.
        GlobalBus.getBus().register(this);

        // user_id, college_id and shot_id form the envelope; the answer array is added to it when
        // the shot ends.
        try {
            prntObj.put("user_id", session.get(SessionKeys.UserId));
            prntObj.put("college_id", session.get(SessionKeys.college_id));
            prntObj.put("shot_id", shotId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // deleting previous folder
        Utils.emptyFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/ByDegree/Shots");
        // This is the same folder that downloadMedia writes question files into.
        Utils.createFolder("ByDegree/Shots/ShotsQ");
    }


    /**
     * Without a network nothing is requested and the screen is closed, since no question can be
     * shown and Back is disabled.
     */
    private void makeShotrequest() {
        if (CheckInternet.isNetwork(this)) {
            // The response is tagged "ShotsRequest", so responseListener routes it to
            // viewShotResult and not to the answer-upload handler.
            ArrayList<RequestModel> qparams = new ArrayList<>();
            qparams.add(new RequestModel(WebKeys.student_id, session.get(SessionKeys.UserId)));
            qparams.add(new RequestModel(WebKeys.shot_id, shotId));
            qparams.add(new RequestModel(WebKeys.login_type_server, "1"));
            qparams.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.CourseId)));

            new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "ShotsRequest", WebUrls.Shotquestion, qparams, responseListener);
        } else {
            Toaster.shortToast("Ugh! Something's not right with your internet.");
            finish();
        }
    }

    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String str) {
            // The tag tells the responses apart. "ShotsRequest" is the question list; any other
            // tag is an answer upload, and that tag is the uploaded media path ("" when there was
            // no file). Upload errors are ignored, so a failed upload leaves its answer in
            // allAnswerMaps.
            if (str.equals("ShotsRequest")) {
                viewShotResult(response);
            } else {
                shotAnswerOnetoOneResult(response, str);
            }
        }

        @Override
        public void getResponseError(String error, String str) {
            // Without the question list nothing can be shown and Back is disabled, so the screen
            // is closed.
            if (str.equals("ShotsRequest")) {
                Toaster.shortToast("Unable to load questions");
                finish();
            }
        }
    };

    /**
     * The response's code decides the outcome. On success the questions are parsed and the first
     * one shown; on the error code a toast is shown and the screen closes. Any other code only
     * hides the progress bar. A JSONException is printed and leaves the screen showing no
     * question.
     */
    private void viewShotResult(final String str) {
        try {
            // Parsing and every view update happen inside a runnable posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        JSONObject object = new JSONObject(str);
                        String code = object.optString(WebKeys.code);
                        String message = object.optString(WebKeys.message);
                        final String result = object.optString(WebKeys.result);
                        final String overalltime= object.optString(WebKeys.overalltime);
                        String shot_type= object.optString("shot_type");

                        progress_page.setVisibility(View.GONE);

                        if (code.equals(WebUrls.Code_Success)) {
                            try {
                                // For shot type 1506 the response's menu JSON is read again, and
                                // each top_menu_info link is handed to the shared audio player in
                                // turn. Any failure here is swallowed, so the questions still
                                // load.
                                if (shot_type.equals("1506")){
                                    String shots_menu = object.optString("menu");
                                    JSONObject menuObj = new JSONObject(shots_menu);
                                    String menuInfo = menuObj.optString("top_menu_info");

                                    JSONArray featureJArr = new JSONArray(menuInfo);
                                    if (featureJArr.length() > 0) {
                                        for (int i = 0; i < featureJArr.length(); i++) {
                                            JSONObject jsonObject = featureJArr.getJSONObject(i);
                                            String link =jsonObject.optString("link");
                                            String is_autoplay =jsonObject.optString("is_autoplay");
                                            String is_visible =jsonObject.optString("is_visible");
                                            MAudioPlayer.getInstance().init(ShotsActivity.this, Uri.parse(link));
                                        }
                                    }
                                }
                            }
                            catch (Exception e){

                            }
                            // ShotJsonParser fills quesList from the result string. The first
                            // question becomes current, with quesNo at 1, matching the 1-based
                            // rule handleQuestionChange uses.
                            ShotJsonParser.makeShotList(result, quesList);
                            model = quesList.get(0);
                            quesNo = 1;
                            quesCount = quesList.size();

                            // A single question shows Submit at once. Otherwise Next is shown,
                            // except for type 1505, which hides it. setQuestionAnswerTimers,
                            // reached through showQuestion, may change these buttons again.
                            if (quesList.size()==1){
                                txtNext.setVisibility(View.GONE);
                                txtSubmit.setVisibility(View.VISIBLE);
                            }
                            else {
                                if (shots_type!=null&&shots_type.equals("1505")){
                                    txtNext.setVisibility(View.INVISIBLE);
                                }
                                else {
                                    txtNext.setVisibility(View.VISIBLE);
                                }
                            }
                            showQuestion();

                            // The overall time is stored in the field before startQuesTimer reads
                            // it. The local overalltime variable hides the field inside this
                            // runnable.
                            ShotsActivity.this.overalltime=overalltime;
                            startQuesTimer();
                        } else if (code.equals(WebUrls.Code_Error)) {
                            Toaster.shortToast(message);
                            finish();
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
     * Only time type codes 502 and 504 show and run the overall countdown. For other codes its
     * text and icon stay invisible, and the session ends only through Submit or the last
     * question's timeout.
     */
    private void startQuesTimer() {
        if (timetypecode.equals("502")||timetypecode.equals("504")){
            txtOverallTime.setVisibility(View.VISIBLE);
            imgOverallTime.setVisibility(View.VISIBLE);
            startOverallTimer(overalltime);
        }
        else {
            txtOverallTime.setVisibility(View.INVISIBLE);
            imgOverallTime.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The audio is stopped, the bus unregistered and both timers cancelled, so no tick or
        // onFinish touches this activity after it is destroyed.
        MAudioPlayer.getInstance().pause();
        MAudioPlayer.getInstance().clearUri();
        GlobalBus.getBus().unregister(this);
        cancelQuestionTimer();
        if (cdtOverall!=null){
            cdtOverall.cancel();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onTextObjectiveSingleFragmentInteraction(Uri uri) {

    }

    @Override
    public void onTextObjectiveMultipleFragmentInteraction(Uri uri) {

    }


    @Override
    public void onRearrangeListInteraction(Uri uri) {

    }

    // back navigation is disabled while a shot is running
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onAnsImageFragmentInteraction(boolean isCameraOpen) {
        // The flag is true while the image capture screen is open. When the answer time expires,
        // this flag triggers the "stop" intent to CameraActivity.
        isCameraOpenforCapture=isCameraOpen;
    }

    /**
     * The flag mirrors the video capture screen's open state for the same "stop" handling with
     * VideoRecordingActivity.
     */
    @Override
    public void onAnsVideoFragmentInteraction(boolean isVideoCameraOpenforCapture) {
        this.isVideoCameraOpenforCapture=isVideoCameraOpenforCapture;
    }

    /**
     * overalltime is "minutes:seconds", for example "10:05", which gives 605 seconds and a 605000
     * ms countdown ticking each second. A malformed or missing value throws inside the try and is
     * swallowed, so no overall timer runs.
     */
    private void startOverallTimer(String overalltime) {

        try {
            MyLog.ShowELog("questime", "" + overalltime);
            String[] arrTime = overalltime.split(":");
            long totalSecs = (Integer.parseInt(arrTime[0]) * 60L) +
                    (Integer.parseInt(arrTime[1]));
            long time = TimeUnit.SECONDS.toMillis(totalSecs);
            cdtOverall = new CountDownTimer(time, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Displays whole minutes without padding and seconds as two digits. With
                    // 605000 ms left it shows "10:05", with 65000 ms "1:05".
                    txtOverallTime.setText(""+TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) + ":"
                            + String.format("%02d", (millisUntilFinished / 1000) % 60));

                }

                // When the overall time runs out, the session ends no matter which question is
                // showing.
                public void onFinish() {
                    txtOverallTime.setText("00:00");
                    shotEndAction();
                }
            }.start();
        } catch (Exception e) {
        }
    }

    /**
     * Moves to the next question, or ends the shot if the last one is showing. With three
     * questions and quesNo at 1, it raises quesNo to 2, shows quesList.get(1) and keeps Next.
     * Moving to 3 swaps Next for Submit, and a call at 3 calls shotEndAction.
     */
    private void handleQuestionChange() {
        if (quesNo < quesCount) {
            MyLog.ShowELog("Shot QuestionNo ", "" + quesNo);
            quesNo += 1;
            model = quesList.get(quesNo - 1);
            showQuestion();
            if (quesNo == quesCount) {
                txtNext.setVisibility(View.GONE);
                txtSubmit.setVisibility(View.VISIBLE);
            } else {
                txtNext.setVisibility(View.VISIBLE);
                txtSubmit.setVisibility(View.GONE);
            }
        } else if (quesNo == quesCount) {
            shotEndAction();
        }
    }

    /**
     * Removes every fragment the manager lists, one transaction each. An IllegalStateException,
     * which commit throws once the state is saved, is printed and the loop stops.
     */
    private void removeFragments() {
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: old fragments are cleared, the instruction button is set, the question
     * fragment is added, and then setQuestionAnswerTimers decides whether the answer fragment goes
     * in now or after the countdown.
     */
    private void showQuestion() {
        String quesTypeCode = model.getQuestion_type_code();
        Fragment fragment = null;
        removeFragments();
        final String instructionText = model.getInstructionText();
        // The info icon only appears when the question has instruction text, and it shows that
        // text in a dialog.
        if (!TextUtils.isEmpty(instructionText)) {
            imgInformation.setVisibility(View.VISIBLE);
            imgInformation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyDialog.ShowPositiveDialog(ShotsActivity.this, "Instruction", instructionText, "ok");
                }
            });
        } else {
            imgInformation.setVisibility(View.GONE);
        }

        // Question type codes 450 to 456 each pick a question fragment. Any other code leaves
        // fragment null, and addFragments skips it.
        if (quesTypeCode.equals("450")) {
            fragment = QuesTextFragment.newInstance(model);
        } else if (quesTypeCode.equals("451")) {
            fragment = QuesImageFragment.newInstance(model);
        } else if (quesTypeCode.equals("452")) {
            fragment = QuesVideoFragment.newInstance(model);
        } else if (quesTypeCode.equals("453")) {
            fragment = QuesAudioFragment.newInstance(model);
        } else if (quesTypeCode.equals("454")) {
            fragment = FillintheBlankDragDropAnswerFragment.newInstance(model, shotId);
        } else if (quesTypeCode.equals("455")) {
            fragment = DropdownQuestionFragment.newInstance(model, shotId);
        } else if (quesTypeCode.equals("456")) {
            // Type 456 hides the question-time icon and the menu button, and
            // setQuestionAnswerTimers starts no countdown for it.
            fragment = QuesAudioOneByOneFragment.newInstance(model, shotId);
            imgQuesTime.setVisibility(View.GONE);
            txtMenu.setVisibility(View.INVISIBLE);
        }

        // The answer fragment is created here but not yet added; setQuestionAnswerTimers adds it
        // at once or only when the answer phase starts.
        Fragment ansFragment = makeAnsFragment();
        addFragments(fragment);
        setQuestionAnswerTimers(ansFragment);
        relQuestionInfo.setVisibility(View.VISIBLE);
        setQuesNo();
    }

    /**
     * Maps the model's answer code to an answer fragment. Codes 407, 408, 412 and any unknown code
     * return null, so no answer widget is added for them.
     */
    private Fragment makeAnsFragment() {
        Fragment fragment = null;
        String ansCode = model.getAnswerCode();

        if (ansCode.equals("401")) {
            fragment = TextObjectiveSingleFragment.newInstance(model, shotId,shots_type);

        } else if (ansCode.equals("402")) {
            fragment = TextObjectiveMultipleFragment.newInstance(model, shotId,shots_type);

        } else if (ansCode.equals("403")) {
            fragment = AnsAudioFragment.newInstance(model, shotId,shots_type);

        } else if (ansCode.equals("404")) {
            fragment = AnsVideoFragment.newInstance(model, shotId);

        } else if (ansCode.equals("405")) {
            fragment = AnsImageFragment.newInstance(model, shotId);
        } else if (ansCode.equals("406")) {
            fragment = AnsTextBoxFragment.newInstance(model, shotId,shots_type);

        } else if (ansCode.equals("407")) {

        } else if (ansCode.equals("408")) {

        } else if (ansCode.equals("409")) {
            fragment = RearrangeListFragment.newInstance(model, shotId);

        } else if (ansCode.equals("410")) {
            fragment = AnsTextHighlightFragment.newInstance(model, shotId);

        } else if (ansCode.equals("411")) {
            fragment = AnsMultipleInputFragment.newInstance(model, shotId,shots_type);

        } else if (ansCode.equals("412")) {

        }
        return fragment;
    }

    /**
     * Shows the model's own question number, not quesNo, prefixed with "Q".
     */
    private void setQuesNo() {
        txtQuesNo.setText("Q" + model.getQno());
    }

    /**
     * Adds the fragment to the container under its class name as tag; a null fragment is ignored.
     * An IllegalStateException from commit is printed and the fragment is not shown.
     */
    private void addFragments(Fragment fragment) {
        if (fragment != null) {
            try {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.container, fragment, fragment.getClass().getName());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The question time code picks the phases. With 505 the instruction phase is skipped, so
     * answers show after the question's visible time. With 506 question, instruction and answer
     * phases each run in turn. With any other code the answer fragment is added at once and a
     * single countdown of the question time runs.
     */
    private void setQuestionAnswerTimers(Fragment ansFragment) {
        String quesTimecode = model.getQuestion_time_code();
        String visibleTime = "";
        if (quesTimecode.equals("505")) {
            visibleTime = model.getQuestionVisibleTime();
            txtNext.setVisibility(View.GONE);
            instructionTimeDone = true;
        } else if (quesTimecode.equals("506")) {
            visibleTime = model.getQuestionVisibleTime();
            txtNext.setVisibility(View.GONE);
        } else {
            // With no timed phases, Next is shown and both flags are set, so the one countdown's
            // onFinish goes straight to the last branch and advances.
            txtNext.setVisibility(View.VISIBLE);
            instructionTimeDone = true;
            answerTimeDone = true;
            visibleTime = model.getQuestionTime();
            addFragments(ansFragment);
        }

        // The shot type overrides the Next, Submit and menu visibility chosen above, because it
        // runs after the time-code branch.
        if (shots_type!=null&&shots_type.equals("1505")){
            txtNext.setVisibility(View.INVISIBLE);
            txtSubmit.setVisibility(View.INVISIBLE);
        }
        else if (shots_type!=null&&shots_type.equals("1506")){
            txtNext.setVisibility(View.VISIBLE);
            txtMenu.setVisibility(View.VISIBLE);
        }
        else if (shots_type!=null&&shots_type.equals("1504")){
            txtNext.setVisibility(View.VISIBLE);
            txtMenu.setVisibility(View.INVISIBLE);
        }
        else if (shots_type!=null&&shots_type.equals("1503")){
            txtNext.setVisibility(View.VISIBLE);
            txtMenu.setVisibility(View.INVISIBLE);
            txtSubmit.setVisibility(View.INVISIBLE);
        }
        else if (shots_type!=null&&shots_type.equals("1502")) {
            txtNext.setVisibility(View.VISIBLE);
            txtMenu.setVisibility(View.VISIBLE);
        }
        else if (shots_type!=null&&shots_type.equals("1501")){
            txtNext.setVisibility(View.VISIBLE);
            txtMenu.setVisibility(View.INVISIBLE);
        }

        // Shot types 1506, 1505 and 1502, question type 456 and a missing shot type run no
        // per-question countdown. Those questions change only by Next, the drawer or Submit.
        if (shots_type!=null&&!shots_type.equals("1506")&&
                !shots_type.equals("1505")&&!shots_type.equals("1502")&&
                !model.getQuestion_type_code().equals("456")) {
            startCountDownTimer(visibleTime, InstructionsFragment.newInstance(model.getInstructionText(), ""), ansFragment);
        }
    }

    /**
     * visibleTime is read as "MM:SS": two minute digits at 0–1, seconds from index 3. For "01:30"
     * that is 90 seconds, a 90000 ms countdown. When it finishes it starts the next phase with a
     * new countdown, or moves to the next question.
     */
    private void startCountDownTimer(String visibleTime, final Fragment instructionFragment, final Fragment ansFragment) {

        long totalSecs = (Integer.parseInt(visibleTime.substring(0, 2)) * 60L) +
                (Integer.parseInt(visibleTime.substring(3)));
        long time = TimeUnit.SECONDS.toMillis(totalSecs);

        cdt = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Minutes wrap at 60, and both fields are padded to two digits. At 90000 ms left
                // this shows "01:30", which is also the text later saved as answer_time.
                setQuestionTime(String.format("%02d:%02d", (millisUntilFinished / 60000) % 60, ((millisUntilFinished / 1000) % 60)));
            }

            @Override
            public void onFinish() {
                // The first expiry shows the instruction phase. The instruction fragment is added,
                // the fragments are cleared, and a new countdown starts with the instruction
                // visible time.
                if (!instructionTimeDone) {
                    instructionTimeDone = true;
                    addFragments(instructionFragment);
                    cancelQuestionTimer();
                    removeFragments();
                    startCountDownTimer(model.getInstructionVisibleTime(), instructionFragment, ansFragment);
                } else if (!answerTimeDone) {
                    // After the instruction phase, Next appears and the answer fragment is added.
                    // A new countdown then starts with the answer visible time.
                    txtNext.setVisibility(View.VISIBLE);
                    answerTimeDone = true;
                    addFragments(ansFragment);
                    cancelQuestionTimer();

                    removeFragments();
                    startCountDownTimer(model.getAnswerVisibleTime(), instructionFragment, ansFragment);
                } else {
                    // When the answer time is up and a capture screen is still open, it is
                    // restarted with CLEAR_TOP and a "stop" extra, and the flag is cleared.
                    if (isCameraOpenforCapture){
                        Intent intent = new Intent(ShotsActivity.this, CameraActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("flag", "stop");
                        startActivity(intent);
                        isCameraOpenforCapture=false;
                    }
                    else if (isVideoCameraOpenforCapture){
                        Intent intent = new Intent(ShotsActivity.this, VideoRecordingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("flag", "stop");
                        startActivity(intent);
                        isVideoCameraOpenforCapture=false;
                    }
                    // The move to the next question runs one second later. The flags are reset
                    // first, so the next question starts its phases fresh.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            instructionTimeDone = false;
                            answerTimeDone = false;
                            cancelQuestionTimer();
                            handleQuestionChange();
                        }
                    },1000);
                }
            }
        }.start();
    }

    /**
     * Stores the time text so an answer arriving from a fragment can record how much time was
     * left.
     */
    private void setQuestionTime(String quesTime) {
        currentQuesTime = quesTime;
        txtQuesTime.setText(quesTime);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtNext:
                // Pressing Next resets the phase flags and cancels the countdown before moving, so
                // the old timer cannot fire on the new question.
                instructionTimeDone = false;
                answerTimeDone = false;
                cancelQuestionTimer();
                handleQuestionChange();
                break;
            case R.id.txtSubmit:
                // Submit ends the session straight away, whatever time is left.
                shotEndAction();
                break;
        }
    }

    /**
     * Only the per-question timer is cancelled; the overall countdown keeps running.
     */
    private void cancelQuestionTimer() {
        if(cdt!=null){
            cdt.cancel();
        }
    }

    /**
     * Ends the session. It stops the question timer, clears fragments and shows a blocking
     * spinner. After 500 ms it gathers the answers, rebuilds the answer zip, opens the completion
     * screen with both, and closes this screen.
     */
    private void shotEndAction() {
        cancelQuestionTimer();
        removeFragments();
        relQuestionInfo.setVisibility(View.GONE);
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("Please wait !!");
        pd.setCancelable(false);
        pd.show();

        // The Handler is created on the UI thread, so the delayed folder and zip work runs on that
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only answers still in the map are added, that is those whose upload never
                // reported back. Answers the server confirmed were removed in
                // shotAnswerOnetoOneResult.
                if (allAnswerMaps.size()>0){
                    for (Map.Entry<String, JSONObject> entry : allAnswerMaps.entrySet()) {
                        JSONObject object=entry.getValue();
                        ansArray.put(object);
                    }
                }
                // The downloaded question files are deleted before the answer folder is zipped.
                try {
                    FileUtils.deleteFolderFiles(ShotsActivity.this,"Shots/ShotsQ");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                File shotsA = null;
                try {
                    shotsA = FileUtils.createFolder(ShotsActivity.this,"Shots/ShotsA");

                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // The zip goes next to the ShotsA folder, as Shots/ShotsA.zip.
                    ShotsActivity.this.zipOutFolder = FileUtils.createFolder(ShotsActivity.this,"Shots");
                    ShotsActivity.this.zipOutFolder=new File(ShotsActivity.this.zipOutFolder.getAbsolutePath() + "/ShotsA.zip");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                 // zipFolder's result decides whether the completion screen gets the zip path or
                 // an empty string.
                 final boolean isZipMade=Utils.zipFolder(shotsA.getPath(), ShotsActivity.this.zipOutFolder.getPath());

                runOnUiThread(new Runnable() {

                    @Override

                    public void run() {
                        MAudioPlayer.getInstance().pause();
                        MAudioPlayer.getInstance().clearUri();
                        pd.dismiss();
                        try {
                            // The answer array is added to the envelope only now, after every
                            // leftover answer has been appended.
                            prntObj.put("answer", ansArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(ShotsActivity.this, ShotCompletionActivity.class);
                        if(isZipMade) {
                            intent.putExtra("zipPath", ShotsActivity.this.zipOutFolder.getPath());
                        }
                        else {
                            intent.putExtra("zipPath", "");
                        }
                        intent.putExtra("shotArray", "" + String.valueOf(prntObj));
                        startActivity(intent);
                        ShotsActivity.this.finish();
                    }

                });
            }
        },500);


    }

    /**
     * Opens the crop screen for the picked or captured image, with guidelines turned on.
     */
    private void startCropImageActivity(Uri uri) {
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * Request code for the capture intent. A successful result with this code goes to the cropper
     * the same way as a chooser pick.
     */
    public final int REQUEST_CAPTURE = 120;

    /**
     * A chooser pick or camera capture goes to the cropper. A successful crop goes to handleCrop,
     * and a crop error is shown in a toast. Cancelled picks and unknown codes do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE
                && resultCode == AppCompatActivity.RESULT_OK) {
            startCropImageActivity(CropImage.getPickImageResultUri(getApplicationContext(), data));
        } else if ((requestCode == REQUEST_CAPTURE && resultCode == AppCompatActivity.RESULT_OK)) {
            startCropImageActivity(CropImage.getPickImageResultUri(getApplicationContext(), data));
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                handleCrop(resultUri);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toaster.shortToast("Cropping failed: " + error);
            }
        }
    }

    /**
     * Loads the cropped bitmap, saves it through ImageUtility into the Shots folder and posts
     * {"mediaPath": path} on the bus for any subscriber. An IOException while loading or saving is
     * printed and nothing is posted.
     */
    private void handleCrop(Uri resultUri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
            Uri compressedImage = ImageUtility.saveCropPicture(this, bitmap, "Shots");
            String mediaPath="";
            File file=new File(compressedImage.getPath());
            mediaPath=file.getAbsolutePath();
            MyLog.ShowELog("image path",mediaPath);
            JSONObject obj=new JSONObject();
            try {
                obj.put("mediaPath",mediaPath);
                Events.ActivityFragmentMessage message = new Events.ActivityFragmentMessage("" +obj);
                GlobalBus.getBus().post(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    ////  OneToOne

    private Map<String,JSONObject> allAnswerMaps=new HashMap<>();

    /**
     * Action checked by the receiver below; an upload-status broadcast removes that question's
     * stored answer.
     */
    private String Action_Question_Answer_One_On_One_Upload_Status = "Action_Question_Answer_One_On_One_Upload_Status";

    /**
     * Two actions are handled. The countdown action updates the overall time (Type 1) or ends the
     * shot (Type 2). The upload-status action removes the stored answer for quesId, as a
     * successful upload response does.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(Action_COUNTDOWN_Shots)) {
                int type = intent.getIntExtra("Type", 0);
                if (type == 1) {
                    long millisUntilFinished = intent.getLongExtra("millisUntilFinished", 0);
                    // This uses the same minutes and padded seconds format as the overall timer's
                    // tick.
                    txtOverallTime.setText(""+TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) + ":"
                            + String.format("%02d", (millisUntilFinished / 1000) % 60));

                }
                else if (type == 2) {
                    txtOverallTime.setText("00:00");
                    shotEndAction();
                }
            }
            else if (action.equals(Action_Question_Answer_One_On_One_Upload_Status)){
                try {
                    String questionId = intent.getStringExtra("quesId");
                    String shotid = intent.getStringExtra("shotId");

                    allAnswerMaps.remove(questionId);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Handles bus messages from the fragments. Status 346 carries an answer to store and upload,
     * and status 347 asks for the current question's media to be downloaded. Other statuses are
     * ignored.
     */
    @Subscribe
    public void getMessage(Events.FragmentActivityMessage message) {
        int status = message.getStatus();
        if (status == 346) {
            final JSONObject obj = message.getMsgObj();
            try {
                // The remaining question time is recorded with the answer. Storing by
                // "question-id" makes a second answer for the same question replace the first.
                obj.put("answer_time", currentQuesTime);
                allAnswerMaps.put(obj.optString("question-id"),obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Each answer is sent on its own, inside the same user, college and shot envelope
                // used for the final submission, with a one-element answer array.
                JSONObject dataObj = new JSONObject();
                dataObj.put("user_id", ByDegreeApplication.getSession().get(SessionKeys.UserId));
                dataObj.put("college_id", ByDegreeApplication.getSession().get(SessionKeys.college_id));
                dataObj.put("shot_id", shotId);
                JSONArray array = new JSONArray();
                array.put(obj);
                dataObj.put("answer", array);
                String answerCode = obj.optString("answer-code");
                String mediaPath = "", shotAnswer = "";
                // Answer codes 403, 404 and 405 are the audio, video and image answers, matching
                // makeAnsFragment. Only for these are mediaPath and shotAnswer read from the
                // answer.
                if (answerCode.equals("403") ||
                        answerCode.equals("404") ||
                        answerCode.equals("405")
                ) {
                    mediaPath = obj.optString("mediaPath");
                    shotAnswer = obj.optString("shotAnswer");
                }
                makeShotAnswerOnetoOneRequest(answerCode, "" + dataObj, shotAnswer, mediaPath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (status==347){
            // Downloads the current question's link into the ShotsQ folder, which shotEndAction
            // clears later.
            downloadMedia(model.getQuesLink(), "ByDegree/Shots/ShotsQ");
        }
    }

    /**
     * Media answers with a file go out as a multipart upload, with the file in the "file" field
     * and the answer JSON under "ans". Everything else is a plain POST, sent only when the network
     * is up. The media path is the response tag, so the result handler can delete the file.
     */
    private void makeShotAnswerOnetoOneRequest(String answerCode, String qBody, String shotanswer, String mediaPath) {
        if (answerCode.equals("403") ||
                answerCode.equals("404") ||
                answerCode.equals("405")) {

            // A media answer without a file falls back to the plain POST, like a non-media answer.
            if (!TextUtils.isEmpty(mediaPath)) {
                File sourceFile = new File(mediaPath);
                String stamp = System.currentTimeMillis() + "";
                String fileName = mediaPath.substring(mediaPath.lastIndexOf("/") + 1);
                // The multipart boundary is a long dash run followed by the current time in
                // milliseconds.
                String boundary = "----------------------------" + stamp;

                Map<String, String> params = new HashMap<>();
                params.put("ans", qBody);
                params.put(WebKeys.login_type_server, "1");

                new HttpRqst().makeMultipartRqst(mediaPath, sourceFile, fileName, boundary, WebUrls.Shot_OnetoOne_Question_Save,
                        "file", params, responseListener);

            } else {
                // Offline, no request is made. The answer stays in allAnswerMaps and is included
                // in the final submission.
                if (CheckInternet.isNetwork(this)) {

                    ArrayList<RequestModel> params = new ArrayList<>();
                    params.add(new RequestModel("ans", qBody));
                    params.add(new RequestModel(WebKeys.login_type_server, "1"));

                    new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, mediaPath, WebUrls.Shot_OnetoOne_Question_Save, params, responseListener);
                }
            }
        } else {
            if (CheckInternet.isNetwork(this)) {
                ArrayList<RequestModel> params = new ArrayList<>();
                params.add(new RequestModel("ans", qBody));
                params.add(new RequestModel(WebKeys.login_type_server, "1"));
                new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, mediaPath, WebUrls.Shot_OnetoOne_Question_Save, params, responseListener);
            }
        }
    }

    /**
     * The server returns the question id as the first item of a JSON array in result.question_id.
     * Removing that id marks the answer as delivered. An unparsable response throws into the outer
     * catch, and the answer stays queued.
     */
    private void shotAnswerOnetoOneResult(String str,String mediaPath) {
        try {
            JSONObject obj = new JSONObject(str);
            String code = obj.optString(WebKeys.code);
            String message = obj.optString(WebKeys.message);
            String result = obj.optString(WebKeys.result);

            JSONObject jsonObject = new JSONObject(result);
            String shot_id = jsonObject.optString("shot-id");
            String questionId_jsonArray=jsonObject.optString("question_id");
            JSONArray resultArray=new JSONArray(questionId_jsonArray);
            String quesId=resultArray.optString(0);

            try {
                allAnswerMaps.remove(quesId);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // The uploaded file is deleted only if the tag was a path and the file exists. Shot
            // types 1506 and 1505 keep it, and a missing shot type deletes it.
            if (!TextUtils.isEmpty(mediaPath)){
                File f=new File(mediaPath);
                if (f.exists()) {
                    if (shots_type==null||(!shots_type.equals("1506")&&!shots_type.equals("1505"))) {
                        f.delete();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WebView client for the web panel: links open inside the same view, and the loading bar is
     * hidden once a page is visible.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // The URL is loaded here and true is returned, so the WebView does not hand the link
            // to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            // The loading bar is hidden and the page scrolled to the top once content is visible.
            progress_web_epub.setVisibility(View.GONE);
            scrollContainer.setScrollY(0);
        }
    }

    // zips the shot folder and opens the completion screen
    private class uploadMedia extends AsyncTask<Void, Void, Void> {
        /**
         * The spinner blocks input from onPreExecute until onPostExecute.
         */
        private ProgressDialog pd;
        private String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ShotsActivity.this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Please wait !!");
            pd.setCancelable(false);
            pd.show();
        }

        /**
         * Zips the whole DCIM/ByDegree/Shots folder into DCIM/ByDegree/Shots.zip on the background
         * thread. The zip result is not checked.
         */
        @Override
        protected Void doInBackground(Void... params) {
            File shotsFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ByDegree/Shots");
            zipOutFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ByDegree/Shots.zip");
            Utils.zipFolder(shotsFolder.getPath(), zipOutFolder.getPath());
            return null;
        }

        /**
         * Uses the same handoff as shotEndAction, except that the zip path is always passed,
         * whether or not zipping worked.
         */
        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            pd.dismiss();
            try {
                prntObj.put("answer", ansArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(ShotsActivity.this, ShotCompletionActivity.class);
            intent.putExtra("zipPath", zipOutFolder.getPath());
            intent.putExtra("shotArray", "" + String.valueOf(prntObj));
            startActivity(intent);
            ShotsActivity.this.finish();
        }
    }

    // download the question files
    private void downloadMedia(final String mUrl, final String downloadPath) {
        // A non-cancelable dialog stays up while the file downloads. It is dismissed on success,
        // on any exception in the thread, or when the URL cannot be parsed.
        final ProgressDialog pd=new ProgressDialog(this);
        pd.setMessage("Downloading...");
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.show();
        try {
            // The URL is parsed on the calling thread; a MalformedURLException dismisses the
            // dialog, and no thread is started.
            final URL url = new URL(mUrl);
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        // The file is named after the last path segment of the URL. For
                        // "…/media/q1.mp3" it is "q1.mp3", saved under downloadPath.
                        String fileName = mUrl.substring(mUrl.lastIndexOf("/") + 1);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setDoOutput(false);

                        //connect
                        urlConnection.connect();
                        File SDCardRoot = Utils.createFolder(downloadPath);
                        File file = new File(SDCardRoot, fileName);
                        try (FileOutputStream fileOutput = new FileOutputStream(file);
                             InputStream inputStream = urlConnection.getInputStream()) {
                            //get the total size of the file
                            int totalSize = urlConnection.getContentLength();
                            //create a buffer...
                            byte[] buffer = new byte[1024 * 1024];
                            int bufferLength = 0;
                            // Copies in 1 MiB chunks until read returns -1, and updates the dialog
                            // after each chunk.
                            while ((bufferLength = inputStream.read(buffer)) > 0) {
                                fileOutput.write(buffer, 0, bufferLength);
                                // The message is the total size in KB, not the progress. A
                                // 2,048,000-byte file shows "2000"; an unknown length (-1) shows
                                // "0" through integer division.
                                final String sizeText = "" + totalSize / 1024;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pd.setMessage(sizeText);
                                    }
                                });
                            }
                        } finally {
                            urlConnection.disconnect();
                        }
                        // Reached once the streams are closed and the connection dropped.
                        pd.dismiss();
                    }
                    catch (final Exception e) {
                        // Any failure while connecting, creating the folder or copying ends here.
                        // The dialog is dismissed and a partly written file may remain.
                        try {
                            e.printStackTrace();
                            pd.dismiss();
                        }
                        catch (Exception e2){
                            e2.printStackTrace();
                        }
                    }
                }
            };
            t.start();
        } catch (MalformedURLException e){
            e.printStackTrace();
            pd.dismiss();
        }

    }
}
