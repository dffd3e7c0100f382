/*
 * Starts the Facebook login as soon as onCreate runs and passes the login's activity result to
 * callbackManager in onActivityResult. callbackManager then calls the registered callback. A
 * successful login leads to requestProfile, an asynchronous Graph "me" request whose callback
 * builds the result intent. A cancelled login returns RESULT_CANCELED. Errors, a null profile, an
 * unhandled result or an exception during setup all go through signInFailed, which shows a toast
 * first. Every one of these paths ends in finish.
 */
package com.wellevio.and.Social;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Utils.Toaster;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Logs in with Facebook, reads the profile ("me") and returns RESULT_OK with the extras "id",
 * "name", "email" (empty when the account gives none), "imgUrl" and "data" (the profile JSON as
 * text). A failed or cancelled login returns RESULT_CANCELED.
 */
public class FacebookActivity extends AppCompatActivity {

    /**
     * Created in onCreate and used in onActivityResult; it is null there only when setup threw
     * before it was created.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_sign_in);

        try {
            callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    requestProfile(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    setResult(RESULT_CANCELED);
                    finish();
                }

                @Override
                public void onError(FacebookException exception) {
                    MyLog.ShowELog("Facebook Login", "" + exception);
                    signInFailed();
                }
            });

            // After a re-creation the login started earlier is still running.
            if (savedInstanceState == null) {
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
            }
        } catch (RuntimeException ex) {
            // Any runtime failure during setup ends as a failed login rather than an open, empty
            // screen.
            MyLog.ShowELog("Facebook Login", "" + ex);
            signInFailed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing manager, or a result the manager does not handle, counts as a failed login.
        if (callbackManager == null || !callbackManager.onActivityResult(requestCode, resultCode, data)) {
            signInFailed();
        }
    }

    private void requestProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                if (object == null) {
                    MyLog.ShowELog("Facebook Login", "" + response);
                    signInFailed();
                    return;
                }

                MyLog.ShowELog("Facebook Login :- ", object.toString());

                String pictureUrl = "";
                JSONObject picture = object.optJSONObject("picture");
                // The picture URL sits at picture.data.url; if any part is missing, the URL stays
                // empty.
                if (picture != null && picture.optJSONObject("data") != null) {
                    pictureUrl = picture.optJSONObject("data").optString("url");
                }

                Intent result = new Intent();
                result.putExtra("id", object.optString("id"));
                result.putExtra("name", object.optString("name"));
                // optString returns an empty string when the account shares no email.
                result.putExtra("email", object.optString("email"));
                result.putExtra("imgUrl", pictureUrl);
                result.putExtra("data", object.toString());
                setResult(RESULT_OK, result);
                finish();
            }
        });

        Bundle parameters = new Bundle();
        // The fields list decides what the response holds; picture.type(large) asks for the large
        // picture, whose URL is read above.
        parameters.putString("fields", "id,name,email,picture.type(large)");
        request.setParameters(parameters);
        // Returns at once; the activity stays open until onCompleted calls finish.
        request.executeAsync();
    }

    private void signInFailed() {
        Toaster.shortToast("Facebook login failed");
        // The caller receives RESULT_CANCELED with no extras for every kind of failure.
        setResult(RESULT_CANCELED);
        finish();
    }
}
