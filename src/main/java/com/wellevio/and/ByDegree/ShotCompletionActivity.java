/*
 * Submits a finished shot's answers to the server and then routes the user onward based on the
 * reply. onCreate reads the answer JSON and an optional zip path from the intent and starts the
 * request. With a zip present the file goes up as a multipart upload; otherwise the answers are
 * posted as plain fields. When there is no network a retry bottom sheet appears, and a matching
 * retry event from the bus dismisses it and re-sends. Both success and error replies close this
 * screen and open either the shot screen or the shot list.
 */
package com.wellevio.and.ByDegree;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.wellevio.and.Events.Events;
import com.wellevio.and.Fragments.BottomSheetFragment;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Shots.ShotsListActivity;
import com.wellevio.and.Shots.TakeAShotActivity;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShotCompletionActivity extends AppCompatActivity {

    /**
     * shotJsonAnswer is sent unchanged as the "ans" field; a null or empty zipPath selects the
     * request without a file.
     */
    private String shotJsonAnswer, zipPath;
    BottomSheetFragment bottomSheetFragment;

    /**
     * Not calling super swallows the back press, so the screen is left only through the finish
     * calls in the response handlers.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shot_completion);
        // Registering here and unregistering in onDestroy bound the period in which retry events
        // can reach getMessage.
        GlobalBus.getBus().register(this);
        shotJsonAnswer = getIntent().getStringExtra("shotArray");
        zipPath = getIntent().getStringExtra("zipPath");
        MyLog.ShowELog("zipPath", zipPath);
        makeCompleteRequest();
    }

    private void makeCompleteRequest() {
        if (CheckInternet.isNetwork(this)) {
            findViewById(R.id.progressShot).setVisibility(View.VISIBLE);
            // The request starts 100 ms later through the main thread's queue, after the progress
            // indicator has been made visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(zipPath)) {
                        File fileVideo = new File(zipPath);
                        // The current time in milliseconds names both the upload and its multipart
                        // boundary: for a time of 1234 the file is sent as "1234.zip" and the
                        // boundary is the dash run followed by 1234.
                        String timeStamp = "" + System.currentTimeMillis();
                        String fileType = timeStamp + ".zip";
                        String fileBoundary = "----------------------------" + timeStamp;
                        Map<String, String> params = new HashMap<>();
                        params.put("ans", shotJsonAnswer);
                        params.put(WebKeys.login_type_server, "1");
                        new HttpRqst().makeMultipartRqst(fileVideo, fileType, fileBoundary, WebUrls.Shot_Question_Save,
                                "file", params, responseListener);
                    } else {
                        ArrayList<RequestModel> requestModels = new ArrayList<>();
                        requestModels.add(new RequestModel("ans", shotJsonAnswer));
                        requestModels.add(new RequestModel(WebKeys.login_type_server, "1"));
                        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "",
                                WebUrls.Shot_Question_Save, requestModels, responseListener);
                    }
                }
            }, 100);
        } else {
            makeApiRetryBottomSheet();
        }
    }

    private void makeApiRetryBottomSheet() {
        bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalBus.getBus().unregister(this);
    }

    @Subscribe
    public void getMessage(Events.InternetRetryMessage internetRetryMessage) {
        // Only a retry event with status 321 acts, and only while the sheet this activity showed
        // is still attached, so a later repeat of the event finds it no longer added and sends
        // nothing.
        if (internetRetryMessage.getStatus() == 321 && bottomSheetFragment != null && bottomSheetFragment.isAdded()) {
            bottomSheetFragment.dismiss();
            makeCompleteRequest();
        }
    }

    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String Response, String apiName) {
            ShotCompletionActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The local zip is removed before parsing, so it is gone whether the reply
                    // leads to the shot screen or to the list.
                    if (!TextUtils.isEmpty(zipPath)) {
                        File file = new File(zipPath);
                        if (file.exists()) file.delete();
                    }
                    try {
                        JSONObject respObj = new JSONObject(Response);
                        String result = respObj.optString(WebKeys.result);
                        String message = respObj.optString(WebKeys.message);
                        // The "result" field holds JSON as a string and is parsed a second time.
                        // If it is missing, optString returns "" and new JSONObject("") throws,
                        // which drops into the catch and opens the shot list.
                        JSONObject jsonObject = new JSONObject(result);
                        String pay = jsonObject.optString("pay");
                        String payId = jsonObject.optString("pay_id");
                        // A pay value of exactly "1" opens TakeAShotActivity with pay_id as the
                        // shots id and item type "3"; any other value opens the shot list.
                        if (pay.equals("1")) {
                            Toast.makeText(ShotCompletionActivity.this, message, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ShotCompletionActivity.this, TakeAShotActivity.class);
                            intent.putExtra("shotsId", payId);
                            intent.putExtra("item_type", "3");
                            startActivity(intent);
                            finish();
                        } else {
                            findViewById(R.id.progressShot).setVisibility(View.GONE);
                            Intent intent = new Intent(ShotCompletionActivity.this, ShotsListActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        findViewById(R.id.progressShot).setVisibility(View.GONE);
                        startActivity(new Intent(ShotCompletionActivity.this, ShotsListActivity.class));
                        finish();
                    }
                }
            });
        }

        @Override
        public void getResponseError(String Response, String apiName) {
            // An error reply hides the progress indicator and goes to the shot list, the same
            // destination as a success reply that cannot be parsed.
            ShotCompletionActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.progressShot).setVisibility(View.GONE);
                    Intent intent = new Intent(ShotCompletionActivity.this, ShotsListActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    };
}
