/*
 * Robolectric tests for the account flows: form and social login, forgot-password and Wisenet
 * requests, registration, the settings switches, profile picture and password changes, the two web
 * viewers, and logout. signInAsha writes the session keys directly to skip the login screen. logIn
 * and finishLogin drive the real login screen and wait out its reply and the delay before the next
 * screen. These helpers are static and package-visible, so other tests can call them. Results are
 * read from three places: the session through session(), the activity started next through
 * started(), and the last request the server got for an endpoint through last().
 */
package com.wellevio.and.ByDegree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Social.FacebookActivity;
import com.wellevio.and.Social.GoogleActivity;
import com.wellevio.and.Social.LinkedinActivity;
import com.wellevio.and.TestServer;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void startServer() {
        TestServer.fresh();
    }

    /**
     * The application's MySession, the same object the activities read and write, so a value saved
     * here is what a screen built afterwards sees.
     */
    static MySession session() {
        return ByDegreeApplication.getSession();
    }

    /** The session keys LoginActivity saves for the data file's user 7. */
    static void signInAsha() {
        MySession s = session();
        s.SaveStringPref(SessionKeys.UserId, "7");
        s.SaveStringPref(SessionKeys.id, "7");
        s.SaveStringPref(SessionKeys.name, "Asha Rao");
        s.SaveStringPref(SessionKeys.email, "asha@example.com");
        s.SaveStringPref(SessionKeys.mobile, "5550100");
        s.SaveStringPref(SessionKeys.college_id, "1");
        s.SaveStringPref(SessionKeys.user_roll, "student");
        s.SaveStringPref(SessionKeys.userType, "student");
        s.SaveStringPref(SessionKeys.notification_count, "2");
        s.SaveStringPref(SessionKeys.notification_color_code, "#E3F2FD");
    }

    /**
     * Sets the text directly on the EditText, with no key events, so the screen reads it only when
     * a button is clicked.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills all five sign-up fields, with the same password in both password fields. The country
     * is left to each test.
     */
    private static void fillSignUp(RegisterActivity register) {
        type(register, R.id.edtname, "Nila Shah");
        type(register, R.id.edtEmail, "nila@example.com");
        type(register, R.id.edtMobile, "5550200");
        type(register, R.id.edtPassword, "nila1234");
        type(register, R.id.edtRePassword, "nila1234");
    }

    /**
     * Returns the class name for an explicit intent, the action for an implicit one, and null when
     * nothing was started. For example, a pdf ACTION_VIEW gives "android.intent.action.VIEW". The
     * intent is consumed, so a second call looks at the next one.
     */
    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /**
     * Returns null when the endpoint got no request. Callers dereference the result at once, so a
     * missing request fails the test there.
     */
    private static Map<String, String> last(String endpoint) {
        List<Map<String, String>> sent = TestServer.get().requestsTo(endpoint);
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    /** Waits for the login reply (a refusal closes the progress dialog), then the 4 s before the next screen. */
    static void finishLogin() throws Exception {
        Dialog progress = ShadowDialog.getLatestDialog();
        // There are two ways out: a refusal closes the progress dialog, and a success stores a
        // user id. Waiting on either keeps failing logins from hanging the test.
        TestServer.idleUntil(() -> !progress.isShowing() || !session().getUserId().isEmpty());
        // After the reply the login screen waits 4 s before starting the next screen. Idling that
        // long is what lets started(login) see it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /**
     * The intent may be null, as several tests pass it, to open the login screen with no extras.
     * The screen is returned so callers can check what it started and whether it is finishing.
     */
    static LoginActivity logIn(Intent intent, String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.edtUsername, email);
        type(login, R.id.edtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        finishLogin();
        return login;
    }

    // ---------------------------------------------------------------- login

    @Test
    public void aUserFromTheDataFileLogsInFromTheHomeAndLandsOnTheLoginPageCodesScreen() throws Exception {
        // The splash screen starts the home screen after a delay. Two seconds of idle cover it,
        // and the intent it started is used to build CourseActivity.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        CourseActivity home = Robolectric.buildActivity(CourseActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.txtDrawerLogin).performClick();
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = logIn(toLogin, "asha@example.com", "secret12");

        assertEquals(CourseActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
        assertEquals("7", session().getUserId());
        assertEquals("Asha Rao", session().get(SessionKeys.name));
        // Faculty ids are saved wrapped in commas; here the single id 9 becomes ",9,".
        assertEquals(",9,", session().get(SessionKeys.facultyIds));
        assertEquals("1", session().get(SessionKeys.Setting_Bursts));
        // friends (Meera, Ravi) and the two courses' rooms are in the database
        TestServer.idleUntil(() -> !ByDegreeApplication.getDb().getRoomPostsByCourseId("101").isEmpty()
                && "1".equals(session().get(SessionKeys.isFriendsListApi)));
        // Of the friends named above, one is stored as a teacher.
        assertEquals(1, ByDegreeApplication.getDb().getImUsersByType("teacher").size());
        assertFalse(ByDegreeApplication.getDb().getRoomPostsByCourseId("101").isEmpty());
        assertFalse("the progress dialog is closed", ShadowDialog.getLatestDialog().isShowing());
        // the realtime job and its alarm are started
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(com.wellevio.and.Services.RealtimeService.class.getName(), job.getComponent().getClassName());
        android.app.AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(android.app.AlarmManager.class);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void loginPageCode1000GoesBackToThePageLoginWasOpenedFor() throws Exception {
        // Sets user 8's login_page_code to "1000" on the server. Login was opened from the home
        // screen's settings entry with Page "Settings", and that code sends the user back to
        // SettingsActivity.
        TestServer.get().find("users", "8").addProperty("login_page_code", "1000");
        CourseActivity home = Robolectric.buildActivity(CourseActivity.class).setup().get();
        home.findViewById(R.id.txtDrawerSettings).performClick();
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        assertEquals("Settings", toLogin.getStringExtra("Page"));

        LoginActivity login = logIn(toLogin, "meera@example.com", "meera123");
        assertEquals(SettingsActivity.class.getName(), started(login));
    }

    @Test
    public void aWrongOrShortPasswordLogsNobodyIn() throws Exception {
        // A wrong password gets the server's refusal toast. It stores no user id, leaves the
        // screen open and starts nothing.
        LoginActivity login = logIn(null, "asha@example.com", "wrong-pass");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals("", session().getUserId());
        assertFalse(login.isFinishing());
        assertNull(started(login));

        int before = TestServer.get().requestsTo("UserLogin").size();
        // A five-character password is refused on the phone. The unchanged count of UserLogin
        // requests shows nothing was sent.
        type(login, R.id.edtPassword, "12345");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Password length must be greater than 6", ShadowToast.getTextOfLatestToast());
        assertEquals(before, TestServer.get().requestsTo("UserLogin").size());
    }

    private static void forgotPassword(LoginActivity login, String email) throws Exception {
        // The toast is reset so that the wait below fires on this submission's reply, not on a
        // toast from an earlier call. The helper is used twice in one test.
        ShadowToast.reset();
        login.findViewById(R.id.txtForgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtForgotEmail)).setText(email);
        dialog.findViewById(R.id.btnsubmitForgot).performClick();
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void forgotPasswordSendsTheEmailAndShowsTheReply() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        forgotPassword(login, "asha@example.com");
        assertEquals("Password reset instructions have been sent to asha@example.com", ShadowToast.getTextOfLatestToast());
        assertEquals("asha@example.com", last("Forgot_Password").get(WebKeys.email));

        forgotPassword(login, "nobody@example.com");
        assertEquals("No account found for nobody@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWisenetRequestShowsTheServersAnswer() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.imgwisenet).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtWisenet)).setText("meera@example.com");
        dialog.findViewById(R.id.btnsubmitForgot).performClick();
        // The reply appears as a second dialog, so the test waits for a dialog other than the
        // input one that has a message view.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("A Wisenet login link has been sent to meera@example.com", message.getText().toString());
        assertEquals("meera@example.com", last("Wisenet_Login").get(WebKeys.email));
    }

    @Test
    public void theCorporateToggleSwapsTheFormsAndBackGoesHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The corporate link shows the corporate id field, hides the Google button (INVISIBLE) and
        // shows the link back. The link back removes the field (GONE) and shows the Google button
        // again.
        login.findViewById(R.id.txtCorporatelogin).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.edtCorporateId).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.imggoogleplus).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.txtNormallogin).getVisibility());
        login.findViewById(R.id.txtNormallogin).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.edtCorporateId).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.imggoogleplus).getVisibility());

        // Back on the login screen starts the home screen and finishes the login screen.
        login.onBackPressed();
        assertEquals(CourseActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
    }

    // ---------------------------------------------------------------- social sign-in

    /**
     * The provider's own sign-in screen (Google's sign-in hub, Facebook's login screen) can't reach its
     * service here and ends as a cancel, with the result it gives then.
     */
    private static void providerCancels(Activity caller, Intent provider) {
        // Providers whose component is in a com.google.android.gms package get a result carrying a
        // cancelled sign-in Status under "googleSignInStatus". Other providers get no data. Either
        // way the result code is RESULT_CANCELED.
        Intent data = null;
        if (provider.getComponent().getClassName().startsWith("com.google.android.gms")) {
            data = new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        shadowOf(caller).receiveResult(provider, Activity.RESULT_CANCELED, data);
    }

    @Test
    public void theSocialSignInScreensEndInACancelHere() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The two arrays are parallel: index i pairs each login button with the screen it must
        // start.
        int[] buttons = {R.id.imggoogleplus, R.id.imgfacebook, R.id.imglinkedin};
        Class<?>[] screens = {GoogleActivity.class, FacebookActivity.class, LinkedinActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            login.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(login).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity social = Robolectric.buildActivity((Class<Activity>) screens[i], intent).setup().get();
            // Idling lets the social screen start its provider's screen, if it starts one, before
            // the test looks for it.
            shadowOf(Looper.getMainLooper()).idle();
            Intent provider = shadowOf(social).getNextStartedActivity();
            // A social screen that starts no provider screen must already be finishing. Screens
            // that do start one are handed the cancel result so they can end.
            if (provider != null) {
                providerCancels(social, provider);
            }
            assertTrue(screens[i].getSimpleName(), social.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(social).getResultCode());
        }
        // None of the cancelled sign-ins may send a login request.
        assertEquals(0, TestServer.get().requestsTo("UserLogin").size());
    }

    @Test
    public void aGoogleResultLogsInTheLinkedAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.imggoogleplus).performClick();
        Intent google = shadowOf(login).getNextStartedActivity();
        // The extras are the ones a social screen returns: id, name, email, imgUrl and data. The
        // email is Asha's, so the server's reply logs in user 7, and the request carries
        // login_type "gplus".
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, new Intent()
                .putExtra("id", "108234500007").putExtra("name", "Asha Rao").putExtra("email", "asha@example.com")
                .putExtra("imgUrl", "").putExtra("data", "{\"id\":\"108234500007\"}"));
        finishLogin();
        assertEquals("gplus", last("UserLogin").get(WebKeys.login_type));
        assertEquals("7", session().getUserId());
        assertEquals(CourseActivity.class.getName(), started(login));
    }

    @Test
    public void aFacebookResultWithoutEmailAsksForItAndANewAccountLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.imgfacebook).performClick();
        Intent facebook = shadowOf(login).getNextStartedActivity();
        // An empty email makes the login screen ask for one in a dialog before anything is sent.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, new Intent()
                .putExtra("id", "fb-4711").putExtra("name", "Kiran Das").putExtra("email", "")
                .putExtra("imgUrl", "").putExtra("data", "{\"id\":\"fb-4711\"}"));
        // The cast to the androidx AlertDialog is needed for getButton, which clicks the dialog's
        // positive button.
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edt_email_for_fb_login)).setText("kiran@example.com");
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        finishLogin();
        assertEquals("facebook", last("UserLogin").get(WebKeys.login_type));
        assertEquals("kiran@example.com", session().get(SessionKeys.email));
        assertFalse(session().getUserId().isEmpty());
        // The saved password must not be "123456".
        assertFalse("a social account's password is its own", "123456".equals(session().get(SessionKeys.password)));
        assertEquals(CourseActivity.class.getName(), started(login));
    }

    // ---------------------------------------------------------------- registration

    @Test
    public void aRegisteredUserCanLogIn() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        android.widget.Spinner countries = register.findViewById(R.id.spinCountry);
        TestServer.idleUntil(() -> countries.getAdapter() != null);
        // The spinner holds nine countries once loaded. Index 2 is the one sent, which the request
        // must carry as "India".
        assertEquals(9, countries.getAdapter().getCount());
        countries.setSelection(2);

        fillSignUp(register);
        register.findViewById(R.id.btnSignup).performClick();
        // The screen finishes itself after a successful sign-up, so the test waits for that.
        TestServer.idleUntil(register::isFinishing);
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
        assertEquals("India", last("UserRegistration").get(WebKeys.country));

        // The account just created must log in with the password it was registered with.
        LoginActivity login = logIn(null, "nila@example.com", "nila1234");
        assertEquals("Nila Shah", session().get(SessionKeys.name));
        assertEquals(CourseActivity.class.getName(), started(login));
    }

    @Test
    public void registrationRefusesAShortPasswordAndATakenEmail() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        android.widget.Spinner countries = register.findViewById(R.id.spinCountry);
        TestServer.idleUntil(() -> countries.getAdapter() != null);
        type(register, R.id.edtname, "Asha Again");
        type(register, R.id.edtEmail, "asha@example.com");
        type(register, R.id.edtMobile, "5550300");
        // "abc" is refused on the phone with a toast before any request.
        type(register, R.id.edtPassword, "abc");
        register.findViewById(R.id.btnSignup).performClick();
        assertEquals("Password length must be greater than 6", ShadowToast.getTextOfLatestToast());

        // With six characters in both fields the form is sent. The server refuses the taken email,
        // and the screen stays open.
        type(register, R.id.edtPassword, "abcdef");
        type(register, R.id.edtRePassword, "abcdef");
        register.findViewById(R.id.btnSignup).performClick();
        TestServer.idleUntil(() -> "An account with this email already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("An account with this email already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void signingUpWhenTheCountriesCouldNotLoadAsksForACountry() {
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        // With no active network the country list never loads. Sign-up then stops at the empty
        // country with a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillSignUp(register);
        register.findViewById(R.id.btnSignup).performClick();
        assertEquals("country cannot be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void registrationsSocialButtonsEndInTheirCancelOrErrorPaths() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The Google and Facebook buttons each start a screen that is then cancelled. The LinkedIn
        // button shows its failure toast without a screen the test must end.
        for (int id : new int[]{R.id.imggoogleplus, R.id.imgfacebook}) {
            register.findViewById(id).performClick();
            providerCancels(register, shadowOf(register).getNextStartedActivity());
        }
        register.findViewById(R.id.imglinkedin).performClick();
        assertEquals("failed The LinkedIn sign-in service is not reachable here", ShadowToast.getTextOfLatestToast());
        // Idling runs anything still queued, so the zero count below also covers work posted after
        // the clicks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, TestServer.get().requestsTo("UserLogin").size());
        assertFalse(register.isFinishing());
    }

    @Test
    public void signUpScreenShowsTheForm() {
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        assertNotNull(signUp.findViewById(R.id.btnSignup));
    }

    // ---------------------------------------------------------------- settings

    @Test
    public void theSixSettingsSwitchesSaveTheirKeys() {
        signInAsha();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The ids and keys are parallel: each switch is paired with the session key it must save.
        int[] ids = {R.id.switch_jams_everyone, R.id.switch_jams_facilitator, R.id.switch_bursts,
                R.id.switch_pm_all, R.id.switch_pm_facilitator, R.id.switch_new_courses};
        String[] keys = {SessionKeys.Setting_Jams_Everyone, SessionKeys.Setting_Jams_Facilitator, SessionKeys.Setting_Bursts,
                SessionKeys.Setting_Personal_Messages, SessionKeys.Setting_Personal_Messages_Facilitator, SessionKeys.Setting_New_Courses};
        for (int i = 0; i < ids.length; i++) {
            Switch s = settings.findViewById(ids[i]);
            // Each switch is clicked twice from its starting state. For example, a switch that
            // starts checked saves "0" after the first click and "1" after the second.
            boolean was = s.isChecked();
            s.performClick();
            assertEquals(keys[i], was ? "0" : "1", session().get(keys[i]));
            s.performClick();
            assertEquals(keys[i], was ? "1" : "0", session().get(keys[i]));
        }
        // The toolbar's Done control closes the screen.
        settings.getToolTextDone().performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aSwitchTurnedOffShowsOffWhenSettingsOpenAgain() {
        signInAsha();
        // Both keys start at "1", and only the bursts switch is turned off. Reopening the screen
        // from the home drawer must show bursts off and jams still on.
        session().SaveStringPref(SessionKeys.Setting_Bursts, "1");
        session().SaveStringPref(SessionKeys.Setting_Jams_Everyone, "1");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.switch_bursts).performClick();
        settings.getToolTextDone().performClick();

        CourseActivity home = Robolectric.buildActivity(CourseActivity.class).setup().get();
        home.findViewById(R.id.txtDrawerSettings).performClick();
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertFalse(((Switch) settings.findViewById(R.id.switch_bursts)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.switch_jams_everyone)).isChecked());
    }

    // ---------------------------------------------------------------- profile

    private static ProfileActivity openProfile() throws Exception {
        // Waits until the verification list has three items in its adapter and three laid-out
        // rows, so verification() can find each row by name.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        RecyclerView list = profile.findViewById(R.id.recycle_verify);
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        return profile;
    }

    private static View verification(ProfileActivity profile, String name) {
        RecyclerView list = profile.findViewById(R.id.recycle_verify);
        // Searches only laid-out rows by their name text. It throws instead of returning null, so
        // a missing row fails the test with the name.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_verifyname)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void theProfileShowsTheSessionAndConnectsASocialAccount() throws Exception {
        signInAsha();
        ProfileActivity profile = openProfile();
        assertEquals("Asha Rao", ((TextView) profile.findViewById(R.id.txt_users_name)).getText().toString());
        assertEquals("5550100", ((TextView) profile.findViewById(R.id.txt_users_mobile)).getText().toString());
        assertEquals("asha@example.com", ((TextView) profile.findViewById(R.id.txt_users_email)).getText().toString());
        // Asha's "Gplus" row is already marked as checked, while "Facebook" offers a connect
        // button.
        assertEquals(View.VISIBLE, verification(profile, "Gplus").findViewById(R.id.imgChecked).getVisibility());
        View facebookRow = verification(profile, "Facebook");
        assertEquals(View.VISIBLE, facebookRow.findViewById(R.id.btnConnect).getVisibility());

        facebookRow.findViewById(R.id.btnConnect).performClick();
        Intent facebook = shadowOf(profile).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // The Facebook screen's result is handed back. The test waits for the row's checkmark,
        // then checks that the server stored "fb-7007" as user 7's facebook social_id.
        shadowOf(profile).receiveResult(facebook, Activity.RESULT_OK, new Intent()
                .putExtra("id", "fb-7007").putExtra("name", "Asha Rao").putExtra("email", "asha@example.com")
                .putExtra("imgUrl", "").putExtra("data", "{\"id\":\"fb-7007\",\"name\":\"Asha Rao\"}"));
        TestServer.idleUntil(() -> verification(profile, "Facebook").findViewById(R.id.imgChecked).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, verification(profile, "Facebook").findViewById(R.id.imgChecked).getVisibility());
        JsonObject linked = TestServer.get().find("users", "7").getAsJsonObject("social").getAsJsonObject("facebook");
        assertEquals("fb-7007", linked.get("social_id").getAsString());
    }

    private static boolean isPlaceholder(android.widget.ImageView view) {
        android.graphics.drawable.Drawable d = view.getDrawable();
        // The picture counts as a placeholder while there is no drawable or the drawable was
        // created from R.drawable.user_icon.
        return d == null || shadowOf(d).getCreatedFromResId() == R.drawable.user_icon;
    }

    @Test
    public void aPictureChosenAndCroppedIsUploadedSavedAndShown() throws Exception {
        signInAsha();
        // Granting these permissions first means tapping gallery or camera opens them at once,
        // with no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.imgChangePicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryView).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // A 40x30 red PNG in the cache directory stands for the picture chosen in the chooser. Its
        // file Uri is returned as the chooser's result.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A chosen picture goes to the cropper before anything is uploaded.
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper's Done click returns RESULT_OK. Its result intent is passed back to the
        // profile screen, which starts the upload.
        cropper.findViewById(R.id.txt_crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        TestServer.idleUntil(() -> !session().get(SessionKeys.UserProfileUrl).isEmpty());
        String url = session().get(SessionKeys.UserProfileUrl);
        // The saved profile URL points into the server's files as "profile_7_" plus the rest of
        // the name. Reading non-empty bytes from it shows the upload was stored.
        assertTrue(url, url.startsWith(TestServer.get().baseUrl() + "/files/profile_7_"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        assertEquals("7", last("UpdateProfilePic").get(WebKeys.user_id));
        // the new picture replaces the placeholder on the screen and in the drawer
        TestServer.idleUntil(() -> !isPlaceholder(profile.findViewById(R.id.img_user))
                && !isPlaceholder(profile.findViewById(R.id.userProfileImage)));
        assertFalse(isPlaceholder(profile.findViewById(R.id.img_user)));
        assertFalse(isPlaceholder(profile.findViewById(R.id.userProfileImage)));

        // Tapping the picture opens ImagePreviewActivity with the same URL in "ImagePath".
        profile.findViewById(R.id.img_user).performClick();
        Intent preview = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(url, preview.getStringExtra("ImagePath"));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploaded() throws Exception {
        signInAsha();
        // as on a device, DCIM lies in the external storage that the file provider shares from
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.imgChangePicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraView).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera app writes the photo into the file behind the Uri it was given
        Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The Profile folder must hold exactly one file, the one made for the camera. The Uri
        // given to the camera must end with that file's name.
        File[] shots = com.wellevio.and.Utils.FileUtils.createFolder(profile, "Profile").listFiles();
        assertEquals(1, shots.length);
        assertTrue(output.toString().endsWith(shots[0].getName()));
        // A 64x48 blue JPEG is written into that file, as the camera app would write the photo.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(shots[0])) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, because the photo is already in the file behind
        // EXTRA_OUTPUT.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);

        TestServer.idleUntil(() -> !session().get(SessionKeys.UserProfileUrl).isEmpty());
        String url = session().get(SessionKeys.UserProfileUrl);
        assertTrue(url, url.startsWith(TestServer.get().baseUrl() + "/files/profile_7_"));
        // A camera photo is uploaded under a ".jpg" name.
        assertTrue(url, url.endsWith(".jpg"));
    }

    @Test
    public void theGalleryAsksOnlyForStorageAndOpensOnceGranted() throws Exception {
        signInAsha();
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.imgChangePicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryView).performClick();
        // The gallery asks only for the two storage permissions, without CAMERA.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                List.of(asked.requestedPermissions));
        // Both results are 0, which is PackageManager.PERMISSION_GRANTED, so the chooser must open
        // afterwards.
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(profile).getNextStartedActivity().getAction());
    }

    @Test
    public void aChangedPasswordIsTheOneThatLogsInNext() throws Exception {
        signInAsha();
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.imgChangePassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtPassword)).setText("newpass99");
        ((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText("newpass98");
        // Mismatched fields are refused on the phone with a toast, and no ChangePassword request
        // is sent.
        dialog.findViewById(R.id.btnChangePassword).performClick();
        assertEquals("Password mismatch !!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestServer.get().requestsTo("ChangePassword").size());

        ((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText("newpass99");
        dialog.findViewById(R.id.btnChangePassword).performClick();
        TestServer.idleUntil(() -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());

        // Clearing the user id lets the next logins start signed out. The old password must then
        // fail and the new one succeed.
        session().SaveStringPref(SessionKeys.UserId, "");
        logIn(null, "asha@example.com", "secret12");
        assertEquals("", session().getUserId());
        logIn(null, "asha@example.com", "newpass99");
        assertEquals("7", session().getUserId());
    }

    // ---------------------------------------------------------------- web viewer and logout

    @Test
    public void theWebViewerLoadsAPageOrHandsAFileOn() throws Exception {
        // With Webview_Type "Webview_Url", the WebView extra is loaded into the WebView as a page.
        String page = TestServer.get().baseUrl() + "/files/course.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("WebView", page).putExtra("Webview_Type", "Webview_Url");
        WebviewActivity viewer = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals(page, shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());

        // An empty local pdf file with no type extra is handed to an outside viewer as ACTION_VIEW
        // pdf. The viewer screen then finishes.
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.pdf");
        doc.createNewFile();
        intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("WebView", doc.getPath());
        viewer = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        Intent view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void theJamsWebLoginIsTheSignedInUsers() {
        signInAsha();
        JamsWebViewActivity jams = Robolectric.buildActivity(JamsWebViewActivity.class).setup().get();
        // The signed-in user's email goes into the query URL-encoded, with "@" written as "%40".
        assertEquals(com.wellevio.and.Webservices.WebUrls.BaseTestUrl + "/jams_login.php?user_id=asha%40example.com",
                shadowOf((WebView) jams.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void logoutFromTheMenuClearsTheSession() {
        signInAsha();
        CourseActivity home = Robolectric.buildActivity(CourseActivity.class).setup().get();
        TextView entry = home.findViewById(R.id.txtDrawerLogin);
        // While someone is signed in, the drawer's login entry reads the logout string. Clicking
        // it clears the session's user id and name and restarts the home screen.
        assertEquals(home.getString(R.string.base_drawer_logout), entry.getText().toString());
        entry.performClick();
        assertEquals("", session().getUserId());
        assertEquals("", session().get(SessionKeys.name));
        assertEquals(CourseActivity.class.getName(), started(home));
        assertTrue(home.isFinishing());
    }
}
