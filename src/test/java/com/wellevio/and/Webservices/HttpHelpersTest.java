/*
 * Tests the app's web helpers against the backend replacement: the Volley string request, the
 * background request task and file downloads. Each test starts from TestServer.fresh(), sends one
 * request, then idles the main looper with idleUntil until a Recorder latch drops, a toast shows
 * or the server has recorded a request. It then checks what the listener, the screen, the saved
 * files or the server saw.
 */
package com.wellevio.and.Webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.TestServer;
import com.wellevio.and.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {

    /** Records what the app's listener is handed. */
    static class Recorder implements ResponseListener {
        /**
         * One count, dropped by either callback, so a test waits for the first reply whichever
         * path it takes.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Only the field of the path taken is set and the other stays null, which lets the failure
         * tests check that error arrived.
         */
        String body, error, tag;

        @Override
        public void getResponse(String response, String url) {
            body = response;
            tag = url;
            done.countDown();
        }

        @Override
        public void getResponseError(String response, String url) {
            error = response;
            tag = url;
            done.countDown();
        }
    }

    /**
     * Builds the search form: the search text plus user id "7", which the first test reads back
     * from the server's record of the post.
     */
    private static ArrayList<RequestModel> search(String text) {
        ArrayList<RequestModel> list = new ArrayList<>();
        list.add(new RequestModel(WebKeys.search_text, text));
        list.add(new RequestModel(WebKeys.user_id, "7"));
        return list;
    }

    @Before
    public void startServer() {
        // Brings the server data back to its file and clears the session, database, event bus and
        // FileProvider roots left by earlier tests.
        TestServer.fresh();
    }

    @Test
    public void volleyRequestPostsTheFormAndHandsTagAndBodyToTheListener() throws Exception {
        final Recorder recorder = new Recorder();
        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "Search", WebUrls.CoursesSearch, search("java"), recorder);
        // Volley hands its result over on the main looper, so without idling it the callback never
        // runs under Robolectric.
        TestServer.idleUntil(() -> recorder.done.getCount() == 0);

        assertEquals("Search", recorder.tag);
        JSONObject reply = new JSONObject(recorder.body);
        assertEquals(WebUrls.Code_Success, reply.getString(WebKeys.code));
        JSONArray found = new JSONArray(reply.getString(WebKeys.result));
        assertEquals(1, found.length());
        assertEquals("Java Programming", found.getJSONObject(0).getString(WebKeys.name));
        // The last recorded request to the endpoint is the one this test just posted.
        List<Map<String, String>> seen = TestServer.get().requestsTo("CoursesSearch");
        assertEquals("7", seen.get(seen.size() - 1).get(WebKeys.user_id));
    }

    @Test
    public void volleyFailureReachesGetResponseError() throws Exception {
        final Recorder recorder = new Recorder();
        // A path the server does not serve makes the request fail, and the listener still gets the
        // same tag.
        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "Missing", WebUrls.BaseTestUrl + "/api/NoSuchEndpoint", search("x"), recorder);
        TestServer.idleUntil(() -> recorder.done.getCount() == 0);

        assertNotNull(recorder.error);
        assertEquals("Missing", recorder.tag);
    }

    @Test
    public void aFailedVolleyRequestIsLoggedToTheServer() throws Exception {
        Recorder recorder = new Recorder();
        String missing = WebUrls.BaseTestUrl + "/api/NoSuchEndpoint";
        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "Missing", missing, search("x"), recorder);
        // The wait is on the server's SaveLog record rather than the listener, since the log post
        // is a separate request after the failure.
        TestServer.idleUntil(() -> !TestServer.get().requestsTo("SaveLog").isEmpty());

        // The "log" form field holds JSON text whose url is the address that failed.
        assertEquals(missing, new JSONObject(TestServer.get().requestsTo("SaveLog").get(0).get("log")).getString("url"));
    }

    @Test
    public void aDownloadThatFailsSaysSoAndLeavesNoFile() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TextView button = new TextView(screen);
        button.setText("Download");
        new DownloadFile(screen, WebUrls.BaseTestUrl + "/files/withdrawn.pdf", "ByDegree/Documents", button,
                DownloadFile.Type_Pdf, "withdrawn.pdf").execute();
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        // The button's label must be back to "Download" after the failure.
        assertEquals("File Download error !", ShadowToast.getTextOfLatestToast());
        assertEquals("Download", button.getText().toString());
        assertFalse(Utils.checkFileExists("withdrawn.pdf", "ByDegree/Documents"));
    }

    @Test
    public void aDownloadGivenOnlyTheLinkIsSavedUnderTheLinksName() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Given only the link and the folder, the file takes its name from the link, as the check
        // below expects.
        new DownloadFile(screen, WebUrls.BaseTestUrl + "/files/library-reading-list.txt", "ByDegree/Documents").execute();
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("File Downloaded Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(Utils.checkFileExists("library-reading-list.txt", "ByDegree/Documents"));
    }

    @Test
    public void backgroundRequestPostsTheFormAndReportsOnItsWorkerThread() throws Exception {
        Recorder recorder = new Recorder();
        new HttpRequests(WebUrls.Request_Method_Post, "Search", WebUrls.CoursesSearch, search("health"), recorder).execute();
        TestServer.idleUntil(() -> recorder.done.getCount() == 0);
        // idleUntil gives up quietly after about 10 s, so the await confirms the callback really
        // came.
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));

        assertEquals("Search", recorder.tag);
        assertEquals("Nutrition", new JSONArray(new JSONObject(recorder.body).getString(WebKeys.result))
                .getJSONObject(0).getString(WebKeys.name));

        Recorder failed = new Recorder();
        new HttpRequests(WebUrls.Request_Method_Post, "Missing", WebUrls.BaseTestUrl + "/api/NoSuchEndpoint", search("x"), failed).execute();
        TestServer.idleUntil(() -> failed.done.getCount() == 0);
        assertTrue(failed.done.await(10, TimeUnit.SECONDS));
        // On failure this task hands the listener the HTTP status code as text, here "404" for the
        // unknown path.
        assertEquals("404", failed.error);
    }
}
