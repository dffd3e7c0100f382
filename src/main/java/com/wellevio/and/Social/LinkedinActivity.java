/*
 * Sign-in runs in two stages. onCreate starts a LinkedIn session with the profile and email
 * scopes, and onActivityResult passes the returned sign-in result to the session manager, which
 * then calls the AuthListener. On success, requestProfile fetches the profile and finishes with
 * it. Any error from either stage goes to signInFailed instead.
 */
package com.wellevio.and.Social;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Utils.Toaster;

import org.json.JSONObject;

/**
 * Signs in with LinkedIn (basic profile and email), reads the profile and returns RESULT_OK with
 * the extras "id", "name", "email", "imgUrl" and "data" (the profile JSON as text). A failed
 * sign-in or profile request returns RESULT_CANCELED.
 */
public class LinkedinActivity extends AppCompatActivity {

    private static final String profileUrl = "https://api.linkedin.com/v1/people/~:(id,email-address,formatted-name,picture-url)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_sign_in);

        // After a re-creation the sign-in started earlier is still running.
        if (savedInstanceState != null) {
            return;
        }

        // The listener set up here is only called back after onActivityResult has handed the
        // result to the same session manager, so the two must use the same application-context
        // instance.
        LISessionManager.getInstance(getApplicationContext()).init(this, Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS), new AuthListener() {

            @Override
            public void onAuthSuccess() {
                requestProfile();
            }

            @Override
            public void onAuthError(LIAuthError error) {
                MyLog.ShowELog("Linkedin Login", "" + error);
                signInFailed();
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, neither onAuthSuccess nor onAuthError runs, and the activity
        // stays open on its layout.
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
    }

    private void requestProfile() {
        APIHelper.getInstance(getApplicationContext()).getRequest(this, profileUrl, new ApiListener() {
            @Override
            public void onApiSuccess(ApiResponse response) {

                JSONObject profile = response.getResponseDataAsJson();
                MyLog.ShowELog("Linkedin Login", "" + profile);

                // A success response without JSON data counts as a failed sign-in, so callers
                // never get RESULT_OK without the profile.
                if (profile == null) {
                    signInFailed();
                    return;
                }

                Intent result = new Intent();
                // optString gives empty text for any field the response lacks, so no extra is ever
                // null. For example, a profile with no picture returns imgUrl as "".
                result.putExtra("id", profile.optString("id"));
                result.putExtra("name", profile.optString("formattedName"));
                result.putExtra("email", profile.optString("emailAddress"));
                result.putExtra("imgUrl", profile.optString("pictureUrl"));
                result.putExtra("data", profile.toString());
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            public void onApiError(LIApiError error) {
                MyLog.ShowELog("Linkedin Login", "" + error);
                signInFailed();
            }
        });
    }

    /**
     * Both the sign-in and profile-request error callbacks end here.
     */
    private void signInFailed() {
        Toaster.shortToast("LinkedIn sign in failed");
        setResult(RESULT_CANCELED);
        finish();
    }
}
