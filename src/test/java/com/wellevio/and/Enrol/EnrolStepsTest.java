/*
 * Drives the enrolment flow end to end against the local test server. The stepped activity shows
 * the form and submits it, verifies a mobile number with a one-time code read back from the
 * server's outbox, and reaches the payment page, including after being stopped and restarted while
 * it loads. Other tests check three more things: a stored radio choice is saved by its key,
 * removing the fields page before its form request ends raises nothing, and the step bar counts
 * and measures as expected. Each flow test logs in and stores the clicked course id in the
 * session, then idles the main looper until the expected text appears.
 */
package com.wellevio.and.Enrol;

import static com.wellevio.and.ByDegree.CoursesTest.login;
import static com.wellevio.and.ByDegree.CoursesTest.page;
import static com.wellevio.and.ByDegree.CoursesTest.row;
import static com.wellevio.and.ByDegree.CoursesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Enrol.Fragments.EnrolFieldsFragment;
import com.wellevio.and.Enrol.Fragments.EnrolPayFragment;
import com.wellevio.and.Enrol.Fragments.EnrolVerifyFragment;
import com.wellevio.and.Enrol.Views.EnrolSteps;
import com.wellevio.and.Fragments.FormFieldsFragment;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.TestServer;
import com.wellevio.and.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EnrolStepsTest {

    /**
     * Replaced before every test, so requestsTo counts and the outbox array hold only this test's
     * traffic.
     */
    private BackendServer server;

    @Before
    public void startServer() {
        server = TestServer.fresh();
    }

    @Test
    public void theSteppedHostVerifiesTheMobileWithAOneTimeCodeThenShowsThePayment() throws Exception {
        // login, page, row and waitFor are shared helpers from CoursesTest.
        login("8", "[{\"id\":\"201\"}]");
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.clickedCourseId, "202");
        // The steps extra names three steps, and the test walks through form, verification and
        // payment in that order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnrolStepsActivity.class)
                .putExtra("steps", "{\"step1\":\"1\",\"step2\":\"1\",\"step3\":\"1\"}");
        EnrolStepsActivity steps = Robolectric.buildActivity(EnrolStepsActivity.class, intent).setup().get();
        // Lets 1.5 s of main-looper time pass so the form request can be answered and its fields
        // drawn before waitFor looks for them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(steps, "Mobile Number");

        ((CheckBox) steps.findViewById(R.id.check_tc)).setChecked(true);
        // The terms box is checked before Next is tapped; the assertion below expects exactly one
        // form submission to reach the server.
        page(steps, FormFieldsFragment.class).getView().findViewById(R.id.btnNext).performClick();
        waitFor(steps, "mobile");
        assertEquals(1, server.requestsTo("Enrol_Fields_Data_Submit").size());

        // Taps the connect button on the verify list's mobile row, which opens the code dialog and
        // sends a code to the outbox.
        row(steps, R.id.recycle_verify, "mobile").findViewById(R.id.btnConnect).performClick();
        Dialog otp = ShadowDialog.getLatestDialog();
        TestServer.idleUntil(() -> "A code was sent to 5550101".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray outbox = server.array("outbox");
        // Takes the newest outbox message and strips every non-digit, leaving only its digits as
        // the code to type.
        String code = outbox.get(outbox.size() - 1).getAsJsonObject().get("text").getAsString().replaceAll("\\D", "");

        EditText edtOtp = otp.findViewById(R.id.edtOtp);
        // Picks a wrong code that must differ from the real one: 222222 if the sent code is
        // 111111, otherwise 111111.
        edtOtp.setText(code.equals("111111") ? "222222" : "111111");
        otp.findViewById(R.id.btnSubmitOtp).performClick();
        TestServer.idleUntil(() -> "The code is not correct".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("a wrong code keeps the dialog", otp.isShowing());
        edtOtp.setText(code);
        otp.findViewById(R.id.btnSubmitOtp).performClick();
        // Waits for the dialog to close after the correct code, so the success toast checked next
        // belongs to this submit.
        TestServer.idleUntil(() -> !otp.isShowing());
        assertEquals("Mobile number verified", ShadowToast.getTextOfLatestToast());
        // Idles once more so the verify list redraws and the tick on the mobile row can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row(steps, R.id.recycle_verify, "mobile").findViewById(R.id.imgChecked).isShown());

        page(steps, EnrolVerifyFragment.class).getView().findViewById(R.id.btnNext).performClick();
        // One second passes before waiting for the price text, and the payment page must then show
        // both pay buttons.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(steps, "INR 599.0");
        EnrolPayFragment pay = page(steps, EnrolPayFragment.class);
        assertTrue(pay.getView().findViewById(R.id.btnPayu).isShown());
        assertTrue(pay.getView().findViewById(R.id.btnPapypal).isShown());
    }

    @Test
    public void leavingDuringTheLoaderAfterSkippingVerificationShowsThePaymentOnReturn() throws Exception {
        login("8", "[{\"id\":\"201\"}]");
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.clickedCourseId, "202");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnrolStepsActivity.class)
                .putExtra("steps", "{\"step1\":\"1\",\"step2\":\"1\",\"step3\":\"1\"}");
        ActivityController<EnrolStepsActivity> controller = Robolectric.buildActivity(EnrolStepsActivity.class, intent).setup();
        EnrolStepsActivity steps = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(steps, "Mobile Number");
        ((CheckBox) steps.findViewById(R.id.check_tc)).setChecked(true);
        page(steps, FormFieldsFragment.class).getView().findViewById(R.id.btnNext).performClick();
        waitFor(steps, "mobile");

        // Skipping verification starts the move to payment, and the activity is paused, saved and
        // stopped right after, while that load is still running.
        page(steps, EnrolVerifyFragment.class).getView().findViewById(R.id.txtSkip).performClick();
        controller.pause().saveInstanceState(new Bundle()).stop();
        // One second of main-looper time passes while the activity is stopped, so any callback
        // from the load arrives then. After the restart the payment page must still appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        controller.restart().start().resume();
        waitFor(steps, "INR 599.0");
        assertTrue(page(steps, EnrolPayFragment.class).getView().findViewById(R.id.btnPayu).isShown());
    }

    @Test
    public void aStoredRadioChoiceOtherThanTheFirstIsSubmittedAsItsKey() throws Exception {
        login("8", "[]");
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.clickedCourseId, "101");
        // Seeds an earlier enrolment for user 8 and course 101 whose field 7 holds the key "f".
        // The form opens with that radio chosen, and waitFor finds it shown by its label.
        server.array("enrolments").add(new JsonParser().parse("{\"user_id\":\"8\",\"course_id\":\"101\",\"verified\":[],"
                + "\"values\":{\"4\":[\"560001\"],\"5\":[\"Bengaluru\"],\"7\":[\"f\"],\"10\":[\"15-01-2000\"],\"13\":[\"x.png\"]}}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnrolStepsActivity.class)
                .putExtra("steps", "{\"step1\":\"1\",\"step2\":\"1\",\"step3\":\"1\"}");
        EnrolStepsActivity steps = Robolectric.buildActivity(EnrolStepsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(steps, "Female");
        ((CheckBox) steps.findViewById(R.id.check_tc)).setChecked(true);
        page(steps, FormFieldsFragment.class).getView().findViewById(R.id.btnNext).performClick();
        // After Next, the form data saved in the session must hold the stored key as ["f"], with
        // its quotes escaped because it sits inside a JSON string, rather than the label.
        String form = ByDegreeApplication.getSession().get(SessionKeys.FormData);
        assertTrue(form, form.contains("[\\\"f\\\"]"));
        waitFor(steps, "mobile");
    }

    /** A host for the fields page, which no screen of the app holds. */
    public static class Host extends FragmentActivity implements EnrolFieldsFragment.OnEnrolFieldsFragmentListener {
        /**
         * Ignores every action; the test only checks that removing the fragment raises nothing.
         */
        @Override
        public void OnEnrolFieldsFragmentInteraction(int action) {
        }
    }

    @Test
    public void leavingTheFieldsPageBeforeItsFormArrivesIsQuiet() throws Exception {
        login("8", "[]");
        ByDegreeApplication.getSession().SaveStringPref(SessionKeys.clickedCourseId, "101");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        EnrolFieldsFragment fields = new EnrolFieldsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fields).commitNow();
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        boolean[] done = {false};
        // Listens for any finished request whose URL contains formJsonData. It is registered after
        // the add, so it catches the fragment's form request once that request ends.
        ByDegreeApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> done[0] |= r.getUrl().contains("formJsonData"));
        // Removes the fragment at once, before its form request is answered, then idles until that
        // request finishes. The test passes if nothing throws when the response arrives for a
        // detached fragment.
        host.getSupportFragmentManager().beginTransaction().remove(fields).commitNow();
        TestServer.idleUntil(() -> done[0]);
        assertTrue(done[0]);
    }

    @Test
    public void theStepBarTakesOneOrFourSteps() {
        // Runs the same check for a bar of one step and a bar of four.
        for (int count : new int[]{1, 4}) {
            EnrolSteps bar = new EnrolSteps(RuntimeEnvironment.getApplication());
            bar.setSteps(count);
            // An exact 400 px width gives the bar a size before steps advance; the height spec 0
            // is UNSPECIFIED with size 0.
            bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0);
            for (int i = 0; i < 4; i++) {
                bar.nextStep();
            }
            // Four nextStep calls are always enough to reach the end, so the position must stop at
            // the last index, count - 1: 0 for one step and 3 for four.
            assertEquals(count - 1, bar.getCurrentPos());
        }
    }

    @Test
    public void aWrapContentStepBarIsWideEnoughForThreeCircles() {
        EnrolSteps bar = new EnrolSteps(RuntimeEnvironment.getApplication());
        // With no step count set and an AT_MOST limit of 1000, the bar chooses its own width,
        // which must be at least 180 px, three diameters of 60.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), 0);
        assertTrue("three circles of radius 30", bar.getMeasuredWidth() >= 3 * 2 * 30);
    }
}
