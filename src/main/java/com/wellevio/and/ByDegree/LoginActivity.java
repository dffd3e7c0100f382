/*
 * Signs a user in by username and password, through a Google, Facebook or LinkedIn helper
 * activity, or sends a Wisenet login or password-reset email, all through HttpRqst calls that
 * answer to one shared ResponseListener. That listener routes each reply by the tag string its
 * request passed. A successful login reply fills MySession with the user's profile, signs in to
 * Firebase Auth, starts RealtimeService and fires friend-list and chatroom-list requests, whose
 * replies are written into DatabaseHandler. After a fixed delay the screen opens the activity
 * chosen by the server's login page code; for one code, the "Page" extra this activity was started
 * with chooses instead. The corporate and normal links only change which inputs and social buttons
 * are visible.
 */
package com.wellevio.and.ByDegree;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Chats.ChatroomActivity;
import com.wellevio.and.Chats.IMActivity;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.Database.DatabaseHandler;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.Chatroom;
import com.wellevio.and.Models.OnlinelIstModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Services.RealtimeService;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Shots.ShotsListActivity;
import com.wellevio.and.Social.FacebookActivity;
import com.wellevio.and.Social.GoogleActivity;
import com.wellevio.and.Social.LinkedinActivity;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the view references, the helpers created in onCreate, and the request codes that the
 * button handlers share with onActivityResult.
 */
public class LoginActivity extends AppCompatActivity {

    private ImageView imgfacebook;
    /**
     * Used only after a successful server login, to sign in with the email and password that the
     * reply carries.
     */
    private FirebaseAuth mAuth;
    /**
     * Read for the user id and push registration id when requests are built, and written with
     * every profile field of a successful login.
     */
    private MySession session;
    /**
     * Shows the progress dialog when a request starts. The listener cancels it, or, for a
     * successful login, the delayed navigation step does.
     */
    private MyDialog md;
    private ImageView imggoogleplus;
    private ImageView imglinkedin;
    private ImageView imgwisenet;
    private EditText edtUsername, edtPassword;
    private CustomTextView txtSignup;
    private CustomTextView txtCorporatelogin;
    private CustomTextView txtNormallogin;
    private EditText edtCorporateId;
    private Button btnLogin;
    private TextView txtOr;

    private boolean facebookClieck = false;
    private boolean linkdinClick = false;

    private String[] strloginView = {"normal", "Corporate"};
    private String loginViewType = strloginView[0];

    /**
     * Value of the "Page" extra, never null after onCreate; it is consulted only when the login
     * reply carries page code 1000, to pick the screen to go back to.
     */
    private String Page_Request_From = "";

    /**
     * Passed to startActivityForResult so onActivityResult can tell which social helper returned;
     * the three codes only need to differ from each other.
     */
    private int TAG_GOOGLE_REQUEST = 555;
    private int TAG_FACEBOOK_REQUEST = 556;
    private int TAG_LINKEDIN_REQUEST = 557;


    private String TAG_GPLUS = "gplus";
    private String TAG_FACEBOOK = "facebook";
    private String TAG_LINKEDIN = "linkedin";

    /**
     * Local store that receives the chatrooms and online users parsed from the two follow-up list
     * requests.
     */
    private DatabaseHandler db;

    /**
     * Back always opens CourseActivity and finishes this screen, with a slide-down exit, instead
     * of returning to whatever was below it in the task.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(LoginActivity.this, CourseActivity.class));
        finish();
        overridePendingTransition(R.anim.activity_no_animation, R.anim.exit_slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login1);

        // Created first because the session check below and every request builder depend on them.
        session = new MySession(LoginActivity.this);
        md = new MyDialog(LoginActivity.this);
        db = new DatabaseHandler(LoginActivity.this);
        mAuth = FirebaseAuth.getInstance();

        try {

            String userid = session.get(SessionKeys.UserId);

            // No stored user id means nobody is logged in here, so a Facebook SDK session left
            // from an earlier sign-in is cleared before the user picks a method; any exception
            // from this check is swallowed.
            if (TextUtils.isEmpty(userid)) {
                LoginManager.getInstance().logOut();
            }

        } catch (Exception ex) {

        }


        try {
            // A missing extra gives null, which is turned into an empty string below so the later
            // equals calls on it cannot throw.
            Page_Request_From = getIntent().getStringExtra("Page");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (Page_Request_From == null) {
            Page_Request_From = "";
        }

        imgfacebook = (ImageView) findViewById(R.id.imgfacebook);
        imgfacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                facebookClieck = true;
                linkdinClick = false;

                // The helper's answer comes back to onActivityResult under TAG_FACEBOOK_REQUEST.
                startActivityForResult(new Intent(LoginActivity.this, FacebookActivity.class), TAG_FACEBOOK_REQUEST);

            }
        });
        txtSignup = (CustomTextView) findViewById(R.id.txtSignup);
        txtSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-up link opens the course screen and finishes this one; no account is
                // created here.
                Intent intent = new Intent(LoginActivity.this, CourseActivity.class);
                startActivity(intent);
                finish();
            }
        });
        imglinkedin = (ImageView) findViewById(R.id.imglinkedin);
        imglinkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                facebookClieck = false;
                linkdinClick = true;

                startActivityForResult(new Intent(LoginActivity.this, LinkedinActivity.class), TAG_LINKEDIN_REQUEST);

            }
        });

        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        txtOr = (TextView)findViewById(R.id.txtOr);
        edtCorporateId = (EditText) findViewById(R.id.edtCorporateId);
        txtCorporatelogin = (CustomTextView) findViewById(R.id.txtCorporatelogin);
        // Corporate mode shows the corporate id field and hides the social buttons, the "or"
        // divider and the sign-up link. It touches imggoogleplus and txtNormallogin, which are
        // assigned further down in onCreate; this works only because clicks cannot arrive before
        // onCreate returns.
        txtCorporatelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                edtCorporateId.setVisibility(View.VISIBLE);

                imggoogleplus.setVisibility(View.INVISIBLE);
                imgfacebook.setVisibility(View.INVISIBLE);
                imglinkedin.setVisibility(View.INVISIBLE);
                txtCorporatelogin.setVisibility(View.GONE);
                txtNormallogin.setVisibility(View.VISIBLE);
                txtOr.setVisibility(View.INVISIBLE);
                txtSignup.setVisibility(View.GONE);

            }
        });

        txtNormallogin = (CustomTextView) findViewById(R.id.txtNormallogin);
        // Normal mode reverses exactly what the corporate handler changed, so a view added to one
        // handler has to be added to the other as well.
        txtNormallogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                edtCorporateId.setVisibility(View.GONE);

                imggoogleplus.setVisibility(View.VISIBLE);
                imgfacebook.setVisibility(View.VISIBLE);
                imglinkedin.setVisibility(View.VISIBLE);
                txtCorporatelogin.setVisibility(View.VISIBLE);
                txtNormallogin.setVisibility(View.GONE);
                txtOr.setVisibility(View.VISIBLE);
                txtSignup.setVisibility(View.VISIBLE);



            }
        });
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The same two fields serve both modes and go into the same request with login
                // type normal.
                String username = edtUsername.getText().toString();
                String password = edtPassword.getText().toString();

                // The password is checked before the username, so with both fields empty the
                // password message shows. Six characters pass; five or fewer are rejected.
                if (password.length() < 6) {

                    Toast.makeText(LoginActivity.this, "Password length must be greater than 6", Toast.LENGTH_SHORT).show();

                } else if (username.length() == 0) {

                    Toast.makeText(LoginActivity.this, "username cannot be empty", Toast.LENGTH_SHORT).show();

                } else {

                    // Full name, social id and image URL are sent empty for a password login.
                    makeLoginRequest("", username, password, WebKeys.normal, "", "");
                }

            }
        });
        imggoogleplus = (ImageView) findViewById(R.id.imggoogleplus);
        imggoogleplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The Google helper's answer arrives in onActivityResult under TAG_GOOGLE_REQUEST.
                startActivityForResult(new Intent(LoginActivity.this, GoogleActivity.class), TAG_GOOGLE_REQUEST);

            }
        });

        TextView txtForgotPassWord = (TextView) findViewById(R.id.txtForgotPassword);
        txtForgotPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                forgotPasswordDialog();

            }
        });

        imgwisenet = (ImageView) findViewById(R.id.imgwisenet);
        imgwisenet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWisenetDialog();
            }
        });


    }

    private void getWisenetDialog() {

        // The dialog is dismissed before the request goes out, so only the progress dialog stays
        // on screen. The email is passed on exactly as typed, with no check for format or
        // emptiness.
        Dialog fpDialog = new Dialog(LoginActivity.this, R.style.Forgot_Password_Action_Dialog);
        fpDialog.setContentView(R.layout.view_wisent_email_dialog);
        fpDialog.show();

        EditText edtWisenet = (EditText) fpDialog.findViewById(R.id.edtWisenet);

        Button btnsubmitForgot = (Button) fpDialog.findViewById(R.id.btnsubmitForgot);
        btnsubmitForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fpDialog.dismiss();

                //make wisenet login request
                makeWisenetLoginRequest(edtWisenet.getText().toString());

            }
        });

    }

    /**
     * Single callback for every request on this screen. It matches the tag each request passes as
     * MakeStrRequest's second argument: the Wisenet URL, "ForgotPassword", "Friend_List",
     * "Room_List", and the empty tag of the login request, which falls to the final else. Any
     * other tag would be treated as a login reply.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String result, String url) {

            if (url.equals(WebUrls.Wisenet_Login)) {
                md.CancelProgressDialog();
                wisenetResult(result);
            } else if (url.equals("ForgotPassword")) {
                md.CancelProgressDialog();
                forgotPasswordResult(result);
            } else if (url.equals("Friend_List")) {
                // The two follow-up list replies do not touch the progress dialog; it belongs to
                // the login flow, and the delayed navigation closes it.
                parseFriendListResult(result);
            } else if (url.equals("Room_List")) {
                parseChatroomListResult(result);
            } else {
                loginResult(result);
            }
        }

        @Override
        public void getResponseError(String error, String url) {
            // On any error the progress dialog is closed, but no message is shown and no result
            // method runs, so the user stays on the login screen.
            md.CancelProgressDialog();
        }
    };

    /**
     * Posts the email with the validation key, the push registration id and login_type_server "1".
     * The reply only shows a message dialog; it logs nobody in.
     */
    private void makeWisenetLoginRequest(String email) {

        md.ShowProgressDialogWithText("Please wait");

        ArrayList<RequestModel> arrayListreq = new ArrayList<>();
        arrayListreq.add(new RequestModel(WebKeys.validation_key, WebUrls.Validation_Key));
        arrayListreq.add(new RequestModel(WebKeys.email, email));
        arrayListreq.add(new RequestModel(WebKeys.notification_id, session.get(SessionKeys._messageRegistrationId)));
        arrayListreq.add(new RequestModel(WebKeys.login_type_server, "1"));

        // The URL doubles as the tag, which is the value the listener's first branch compares
        // against.
        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, WebUrls.Wisenet_Login, WebUrls.Wisenet_Login, arrayListreq, responseListener);

    }

    /**
     * Follows the same pattern as the Wisenet dialog with its own layout; the email goes to
     * makeForgotPasswordRequest unchecked.
     */
    private void forgotPasswordDialog() {

        Dialog fpDialog = new Dialog(LoginActivity.this, R.style.Forgot_Password_Action_Dialog);

        fpDialog.setContentView(R.layout.view_forgot_password_dialog);
        fpDialog.show();

        EditText edtForgotEmail = (EditText) fpDialog.findViewById(R.id.edtForgotEmail);

        Button btnsubmitForgot = (Button) fpDialog.findViewById(R.id.btnsubmitForgot);
        btnsubmitForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fpDialog.dismiss();

                //make forgot password requst
                makeForgotPasswordRequest(edtForgotEmail.getText().toString());

            }
        });

    }

    /**
     * Sends the same parameters as the Wisenet request, but to Forgot_Password under the
     * "ForgotPassword" tag; the server's message comes back as a toast.
     */
    private void makeForgotPasswordRequest(String email) {

        md.ShowProgressDialogWithText("Please wait");

        ArrayList<RequestModel> arrayListreq = new ArrayList<>();
        arrayListreq.add(new RequestModel(WebKeys.validation_key, WebUrls.Validation_Key));
        arrayListreq.add(new RequestModel(WebKeys.email, email));
        arrayListreq.add(new RequestModel(WebKeys.notification_id, session.get(SessionKeys._messageRegistrationId)));
        arrayListreq.add(new RequestModel(WebKeys.login_type_server, "1"));

        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "ForgotPassword", WebUrls.Forgot_Password, arrayListreq, responseListener);

    }

    /**
     * Any result other than RESULT_OK, such as a cancelled social sign-in, is ignored and leaves
     * the user here. Each helper's id, name, email and imgUrl extras become the social id, full
     * name, username and image URL of makeLoginRequest, with an empty password.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MyLog.ShowELog("Form verify social code", "" + requestCode);

        if (requestCode == TAG_GOOGLE_REQUEST && resultCode == RESULT_OK) {

            Bundle bundle = data.getExtras();
            String id = bundle.getString("id");
            String name = bundle.getString("name");
            String email = bundle.getString("email");
            String imagepath = bundle.getString("imgUrl");

            makeLoginRequest(name, email, "", WebKeys.gplus, id, imagepath);

        } else if (requestCode == TAG_FACEBOOK_REQUEST && resultCode == RESULT_OK) {

            Bundle bundle = data.getExtras();
            String id = bundle.getString("id");
            String name = bundle.getString("name");
            String email = bundle.getString("email");
            String imagepath = bundle.getString("imgUrl");

            // Facebook may return no email. An empty or null email opens a dialog that asks for
            // one instead of logging in without it.
            if(!TextUtils.isEmpty(email)){

                makeLoginRequest(name, email, "", WebKeys.facebook, id, imagepath);

            }else {

                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle("Email not found");
                View view = getLayoutInflater().inflate(R.layout.dialog_email_login, null);
                builder.setView(view);

                TextInputEditText editText = view.findViewById(R.id.edt_email_for_fb_login);
                editText.setHint("Email id");

                // Not cancelable, so the only way out of the dialog is a non-empty submission.
                builder.setCancelable(false);

                // The null listener only creates the button. The real handler is attached after
                // show() because getButton returns the button only once the dialog is shown, and a
                // listener set that way stops the dialog closing itself, so an empty field can
                // show an error while the dialog stays open.
                builder.setPositiveButton("SUBMIT", null);

                AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only an empty string is refused; whitespace or a malformed address
                        // passes through.
                        if(editText.getText().toString().equals("")){

                            editText.setError("This Field is required");

                        }else {

                            dialog.dismiss();
                            makeLoginRequest(name, editText.getText().toString(), "", WebKeys.facebook, id, imagepath);
                        }
                    }
                });
            }


        } else if (requestCode == TAG_LINKEDIN_REQUEST && resultCode == RESULT_OK) {

            Bundle bundle = data.getExtras();
            String id = bundle.getString("id");
            String name = bundle.getString("name");
            String email = bundle.getString("email");
            String imagepath = bundle.getString("imgUrl");

            makeLoginRequest(name, email, "", WebKeys.linkedin, id, imagepath);

        }

    }

    /**
     * Builds one login call for every method: a password login fills username and password, while
     * a social login fills name, email, social id and image URL with an empty password, and login
     * type tells the server which. unique_id is always sent empty, and the push registration id is
     * read from the session at call time.
     */
    private void makeLoginRequest(String fullname, String username, String password, String logintype, String socialId, String imagePath) {

        md.ShowProgressDialogWithText("Please wait");

        ArrayList<RequestModel> arrayListreq = new ArrayList<>();
        arrayListreq.add(new RequestModel(WebKeys.validation_key, WebUrls.Validation_Key));
        arrayListreq.add(new RequestModel(WebKeys.name, fullname));
        arrayListreq.add(new RequestModel(WebKeys.email, username));
        arrayListreq.add(new RequestModel(WebKeys.password, password));
        arrayListreq.add(new RequestModel(WebKeys.login_type, logintype));
        arrayListreq.add(new RequestModel(WebKeys.social_id, socialId));
        arrayListreq.add(new RequestModel(WebKeys.image_url, imagePath));
        arrayListreq.add(new RequestModel(WebKeys.unique_id, ""));
        arrayListreq.add(new RequestModel(WebKeys.notification_id, session.get(SessionKeys._messageRegistrationId)));
        arrayListreq.add(new RequestModel(WebKeys.login_type_server, "1"));

        // The empty tag routes the reply to loginResult through the listener's final branch.
        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.UserLogin, arrayListreq, responseListener);

    }

    /**
     * Shows the server's message in a dialog whatever the code is. A body that is not a JSON
     * object gives a generic toast instead.
     */
    private void wisenetResult(String Result) {

        try {
            JSONObject jsonObject = new JSONObject(Result);

            String code = jsonObject.optString(WebKeys.code);

            String message = jsonObject.optString(WebKeys.message);

            //Show Dialog with message

            MyDialog.ShowPositiveDialog(LoginActivity.this, "Wisenet", message, "Ok");

        } catch (JSONException ex) {

            Toast.makeText(LoginActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows the server message as a toast for any code. A body that is not a JSON object gives the
     * generic toast.
     */
    private void forgotPasswordResult(String Result) {

        try {
            JSONObject jsonObject = new JSONObject(Result);

            String code = jsonObject.optString(WebKeys.code);

            String message = jsonObject.optString(WebKeys.message);

            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();

        } catch (JSONException ex) {

            Toast.makeText(LoginActivity.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the work to the UI thread, so the toasts, the Firebase listener bound to this activity
     * and the activity launches all run there, whatever thread delivered the reply. Only a code
     * equal to Code_Success logs the user in; any other code closes the progress dialog and toasts
     * the server message.
     */
    private void loginResult(String Result) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {

                    JSONObject jsonObject = new JSONObject(Result);

                    String code = jsonObject.optString(WebKeys.code);

                    String message = jsonObject.optString(WebKeys.message);


                    if (code.equals(WebUrls.Code_Success)) {

                        // The int preference _not_id is reset to 0 on every successful login.
                        ByDegreeApplication.getSession().SaveIntPref(SessionKeys._not_id, 0);

                        //Login Success

                        String name = jsonObject.optString("name");
                        String email = jsonObject.optString("email");
                        String mobile_no = jsonObject.optString("mobile_no");
                        String password = jsonObject.optString("password");
                        String id = jsonObject.optString("id");
                        String user_id = jsonObject.optString("user_id");
                        String country = jsonObject.optString("country");
                        String college_id = jsonObject.optString("college_id");
                        String course_id = jsonObject.optString("course_id");
                        String course_name = jsonObject.optString("course_name");
                        String chatroom_id = jsonObject.optString("chatroom_id");
                        String chatroom_name = jsonObject.optString("chatroom_name");
                        String profile_pic = jsonObject.optString("image_url");
                        String user_roll = jsonObject.optString("user_roll");
                        String notification_count = jsonObject.optString("notification_count");
                        String notification_color_code = jsonObject.optString("notification_color_code");

                        // Every profile field is stored as a string. optString turns a missing key
                        // into an empty string, so an absent field overwrites any older value with
                        // empty text.
                        session.SaveStringPref(SessionKeys.name, name);
                        session.SaveStringPref(SessionKeys.email, email);
                        session.SaveStringPref(SessionKeys.mobile, mobile_no);
                        session.SaveStringPref(SessionKeys.password, password);
                        session.SaveStringPref(SessionKeys.id, id);
                        session.SaveStringPref(SessionKeys.UserId, user_id);
                        session.SaveStringPref(SessionKeys.country, country);
                        session.SaveStringPref(SessionKeys.college_id, college_id);
                        session.SaveStringPref(SessionKeys.CourseId, course_id);
                        session.SaveStringPref(SessionKeys.CourseName, course_name);
                        session.SaveStringPref(SessionKeys.chatroom_id, chatroom_id);
                        session.SaveStringPref(SessionKeys.chatroom_name, chatroom_name);
                        session.SaveStringPref(SessionKeys.UserProfileUrl, profile_pic);
                        session.SaveStringPref(SessionKeys.user_roll, user_roll);

                        session.SaveStringPref(SessionKeys.notification_count, notification_count);
                        session.SaveStringPref(SessionKeys.notification_color_code, notification_color_code);


                        // Firebase sign-in uses the email and password returned by the server, not
                        // the typed ones. Its outcome is only logged; it neither holds up nor
                        // changes navigation.
                        mAuth.signInWithEmailAndPassword(email, password)
                                .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AuthResult> task) {
                                        if (task.isSuccessful()) {
                                            MyLog.ShowELog("Firebase auth", "success");
                                        } else {
                                            MyLog.ShowELog("Firebase auth", "failed");
                                        }
                                    }
                                });

                        // userType and UserId must be saved before the two list requests below,
                        // because both request builders read them from the session.
                        String user_type = jsonObject.optString("user_roll");
                        session.SaveStringPref(SessionKeys.userType, user_type);
                        makeFriendListRequest();
                        makeChatroomListRequest();

                        String login_page_code = jsonObject.optString("login_page_code");
                        // Every notification setting is switched back on at each login.
                        session.SaveStringPref(SessionKeys.Setting_Jams_Everyone, "1");
                        session.SaveStringPref(SessionKeys.Setting_Jams_Facilitator, "1");
                        session.SaveStringPref(SessionKeys.Setting_Bursts, "1");
                        session.SaveStringPref(SessionKeys.Setting_Personal_Messages, "1");
                        session.SaveStringPref(SessionKeys.Setting_Personal_Messages_Facilitator, "1");
                        session.SaveStringPref(SessionKeys.Setting_New_Courses, "1");
                        // faculty_id is read as a JSON array and stored as a comma-bounded list:
                        // ["12","40"] becomes ",12,40,", and an empty array gives ",". With a
                        // comma on each side of every id, a search for ",12," cannot match inside
                        // ",112,". A value that is not an array is logged, and the lone "," is
                        // stored.
                        String faculty_ids_string = jsonObject.optString("faculty_id");
                        String faculty_ids_substring = ",";
                        try {
                            JSONArray faculty_ids = new JSONArray(faculty_ids_string);
                            if (faculty_ids.length() > 0) {
                                for (int i = 0; i < faculty_ids.length(); i++) {
                                    faculty_ids_substring += faculty_ids.get(i) + ",";
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        session.SaveStringPref(SessionKeys.facultyIds, faculty_ids_substring);

                        try {
                            // course_info is stored only if it parses as a JSON array, in
                            // JSONArray's own string form. Otherwise the exception is logged and
                            // the previous _activeCourses value remains.
                            String course_info_arr = jsonObject.optString("course_info");
                            JSONArray course_info = new JSONArray(course_info_arr);
                            session.SaveStringPref(SessionKeys._activeCourses, "" + course_info);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Stored raw under the literal key "chatrooms" rather than a SessionKeys
                        // constant.
                        String chatrooms = jsonObject.optString("chatrooms");
                        session.SaveStringPref("chatrooms", chatrooms);

                        // The realtime job and the Firebase alarm start only after the user id has
                        // been saved above.
                        RealtimeService.startJobDispatcher();
                        RealtimeService.createFirebaseAlarm(LoginActivity.this);
                        // After a delay, open the screen selected by the server's login page code
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // The 4000 ms wait gives the friend and chatroom list requests
                                // started above a head start before the next screen opens. Nothing
                                // here waits for their replies, and the progress dialog stays up
                                // until this point.
                                md.CancelProgressDialog();

                                // Code 1000 returns the user to the screen named by the "Page"
                                // extra. If the extra matches none of the five names, including
                                // the empty default, no activity starts and this screen stays open
                                // with the progress dialog closed.
                                if (login_page_code.equals("1000")) {

                                    if (Page_Request_From.equals("Jams")) {

                                        Intent intent = new Intent(LoginActivity.this, ChatroomActivity.class);
                                        startActivity(intent);
                                        finish();

                                    } else if (Page_Request_From.equals("Im")) {
                                        Intent intent = new Intent(LoginActivity.this, IMActivity.class);
                                        intent.putExtra("Page", "Im_FriendList");
                                        startActivity(intent);
                                        finish();
                                    } else if (Page_Request_From.equals("Bursts")) {

                                        Intent intent = new Intent(LoginActivity.this, BurstsActivity.class);
                                        startActivity(intent);
                                        finish();

                                    } else if (Page_Request_From.equals("Settings")) {

                                        Intent intent = new Intent(LoginActivity.this, SettingsActivity.class);
                                        startActivity(intent);
                                        finish();

                                    } else if (Page_Request_From.equals("Courses")) {

                                        Intent intent = new Intent(LoginActivity.this, CourseActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                    // The slide-down exit is applied only on the 1000 path, even
                                    // when no activity was started.
                                    overridePendingTransition(R.anim.activity_no_animation, R.anim.exit_slide_down);

                                } else if (login_page_code.equals("1001")) {

                                    // Codes 1001 to 1009 each open one fixed screen, and 1007
                                    // opens the instant-message friend list just as the "Im" page
                                    // does under 1000. An unknown code opens nothing and leaves
                                    // the user here.
                                    Intent intent = new Intent(LoginActivity.this, ChatroomActivity.class);
                                    startActivity(intent);
                                    finish();

                                } else if (login_page_code.equals("1002")) {

                                    Intent intent = new Intent(LoginActivity.this, BurstsActivity.class);
                                    startActivity(intent);
                                    finish();

                                } else if (login_page_code.equals("1003")) {

                                    Intent intent = new Intent(LoginActivity.this, NotificationActivity.class);
                                    startActivity(intent);
                                    finish();

                                } else if (login_page_code.equals("1004")) {

                                    Intent intent = new Intent(LoginActivity.this, CourseActivity.class);
                                    startActivity(intent);
                                    finish();

                                } else if (login_page_code.equals("1005")) {

                                    Intent intent = new Intent(LoginActivity.this, ProfileActivity.class);
                                    startActivity(intent);
                                    finish();

                                } else if (login_page_code.equals("1006")) {

                                    Intent intent = new Intent(LoginActivity.this, ShotsListActivity.class);
                                    startActivity(intent);
                                    finish();

                                } else if (login_page_code.equals("1007")) {

                                    Intent intent = new Intent(LoginActivity.this, IMActivity.class);
                                    intent.putExtra("Page", "Im_FriendList");
                                    startActivity(intent);
                                    finish();

                                } else if (login_page_code.equals("1008")) {

                                    Intent intent = new Intent(LoginActivity.this, SettingsActivity.class);
                                    startActivity(intent);
                                    finish();

                                } else if (login_page_code.equals("1009")) {

                                    Intent intent = new Intent(LoginActivity.this, LibraryActivity.class);
                                    startActivity(intent);
                                    finish();

                                }
                            }
                        }, 4000);
                    } else {

                        // On a failed login only the server's message is shown; both fields keep
                        // what was typed.
                        md.CancelProgressDialog();
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException ex) {
                    // A reply that is not a JSON object, or a runtime failure while saving, is
                    // only logged.
                    ex.printStackTrace();

                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the saved user id without showing a progress dialog; the reply reaches
     * parseFriendListResult through the "Friend_List" tag.
     */
    private void makeFriendListRequest() {
        ArrayList<RequestModel> arrayListreq = new ArrayList<>();
        arrayListreq.add(new RequestModel(WebKeys.login_type_server, "1"));
        arrayListreq.add(new RequestModel(WebKeys.user_id, session.get(SessionKeys.UserId)));
        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "Friend_List", WebUrls.Friend_List, arrayListreq, responseListener);
    }

    /**
     * Sends user type and user id from the session, so it must run after loginResult has stored
     * both; the reply reaches parseChatroomListResult through the "Room_List" tag.
     */
    private void makeChatroomListRequest() {
        ArrayList<RequestModel> arrayListreq = new ArrayList<>();
        arrayListreq.add(new RequestModel(WebKeys.login_type_server, "1"));
        arrayListreq.add(new RequestModel(WebKeys.user_type, session.get(SessionKeys.userType)));
        arrayListreq.add(new RequestModel(WebKeys.user_id, session.get(SessionKeys.UserId)));
        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "Room_List", WebUrls.Post_Groups_List_Ads, arrayListreq, responseListener);
    }


    /**
     * Each element of the result array is a parent chatroom with a posts array of child rooms. The
     * parent is inserted first, and the row id that insertChatrooms returns becomes every child's
     * parent id. Children are therefore tied to that local row, not to the server's chatroom_id.
     */
    private void parseChatroomListResult(String Result) {

        try {
            JSONObject jsonObject = new JSONObject(Result);

            String code = jsonObject.optString(WebKeys.code);
            String message = jsonObject.optString(WebKeys.message);
            String result = jsonObject.optString(WebKeys.result);

            if (code.equals(WebUrls.Code_Success)) {

                JSONArray chatroom_list = new JSONArray(result);
                if (chatroom_list.length() > 0) {
                    for (int i = 0; i < chatroom_list.length(); i++) {
                        JSONObject data = chatroom_list.getJSONObject(i);

                        //Parent chat room
                        String parent_chatroom_id = data.optString("chatroom_id");
                        String parent_chatroom_name = data.optString("chatroom_name");
                        String parent_chatroom_password = data.optString("parent_password");
                        String parent_chatroom_detail = data.optString("parent_detail");
                        String parent_course_id = data.optString("parent_course_id");
                        String parent_course_name = data.optString("course_name");
                        String parent_chat_pic = data.optString("parent_pic");
                        String faculty_ids_string = data.optString("faculty_id");
                        String faculty_ids_substring = ",";
                        // faculty_id and posts must parse as JSON arrays. If either does not, the
                        // JSONException escapes to the outer catch and the rooms after it are
                        // skipped, while rooms already inserted stay.
                        JSONArray faculty_ids = new JSONArray(faculty_ids_string);
                        if (faculty_ids.length() > 0) {
                            for (int x = 0; x < faculty_ids.length(); x++) {
                                faculty_ids_substring += faculty_ids.get(x) + ",";
                            }
                        }
                        Chatroom chatroom = new Chatroom();
                        chatroom.setCourseId(parent_course_id);
                        chatroom.setCourseName(parent_course_name);
                        chatroom.setFacultyIds(faculty_ids_substring);
                        chatroom.setChatroomId(parent_chatroom_id);
                        chatroom.setChatroomName(parent_chatroom_name);
                        chatroom.setRoomPass(parent_chatroom_password);
                        chatroom.setRoomPic(parent_chat_pic);
                        chatroom.setSubject(parent_chatroom_detail);
                        chatroom.setIsParent("1");
                        chatroom.setParentId("");

                        long parentId = db.insertChatrooms(chatroom);

                        // Chat room post
                        String posts_string = data.optString("posts");
                        JSONArray posts = new JSONArray(posts_string);
                        if (posts.length() > 0) {
                            for (int j = 0; j < posts.length(); j++) {
                                JSONObject post = posts.getJSONObject(j);

                                String childpost_id = post.optString("sub_id");
                                String childpost_subject = post.optString("subject");
                                String childpost_chatroom_name = post.optString("sub_chatroom_name");
                                String childpost_chatroom_password = post.optString("password");
                                String childpost_chatroom_detail = post.optString("detail");
                                String childpost_chatroom_color_code = post.optString("color_code");
                                String childpost_chatroom_image_url = post.optString("child_pic");
                                String last_user_name = post.optString("last_user_name");
                                String last_user_message = post.optString("last_user_message");
                                String last_user_avatar = post.optString("last_user_avatar");
                                String last_user_time = post.optString("last_user_time");
                                String chatroom_type = post.optString("chatroom_type");

                                Chatroom chatroomPost = new Chatroom();
                                // Children copy the parent's course and comma-bounded faculty
                                // list. isParent "0" and the parent row id set them apart from the
                                // parent, which has isParent "1" and an empty parent id.
                                chatroomPost.setCourseId(parent_course_id);
                                chatroomPost.setCourseName(parent_course_name);
                                chatroomPost.setFacultyIds(faculty_ids_substring);
                                chatroomPost.setChatroomId(childpost_id);
                                chatroomPost.setChatroomName(childpost_chatroom_name);
                                chatroomPost.setRoomPass(childpost_chatroom_password);
                                chatroomPost.setRoomPic(childpost_chatroom_image_url);
                                chatroomPost.setSubject(childpost_subject);
                                chatroomPost.setDetail(childpost_chatroom_detail);
                                chatroomPost.setColorCode(childpost_chatroom_color_code);
                                chatroomPost.setIsParent("0");
                                chatroomPost.setParentId(String.valueOf(parentId));
                                chatroomPost.setLast_user_name(last_user_name);
                                chatroomPost.setLast_user_message(last_user_message);
                                chatroomPost.setLast_user_avatar(last_user_avatar);
                                chatroomPost.setChatroom_type(chatroom_type);

                                try {
                                    // last_user_time is parsed as a long. An empty or non-numeric
                                    // value is logged, and the row is still inserted without a
                                    // time.
                                    chatroomPost.setLast_user_time(Utils.convertTimestampToDateFormat(Long.valueOf(last_user_time)));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                db.insertChatrooms(chatroomPost);
                            }
                        }
                    }
                }

            } else if (code.equals(WebUrls.Code_Error)) {

                // An error code only shows the server message; a code that is neither success nor
                // error is ignored.
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();

            }

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }

    /**
     * The result field holds an object keyed per friend, and each value is a JSON-encoded friend
     * object with short keys. Each friend becomes an OnlinelIstModel inserted into the local
     * database.
     */
    private void parseFriendListResult(String result) {

        try {

            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString(WebKeys.code);
            String message = jsonObject.optString(WebKeys.message);
            String data = jsonObject.optString(WebKeys.result);

            if (code.equals(WebUrls.Code_Success)) {
                JSONObject object = new JSONObject(data);
                Iterator iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = object.optString(key);
                    // Friend Data
                    try {
                        // Each friend is parsed in its own try, so a bad entry is skipped while
                        // the others are still inserted.
                        JSONObject friend = new JSONObject(value);
                        String id = friend.optString("id");
                        String name = friend.optString("n");
                        String avatar = friend.optString("a");
                        String subject = friend.optString("d");
                        String presence = friend.optString("s");
                        String last_msg = friend.optString("m");
                        String chat_room = friend.optString("ch");
                        String flag = friend.optString("flag");
                        // The avatar value is joined to BaseTestUrl with a slash, so an empty
                        // avatar still gives a URL ending in "/".
                        String avatarUrl = WebUrls.BaseTestUrl + "/" + avatar;
                        OnlinelIstModel userData = new OnlinelIstModel(id, name, avatarUrl, subject, presence, last_msg, chat_room);
                        userData.setUserType(flag);
                        userData.setIsChat(friend.optString("is_chat"));
                        String chat_data = friend.optString("chat_data");
                        // chat_data must be a JSON object. When it is missing, optString gives an
                        // empty string, this constructor throws, and that friend is skipped
                        // without being inserted.
                        JSONObject chatData = new JSONObject(chat_data);
                        String lastMsgType = chatData.optString("message_type");
                        // The listed message types replace the last message with the message text
                        // for type 10 or a fixed label for the others; any other type keeps the
                        // value read from "m".
                        if (lastMsgType.equals("10")) {
                            userData.setLastMsg(chatData.optString("message"));
                        } else if (lastMsgType.equals("12")) {
                            userData.setLastMsg("image");
                        } else if (lastMsgType.equals("14")) {
                            userData.setLastMsg("video");
                        } else if (lastMsgType.equals("16")) {
                            userData.setLastMsg("audio");
                        } else if (lastMsgType.equals("17")) {
                            userData.setLastMsg("file");
                        }
                        db.insertChatOnlineUsers(userData);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
                // The flag is set once the loop ends, even when some friends were skipped; an
                // error code leaves it untouched.
                session.SaveStringPref(SessionKeys.isFriendsListApi, "1");
            } else if (code.equals(WebUrls.Code_Error)) {

            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
