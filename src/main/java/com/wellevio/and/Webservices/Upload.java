package com.wellevio.and.Webservices;

import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Session.SessionKeys;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads one local file on the calling thread: an enrolment form image, or the zipped media of
 * a shot together with its answers. Returns the reply body ("" when the upload failed).
 */
public class Upload {

    private String filePath;
    private JSONObject answers;

    public Upload(String filePath) {
        this.filePath = filePath;
    }

    public Upload(String filePath, JSONObject answers) {
        this.filePath = filePath;
        this.answers = answers;
    }

    public String uploadMedia() {
        Map<String, String> params = new HashMap<>();
        params.put(WebKeys.login_type_server, "1");
        String url;
        if (answers == null) {
            // Form image: the reply's result holds {"image_url": ...}.
            params.put(WebKeys.user_id, ByDegreeApplication.getSession().get(SessionKeys.UserId));
            url = WebUrls.FormImageUpload;
        } else {
            // Shot answers travel as "ans", as ShotCompletionActivity sends them.
            params.put("ans", answers.toString());
            url = WebUrls.Shot_Question_Save;
        }
        return new UploadFile(url, params, filePath).uploadMedia();
    }
}
