/*
 * Shows the details of one shot chosen by intent extras and leads the user on to start or pay for
 * it. onCreate wires the views and calls setValues, which reads the extras and posts a form
 * request; responseListener receives the reply, viewShotResult checks its code, and prepareViews
 * fills the name, expiry, about text, feature rows and image, revealing lin_shot last.
 * Pull-to-refresh and the bus retry event repeat the same request, and when the device is offline
 * a retry bottom sheet opens instead. The about text, time codes and item type kept in fields are
 * read later by the about toggle and the start button.
 */
package com.wellevio.and.Shots;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellevio.and.ByDegree.BaseActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Fragments.BottomSheetFragment;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.MarshmallowPermissions.MultiplePermissionCallback;
import com.wellevio.and.MarshmallowPermissions.Permission;
import com.wellevio.and.MarshmallowPermissions.PermissionUtils;
import com.wellevio.and.MarshmallowPermissions.SinglePermissionCallback;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Models.ShotFeatureModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers on GlobalBus in onCreate and unregisters in onDestroy, so it gets InternetRetryMessage
 * events only between those two calls.
 */
public class TakeAShotActivity extends BaseActivity implements View.OnClickListener {
    private TextView txt_title_nav;
    private ImageView imgShot;
    private TextView txtShotName, txtShotExpireOn, txtShotHdr, txtshotabout;
    private LinearLayout linshotFeatures;
    private List<ShotFeatureModel> shotFeatureList = new ArrayList<>();
    private ImageView imgaboutMore;
    /**
     * True while the full about text is shown; either about view flips it, and its value picks the
     * direction of the next toggle.
     */
    private boolean viewAll = false;
    private Button btnStartShot;
    /**
     * Button text from the layout, kept so setValues can put it back after an earlier intent
     * switched the label to Pay.
     */
    private CharSequence startShotLabel;
    /**
     * Full about text from the last successful response; it starts empty and optString never
     * yields null, so setShotAbout and the toggle always have a string to measure.
     */
    private String about = "";
    private MyDialog md;
    private LinearLayout lin_shot, aboutMoreLayout;
    private SwipeRefreshLayout swipe_refresh;
    private MyDialog myDialog;
    private MySession mySession;
    private TextView aboutMoreTxt;
    /**
     * Sent as shot_id in the request and passed on as the shotsId extra by the start button.
     */
    private String shotId = "";
    private String mockId, mockTime, mockPopupData;
    /**
     * The value "3" switches the button to Pay and sends the user to ShotsPayActivity instead of
     * PreparingShotsActivity.
     */
    private String item_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_ashot);
        // With the drawer locked closed and the base menu hidden, the rounded back container below
        // is the screen's own way out.
        getdrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        LinBaseMenu.setVisibility(View.GONE);
        mySession = new MySession(TakeAShotActivity.this);
        myDialog = new MyDialog(TakeAShotActivity.this);
        // Registered before setValues runs, because the first request may already open the retry
        // sheet whose event this activity handles.
        GlobalBus.getBus().register(TakeAShotActivity.this);

        txt_title_nav = (TextView) findViewById(R.id.txt_title_nav);
        txt_title_nav.setText("Take a shot");

        Toolbar tool_take_a_shot = (Toolbar) findViewById(R.id.tool_take_a_shot);
        tool_take_a_shot.setVisibility(View.VISIBLE);

        LinearLayout lin_back_container = (LinearLayout) findViewById(R.id.lin_back_container);
        // Builds the pill-shaped background in code: corner radius 30 with a one-pixel white
        // stroke over a white fill.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(30.0f);
        shape.setStroke(1, getResources().getColor(R.color.white));
        shape.setColor(getResources().getColor(R.color.white));
        lin_back_container.setBackground(shape);
        lin_back_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imgShot = (ImageView) findViewById(R.id.imgShot);
        txtShotName = (TextView) findViewById(R.id.txtShotName);
        txtShotExpireOn = (TextView) findViewById(R.id.txtShotExpireOn);
        txtShotHdr = (TextView) findViewById(R.id.txtShotHdr);
        txtshotabout = (TextView) findViewById(R.id.txtshotabout);
        txtshotabout.setOnClickListener(this);
        linshotFeatures = (LinearLayout) findViewById(R.id.linshotFeatures);

        imgaboutMore = (ImageView) findViewById(R.id.imgaboutMore);
        btnStartShot = (Button) findViewById(R.id.btnStartShot);
        // Read before setValues, which may already have replaced the text with Pay.
        startShotLabel = btnStartShot.getText();
        btnStartShot.setOnClickListener(this);

        aboutMoreLayout = (LinearLayout) findViewById(R.id.aboutMoreLayout);
        // Stays hidden until setShotAbout finds an about text longer than 120 characters.
        aboutMoreLayout.setVisibility(View.GONE);
        aboutMoreLayout.setOnClickListener(this);
        aboutMoreTxt = (TextView) findViewById(R.id.aboutMoreTxt);

        lin_shot = (LinearLayout) findViewById(R.id.lin_shot);

        md = new MyDialog(TakeAShotActivity.this);

        // Runs before swipe_refresh is assigned, so on this first call makeShotrequest sees a null
        // swipe_refresh and must guard against it.
        setValues(getIntent());

        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setColorSchemeResources(R.color.blue, com.folioreader.R.color.red, R.color.brown);
        // Shows the spinner for the request already started by setValues, unless it found the
        // device offline; the response listener turns it off on success or error.
        swipe_refresh.setRefreshing(bottomSheetFragment == null);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull resends the request with the shotId and item_type from the latest intent.
                makeShotrequest();
            }
        });

        // Permissions are asked after the request is sent, so loading the shot never waits on
        // them.
        checkMarshmallowPermission();

    }


    /**
     * Copies the intent extras into fields, sets the button label for the item type and starts the
     * request, so the same path serves onCreate and onNewIntent.
     */
    private void setValues(Intent intent) {
        shotId = intent.getStringExtra("shotsId");
        mockId = intent.getStringExtra("mockId");
        mockTime = intent.getStringExtra("mockTime");
        mockPopupData = intent.getStringExtra("mockPopupData");
        item_type = intent.getStringExtra("item_type");

        // Both branches set the label, so a reused activity shows Pay only when the newest intent
        // asks for it.
        if (item_type.equals("3")) {
            btnStartShot.setText("Pay");
        } else {
            btnStartShot.setText(startShotLabel);
        }

        makeShotrequest();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this instance with the new extras; the old shot stays on screen until the new
        // response replaces it.
        setValues(intent);
    }

    private void checkMarshmallowPermission() {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            Permission[] permissions = new Permission[3];
            permissions[0] = Permission.CAMERA;
            permissions[1] = Permission.WRITE_EXTERNAL_STORAGE;
            permissions[2] = Permission.READ_EXTERNAL_STORAGE;
            requestPermissions(permissions, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean allGranted, List<Permission> grantedPermissions) {
                    // Checks camera, then write, then read, and asks again only for the first one
                    // still missing, so one callback re-requests at most one permission.
                    if (PermissionUtils.isGranted(TakeAShotActivity.this, Permission.CAMERA)) {
                        if (PermissionUtils.isGranted(TakeAShotActivity.this, Permission.WRITE_EXTERNAL_STORAGE)) {
                            if (!PermissionUtils.isGranted(TakeAShotActivity.this, Permission.READ_EXTERNAL_STORAGE))
                                ReadExternalStorage();
                        } else WriteExternalStorage();
                    } else CameraPermission();
                }

                @Override
                public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> foreverDeniedPermissions) {
                    for (Permission permission : deniedPermissions) {
                        //Permission denied
                        Log.d("Form Fields Fragment", "Denied permissions " + permission);
                    }
                    for (Permission permission : foreverDeniedPermissions) {
                        //Permission denied with forever
                        Log.d("Form Fields Fragment", "Forever denied permissions" + permission);
                    }
                }
            });
        }
    }

    /**
     * The result is ignored; the request only gives the user another prompt.
     */
    private void ReadExternalStorage() {
        requestPermission(Permission.READ_EXTERNAL_STORAGE, new SinglePermissionCallback() {
            @Override
            public void onPermissionResult(boolean isPermissionGranted, boolean shouldAskAgain) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any progress dialog held by md each time the screen returns to the foreground.
        md.CancelProgressDialog();

    }

    private void CameraPermission() {
        requestPermission(Permission.CAMERA, new SinglePermissionCallback() {
            @Override
            public void onPermissionResult(boolean isPermissionGranted, boolean shouldAskAgain) {
            }

        });
    }

    private void WriteExternalStorage() {
        requestPermission(Permission.WRITE_EXTERNAL_STORAGE, new SinglePermissionCallback() {
            @Override
            public void onPermissionResult(boolean isPermissionGranted, boolean shouldAskAgain) {
            }
        });
    }

    private void makeShotrequest() {
        if (CheckInternet.isNetwork(TakeAShotActivity.this)) {
            ArrayList<RequestModel> RequestModelArrayList = new ArrayList<>();
            // The student id comes from the stored session's UserId.
            RequestModelArrayList.add(new RequestModel(WebKeys.student_id
                    , ByDegreeApplication.getSession().get(com.wellevio.and.Session.SessionKeys.UserId)));
            RequestModelArrayList.add(new RequestModel(WebKeys.shot_id, shotId));
            // dev_type is always sent empty.
            RequestModelArrayList.add(new RequestModel(WebKeys.dev_type, ""));
            RequestModelArrayList.add(new RequestModel("item_type", item_type));

            // POSTs the form to WebUrls.Shot; the reply arrives at responseListener through
            // getResponse or getResponseError.
            new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.Shot, RequestModelArrayList
                    , responseListener);
        } else {
            // The spinner is stopped here because no response listener will run; the null check
            // covers the first call from onCreate.
            if (swipe_refresh != null) swipe_refresh.setRefreshing(false);
            makeApiRetryBottomSheet();

        }
    }

    private void makeApiRetryBottomSheet() {
        // Keeps repeated offline attempts, such as several pulls, from stacking more than one
        // sheet.
        if (bottomSheetFragment != null && bottomSheetFragment.isAdded()) return;
        bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());

    }

    /**
     * Null until the first offline attempt; onCreate uses that to decide whether to show the
     * spinner.
     */
    BottomSheetFragment bottomSheetFragment;


    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String apiName) {
            // Replies named ShotQuestionsRequest are ignored, spinner included; every other reply
            // is treated as the shot details.
            if (!apiName.equals("ShotQuestionsRequest")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread, since the listener may be called from another
                        // thread.
                        swipe_refresh.setRefreshing(false);
                    }
                });
                viewShotResult(response);

            }
        }

        @Override
        public void getResponseError(String error, String apiName) {

            // An error only stops the spinner: no message is shown and the previous content stays.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(false);

                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalBus.getBus().unregister(TakeAShotActivity.this);

    }

    @Subscribe
    @SuppressWarnings(value = "unused")
    public void getMessage(Events.InternetRetryMessage m) {
        // Only while this screen's own offline sheet is up: the bus carries the retry to every
        // screen.
        if (m.getStatus() == 321 && bottomSheetFragment != null && bottomSheetFragment.isAdded()) {
            // Dismisses the sheet and retries; if still offline, makeShotrequest opens a fresh
            // sheet.
            bottomSheetFragment.dismiss();
            makeShotrequest();

        }
    }

    private void viewShotResult(String response) {
        try {
            // optString returns an empty string for a missing key, so a reply without a code falls
            // into the toast branch.
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.optString(WebKeys.code);
            final String message = jsonObject.optString(WebKeys.message);
            // result is taken as text and parsed again by prepareViews; an object value comes back
            // as its JSON string.
            String result = jsonObject.optString(WebKeys.result);

            // Only the success code updates the screen; the error code and any other code show the
            // server message.
            if (code.equals(WebUrls.Code_Success)) {
                prepareViews(result);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TakeAShotActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (JSONException e) {
            // A malformed reply is only logged: the screen keeps what it had, and the spinner was
            // already stopped.
            e.printStackTrace();
        }
    }

    private void prepareViews(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            final String shotname = jsonObject.optString(WebKeys.shotname);
            about = jsonObject.optString(WebKeys.about);
            String features = jsonObject.optString(WebKeys.feature);
            final String expire_on = jsonObject.optString(WebKeys.expire_on);
            // Stored in fields so the start button can pass them to PreparingShotsActivity.
            time_type_code = jsonObject.optString(WebKeys.time_type_code);
            overalltime = jsonObject.optString(WebKeys.overalltime);

            final String image = jsonObject.optString(WebKeys.image);

            String aboutName = jsonObject.optString("about_name");
            // Looks the header up again into a local variable instead of using the field of the
            // same name.
            TextView txtShotHdr = (TextView) findViewById(R.id.txtShotHdr);
            txtShotHdr.setText(aboutName);

            String featureName = jsonObject.optString("feature_name");
            TextView txtFeatureHdr = (TextView) findViewById(R.id.txtFeatureHdr);
            txtFeatureHdr.setText(featureName);

            // A missing or non-array feature value throws here, which skips everything below, so
            // lin_shot stays hidden and the name and image are not set.
            final JSONArray jsonArray = new JSONArray(features);
            // Old feature rows are cleared before the new list is added, even when it is empty.
            linshotFeatures.removeAllViews();
            if (jsonArray.length() > 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject objFeature = jsonArray.getJSONObject(j);
                    String name = objFeature.optString(WebKeys.name);
                    // Each row is inflated without a parent and added on the UI thread, keeping
                    // the order of the array.
                    final View view = LayoutInflater.from(this).inflate(R.layout.item_shot_features, null);
                    CustomTextView txtfeature = (CustomTextView) view.findViewById(R.id.txtfeature);
                    txtfeature.setText(name);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            linshotFeatures.addView(view);
                        }
                    });
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtShotName.setText(shotname);
                    // The expiry value is shown as the server sends it, after a fixed prefix.
                    txtShotExpireOn.setText("This shot will expire on " + expire_on);

                    // Runs after about was replaced above, so the shortened text and the More row
                    // always match the new data.
                    setShotAbout();

                    ByDegreeApplication.getImageLoader().displayImage(image, imgShot, ByDegreeApplication.getImgOptions(), null, null);
                    // Shown last, so the shot section first appears only once a response has
                    // filled it.
                    lin_shot.setVisibility(View.VISIBLE);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // txtshotabout and aboutMoreLayout run the same toggle, so tapping either expands or
        // collapses the text.
        if (id == R.id.txtshotabout) {
            if (!viewAll) {
                viewAll = true;
                aboutMoreTxt.setText("Less");
                // Rotating by 180 flips the arrow; 360 later turns it back to its starting
                // direction.
                imgaboutMore.setRotation(180);
                txtshotabout.setText(about);
            } else {
                viewAll = false;
                aboutMoreTxt.setText("More");
                imgaboutMore.setRotation(360);
                setShotAbout();
            }

        } else if (id == R.id.aboutMoreLayout) {
            if (!viewAll) {
                viewAll = true;
                aboutMoreTxt.setText("Less");
                imgaboutMore.setRotation(180);
                txtshotabout.setText(about);
            } else {
                viewAll = false;
                aboutMoreTxt.setText("More");
                imgaboutMore.setRotation(360);
                setShotAbout();
            }

        } else if (id == R.id.btnStartShot) {
            // Must match the check in setValues, so the Pay label and the pay screen go together.
            if (item_type.equals("3")) {
                Intent intent = new Intent(TakeAShotActivity.this, ShotsPayActivity.class);
                intent.putExtra("shotsName", txtShotName.getText().toString());
                intent.putExtra("shotsId", shotId);
                startActivity(intent);
            } else {
                Intent in = new Intent(TakeAShotActivity.this, PreparingShotsActivity.class);
                in.putExtra("shotsName", txtShotName.getText().toString());
                in.putExtra("shotsId", shotId);
                // Both time values stay null until a successful response, so a tap before that
                // sends null extras.
                in.putExtra("overalltime", overalltime);
                in.putExtra("timetypecode", time_type_code);
                startActivity(in);
            }
        }
    }

    /**
     * Filled from the last successful response by prepareViews and read only by the start button.
     */
    private String time_type_code;
    private String overalltime;

    /**
     * Shows at most 119 characters of about (substring end 120 - 1 is exclusive), so a
     * 121-character text shows its first 119. The More row is shown only for text that is cut.
     */
    void setShotAbout() {
        // A text of exactly 120 characters takes the else branch and is shown in full.
        if (about.length() > 120) {
            txtshotabout.setText(about.substring(0, 120 - 1));
            aboutMoreLayout.setVisibility(View.VISIBLE);
        } else {
            txtshotabout.setText(about);
            aboutMoreLayout.setVisibility(View.GONE);
        }
    }
}
