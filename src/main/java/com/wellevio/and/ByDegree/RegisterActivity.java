/*
 * Sign-up screen that registers a user either from the typed form or through Google, Facebook or
 * LinkedIn sign-in, then stores the returned profile in MySession and closes. onCreate wires the
 * views, builds the Google client and the Facebook callback, and posts a country-list request
 * whose reply fills the country spinner. Form sign-up goes through makeRegisterRequest, and each
 * social path ends in makeLoginRequest. Every HTTP reply arrives at responseListener, which routes
 * it by tag to registerResult, socialLoginResult or countryResult. The facebookClieck and
 * linkdinClick flags, set by the icon clicks, decide which SDK onActivityResult hands a non-Google
 * result to.
 */
package com.wellevio.and.ByDegree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Webservices.HttpRequests;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Google client's connection callbacks because buidNewGoogleApiClient registers
 * this activity both as listener and as auto-manage owner; the callback bodies below do nothing.
 */
public class RegisterActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    private EditText edtname, edtEmail, edtMobile, edtPassword, edtRePassword;
    private Spinner spinCountry;
    private Button btnSignup;

    /**
     * Preference store written after a successful register or social login; it is created in
     * onCreate before any request is sent, so the result handlers can rely on it.
     */
    private MySession session;
    /**
     * LinkedIn profile endpoint queried by linkededinApiHelper; its field selector must include
     * the fields the success handler reads (formattedName, emailAddress, pictureUrl), or those
     * reads throw.
     */
    private static final String topCardUrl = "https://api.linkedin.com/v1/people/~:(email-address,formatted-name,phone-numbers,public-profile-url,picture-url,picture-urls::(original))";
    private static final String host = "api.linkedin.com";
    /**
     * Set by the Facebook and LinkedIn icon clicks so that at most one is true; onActivityResult
     * uses them to route any result that is not the Google request code. Both start false, so such
     * a result arriving before either icon is tapped is ignored.
     */
    private boolean facebookClieck = false, linkdinClick = false;
    private ImageView imggoogleplus, imgfacebook, imglinkedin;

    /**
     * Receives forwarded activity results for the Facebook login button; it must exist before
     * registerCallback is called in onCreate.
     */
    private CallbackManager callbackManager;
    private LoginButton loginButton;

    /**
     * Request code passed to startActivityForResult for Google sign-in and checked first in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Static, so the client reference is shared by every instance of this activity; onDestroy may
     * clear it.
     */
    static GoogleApiClient mGoogleApiClient;

    /**
     * Single callback for all three requests started here; the tag given to each HttpRequests
     * decides which handler parses the reply.
     */
    ResponseListener responseListener = new ResponseListener() {

        // Request errors are not reported on this screen, and no handler runs for them.
        @Override
        public void getResponseError(String response, String tag) {

        }

        @Override
        public void getResponse(String response, String tag) {

            // Tags are compared case-insensitively; a reply with any other tag is dropped.
            if (tag.equalsIgnoreCase(WebKeys.Tag_Register)) {
                registerResult(response);
            } else if (tag.equalsIgnoreCase(WebKeys.Tag_SocialRegister)) {
                socialLoginResult(response);
            } else if (tag.equalsIgnoreCase(WebKeys.Tag_Country)) {
                countryResult(response);
            }
        }
    };

    /**
     * Country names in reply order, backing the spinner adapter; countryResult appends to it, so a
     * second country reply would add the names again rather than replace them.
     */
    ArrayList<String> cntrlList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // Keeps the soft keyboard closed when the screen opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Must run after setContentView because it looks up the sign_in_button view.
        buidNewGoogleApiClient();

        session = new MySession(this);

        edtname = findViewById(R.id.edtname);
        edtEmail = findViewById(R.id.edtEmail);
        edtMobile = findViewById(R.id.edtMobile);
        edtPassword = findViewById(R.id.edtPassword);
        edtRePassword = findViewById(R.id.edtRePassword);
        spinCountry = findViewById(R.id.spinCountry);
        btnSignup = findViewById(R.id.btnSignup);
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String StrName = edtname.getText().toString();
                String StrEmail = edtEmail.getText().toString();
                String StrPassword = edtPassword.getText().toString();
                String StrMobileNo = edtMobile.getText().toString();
                // getSelectedItem is null while the country list has not loaded, so the
                // empty-string fallback lets the country check below reject the sign-up instead of
                // throwing.
                String Country = spinCountry.getSelectedItem() == null ? "" : spinCountry.getSelectedItem().toString();

                // Checks run in this order and only the first failure is shown; for example, a
                // 5-character password with an empty name reports only the password length.
                if (StrPassword.length() < 6) {
                    Toast.makeText(RegisterActivity.this, "Password length must be greater than 6", Toast.LENGTH_SHORT).show();
                } else if (!StrPassword.equals(edtRePassword.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "passwords do not match", Toast.LENGTH_SHORT).show();
                } else if (Country.length() == 0) {
                    Toast.makeText(RegisterActivity.this, "country cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (StrName.length() == 0) {
                    Toast.makeText(RegisterActivity.this, "username cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (StrMobileNo.length() == 0) {
                    Toast.makeText(RegisterActivity.this, "mobile cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (StrEmail.length() == 0) {
                    Toast.makeText(RegisterActivity.this, "email cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    // Sends login type normal with an empty social id and image URL; mobile,
                    // password and country are read again from the views inside
                    // makeRegisterRequest.
                    makeRegisterRequest(StrName, StrEmail, WebKeys.normal, "", "");
                }
            }
        });

        //Facebook
        callbackManager = CallbackManager.Factory.create();

        // The Facebook SDK button that imgfacebook triggers through performClick; its registered
        // callback handles the outcome.
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Email is among the read permissions because onCompleted reads the email field with
        // getString.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After login, a Graph "me" request fetches the profile with the new access token;
                // the reply is handled asynchronously in onCompleted.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    // getString throws when a field is absent, for example a
                                    // profile returning no email or gender, so the catch below
                                    // skips the login request entirely.
                                    String id = object.getString("id");
                                    String name = object.getString("name");
                                    String gender = object.getString("gender");
                                    if (gender.equalsIgnoreCase("male")) {
                                    } else if (gender.equalsIgnoreCase("female")) {
                                    }
                                    String email = object.getString("email");
                                    String pictureUrl = "";
                                    // The picture is optional; without it the image URL stays
                                    // empty.
                                    if (object.has("picture")) {
                                        pictureUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                    }
                                    // Facebook signs in through the social login endpoint rather
                                    // than registration, with an empty password and the Facebook
                                    // id as social id.
                                    makeLoginRequest(name, email, "", WebKeys.facebook, id, pictureUrl);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Logged whether or not parsing succeeded, since it sits after the
                                // try block.
                                MyLog.ShowELog("Facebook Login :- ", object.toString());
                                MyLog.ShowELog("LoginActivity", response.toString());

                            }
                        });

                // Field list for the Graph request; it must contain every key read in onCompleted
                // (id, name, gender, email, picture).
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender,birthday,picture.type(large),link");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // Cancel and error leave the screen unchanged with no message.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });

        //Google plus
        imggoogleplus = findViewById(R.id.imggoogleplus);
        imggoogleplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googlesignIn();
            }
        });

        imgfacebook = findViewById(R.id.imgfacebook);
        imgfacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before launching login so that onActivityResult forwards the result to
                // callbackManager.
                facebookClieck = true;
                linkdinClick = false;

                // Simulates a tap on the SDK button so the flow and callback registered in
                // onCreate are used.
                loginButton.performClick();
            }
        });

        imglinkedin = findViewById(R.id.imglinkedin);
        imglinkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before authorization starts so the returned result goes to the LinkedIn
                // session manager and then to the profile fetch.
                facebookClieck = false;
                linkdinClick = true;

                linkeDinlogin();
            }
        });

        // Country list request posted with no parameters; its reply fills spinCountry through
        // countryResult. Until it arrives the spinner is empty and every form sign-up fails the
        // country check.
        new HttpRequests(WebUrls.Request_Method_Post, WebKeys.Tag_Country, WebUrls.CountryNames, null, responseListener).execute();
    }

    //--------------------------Google Plus Login Start---------------------------------------------------------------------------
    private void buidNewGoogleApiClient() {
        // Both this button and imggoogleplus start the same Google sign-in flow.
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                googlesignIn();
            }
        });

        // Asks for email and profile so the account returned in onActivityResult carries an email
        // and a display name.
        GoogleSignInOptions requestOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // reports unresolved failures to onConnectionFailed here.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, requestOptions)
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnectionCallbacksRegistered(this)) {
            mGoogleApiClient = null;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Opens the Google account chooser; the result comes back to onActivityResult under
     * RC_SIGN_IN.
     */
    private void googlesignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Google request code is checked before the flags, so a Google result is handled even
        // if a Facebook or LinkedIn icon was tapped earlier.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A failed or cancelled Google sign-in falls through with no message.
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                String Strid = acct.getId();
                String StrName = acct.getDisplayName();
                String StrEmail = acct.getEmail();
                MyLog.ShowELog("Google id", Strid);
                MyLog.ShowELog("Google name", StrName);
                MyLog.ShowELog("Google Email", StrEmail);

                String imageUrl = "";
                if (acct.getPhotoUrl() != null) {
                    imageUrl = acct.getPhotoUrl().toString();
                    MyLog.ShowELog("Google Photo", imageUrl);
                }
                // Google also uses the social login endpoint, with its account id as social id and
                // the photo URL, or an empty string when there is none.
                makeLoginRequest(StrName, StrEmail, "", WebKeys.gplus, Strid, imageUrl);
            }

        } else if (facebookClieck) {
            // Forwarding lets the Facebook SDK call the onSuccess, onCancel or onError callback
            // registered in onCreate.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (linkdinClick) {
            // The session manager completes LinkedIn authorization from this result; the profile
            // fetch is then started right away, whatever the result code was.
            LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
            linkededinApiHelper();
        }
    }
    //--------------------------Google Plus Login Ends---------------------------------------------------------------------------

    /*-----------------------------Register request----------------------------------------*/
    private void makeRegisterRequest(String StrName, String StrEmail, String login_type, String socialId, String profile_url) {
        // Parameters are posted in this order; registration uses Validation_Reg_Key, whereas
        // social login uses Validation_Key.
        ArrayList<RequestModel> reqList = new ArrayList<RequestModel>();
        reqList.add(new RequestModel(WebKeys.validation_key, WebUrls.Validation_Reg_Key));
        reqList.add(new RequestModel(WebKeys.name, StrName));
        reqList.add(new RequestModel(WebKeys.email, StrEmail));
        reqList.add(new RequestModel(WebKeys.mobile, edtMobile.getText().toString()));
        reqList.add(new RequestModel(WebKeys.password, edtPassword.getText().toString()));
        // Unlike the click handler, this reads the selected item without a null check, so it
        // relies on the country validation there having passed first.
        reqList.add(new RequestModel(WebKeys.country, spinCountry.getSelectedItem().toString()));
        reqList.add(new RequestModel(WebKeys.login_type, login_type));
        reqList.add(new RequestModel(WebKeys.social_id, socialId));
        reqList.add(new RequestModel(WebKeys.image_url, profile_url));

        new HttpRequests(WebUrls.Request_Method_Post, WebKeys.Tag_Register, WebUrls.UserRegistration, reqList, responseListener).execute();
    }

    /*-----------------------------Social Login Request---------------------------------*/
    private void makeLoginRequest(String StrName, String StrEmail, String Stpassword, String login_type, String socialId, String profile_url) {
        // Tagged Tag_SocialRegister so the reply goes to socialLoginResult; unlike registration it
        // sends no mobile number or country.
        ArrayList<RequestModel> reqList = new ArrayList<RequestModel>();
        reqList.add(new RequestModel(WebKeys.validation_key, WebUrls.Validation_Key));
        reqList.add(new RequestModel(WebKeys.name, StrName));
        reqList.add(new RequestModel(WebKeys.email, StrEmail));
        reqList.add(new RequestModel(WebKeys.password, Stpassword));
        reqList.add(new RequestModel(WebKeys.login_type, login_type));
        reqList.add(new RequestModel(WebKeys.social_id, socialId));
        reqList.add(new RequestModel(WebKeys.image_url, profile_url));

        new HttpRequests(WebUrls.Request_Method_Post, WebKeys.Tag_SocialRegister, WebUrls.UserLogin, reqList, responseListener).execute();
    }

    /**
     * Called from the HTTP callback, so parsing and adapter changes are posted to the UI thread.
     */
    private void countryResult(final String result) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    MyLog.ShowELog("Login", result);

                    JSONObject json = new JSONObject(result);
                    // optString yields an empty string for a missing code, which fails the success
                    // comparison and shows the server message instead.
                    String code = json.optString(WebKeys.code);
                    String message = json.optString(WebKeys.message);


                    if (code.equals(WebUrls.Code_Success)) {
                        // optString turns the result value into text, whether it arrived as an
                        // array or a string, and JSONArray parses that text again.
                        JSONArray result = new JSONArray(json.optString(WebKeys.result));

                        if (result.length() > 0) {
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject obj = result.getJSONObject(i);

                                // Only each entry's name field is used; an entry without one adds
                                // an empty string.
                                cntrlList.add(obj.optString(WebKeys.name));
                            }
                        }

                        // A new adapter is set on every reply, bound to the shared cntrlList.
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(RegisterActivity.this, android.R.layout.simple_spinner_item, cntrlList);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        spinCountry.setAdapter(dataAdapter);

                    } else {
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On success, saves the user fields found at the top level of the reply and finishes the
     * activity; otherwise it only shows the server message.
     */
    private void socialLoginResult(final String result) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    MyLog.ShowELog("Login", result);

                    JSONObject json = new JSONObject(result);
                    String code = json.optString(WebKeys.code);
                    String message = json.optString(WebKeys.message);

                    if (code.equals(WebUrls.Code_Success)) {
                        // Fields are read from the top level of the reply, not from result; a
                        // missing one is saved as an empty string.
                        session.SaveStringPref(SessionKeys.name, json.optString("name"));
                        session.SaveStringPref(SessionKeys.email, json.optString("email"));
                        session.SaveStringPref(SessionKeys.id, json.optString("id"));
                        session.SaveStringPref(SessionKeys.country, json.optString("country"));
                        session.SaveStringPref(SessionKeys.college_id, json.optString("college_id"));

                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                        // Closes registration and returns to the screen that launched it, with the
                        // session now filled.
                        finish();
                    } else {
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles Tag_Register replies the same way socialLoginResult handles social ones: save the
     * top-level fields, show the message, finish.
     */
    private void registerResult(final String result) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    MyLog.ShowELog("Login", result);
                    JSONObject json = new JSONObject(result);
                    String code = json.optString(WebKeys.code);
                    String message = json.optString(WebKeys.message);

                    if (code.equals(WebUrls.Code_Success)) {
                        session.SaveStringPref(SessionKeys.name, json.optString("name"));
                        session.SaveStringPref(SessionKeys.email, json.optString("email"));
                        session.SaveStringPref(SessionKeys.id, json.optString("id"));
                        session.SaveStringPref(SessionKeys.country, json.optString("country"));
                        session.SaveStringPref(SessionKeys.college_id, json.optString("college_id"));

                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed replies are only printed, which leaves the screen open with no
                    // message.
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts LinkedIn authorization for the scopes from buildScope; success does nothing here
     * because the profile fetch is triggered from onActivityResult.
     */
    public void linkeDinlogin() {
        LISessionManager.getInstance(getApplicationContext()).init(this, buildScope(), new AuthListener() {

            @Override
            public void onAuthSuccess() {
                // Authentication was successful.  You can now do
                // other calls with the SDK.
            }

            @Override
            public void onAuthError(LIAuthError error) {
                // Handle authentication errors
                Toast.makeText(getApplicationContext(), "failed " + error.toString(), Toast.LENGTH_LONG).show();
            }
        }, true);
    }

    /**
     * Basic profile and email scopes cover the name, picture and email that linkededinApiHelper
     * reads.
     */
    private static Scope buildScope() {
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }

    /**
     * Fetches the profile at topCardUrl and, on success, signs in through makeLoginRequest with
     * login type linkedin.
     */
    public void linkededinApiHelper() {
        APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
        apiHelper.getRequest(this, topCardUrl, new ApiListener() {
            @Override
            public void onApiSuccess(ApiResponse result) {
                // Success!
                try {

                    JSONObject ld_response = result.getResponseDataAsJson();

                    // get and getString throw for a missing key, so a profile without an email or
                    // picture skips the login request through the catch.
                    String ld_name = ld_response.get("formattedName").toString();
                    String ld_emailAddress = ld_response.get("emailAddress").toString();
                    String ld_pictureUrl = ld_response.getString("pictureUrl");
                    String ld_id = "";

                    makeLoginRequest(ld_name, ld_emailAddress, "", WebKeys.linkedin, ld_id, ld_pictureUrl);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // API errors are dropped with no message to the user.
            @Override
            public void onApiError(LIApiError error) {
                // Error making GET request!
            }
        });
    }
}
