package com.wellevio.and.Social;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Utils.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with Google (email and profile) and returns RESULT_OK with the extras "id", "name",
 * "email", "imgUrl" and "data" (the account as JSON text). A failed or cancelled sign-in returns
 * RESULT_CANCELED. Started for a result by LoginActivity, ProfileActivity and the enrolment
 * verification screens.
 */
public class GoogleActivity extends AppCompatActivity {

    private static final int RC_SIGN_IN = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_sign_in);

        // After a re-creation the sign-in started earlier is still running; its result comes to
        // onActivityResult.
        if (savedInstanceState != null) {
            return;
        }

        GoogleSignInOptions requestOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();

        // The client is made on the application context: the sign-in screen is started here, so it
        // needs no lifecycle hook in this activity.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(getApplicationContext(), requestOptions);
        startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != RC_SIGN_IN) {
            return;
        }

        try {
            GoogleSignInAccount acct = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);

            String imageUrl = "";
            if (acct.getPhotoUrl() != null) {
                imageUrl = acct.getPhotoUrl().toString();
            }

            JSONObject profile = new JSONObject();
            profile.put("id", acct.getId());
            profile.put("name", acct.getDisplayName());
            profile.put("email", acct.getEmail());
            profile.put("picture", imageUrl);

            MyLog.ShowELog("Google sign in", profile.toString());

            Intent result = new Intent();
            result.putExtra("id", acct.getId());
            result.putExtra("name", acct.getDisplayName());
            result.putExtra("email", acct.getEmail());
            result.putExtra("imgUrl", imageUrl);
            result.putExtra("data", profile.toString());
            setResult(RESULT_OK, result);
            finish();

        } catch (ApiException ex) {
            MyLog.ShowELog("Google sign in", "failed, status " + ex.getStatusCode());
            signInFailed();
        } catch (JSONException | RuntimeException ex) {
            MyLog.ShowELog("Google sign in", "" + ex);
            signInFailed();
        }
    }

    private void signInFailed() {
        Toaster.shortToast("Google sign in failed");
        setResult(RESULT_CANCELED);
        finish();
    }
}
