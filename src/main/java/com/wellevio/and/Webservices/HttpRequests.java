/*
 * Sends one HTTP request on a background thread and hands the body or an error string, with the
 * caller's tag, to a ResponseListener. doInBackground checks connectivity and then calls
 * makeStrRequest, which form-encodes the RequestModel list as the body, reads the reply on status
 * 200 and reports everything else as an error. The connection is kept in a field so that
 * createTimeoutListener's separate thread can disconnect it and cancel the task if it has not
 * finished after the timeout. The listener is called from the worker thread, not the main thread.
 */
package com.wellevio.and.Webservices;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.RequestModel;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

public class HttpRequests extends AsyncTask<Void, Void, Void> {

    
    /**
     * Shared with the timeout thread, which disconnects it from outside the request.
     */
    HttpURLConnection conn;
    private Context context;
    private String method;
    private String tag;
    private String httpurl;
    private ArrayList<RequestModel> list;
    private ResponseListener responseListener;
    /**
     * Used in milliseconds for the connect timeout, the read timeout and the timeout thread's
     * delay, so 10 seconds each.
     */
    private static final int HTTP_REQUEST_TIMEOUT = 10000;

    /**
     * Lets the timeout runnable check this task's status and cancel it.
     */
    private HttpRequests httpRequests = this;


    public HttpRequests(String method, String tag, String httpurl, ArrayList<RequestModel> list, ResponseListener responseListener) {
        this.method = method;
        this.tag = tag;
        this.httpurl = httpurl;
        this.list = list;
        this.responseListener = responseListener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // With no network the request is never built and the listener gets "Internet problem" with
        // the tag.
        if (CheckInternet.isNetwork(ByDegreeApplication.getInstance())) {
            makeStrRequest(method, tag, httpurl, list, responseListener);
        } else {
            responseListener.getResponseError("Internet problem", tag);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }

    private void createTimeoutListener() {
        // Runs on its own thread with a prepared Looper, because a Handler created with no
        // arguments needs one on the current thread; Looper.loop then blocks this thread until the
        // runnable quits it.
        final Thread timeout = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        MyLog.ShowELog("Handler", "run");
                        // Acts only while the task is not FINISHED: it drops the connection,
                        // cancels the task, stops the looper so the thread can end, and reports
                        // "timeout" to the listener.
                        if (httpRequests != null && httpRequests.getStatus() != AsyncTask.Status.FINISHED) {
                            MyLog.ShowELog("Handler", "cancel");
                            if (conn != null) {
                                conn.disconnect();
                            }
                            httpRequests.cancel(true);
                            handler.removeCallbacks(this);
                            Looper.myLooper().quit();
                            responseListener.getResponseError("timeout", tag);
                        }
                    }
                },HTTP_REQUEST_TIMEOUT);
                Looper.loop();
            }
        };

        timeout.start();
    }

    public void makeStrRequest(String method, String tag, String reuestUrl, ArrayList<RequestModel> list, ResponseListener response_listener) {
        try {
            MyLog.ShowELog("url", reuestUrl);
            URL url = null;
            url = new URL(reuestUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(HTTP_REQUEST_TIMEOUT);
            conn.setConnectTimeout(HTTP_REQUEST_TIMEOUT);
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            Uri.Builder builder = new Uri.Builder();
            if (list != null) {
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        MyLog.ShowELog("Key", list.get(i).getKey());
                        MyLog.ShowELog("value", list.get(i).getValue());
                        builder.appendQueryParameter(list.get(i).getKey(), list.get(i).getValue());
                    }
                    // Builds a form-encoded body, e.g. pairs (id, "7") and (q, "a b") give
                    // "id=7&q=a%20b", written as UTF-8; a null or empty list sends no body.
                    String postParameters = builder.build().getEncodedQuery();
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(postParameters);
                    writer.flush();
                    writer.close();
                    os.close();
                }
            }
            conn.connect();
            int response_code = conn.getResponseCode();
            // Only 200 counts as success; any other status goes to the listener as its number,
            // such as "404", and the body is not read.
            if (response_code == HttpURLConnection.HTTP_OK) {
                InputStream upInputStream = conn.getInputStream();
                Reader upReader = new InputStreamReader(upInputStream);
                int upContent;
                char[] upBuffer = new char[1024];
                StringBuffer upStringBuffer = new StringBuffer();
                // Reads 1024 characters at a time until read returns -1.
                while ((upContent = upReader.read(upBuffer)) > 0) {
                    upStringBuffer.append(upBuffer, 0, upContent);
                }
                upReader.close();
                conn.disconnect();
                MyLog.ShowELog("Api Response", upStringBuffer.toString());
                response_listener.getResponse(upStringBuffer.toString(), tag);
            } else {
                response_listener.getResponseError("" + response_code, tag);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            response_listener.getResponseError(e.toString(), tag);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            response_listener.getResponseError(e.toString(), tag);
        } catch (ProtocolException e) {
            e.printStackTrace();
            response_listener.getResponseError(e.toString(), tag);
        } catch (IOException e) {
            e.printStackTrace();
            response_listener.getResponseError(e.toString(), tag);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
