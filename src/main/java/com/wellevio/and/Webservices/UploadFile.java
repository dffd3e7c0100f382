/*
 * Sends one file and its text params as a streamed multipart/form-data POST over
 * HttpURLConnection, on the calling thread, and returns the reply body as text. The body has three
 * pieces: a head with the text parts and the file part header, the raw file bytes, and a tail with
 * the closing delimiter. The head and tail are encoded before the connection opens, so their byte
 * counts plus the file size set the request length in advance. Any IOException along the way is
 * logged and turned into "".
 */
package com.wellevio.and.Webservices;

import com.wellevio.and.Logs.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Multipart POST of one file (part "file") with text params, on the calling thread. Callers run
 * it off the main thread and get the reply body back, or "" when the upload failed.
 */
public class UploadFile {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    /**
     * This value in milliseconds is used for both the connect timeout and the read timeout.
     */
    private static final int UPLOAD_TIMEOUT = 60000;

    private String url;
    private Map<String, String> params;
    private String filePath;

    public UploadFile(String url, Map<String, String> params, String filePath) {
        this.url = url;
        this.params = params;
        this.filePath = filePath;
    }

    public String uploadMedia() {
        HttpURLConnection conn = null;
        try {
            MyLog.ShowELog("Upload Url", url);
            // A 13-digit millisecond count gives a 21-character boundary, so the tail is 2 + 2 +
            // 21 + 2 + 2 = 29 bytes.
            String boundary = "ByDegree" + System.currentTimeMillis();
            File file = new File(filePath);

            // Text parts and the file part header go before the file bytes, the closing boundary
            // after them; together they give the exact body length.
            StringBuilder head = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    head.append(TWO_HYPHENS).append(boundary).append(LINE_END);
                    head.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                    head.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END).append(LINE_END);
                    head.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
                }
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            head.append(TWO_HYPHENS).append(boundary).append(LINE_END);
            // The file part is always named "file" and always carries the file's own name.
            // MultipartRequest, by contrast, lets the caller choose both.
            head.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
            head.append("Content-Type: ").append(type != null ? type : "application/octet-stream").append(LINE_END).append(LINE_END);
            // The length is counted in UTF-8 bytes, not characters, because a param value with
            // non-ASCII letters takes more bytes than it has characters.
            byte[] headBytes = head.toString().getBytes("UTF-8");
            byte[] tailBytes = (LINE_END + TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END).getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(UPLOAD_TIMEOUT);
            conn.setReadTimeout(UPLOAD_TIMEOUT);
            conn.setRequestMethod(WebUrls.Request_Method_Post);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Fixed-length mode must send exactly this many bytes. If the file size changes
            // between this length() call and the read below, the write fails and "" is returned. A
            // missing file counts as length 0 here and then fails when opened, which also returns
            // "".
            conn.setFixedLengthStreamingMode(headBytes.length + file.length() + tailBytes.length);

            OutputStream os = conn.getOutputStream();
            os.write(headBytes);
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            os.write(tailBytes);
            os.flush();
            os.close();

            int responseCode = conn.getResponseCode();
            // Replies with code 400 or above are read from the error stream, which may be null.
            // The body is returned the same way in both cases, so callers must inspect the reply
            // itself to tell success from failure.
            InputStream is = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            String response = "";
            if (is != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, read);
                }
                is.close();
                response = bos.toString("UTF-8");
            }
            MyLog.ShowELog("Upload Response", responseCode + " " + response);
            return response;
        } catch (IOException e) {
            MyLog.ShowELog("Upload Error", e.toString());
            return "";
        } finally {
            // The connection is closed on every path, including the one that returns "".
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
