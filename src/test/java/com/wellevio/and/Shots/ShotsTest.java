/*
 * Drives the shots screens under Robolectric against the in-process TestServer, from the shots
 * list through a shot's details, paying, preparing and the timed quiz to submission and scoring.
 * Each test builds the activities itself: it feeds one screen the intent that the previous screen
 * started, advances the main looper's virtual clock so timers and delayed posts fire, and polls
 * with TestServer.idleUntil for background work. It then checks screen text, started intents,
 * toasts and the data the server recorded. Some tests edit the server's shot data before building
 * the activity that fetches it, so that edit must come first. Started intents are drained from a
 * shadow before a click whose launch is checked, so the check reads the right intent.
 */
package com.wellevio.and.Shots;

import static com.wellevio.and.ByDegree.HomeTest.screen;
import static com.wellevio.and.ByDegree.HomeTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellevio.and.ByDegree.PayUActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegree.ShotCompletionActivity;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.MdPlayer.MAudioPlayer;
import com.wellevio.and.Services.BroadcastTimeService;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Shots.Services.MockTestTimerService;
import com.wellevio.and.Shots.Services.ShotOverallTimerService;
import com.wellevio.and.TestServer;
import com.wellevio.and.Utils.FileUtils;
import com.wellevio.and.server.EnrolEndpoints;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The shots list, a shot's details, paying, preparing, the quiz's timers and menu, and its submission. */
@RunWith(RobolectricTestRunner.class)
public class ShotsTest {

    @Before
    public void logIn() {
        // Runs before every test: it starts from TestServer.fresh() and writes a logged-in student
        // into the app's session, user 7 in course 101. Requests the screens send later carry
        // these ids; for example, startShotShowsTheShotItWasOpenedFor expects student_id "7".
        TestServer.fresh();
        MySession session = ByDegreeApplication.getSession();
        // UserId and id both hold the same user id, so either key the screens read gives 7.
        session.SaveStringPref(SessionKeys.UserId, "7");
        session.SaveStringPref(SessionKeys.id, "7");
        session.SaveStringPref(SessionKeys.name, "Asha Rao");
        session.SaveStringPref(SessionKeys.college_id, "1");
        session.SaveStringPref(SessionKeys.user_roll, "student");
        session.SaveStringPref(SessionKeys.CourseId, "101");
        session.SaveStringPref(SessionKeys.CourseName, "Java Programming");
    }

    /** Idles (the list asks 1 s after it opens) until the text shows. */
    static void waitFor(Activity a, String text) throws Exception {
        // Each poll moves the virtual clock on by 200 ms before testing the screen, so posts
        // delayed by a second, such as the list's first request, fire after about five polls.
        TestServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return screen(a).contains(text);
        });
        // Checked again after the wait so that a wait which ended without the text fails here, and
        // the message shows the whole screen.
        assertTrue(text + " in " + screen(a), screen(a).contains(text));
    }

    /** Clicks the list row that shows the text. */
    static void clickRow(Activity a, String text) {
        // Only the rows the RecyclerView has attached are searched, so a row scrolled out of view
        // is not found.
        ViewGroup rows = a.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A contains match picks the first attached row whose texts include the given text, so
            // a longer title that starts with it can match too.
            if (texts(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        // Lists every row's text so that a failed lookup shows what the list held.
        throw new AssertionError("no row " + text + " in " + texts(rows));
    }

    @Test
    public void aMockFolderOpensAfterItsInstructionsCountsDownAndBackLeavesIt() throws Exception {
        // The list is built and then waited on rather than read at once, because its content
        // arrives from the server after a delay.
        ShotsListActivity list = Robolectric.buildActivity(ShotsListActivity.class).setup().get();
        waitFor(list, "Demo quiz");
        assertTrue(screen(list).contains("Mock 1"));

        // A mock row opens an instructions dialog before anything else, and its positive button
        // starts the mock.
        clickRow(list, "Mock 1");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(texts(popup.getWindow().getDecorView()).contains("60 minutes for the whole mock"));
        ((AlertDialog) popup).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The mock opens as a folder inside the same list activity: the top-level shots go, and
        // the navigation title becomes the mock's name.
        waitFor(list, "Warm-up");
        assertFalse(screen(list).contains("Demo quiz"));
        assertEquals("Mock 1", ((TextView) list.findViewById(R.id.txt_title_nav)).getText().toString());
        // Three seconds of virtual time on a 60-minute mock leave 0:59:57. The pattern accepts
        // 0:59:50 through 0:59:59 so that a tick landing a little early or late still passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String left = ((TextView) list.findViewById(R.id.txt_sub_title_nav)).getText().toString();
        assertTrue(left, left.matches("0:59:5\\d"));

        // The first Back leaves only the folder, and the list reloads its top level, which must
        // not finish the activity.
        list.findViewById(R.id.lin_back_container).performClick();
        waitFor(list, "Demo quiz");
        assertTrue("the server keeps the mock's clock", screen(list).contains("Mock in progress"));
        assertFalse(list.isFinishing());
        // A second Back at the top level finishes the list.
        list.findViewById(R.id.lin_back_container).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void aPricedShotLeadsToPayingAndStaysUnpaidUntilPaidThenStartLeadsToPreparing() throws Exception {
        // The controller is kept so that pause and resume can later make the list reload its shots
        // from the server.
        ActivityController<ShotsListActivity> listController = Robolectric.buildActivity(ShotsListActivity.class).setup();
        ShotsListActivity list = listController.get();
        waitFor(list, "Pay 499");
        clickRow(list, "Advanced quiz");
        // A priced row opens the details screen with item_type "3", which the payment and
        // completion screens pass on later.
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals("3", details.getStringExtra("item_type"));

        TakeAShotActivity shot = Robolectric.buildActivity(TakeAShotActivity.class, details).setup().get();
        waitFor(shot, "Price: 499");
        Button button = shot.findViewById(R.id.btnStartShot);
        // An unpaid priced shot labels its start button Pay and shows its price.
        assertEquals("Pay", button.getText().toString());
        button.performClick();
        Intent pay = shadowOf(shot).getNextStartedActivity();
        assertEquals(ShotsPayActivity.class.getName(), pay.getComponent().getClassName());
        ShotsPayActivity paying = Robolectric.buildActivity(ShotsPayActivity.class, pay).setup().get();
        waitFor(paying, "INR 499.0");
        // The payment screen asks the server for its form data, and the first such request must
        // carry the shot's pay code and id.
        Map<String, String> asked = TestServer.get().requestsTo("formJsonData").get(0);
        assertEquals("1402", asked.get("pay_code"));
        assertEquals("5103", asked.get("pay_id"));

        // PayU's page ends on the failure URL: the shot stays to be paid.
        while (shadowOf(paying).getNextStartedActivityForResult() != null) {
            // the screens started so far
        }
        // Activities started for a result were drained just before, so the next one read is the
        // gateway that this click opens.
        paying.findViewById(R.id.btnPayu).performClick();
        Intent gateway = shadowOf(paying).getNextStartedActivityForResult().intent;
        assertEquals(PayUActivity.class.getName(), gateway.getComponent().getClassName());
        PayUActivity payPage = Robolectric.buildActivity(PayUActivity.class, gateway).setup().get();
        WebView web = payPage.findViewById(R.id.webView);
        // The test opens the page's URL itself with redirects turned off, so the Location header
        // holds the address the server sends the page to instead of being followed.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String failure = page.getHeaderField("Location");
        // The page-load callbacks run before the navigation, as they would on a device, so the
        // gateway activity sees a loaded page before the URL changes.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // Handing the redirect target to the WebViewClient acts as the page navigating there,
        // which makes the gateway set its result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, failure);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failure", shadowOf(payPage).getResultIntent().getStringExtra("Payment"));
        // The gateway's result intent, carrying Payment "failure", is delivered back to the
        // payment screen as an OK result.
        shadowOf(paying).receiveResult(gateway, Activity.RESULT_OK, shadowOf(payPage).getResultIntent());
        // Pausing and resuming the list makes it refetch, and the shot still shows as unpaid.
        listController.pause().resume();
        waitFor(list, "Pay 499");

        // Only a test's own call marks the payment paid.
        EnrolEndpoints.markPaid(TestServer.get(), gateway.getStringExtra("txnId"));
        listController.pause().resume();
        // Once paid, the row shows New instead of its price.
        waitFor(list, "New");
        assertFalse(screen(list).contains("Pay 499"));
        clickRow(list, "Advanced quiz");
        shot = Robolectric.buildActivity(TakeAShotActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(shot, "Advanced quiz");
        button = shot.findViewById(R.id.btnStartShot);
        // After payment the button's label is the start string, not Pay.
        assertEquals(shot.getString(R.string.shots_start), button.getText().toString());
        button.performClick();
        Intent prepare = shadowOf(shot).getNextStartedActivity();
        assertEquals(PreparingShotsActivity.class.getName(), prepare.getComponent().getClassName());
        // The preparing intent carries the shot's id, overall time and time type code as the
        // server gave them for this shot.
        assertEquals("5103", prepare.getStringExtra("shotsId"));
        assertEquals("10:00", prepare.getStringExtra("overalltime"));
        assertEquals("501", prepare.getStringExtra("timetypecode"));
    }

    @Test
    public void preparingDownloadsTheQuestionMediaAndStartsTheQuiz() throws Exception {
        // These are the extras that the details screen passes for the demo quiz.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreparingShotsActivity.class)
                .putExtra("shotsName", "Demo quiz").putExtra("shotsId", "5101")
                .putExtra("overalltime", "15:00").putExtra("timetypecode", "502");
        PreparingShotsActivity preparing = Robolectric.buildActivity(PreparingShotsActivity.class, intent).setup().get();
        // Preparing finishes itself once the download is done, so finishing marks the end of the
        // work.
        TestServer.idleUntil(() -> preparing.isFinishing());
        assertTrue(preparing.isFinishing());
        Intent quiz = shadowOf(preparing).getNextStartedActivity();
        assertEquals(ShotsActivity.class.getName(), quiz.getComponent().getClassName());
        // shot_type is not among the extras given, so it comes from the server. The other two
        // extras are passed through unchanged.
        assertEquals("1501", quiz.getStringExtra("shot_type"));
        assertEquals("502", quiz.getStringExtra("timetypecode"));
        assertEquals("5101", quiz.getStringExtra("shotsId"));

        File folder = FileUtils.createFolder(preparing, "Shots/ShotsQ");
        // Each downloaded file must match the test server's file byte for byte.
        for (String name : new String[]{"shot-q1002.png", "shot-q1003.wav", "shot-q1008.mp4", "shot-c1.wav", "shot-c3.wav"}) {
            assertArrayEquals(name, Files.readAllBytes(new File("stubs/server/files", name).toPath()),
                    Files.readAllBytes(new File(folder, name).toPath()));
        }
        // Exactly five entries means nothing beyond these media files was written to the folder.
        assertEquals(5, folder.list().length);
    }

    @Test
    public void preparingOfflineSaysSoAndLeaves() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetworkInfo returns null, which the preparing screen
        // treats as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreparingShotsActivity.class)
                .putExtra("shotsName", "Demo quiz").putExtra("shotsId", "5101")
                .putExtra("overalltime", "15:00").putExtra("timetypecode", "502");
        PreparingShotsActivity preparing = Robolectric.buildActivity(PreparingShotsActivity.class, intent).setup().get();
        // A plain idle is enough here, because the offline case ends without a server request.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Back does nothing here", preparing.isFinishing());
        assertEquals("Ugh! Something's not right with your internet.", ShadowToast.getTextOfLatestToast());
    }

    static JsonObject shotData(String id) {
        // A linear search over the server's shot list by id string. The object returned is the one
        // held in that list, so properties added to it change what the server serves to later
        // requests.
        for (JsonElement e : TestServer.get().data.getAsJsonObject("shots").getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        // Fails the test rather than returning null when the id is absent.
        throw new AssertionError("no shot " + id);
    }

    static String questionNo(ShotsActivity quiz) {
        // Reads the question counter, such as "Q1", which the tests use to track progress.
        return ((TextView) quiz.findViewById(R.id.txtQuesNo)).getText().toString();
    }

    /** The demo quiz as PreparingShotsActivity starts it, at its first question. */
    static ShotsActivity quiz() throws Exception {
        // These are the same extras PreparingShotsActivity gives the quiz, with shot_type "1501"
        // and an empty shot_menu.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShotsActivity.class)
                .putExtra("shotsName", "Demo quiz").putExtra("shotsId", "5101").putExtra("overalltime", "15:00")
                .putExtra("timetypecode", "502").putExtra("shot_menu", "").putExtra("shot_type", "1501");
        ShotsActivity quiz = Robolectric.buildActivity(ShotsActivity.class, intent).setup().get();
        // Q1 appears only after the question list has loaded, so the quiz is returned ready to
        // answer.
        TestServer.idleUntil(() -> questionNo(quiz).equals("Q1"));
        return quiz;
    }

    static void next(ShotsActivity quiz) {
        // Clicks Next and then runs the posted work without moving the clock, so question timers
        // do not advance.
        quiz.findViewById(R.id.txtNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view that shows the text. */
    static View find(View root, String text) {
        // Matches the exact text and only views that are shown, so a view that is hidden, or whose
        // parent is hidden, is skipped.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // A depth-first search in child order that returns the first match. Callers click the
            // result directly, so a missing text fails as a null pointer.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static JsonArray serverAnswers() {
        JsonObject shots = TestServer.get().data.getAsJsonObject("shots");
        // Returns an empty array until the server holds its first answer, so size() can be polled
        // from the start.
        return shots.has("answers") ? shots.getAsJsonArray("answers") : new JsonArray();
    }

    @Test
    public void theTimersMoveThroughEveryQuestionAndTheOverallTimeEndsTheShot() throws Exception {
        ShotsActivity quiz = quiz();
        List<String> seen = new ArrayList<>();
        boolean instructions = false;
        // 15 minutes in one-second steps, and a little more.
        for (int second = 0; second < 15 * 60 + 5 && !quiz.isFinishing(); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The current question is recorded only when it differs from the last one seen, so
            // seen holds the order of questions without repeats.
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(questionNo(quiz))) {
                seen.add(questionNo(quiz));
            }
            // The instructions text is looked for at every step, because it shows only briefly
            // between a question and its answer.
            instructions |= find(quiz.getWindow().getDecorView(), "Answer both parts.") != null;
            // At 300 seconds, 15:00 less 5 minutes gives 10:00. The pattern also accepts 9:50
            // through 9:59 for a timer a tick or so ahead.
            if (second == 60 * 5) {
                String left = ((TextView) quiz.findViewById(R.id.txtOverallTime)).getText().toString();
                assertTrue(left, left.matches("9:5\\d|10:00"));
            }
        }
        // Every question must come up once, in order, by its own timer alone.
        assertEquals(List.of("Q1", "Q2", "Q3", "Q4", "Q5", "Q6", "Q7", "Q8", "Q9", "Q10", "Q11", "Q12"), seen);
        assertTrue("506: instructions between question and answer", instructions);
        assertTrue(quiz.isFinishing());
        // The overall timer ends the quiz by opening the completion screen with the answers
        // gathered so far.
        Intent done = shadowOf(quiz).getNextStartedActivity();
        assertEquals(ShotCompletionActivity.class.getName(), done.getComponent().getClassName());
        // Question 12 (456) has no countdown: it was still open when the overall time ran out.
        JSONObject sent = new JSONObject(done.getStringExtra("shotArray"));
        // The answers array identifies the shot it belongs to.
        assertEquals("5101", sent.getString("shot_id"));
    }

    @Test
    public void aNewUserTakesTheDemoQuizFromTheListToItsSubmissionAndTheServerHoldsEachAnswer() throws Exception {
        // This test walks the whole chain, feeding each screen the intent that the previous screen
        // started.
        ActivityController<ShotsListActivity> listController = Robolectric.buildActivity(ShotsListActivity.class).setup();
        ShotsListActivity list = listController.get();
        waitFor(list, "Demo quiz");
        clickRow(list, "Demo quiz");
        TakeAShotActivity details = Robolectric.buildActivity(TakeAShotActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The details screen shows the question count once the server's data arrives.
        waitFor(details, "12 questions");
        details.findViewById(R.id.btnStartShot).performClick();
        PreparingShotsActivity preparing = Robolectric.buildActivity(PreparingShotsActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        TestServer.idleUntil(() -> preparing.isFinishing());
        ShotsActivity quiz = Robolectric.buildActivity(ShotsActivity.class,
                shadowOf(preparing).getNextStartedActivity()).setup().get();
        TestServer.idleUntil(() -> questionNo(quiz).equals("Q1"));

        // Answers the first question by choosing the option shown as 4.
        find(quiz.getWindow().getDecorView(), "4").performClick();
        // Eleven clicks of Next take the quiz from Q1 to Q12. The assertion after each click
        // checks that it moved exactly one question.
        for (int q = 1; q < 12; q++) {
            if (q == 6 || q == 7) {
                // Time codes 506 and 505 show the answer after the question's (and instructions') time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(q == 6 ? 16 : 11));
            }
            if (q == 10) {
                // Question 10 takes two choices, both clicked before moving on.
                find(quiz.getWindow().getDecorView(), "2").performClick();
                find(quiz.getWindow().getDecorView(), "5").performClick();
            }
            next(quiz);
            assertEquals("Q" + (q + 1), questionNo(quiz));
        }
        // On the last question, Next is hidden and Submit ends the quiz.
        assertFalse(quiz.findViewById(R.id.txtNext).isShown());
        quiz.findViewById(R.id.txtSubmit).performClick();
        TestServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return quiz.isFinishing();
        });
        // Answers are saved one at a time and may reach the server after the quiz has finished, so
        // the test waits for all twelve.
        TestServer.idleUntil(() -> serverAnswers().size() == 12);
        assertEquals("each question's answer", 12, serverAnswers().size());

        ShotCompletionActivity completion = Robolectric.buildActivity(ShotCompletionActivity.class,
                shadowOf(quiz).getNextStartedActivity()).setup().get();
        TestServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return completion.isFinishing();
        });
        // The completion screen reports the score in a toast.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("score 2/6"));
        // After scoring, completion opens the details of the priced shot 5103 with item_type "3".
        Intent pay = shadowOf(completion).getNextStartedActivity();
        assertEquals(TakeAShotActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("5103", pay.getStringExtra("shotsId"));
        assertEquals("3", pay.getStringExtra("item_type"));

        // The resumed list must show the demo quiz as Completed.
        listController.pause().resume();
        waitFor(list, "Completed");
        // Drains the screens the list started earlier, so the null check below sees only what the
        // next click opens.
        while (shadowOf(list).getNextStartedActivity() != null) {
            // the screens started so far
        }
        clickRow(list, "Demo quiz");
        // A completed shot gives a toast and opens nothing.
        assertEquals("This shot is already Completed", ShadowToast.getTextOfLatestToast());
        assertNull("a completed shot doesn't open", shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void anAnswerLeftOfflineGoesWithTheFinalSave() throws Exception {
        ShotsActivity quiz = quiz();
        ConnectivityManager cm = (ConnectivityManager) quiz.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so that it can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        find(quiz.getWindow().getDecorView(), "4").performClick();
        next(quiz);
        // While offline, answering and moving on sends no per-question save to the server.
        assertTrue(TestServer.get().requestsTo("Shot_OnetoOne_Question_Save").isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Ten clicks take the quiz from Q2 to Q12.
        for (int q = 2; q < 12; q++) {
            next(quiz);
        }
        quiz.findViewById(R.id.txtSubmit).performClick();
        TestServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return quiz.isFinishing();
        });
        Intent done = shadowOf(quiz).getNextStartedActivity();
        // The answer that was never saved still travels in the array given to completion. That
        // array writes question-id with a hyphen, while the server stores question_id.
        assertTrue(done.getStringExtra("shotArray").contains("\"question-id\":\"1001\""));
        // The server has not yet received it, so only the final save can deliver it.
        assertFalse(serverAnswers().toString().contains("\"question_id\":\"1001\""));

        ShotCompletionActivity completion = Robolectric.buildActivity(ShotCompletionActivity.class, done).setup().get();
        TestServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return completion.isFinishing();
        });
        boolean kept = false;
        // Scans every stored answer for question 1001. The option clicked as 4 must be stored with
        // "b" in its answer_data.
        for (JsonElement e : serverAnswers()) {
            kept |= e.getAsJsonObject().get("question_id").getAsString().equals("1001")
                    && e.getAsJsonObject().get("answer_data").toString().contains("\"b\"");
        }
        assertTrue("the server holds the offline answer", kept);
    }

    @Test
    public void eachSavedAnswerCarriesTheQuestionTimeShown() throws Exception {
        ShotsActivity quiz = quiz();
        // After three seconds of virtual time the question timer shows a value, read before
        // answering.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String shown = ((TextView) quiz.findViewById(R.id.txtQuesTime)).getText().toString();
        find(quiz.getWindow().getDecorView(), "4").performClick();
        // next() idles without moving the clock, so the timer still shows the value that was read.
        next(quiz);
        TestServer.idleUntil(() -> serverAnswers().size() == 1);
        // The answer's answer_time must be exactly the text the timer showed.
        assertEquals(shown, serverAnswers().get(0).getAsJsonObject().get("answer_time").getAsString());
    }

    @Test
    public void shotActivitysAnswersAreKeptAndScored() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShotActivity.class)
                .putExtra("shotsName", "Warm-up").putExtra("shotsId", "5102");
        ShotActivity shot = Robolectric.buildActivity(ShotActivity.class, intent).setup().get();
        waitFor(shot, "Dolphin");
        // Dolphin is the choice on the Warm-up's first question.
        find(shot.getWindow().getDecorView(), "Dolphin").performClick();
        // The first Next moves to the Warm-up's second question, and the second Next ends the shot
        // and opens completion.
        shot.findViewById(R.id.btnNext).performClick();
        shot.findViewById(R.id.btnNext).performClick();
        ShotCompletionActivity completion = Robolectric.buildActivity(ShotCompletionActivity.class,
                shadowOf(shot).getNextStartedActivity()).setup().get();
        TestServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return completion.isFinishing();
        });
        JsonObject submitted = TestServer.get().data.getAsJsonObject("shots").getAsJsonArray("submissions")
                .get(0).getAsJsonObject();
        // The one choice made scores 1.
        assertEquals(1, submitted.get("score").getAsInt());
    }

    @Test
    public void aTimeoutAfterShotActivityComesBackToTheFrontMovesOnOneQuestion() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShotActivity.class)
                .putExtra("shotsName", "Warm-up").putExtra("shotsId", "5102");
        ActivityController<ShotActivity> controller = Robolectric.buildActivity(ShotActivity.class, intent).setup();
        ShotActivity shot = controller.get();
        waitFor(shot, "Dolphin");
        // Back from the camera or the gallery.
        controller.pause().stop().restart().start().resume();
        // Type 2 on the countdown action is what the shot screen handles as a question's timeout.
        shot.sendBroadcast(new Intent(ShotActivity.Action_COUNTDOWN_Shots).putExtra("Type", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(shot).contains("Name one planet."));
        // One broadcast must move exactly one question. The Warm-up has two, so handling it twice
        // would pass the last question and finish the activity.
        assertFalse("the second question is still open", shot.isFinishing());
    }

    @Test
    public void aTimerJobRunsItsCountdownToTheEndAndIsThenFinished() throws Exception {
        PersistableBundle extras = new PersistableBundle();
        // Each service is given a two-second countdown in both formats, and each reads the one it
        // uses.
        extras.putString("QuestionTime", "00:02");
        extras.putString("mockTime", "00:00:02");
        for (Class<? extends JobService> c : List.of(BroadcastTimeService.class, ShotOverallTimerService.class, MockTestTimerService.class)) {
            // create() runs the service's onCreate before the job starts.
            JobService job = Robolectric.buildService(c).create().get();
            // A job that onStartJob reports done is unbound and destroyed, cancelling its countdown.
            assertTrue(c.getName(), job.onStartJob(new JobParameters(null, null, 1, extras, null, null, 0, false, false, false, null, null, null)));
            // Three seconds of virtual time outlast the two-second countdown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Each service must call jobFinished itself when its countdown ends.
            assertTrue(c.getName(), shadowOf(job).getIsJobFinished());
        }
    }

    /** The view under root that shows the text, shown on screen or not (a closed drawer's entries). */
    static View anyWithText(View root, String text) {
        // The same search as find but without the shown check, so it reaches entries in a closed
        // drawer.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = anyWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void fromMenu(ShotsActivity quiz, String entry) {
        // Opens the quiz's drawer, then allows a second for it to open.
        quiz.findViewById(R.id.txtMenu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The entry is looked up inside the drawer's menu. A missing entry fails as a null
        // pointer.
        anyWithText(quiz.findViewById(R.id.drawer_lin_menu), entry).performClick();
        // Another second lets the chosen question's fragment replace the current one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Prepares the menu shot "Reading and listening" and opens it at its first question. */
    private static ShotsActivity startMenuShot() throws Exception {
        // Every media source is given a 60-second duration, so the shot's clip can be prepared and
        // played under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Clears the uri held by the shared audio player instance before the menu shot loads its
        // clip.
        MAudioPlayer.getInstance().clearUri();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreparingShotsActivity.class)
                .putExtra("shotsName", "Reading and listening").putExtra("shotsId", "5104")
                .putExtra("overalltime", "10:00").putExtra("timetypecode", "502");
        PreparingShotsActivity preparing = Robolectric.buildActivity(PreparingShotsActivity.class, intent).setup().get();
        // Preparing downloads the menu shot's media first, and its started intent then opens the
        // quiz.
        TestServer.idleUntil(() -> preparing.isFinishing());
        ShotsActivity quiz = Robolectric.buildActivity(ShotsActivity.class,
                shadowOf(preparing).getNextStartedActivity()).setup().get();
        TestServer.idleUntil(() -> questionNo(quiz).equals("Q1"));
        return quiz;
    }

    @Test
    @Config(shadows = com.wellevio.and.Shots.Fragments.ShotsTest.Microphone.class)
    public void aMenuShotShowsItsPageAndClipGoesBetweenQuestionsKeepsTheirAnswersAndZipsItsRecordings() throws Exception {
        ShotsActivity quiz = startMenuShot();
        View decor = quiz.getWindow().getDecorView();

        WebView page = quiz.findViewById(R.id.webview_epub);
        // A menu shot first shows its passage page, loaded from the test server, over the
        // questions.
        assertEquals(TestServer.get().baseUrl() + "/files/shot-passage.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.isShown());
        assertFalse("the page covers the questions", quiz.findViewById(R.id.container).isShown());
        // The shot's clip starts playing while the page is shown.
        assertTrue("the clip plays", MAudioPlayer.getInstance().getmMediaPlayer().isPlaying());
        // Closing the page reveals the first question.
        quiz.findViewById(R.id.imgEpubClose).performClick();
        assertTrue(screen(quiz).contains("Which word of the passage names a thing?"));

        find(decor, "river").performClick();
        fromMenu(quiz, "Question 2");
        assertEquals("Q2", questionNo(quiz));
        // The audio answer fragment is found by its class name tag, because its buttons sit in
        // that fragment's view.
        View answer = quiz.getSupportFragmentManager().findFragmentByTag(
                com.wellevio.and.Shots.Fragments.AnsAudioFragment.class.getName()).getView();
        answer.findViewById(R.id.btnRecord).performClick();
        answer.findViewById(R.id.btnStop).performClick();

        // Moving away from a question and back through the menu must restore what was answered
        // there.
        fromMenu(quiz, "Question 1");
        assertTrue("the choice is kept", ((RadioButton) find(decor, "river")).isChecked());
        fromMenu(quiz, "Question 2");
        answer = quiz.getSupportFragmentManager().findFragmentByTag(
                com.wellevio.and.Shots.Fragments.AnsAudioFragment.class.getName()).getView();
        // A question already recorded shows Record disabled and Play enabled.
        assertFalse("the recording is kept", answer.findViewById(R.id.btnRecord).isEnabled());
        assertTrue(answer.findViewById(R.id.btnPlay).isEnabled());

        quiz.findViewById(R.id.txtSubmit).performClick();
        TestServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return quiz.isFinishing();
        });
        Intent done = shadowOf(quiz).getNextStartedActivity();
        // The recordings go to completion as a zip file, whose path is passed in the intent.
        assertTrue(done.getStringExtra("zipPath").endsWith("Shots/ShotsA.zip"));
        ShotCompletionActivity completion = Robolectric.buildActivity(ShotCompletionActivity.class, done).setup().get();
        TestServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return completion.isFinishing();
        });
        JsonObject submitted = TestServer.get().data.getAsJsonObject("shots").getAsJsonArray("submissions")
                .get(0).getAsJsonObject();
        assertEquals("5104", submitted.get("shot_id").getAsString());
        assertEquals(1, submitted.get("score").getAsInt());
        // Strips the server's files prefix from the uploaded URL. For example, baseUrl() +
        // "/files/x.zip" becomes "x.zip", the key under which the server holds the bytes.
        String zip = submitted.get("zip").getAsString().substring((TestServer.get().baseUrl() + "/files/").length());
        List<String> entries = new ArrayList<>();
        // Lists the uploaded zip's entries in memory.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(TestServer.get().files.get(zip)))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                entries.add(e.getName());
            }
        }
        // Only the one recording made goes into the zip, as a .3gp file.
        assertEquals(1, entries.size());
        assertTrue(entries.get(0), entries.get(0).endsWith(".3gp"));
    }

    @Test
    public void aMenuShotsAudioQuestionLeftUnrecordedCanStillBeRecordedOnReturn() throws Exception {
        ShotsActivity quiz = startMenuShot();
        quiz.findViewById(R.id.imgEpubClose).performClick();

        // Question 2 is visited twice without recording anything.
        fromMenu(quiz, "Question 2");
        fromMenu(quiz, "Question 1");
        fromMenu(quiz, "Question 2");
        View answer = quiz.getSupportFragmentManager().findFragmentByTag(
                com.wellevio.and.Shots.Fragments.AnsAudioFragment.class.getName()).getView();
        // A question never recorded must still offer Record and no Play.
        assertTrue("nothing was recorded", answer.findViewById(R.id.btnRecord).isEnabled());
        assertFalse(answer.findViewById(R.id.btnPlay).isEnabled());
    }

    @Test
    public void aQuestionListTheServerFailsOnClosesTheQuiz() throws Exception {
        // Replaces the demo quiz's question list with a string, so the question request fails.
        shotData("5101").addProperty("questions", "none");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShotsActivity.class)
                .putExtra("shotsName", "Demo quiz").putExtra("shotsId", "5101").putExtra("overalltime", "15:00")
                .putExtra("timetypecode", "502").putExtra("shot_menu", "").putExtra("shot_type", "1501");
        ShotsActivity quiz = Robolectric.buildActivity(ShotsActivity.class, intent).setup().get();
        TestServer.idleUntil(quiz::isFinishing);
        // When questions cannot be loaded, the quiz finishes itself with a toast.
        assertTrue("Back does nothing here", quiz.isFinishing());
        assertEquals("Unable to load questions", ShadowToast.getTextOfLatestToast());
    }

    /** ShotActivity on the Warm-up, whose first question, of the type given, is answered by a recording. */
    private static ShotActivity recordedAnswerShot(String questionType) throws Exception {
        // Edits the Warm-up's first question before the screen fetches it, so it loads with an
        // audio link and a recorded answer.
        JsonObject q = shotData("5102").getAsJsonArray("questions").get(0).getAsJsonObject();
        q.addProperty("question_type", questionType);
        q.addProperty("question_link", "/files/shot-q1003.wav");
        q.addProperty("answer_type", "audio");
        ShotActivity shot = Robolectric.buildActivity(ShotActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShotActivity.class).putExtra("shotsName", "Warm-up").putExtra("shotsId", "5102")).setup().get();
        // The Record button shows once the question has loaded.
        waitFor(shot, "Record");
        return shot;
    }

    @Test
    @Config(shadows = com.wellevio.and.Shots.Fragments.ShotsTest.Microphone.class)
    public void shotActivitysRecordingThatCannotStartGivesNoAnswer() throws Exception {
        ShotActivity shot = recordedAnswerShot("text");
        // the recordings' folder is gone once the screen is open
        new File(Environment.getExternalStorageDirectory(), "DCIM/ByDegree/Shots").delete();
        View decor = shot.getWindow().getDecorView();
        find(decor, "Record").performClick();
        // A recording that cannot start leaves Record enabled.
        assertTrue(find(decor, "Record").isEnabled());
        // Two clicks of Next end the Warm-up and start completion with the answers.
        shot.findViewById(R.id.btnNext).performClick();
        shot.findViewById(R.id.btnNext).performClick();
        JSONObject sent = new JSONObject(shadowOf(shot).getNextStartedActivity().getStringExtra("shotArray"));
        // The unrecorded question is sent with an empty answer value.
        assertEquals("", sent.getJSONArray("answer").getJSONObject(0).getString("answer-value"));
    }

    @Test
    @Config(shadows = com.wellevio.and.Shots.Fragments.ShotsTest.Microphone.class)
    public void shotActivitysRecordingPlaysWhileTheQuestionAudioIsOn() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player created is collected, so the last one can be checked after Play.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // as on a device, a call the player's state doesn't allow fails
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        // as on a device, DCIM lies in the external storage
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        ShotActivity shot = recordedAnswerShot("audio");
        // Turns the question's audio on before recording, so the recording plays while that audio
        // is on.
        shot.findViewById(R.id.playPauseImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/ByDegree/Shots");
        View decor = shot.getWindow().getDecorView();
        find(decor, "Record").performClick();
        find(decor, "Stop").performClick();
        find(decor, "Play").performClick();
        ShadowMediaPlayer playing = players.get(players.size() - 1);
        // The latest player must be playing the recording, the only file in the folder.
        assertEquals(DataSource.toDataSource(folder.listFiles()[0].getPath()), playing.getDataSource());
        // STARTED shows that playback began even with the question audio on.
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
    }

    private static StartShotAcitivity startShot(String shown) throws Exception {
        StartShotAcitivity start = Robolectric.buildActivity(StartShotAcitivity.class, new Intent(RuntimeEnvironment
                .getApplication(), StartShotAcitivity.class).putExtra("shotsName", "Warm-up").putExtra("shotsId", "5102"))
                .setup().get();
        // Waits until the given text shows, which means the shot's data has loaded.
        waitFor(start, shown);
        return start;
    }

    @Test
    public void startShotShowsTheShotItWasOpenedFor() throws Exception {
        startShot("Which one is a mammal?");
        // The first question request carries the logged-in student's id.
        assertEquals("7", TestServer.get().requestsTo("Shotquestion").get(0).get("student_id"));
    }

    @Test
    public void startShotsVideoAnswerIsRecordedIntoAFileOfItsOwn() throws Exception {
        // as on a device, DCIM lies in the external storage that the file provider shares from
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // The permissions are granted beforehand, so the upload button goes straight to the
        // capture intent without asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Makes the first question a video question before the screen loads it.
        shotData("5102").getAsJsonArray("questions").get(0).getAsJsonObject().addProperty("question_type", "video");
        StartShotAcitivity start = startShot("Question 1");
        start.findViewById(R.id.btnUploadImage).performClick();
        // The capture intent is started for a result, and its output extra is where the recording
        // is to be written.
        Uri out = shadowOf(start).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI, not a file path, for a .mp4 file.
        assertEquals("content", out.getScheme());
        assertTrue(out.getPath(), out.getPath().endsWith(".mp4"));
        // The shots folder under DCIM exists once the capture is started.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ByDegree/Shots").isDirectory());
    }
}
