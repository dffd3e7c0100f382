package com.wellevio.and;

import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the backend replacement once, points the app's server setting at it and brings its data back to
 * the data file's for each test. Robolectric makes a new
 * Application for each test while static fields live on, so {@link #get()} also drops the session and the
 * database that ByDegreeApplication keeps for the previous one, the event bus with the screens of
 * earlier tests on it, and the file provider's roots in an earlier test's folders.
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
        return server;
    }

    /** For each test: the server back to its data file, and no state left from an earlier test. */
    public static synchronized BackendServer fresh() {
        try {
            get().reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        reset(ByDegreeApplication.class, "session", "db", "jobDispatcher");
        reset(GlobalBus.class, "sBus");
        // FileProvider keeps each authority's roots, which are folders of an earlier test's device.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    private static void reset(Class<?> type, String... fields) {
        for (String name : fields) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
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
