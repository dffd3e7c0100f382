/*
 * Builds a multipart/form-data POST for Volley in memory and passes the server's reply on as text.
 * The boundary is fixed when the request is created, so the header from getBodyContentType and the
 * body from getBody always agree. getBody writes each param as a text part, then the file part
 * when the file can be read, then the closing delimiter. parseNetworkResponse decodes the reply
 * bytes, and deliverResponse hands the text to the listener.
 */
package com.wellevio.and.Webservices;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.wellevio.and.Logs.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.Map;

/**
 * Volley POST of a multipart/form-data body: every param as a text part and the file, when it
 * can be read, under partName, sent with fileName. The reply body is delivered as a String.
 */
public class MultipartRequest extends Request<String> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private final Response.Listener<String> mListener;
    private final Map<String, String> mParams;
    private final File mFile;
    private final String mFileName;
    private final String mPartName;
    /**
     * Each request gets one boundary, taken from its creation time in milliseconds.
     */
    private final String mBoundary = "ByDegree" + System.currentTimeMillis();

    public MultipartRequest(String url, Map<String, String> params, File file, String fileName, String partName,
                            Response.ErrorListener errorListener, Response.Listener<String> listener) {
        super(Method.POST, url, errorListener);
        this.mParams = params;
        this.mFile = file;
        this.mFileName = fileName;
        this.mPartName = partName;
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (mParams != null) {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    // A null value is sent as an empty part instead of being dropped, so the
                    // server still receives the name.
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    // For key "a" and value "b", a text part is "--" plus the boundary, then the
                    // disposition line naming "a", then the text/plain line and a blank line, then
                    // "b". Each line ends with CRLF.
                    write(bos, TWO_HYPHENS + mBoundary + LINE_END);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    write(bos, value + LINE_END);
                }
            }
            // A null or unreadable file is skipped without any error, and the params and the
            // closing delimiter are still sent.
            if (mFile != null && mFile.canRead()) {
                String name = mFileName != null ? mFileName : mFile.getName();
                // The type comes from the extension of the name that is sent, so "photo.jpg" gives
                // "image/jpeg". An unknown extension falls back to application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(name);
                write(bos, TWO_HYPHENS + mBoundary + LINE_END);
                write(bos, "Content-Disposition: form-data; name=\"" + mPartName + "\"; filename=\"" + name + "\"" + LINE_END);
                write(bos, "Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_END + LINE_END);
                InputStream in = new FileInputStream(mFile);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        bos.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                // The file bytes need a CRLF after them so that the next delimiter starts on its
                // own line.
                write(bos, LINE_END);
            }
            write(bos, TWO_HYPHENS + mBoundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            MyLog.ShowELog("MultipartRequest", e.toString());
            // An IOException becomes an unchecked exception here because getBody cannot declare
            // IOException.
            throw new IllegalStateException("Could not build multipart body", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the reply's Content-Type header, or UTF-8 when the header
            // names none. An unsupported charset falls back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // When the request was built without a listener, the reply is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    private static void write(ByteArrayOutputStream bos, String text) throws IOException {
        bos.write(text.getBytes("UTF-8"));
    }
}
