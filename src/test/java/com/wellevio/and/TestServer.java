package com.wellevio.and;

import com.wellevio.and.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Starts the backend replacement once and points the app's server setting at it. Robolectric makes a new
 * Application for each test while static fields live on, so {@link #get()} also drops the session and the
 * database that ByDegreeApplication keeps for the previous one.
 */
public final class TestServer {

    private static BackendServer server;

    private TestServer() {
    }

    public static synchronized BackendServer get() {
        if (server == null) {
            try {
                server = BackendServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("bydegree.server", server.baseUrl());
        }
        for (String cache : new String[]{"session", "db", "jobDispatcher"}) {
            try {
                Field field = ByDegreeApplication.class.getDeclaredField(cache);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Idles the main looper in short steps until done says so (at most about 10 s). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
