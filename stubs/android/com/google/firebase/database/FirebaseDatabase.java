// Stand-in for Firebase Realtime Database (live data service, not served): the data tree lives on
// the app's backend replacement under /firebase/ of System.getProperty("bydegree.server",
// "http://127.0.0.1:8080") (the server's FirebaseTree). Reads are GET /firebase/<path> (JSON, "null"
// when absent), writes PUT /firebase/<path> with a JSON body. Listeners are fed by polling on
// background threads and called on the main looper (see Query); network failures there are
// logged and retried, never thrown.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public class FirebaseDatabase {

    static final String TAG = "FirebaseDatabase";
    static final long POLL_INTERVAL_MS = 500;

    private static FirebaseDatabase instance;

    /** Runs the listeners' polls and the writes, on daemon threads. */
    final ScheduledExecutorService worker;
    /** Attached child listeners; Query adds and removes them. */
    final List<ChildListenerRegistration> registrations = new CopyOnWriteArrayList<>();

    private FirebaseDatabase() {
        worker = new ScheduledThreadPoolExecutor(2, new ThreadFactory() {
            private int count;

            @Override
            public synchronized Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "FirebaseDatabase-" + (++count));
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** The default FirebaseApp (real firebase-common); it exists once FirebaseApp.initializeApp ran. */
    public FirebaseApp getApp() {
        return FirebaseApp.getInstance();
    }

    JsonElement read(String path) throws IOException {
        HttpURLConnection connection = open(path, "GET");
        try {
            return readReply(connection);
        } finally {
            connection.disconnect();
        }
    }

    void write(String path, JsonElement value) throws IOException {
        HttpURLConnection connection = open(path, "PUT");
        try {
            byte[] body = value.toString().getBytes(StandardCharsets.UTF_8);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            readReply(connection);
        } finally {
            connection.disconnect();
        }
    }

    void runOnMainLooper(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private HttpURLConnection open(String path, String method) throws IOException {
        String base = System.getProperty("bydegree.server", "http://127.0.0.1:8080");
        StringBuilder url = new StringBuilder(base.endsWith("/") ? base.substring(0, base.length() - 1) : base);
        url.append("/firebase/");
        String[] segments = path.split("/");
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].length() == 0) {
                continue;
            }
            if (url.charAt(url.length() - 1) != '/') {
                url.append('/');
            }
            url.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(5000);
        connection.setUseCaches(false);
        return connection;
    }

    private static JsonElement readReply(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new IOException(connection.getRequestMethod() + " " + connection.getURL() + " answered " + code);
        }
        InputStream in = connection.getInputStream();
        try {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            return new JsonParser().parse(reader);
        } finally {
            in.close();
        }
    }
}
