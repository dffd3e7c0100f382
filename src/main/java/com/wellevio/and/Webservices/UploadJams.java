package com.wellevio.and.Webservices;

import java.util.Map;

/**
 * Chat and profile picture uploads: the same multipart POST as UploadFile, whose callers run it
 * off the main thread and read the reply body.
 */
public class UploadJams extends UploadFile {

    public UploadJams(String url, Map<String, String> params, String filePath) {
        super(url, params, filePath);
    }
}
