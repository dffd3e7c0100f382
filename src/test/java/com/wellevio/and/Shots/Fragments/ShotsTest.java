/*
 * Robolectric tests of ShotsActivity running the demo quiz 5101 from the fake server's data.
 * Before each test, a student session for user 7 in course 101 is stored, every media clip is made
 * 2 s long, and the MAudioPlayer instance's uri is cleared. The helpers open the quiz at Q1 and
 * press Next to reach a given question, find views by their visible text, and type on
 * BdKeyboardActivity's key view with touch events. After Next, tests read back the answer_data the
 * server stored for that question. Camera, recorder, crop and microphone are simulated by building
 * those screens, feeding their results back, or using the Microphone shadow, which writes fixed
 * file bytes.
 */
package com.wellevio.and.Shots.Fragments;

import static com.wellevio.and.ByDegree.HomeTest.screen;
import static com.wellevio.and.ByDegree.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellevio.and.ByDegree.BdKeyboardActivity;
import com.wellevio.and.ByDegree.ImagePreviewActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Camera.CameraActivity;
import com.wellevio.and.MdPlayer.MAudioPlayer;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Shots.ShotsActivity;
import com.wellevio.and.TestServer;
import com.wellevio.and.VideoPlayer.VideoPlayerActivity;
import com.wellevio.and.VideoRecorder.VideoRecordingActivity;
import com.wellevio.and.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The quiz screen with each question and answer type of the data file's demo quiz (shot 5101). */
@RunWith(RobolectricTestRunner.class)
public class ShotsTest {

    @Before
    public void logIn() {
        TestServer.fresh();
        MySession session = ByDegreeApplication.getSession();
        session.SaveStringPref(SessionKeys.UserId, "7");
        session.SaveStringPref(SessionKeys.id, "7");
        session.SaveStringPref(SessionKeys.college_id, "1");
        session.SaveStringPref(SessionKeys.user_roll, "student");
        session.SaveStringPref(SessionKeys.CourseId, "101");
        // Every clip here lasts 2 s and is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The player is reached through getInstance, so its state is cleared before each test
        // rather than assumed fresh.
        MAudioPlayer.getInstance().clearUri();
    }

    /** The view under root that shows the text. */
    static View find(View root, String text) {
        // Depth-first search that returns the first shown TextView whose text equals the given
        // text exactly. Hidden views with the same text are skipped, and null is returned when
        // nothing matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View find(Activity a, String text) {
        // Starts from the window's decor view, so fragments and dialogs in the window are searched
        // too. The failure message lists the screen's text.
        View found = find(a.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + screen(a), found);
        return found;
    }

    static String questionNo(ShotsActivity quiz) {
        return ((TextView) quiz.findViewById(R.id.txtQuesNo)).getText().toString();
    }

    /** The demo quiz as PreparingShotsActivity starts it, at its first question. */
    static ShotsActivity quiz() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShotsActivity.class)
                .putExtra("shotsName", "Demo quiz").putExtra("shotsId", "5101").putExtra("overalltime", "15:00")
                .putExtra("timetypecode", "502").putExtra("shot_menu", "").putExtra("shot_type", "1501");
        ShotsActivity quiz = Robolectric.buildActivity(ShotsActivity.class, intent).setup().get();
        // Questions are loaded from the server, so the test waits until the number label reads Q1.
        TestServer.idleUntil(() -> questionNo(quiz).equals("Q1"));
        assertEquals("Q1", questionNo(quiz));
        return quiz;
    }

    /** The demo quiz moved on with Next to question qno. */
    static ShotsActivity quizAt(int qno) throws Exception {
        ShotsActivity quiz = quiz();
        // Presses Next qno - 1 times. For example, quizAt(4) presses it three times, passing Q1 to
        // Q3.
        for (int i = 1; i < qno; i++) {
            next(quiz);
        }
        assertEquals("Q" + qno, questionNo(quiz));
        return quiz;
    }

    static void next(ShotsActivity quiz) {
        quiz.findViewById(R.id.txtNext).performClick();
        // Idling lets the next question's fragment transaction and any answer-saving request start
        // before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Fragment> T shown(ShotsActivity quiz, Class<T> type) {
        // Relies on question fragments being added with their class name as tag. Returns null when
        // that type is not showing.
        return type.cast(quiz.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /** The answer the server holds for the user's question of the demo quiz, or null. */
    static JsonObject saved(String questionId) {
        JsonObject shots = TestServer.get().data.getAsJsonObject("shots");
        // The server data has no "answers" array until the first answer is saved.
        if (!shots.has("answers")) {
            return null;
        }
        for (JsonElement e : shots.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            // An answer matches only when user, shot and question id all agree. The first match in
            // array order is returned.
            if (a.get("user_id").getAsString().equals("7") && a.get("shot_id").getAsString().equals("5101")
                    && a.get("question_id").getAsString().equals(questionId)) {
                return a;
            }
        }
        return null;
    }

    /** Waits for the server to hold the answer and gives its answer_data. */
    static JsonArray savedAnswer(String questionId) throws Exception {
        // Answers are saved asynchronously after Next, so the test waits for the server to hold
        // one before reading it.
        TestServer.idleUntil(() -> saved(questionId) != null);
        assertNotNull("answer to " + questionId, saved(questionId));
        return saved(questionId).getAsJsonArray("answer_data");
    }

    /** The answer ids the saved answer gives for one question_data_id. */
    static List<String> chosen(JsonArray answerData, String questionDataId) {
        List<String> ids = new ArrayList<>();
        // Collects ids from every entry with that question_data_id, in stored order. Returns an
        // empty list when none match.
        for (JsonElement e : answerData) {
            if (e.getAsJsonObject().get("question_data_id").getAsString().equals(questionDataId)) {
                for (JsonElement id : e.getAsJsonObject().getAsJsonArray("answer_data_id")) {
                    ids.add(id.getAsString());
                }
            }
        }
        return ids;
    }

    @Test
    public void eachQuestionTypeShowsItsQuestion() throws Exception {
        ShotsActivity quiz = quiz();
        assertNotNull(shown(quiz, QuesTextFragment.class));
        assertTrue(screen(quiz).contains("2 + 2 = ?"));

        next(quiz);
        QuesImageFragment image = shown(quiz, QuesImageFragment.class);
        assertTrue(screen(quiz).contains("Describe the picture in a few words."));
        View picture = image.getView().findViewById(R.id.imgQuestion);
        // The click is repeated on every poll until it starts an activity, because the first taps
        // may come before the image view is ready to react.
        TestServer.idleUntil(() -> {
            picture.performClick();
            return shadowOf(quiz).peekNextStartedActivity() != null;
        });
        Intent preview = shadowOf(quiz).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(TestServer.get().baseUrl() + "/files/shot-q1002.png", preview.getStringExtra("ImagePath"));

        next(quiz);
        assertNotNull(shown(quiz, QuesAudioFragment.class));
        assertTrue(screen(quiz).contains("Listen, then record your answer."));

        next(quiz);
        assertNotNull(shown(quiz, FillintheBlankDragDropAnswerFragment.class));
        assertTrue(screen(quiz).containsAll(List.of("The", "capital", "France", "Italy", "Paris", "Rome", "Madrid")));

        next(quiz);
        assertNotNull(shown(quiz, DropdownQuestionFragment.class));
        assertTrue(screen(quiz).containsAll(List.of("Water", "boils", "Select", "degrees", "Celsius.")));

        next(quiz);
        assertTrue(screen(quiz).contains("Give an example of each."));
        next(quiz);
        assertTrue(screen(quiz).contains("Mark the verb."));

        next(quiz);
        QuesVideoFragment video = shown(quiz, QuesVideoFragment.class);
        assertTrue(screen(quiz).contains("Watch, then record a short reply."));
        video.getView().findViewById(R.id.videoPlayIcon).performClick();
        Intent player = shadowOf(quiz).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(TestServer.get().baseUrl() + "/files/shot-q1008.mp4", player.getStringExtra("videoUrl"));

        // Skips Q9 to Q11 to reach the audio chat question at Q12.
        for (int i = 9; i <= 12; i++) {
            next(quiz);
        }
        assertEquals("Q12", questionNo(quiz));
        QuesAudioOneByOneFragment chat = shown(quiz, QuesAudioOneByOneFragment.class);
        assertTrue(screen(quiz).containsAll(List.of("Hello! Where are you from?", "I am from Pune.", "And what do you study?")));
        ViewGroup rows = chat.getView().findViewById(R.id.linAudioChat);
        // Only the first clip's play control is enabled at first. The third stays disabled, so the
        // clips play in order.
        assertTrue("the first clip plays first", rows.getChildAt(0).findViewById(R.id.imgChatPlay).isEnabled());
        assertFalse(rows.getChildAt(2).findViewById(R.id.imgChatPlay).isEnabled());
        assertNull(shown(quiz, QuesTextFragment.class));
    }

    /** Types on the keyboard screen's own keys, as fingers would. */
    static void type(KeyboardView keys, String text) {
        for (char c : text.toCharArray()) {
            Keyboard.Key key = null;
            // Scans every key. If several keys share the character's code, the last one wins.
            for (Keyboard.Key k : keys.getKeyboard().getKeys()) {
                if (k.codes[0] == c) {
                    key = k;
                }
            }
            assertNotNull("key " + c, key);
            // Key coordinates are relative to the keyboard's content area, so the view's padding
            // is added to press the key's centre.
            float x = keys.getPaddingLeft() + key.x + key.width / 2f;
            float y = keys.getPaddingTop() + key.y + key.height / 2f;
            long now = SystemClock.uptimeMillis();
            keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // Down and up use the same point, 20 ms apart, forming a tap. The 50 ms idle lets the
            // view handle it before the next character.
            keys.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Opens the keyboard screen from the tapped answer box, types and presses Done. */
    static BdKeyboardActivity typeInto(ShotsActivity quiz, View box, String text) {
        box.performClick();
        Intent intent = shadowOf(quiz).getNextStartedActivity();
        assertEquals(BdKeyboardActivity.class.getName(), intent.getComponent().getClassName());
        BdKeyboardActivity keyboard = Robolectric.buildActivity(BdKeyboardActivity.class, intent).setup().get();
        type(keyboard.findViewById(R.id.keyboardview), text);
        keyboard.findViewById(R.id.txtInputDone).performClick();
        // Done must finish the keyboard screen. The typed text only reaches the quiz's box after
        // the caller idles the looper.
        assertTrue(keyboard.isFinishing());
        return keyboard;
    }

    /** Moves the clock on in one-second steps. */
    static void advance(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void singleAndMultipleChoiceSaveTheChosenKeys() throws Exception {
        ShotsActivity quiz = quiz();
        // Choosing the option shown as "4" must save answer key "b".
        find(quiz, "4").performClick();
        next(quiz);
        assertEquals(List.of("b"), chosen(savedAnswer("1001"), "1001"));

        // Presses Next eight more times, moving from Q2 to Q10.
        for (int i = 2; i < 10; i++) {
            next(quiz);
        }
        assertNotNull(shown(quiz, TextObjectiveMultipleFragment.class));
        find(quiz, "2").performClick();
        find(quiz, "5").performClick();
        next(quiz);
        assertEquals(List.of("a", "c"), chosen(savedAnswer("1010"), "1010"));
    }

    @Test
    public void textIsTypedOnTheKeyboardScreenWithinTheWordLimit() throws Exception {
        ShotsActivity quiz = quizAt(2);
        View box = shown(quiz, AnsTextBoxFragment.class).getView().findViewById(R.id.edtAnswer);
        // Fifty one-letter words separated by spaces. Typing " z" after them tries to add a 51st
        // word.
        String fifty = "a b c d e f g h i j k l m n o p q r s t u v w x y a b c d e f g h i j k l m n o p q r s t u v w x y";
        BdKeyboardActivity keyboard = typeInto(quiz, box, fifty + " z");
        // The keyboard keeps the space typed after the 50th word but refuses the "z".
        assertEquals("the 51st word is refused", fifty + " ",
                ((TextView) keyboard.findViewById(R.id.edtInput)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The box shows the text without that trailing space, and the counter reads 50/50.
        assertEquals(fifty, ((TextView) box).getText().toString());
        assertTrue(screen(quiz).contains("Words count : 50/50"));

        next(quiz);
        assertEquals(List.of(fifty), chosen(savedAnswer("1002"), "1002"));
    }

    @Test
    public void aDropDownSavesTheChosenAnswerOfItsSlot() throws Exception {
        ShotsActivity quiz = quizAt(5);
        ViewGroup question = shown(quiz, DropdownQuestionFragment.class).getView().findViewById(R.id.linQuestionroot);
        // The dropdown slot is found by its tag "s1", which is also the question_data_id its saved
        // answer uses.
        Spinner slot = question.findViewWithTag("s1");
        assertEquals(3, slot.getAdapter().getCount());
        // Choosing list position 1 of the three entries must save answer id a100 under slot s1.
        slot.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        next(quiz);
        assertEquals(List.of("a100"), chosen(savedAnswer("1005"), "s1"));
    }

    /** Drags the answer that shows text into the blank, as the platform delivers the drop. */
    static void drag(View fragmentView, String text, TextView blank) {
        // The rebuilt answers are laid out on the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View answer = find(fragmentView, text);
        assertNotNull(text, answer);
        long now = SystemClock.uptimeMillis();
        // The answer view is pressed first, as the start of a drag. The drop then hands the blank
        // that same view as local state, followed by a successful drag-ended event.
        answer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        blank.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(answer).build());
        blank.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setResult(true).build());
    }

    static TextView blank(ViewGroup question, String dataId) throws Exception {
        // A blank is a direct child of the question row whose tag is a JSONObject with a matching
        // data_id. Anything else fails with an AssertionError.
        for (int i = 0; i < question.getChildCount(); i++) {
            Object tag = question.getChildAt(i).getTag();
            if (tag instanceof JSONObject && ((JSONObject) tag).getString("data_id").equals(dataId)) {
                return (TextView) question.getChildAt(i);
            }
        }
        throw new AssertionError("no blank " + dataId);
    }

    @Test
    public void blanksAreFilledByDragAndDropAndADropReplacesTheBlanksAnswer() throws Exception {
        ShotsActivity quiz = quizAt(4);
        View view = shown(quiz, FillintheBlankDragDropAnswerFragment.class).getView();
        ViewGroup question = view.findViewById(R.id.linQuestionroot);
        ViewGroup answers = view.findViewById(R.id.linAnswerroot);
        TextView france = blank(question, "b1");
        TextView italy = blank(question, "b2");

        // Madrid is dropped into the France blank and then replaced by Paris. Madrid returns to
        // the answer list, leaving Rome and Madrid.
        drag(view, "Madrid", france);
        drag(view, "Paris", france);
        assertEquals("Paris", france.getText().toString());
        assertEquals(List.of("Rome", "Madrid"), texts(answers));
        drag(view, "Rome", italy);
        assertEquals(List.of("Madrid"), texts(answers));

        next(quiz);
        JsonArray saved = savedAnswer("1004");
        assertEquals(List.of("p"), chosen(saved, "b1"));
        assertEquals(List.of("r"), chosen(saved, "b2"));
        // Exactly two entries are saved, one per filled blank, with Paris as "p" and Rome as "r".
        assertEquals(2, saved.size());
    }

    @Test
    public void rearrangedItemsAreSavedInTheirNewOrder() throws Exception {
        ShotsActivity quiz = quizAt(11);
        ViewGroup rows = shown(quiz, RearrangeListFragment.class).getView().findViewById(R.id.linRearrangeList);
        // The rows start as 10, 2, 7. Moving row 1 up gives 2, 10, 7, and moving the new row 2 up
        // gives 2, 7, 10.
        assertEquals(List.of("1. 10", "2. 2", "3. 7"), texts(rows));
        rows.getChildAt(1).findViewById(R.id.imgMoveUp).performClick();
        rows.getChildAt(2).findViewById(R.id.imgMoveUp).performClick();
        assertEquals(List.of("1. 2", "2. 7", "3. 10"), texts(rows));
        next(quiz);
        // The saved ids follow the new order. Here 2, 7 and 10 map to y, z and x.
        assertEquals(List.of("y", "z", "x"), chosen(savedAnswer("1011"), "1011"));
    }

    @Test
    public void markedWordsAreSavedAsPhrasesOnceTheAnswerTimeComes() throws Exception {
        ShotsActivity quiz = quizAt(7);
        assertNull("505: the question shows alone first", shown(quiz, AnsTextHighlightFragment.class));
        // The answer fragment appears only once 11 seconds have passed, and it replaces the
        // question text fragment.
        advance(11);
        assertNotNull(shown(quiz, AnsTextHighlightFragment.class));
        assertNull(shown(quiz, QuesTextFragment.class));
        find(quiz, "chase").performClick();
        next(quiz);
        // The marked word is saved as a phrase under question_data_id "0", not under the
        // question's id.
        assertEquals(List.of("chase"), chosen(savedAnswer("1007"), "0"));
    }

    @Test
    public void eachOfSeveralInputsIsTypedOnTheKeyboardScreen() throws Exception {
        ShotsActivity quiz = quizAt(6);
        // Waits 16 seconds before this question's answer inputs are shown.
        advance(16);
        ViewGroup cards = shown(quiz, AnsMultipleInputFragment.class).getView().findViewById(R.id.linAnswerroot);
        // Each row: its label, then its answer box (both tagged with the answer_text key).
        View prime = ((ViewGroup) cards.findViewWithTag("k1").getParent()).getChildAt(2);
        View even = ((ViewGroup) cards.findViewWithTag("k2").getParent()).getChildAt(2);
        // Each box opens its own keyboard screen. The idle afterwards lets both typed results
        // reach the quiz before Next.
        typeInto(quiz, prime, "seven");
        typeInto(quiz, even, "ten");
        shadowOf(Looper.getMainLooper()).idle();
        next(quiz);
        JsonArray saved = savedAnswer("1006");
        assertEquals(List.of("seven"), chosen(saved, "k1"));
        assertEquals(List.of("ten"), chosen(saved, "k2"));
    }

    /** The microphone of this host: the recorder's file holds what it heard once it stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /** As the platform's, opens the output file, and throws its IOException where the folder is missing. */
        @Implementation
        protected void prepare() {
            try {
                // Opening the path in "rw" mode creates the file, or throws FileNotFoundException,
                // an IOException, when its folder is missing.
                new RandomAccessFile(getOutputPath(), "rw").close();
            } catch (IOException e) {
                // Generic erasure makes the cast unchecked, so the checked IOException leaves
                // prepare() without being declared.
                Microphone.<RuntimeException>rethrow(e);
            }
            super.prepare();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void rethrow(Throwable e) throws T {
            throw (T) e;
        }

        @Implementation
        protected void stop() {
            super.stop();
            try {
                // Once stopped, the output file holds these fixed bytes. The audio test later
                // expects to read them back from the server.
                Files.write(Paths.get(getOutputPath()), "3gp audio".getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The saved answer's file as the server keeps it. */
    static String savedFile(String questionId) {
        // The saved "file" is a URL under the server's /files/ path. The rest of the URL keys the
        // server's files map, whose bytes are decoded as UTF-8.
        String url = saved(questionId).get("file").getAsString();
        assertTrue(url, url.startsWith(TestServer.get().baseUrl() + "/files/"));
        return new String(TestServer.get().files.get(url.substring((TestServer.get().baseUrl() + "/files/").length())),
                StandardCharsets.UTF_8);
    }

    @Test
    @Config(shadows = Microphone.class)
    public void anAudioAnswerIsRecordedOnceTheQuestionAudioWasHeardAndUploadedWithItsFile() throws Exception {
        ShotsActivity quiz = quizAt(3);
        View ques = shown(quiz, QuesAudioFragment.class).getView();
        View answer = shown(quiz, AnsAudioFragment.class).getView();
        View record = answer.findViewById(R.id.btnRecord);
        View play = ques.findViewById(R.id.play);
        // Recording stays disabled until the question audio has played once. Each clip lasts 2 s,
        // so advance(3) passes its end.
        assertFalse("record waits for the question audio", record.isEnabled());
        play.performClick();
        advance(3);
        assertTrue(record.isEnabled());
        play.performClick();
        advance(3);
        // After a second play, the question's play control is disabled.
        assertFalse("the question audio plays twice at most", play.isEnabled());

        record.performClick();
        assertTrue(screen(quiz).contains("Recording"));
        answer.findViewById(R.id.btnStop).performClick();
        assertTrue(screen(quiz).contains("Recorded"));
        next(quiz);
        JsonArray saved = savedAnswer("1003");
        String name = chosen(saved, "1003").get(0);
        // The saved answer is the file name, which must be "ByDegree7" followed by 14 digits and
        // ".3gp".
        assertTrue(name, name.matches("ByDegree7\\d{14}\\.3gp"));
        // The answer row can exist before its file URL is filled in, so the test waits for a
        // non-empty "file".
        TestServer.idleUntil(() -> !saved("1003").get("file").getAsString().isEmpty());
        assertEquals("3gp audio", savedFile("1003"));
    }

    @Test
    public void aVideoAnswerComesFromTheRecorderScreenAndIsUploadedWithItsFile() throws Exception {
        ShotsActivity quiz = quizAt(8);
        View answer = shown(quiz, AnsVideoFragment.class).getView();
        answer.findViewById(R.id.btnUploadMedia).performClick();
        Intent recorder = shadowOf(quiz).getNextStartedActivity();
        assertEquals(VideoRecordingActivity.class.getName(), recorder.getComponent().getClassName());
        String path = recorder.getStringExtra("filePath");
        assertTrue(path, path.endsWith(".mp4"));
        // Writes bytes at the path the quiz passed to the recorder screen, standing in for the
        // recording, before reporting RESULT_OK with no data.
        Files.write(Paths.get(path), "mp4 video".getBytes(StandardCharsets.UTF_8));
        shadowOf(quiz).receiveResult(recorder, Activity.RESULT_OK, null);
        assertTrue(answer.findViewById(R.id.img_answer_video_play).isShown());
        assertFalse(answer.findViewById(R.id.btnUploadMedia).isShown());

        next(quiz);
        assertEquals(List.of(new File(path).getName()), chosen(savedAnswer("1008"), "1008"));
        assertEquals("mp4 video", savedFile("1008"));
    }

    @Test
    public void aPhotoAnswerGoesThroughTheCameraAndTheCropScreenAndIsUploadedWithItsFile() throws Exception {
        // The camera and storage permissions are granted before the upload button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShotsActivity quiz = quizAt(9);
        View answer = shown(quiz, AnsImageFragment.class).getView();
        answer.findViewById(R.id.btnUploadMedia).performClick();
        Intent camera = shadowOf(quiz).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // A real 40x30 JPEG in the cache directory stands in for the camera's photo and is
        // returned as the result's data URI.
        File photo = new File(quiz.getCacheDir(), "leaf.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(quiz).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent cropping = shadowOf(quiz).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropping.getComponent().getClassName());
        // The crop screen is built from the quiz's own intent. Its Done must finish with
        // RESULT_OK, and that result intent is handed back to the quiz.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
        crop.findViewById(R.id.txt_crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(quiz).receiveResult(cropping, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer.findViewById(R.id.imgAnsPreview).isShown());
        assertFalse(answer.findViewById(R.id.btnUploadMedia).isShown());

        next(quiz);
        String name = chosen(savedAnswer("1009"), "1009").get(0);
        assertTrue(name, name.endsWith(".jpg"));
        assertTrue(savedFile("1009").length() > 0);
    }

    @Test
    public void recordingAVideoAnswerStopsTheQuestionAudio() throws Exception {
        // The data file's video answer follows a video question; here it follows an audio one.
        for (JsonElement e : TestServer.get().data.getAsJsonObject("shots").getAsJsonArray("list")
                .get(0).getAsJsonObject().getAsJsonArray("questions")) {
            // Question 1008 is rewritten as an audio question with a one-time loop. This must
            // happen before quizAt, because the quiz loads its questions from this data.
            if (e.getAsJsonObject().get("id").getAsString().equals("1008")) {
                e.getAsJsonObject().addProperty("question_type_code", "453");
                e.getAsJsonObject().addProperty("question_link", "/files/shot-q1003.wav");
                e.getAsJsonObject().addProperty("question_loop_count", "1");
            }
        }
        ShotsActivity quiz = quizAt(8);
        shown(quiz, QuesAudioFragment.class).getView().findViewById(R.id.play).performClick();
        advance(1);
        // One second into the 2 s clip, the shared player is still playing.
        assertTrue(MAudioPlayer.getInstance().getmMediaPlayer().isPlaying());

        shown(quiz, AnsVideoFragment.class).getView().findViewById(R.id.btnUploadMedia).performClick();
        // Tapping the video upload clears the shared player before the recorder screen starts.
        assertNull("the question audio stopped", MAudioPlayer.getInstance().getmMediaPlayer());
        assertEquals(VideoRecordingActivity.class.getName(),
                shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
    }
}
