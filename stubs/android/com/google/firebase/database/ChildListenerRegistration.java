// Stand-in for Firebase Realtime Database (live data service, not served): one attached
// ChildEventListener, fed by polling its location on the backend replacement. The first good read
// delivers the existing children (for limitToLast(n) only the last n) as onChildAdded; later
// reads deliver each new child as onChildAdded, and changes and removals of the children in view
// as onChildChanged / onChildRemoved (for limitToLast(n) the view is the last n delivered). Calls go to the main looper; read failures are logged and
// the next poll tries again.
package com.google.firebase.database;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class ChildListenerRegistration implements Runnable {

    /** Firebase's child order: keys that are 32-bit integers first, by value, then the rest by text. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer numberA = asInt(a);
            Integer numberB = asInt(b);
            if (numberA != null && numberB != null) {
                return numberA.compareTo(numberB);
            }
            if (numberA != null) {
                return -1;
            }
            if (numberB != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    final FirebaseDatabase database;
    final String path;
    final ChildEventListener listener;
    private final int limitLast;

    private volatile boolean active = true;
    private Future<?> polling;

    // Touched only by the poll, which never runs twice at once.
    private boolean attached;
    private Set<String> knownKeys = new HashSet<>();
    /** The children in view, in delivery order, with their last delivered values. */
    private final Map<String, JsonElement> delivered = new LinkedHashMap<>();

    ChildListenerRegistration(FirebaseDatabase database, String path, int limitLast, ChildEventListener listener) {
        this.database = database;
        this.path = path;
        this.limitLast = limitLast;
        this.listener = listener;
    }

    synchronized void start() {
        if (active) {
            polling = database.worker.scheduleWithFixedDelay(this, 0, FirebaseDatabase.POLL_INTERVAL_MS,
                    TimeUnit.MILLISECONDS);
        }
    }

    synchronized void stop() {
        active = false;
        if (polling != null) {
            polling.cancel(false);
        }
    }

    @Override
    public void run() {
        if (!active) {
            return;
        }
        try {
            final List<Runnable> events = poll(database.read(path));
            if (!events.isEmpty()) {
                database.runOnMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        for (Runnable event : events) {
                            if (!active) {
                                return;
                            }
                            event.run();
                        }
                    }
                });
            }
        } catch (Throwable t) {
            // A failed read is only logged and tried again at the next poll, so the listener's
            // onCancelled is never called; the real database calls it when it refuses a listener,
            // for example for lack of permission.
            Log.w(FirebaseDatabase.TAG, "reading /" + path + " failed, trying again later: " + t);
        }
    }

    private List<Runnable> poll(JsonElement value) {
        Map<String, JsonElement> children = sortedChildren(value);
        List<String> keys = new ArrayList<>(children.keySet());
        List<Runnable> events = new ArrayList<>();
        if (!attached) {
            attached = true;
            int first = limitLast > 0 ? Math.max(0, keys.size() - limitLast) : 0;
            String previous = null;
            for (int i = first; i < keys.size(); i++) {
                String key = keys.get(i);
                delivered.put(key, children.get(key));
                events.add(added(children.get(key), previous));
                previous = key;
            }
            knownKeys = new HashSet<>(keys);
            return events;
        }
        Iterator<Map.Entry<String, JsonElement>> shown = delivered.entrySet().iterator();
        while (shown.hasNext()) {
            Map.Entry<String, JsonElement> entry = shown.next();
            JsonElement now = children.get(entry.getKey());
            if (now == null) {
                shown.remove();
                events.add(removed(entry.getValue()));
            } else if (!now.equals(entry.getValue())) {
                entry.setValue(now);
                int index = keys.indexOf(entry.getKey());
                events.add(changed(now, index > 0 ? keys.get(index - 1) : null));
            }
        }
        String previous = null;
        for (String key : keys) {
            if (!knownKeys.contains(key)) {
                delivered.put(key, children.get(key));
                events.add(added(children.get(key), previous));
            }
            previous = key;
        }
        knownKeys = new HashSet<>(keys);
        // Children pushed out of the last-n window leave the view without onChildRemoved. A child
        // that falls back into the window when a newer one is removed gets no onChildAdded,
        // because its key is already known. The real database reports both.
        if (limitLast > 0) {
            Iterator<String> oldest = delivered.keySet().iterator();
            while (delivered.size() > limitLast) {
                oldest.next();
                oldest.remove();
            }
        }
        return events;
    }

    private Runnable added(JsonElement child, final String previous) {
        final DataSnapshot snapshot = new DataSnapshot(child);
        return new Runnable() {
            @Override
            public void run() {
                listener.onChildAdded(snapshot, previous);
            }
        };
    }

    private Runnable changed(JsonElement child, final String previous) {
        final DataSnapshot snapshot = new DataSnapshot(child);
        return new Runnable() {
            @Override
            public void run() {
                listener.onChildChanged(snapshot, previous);
            }
        };
    }

    private Runnable removed(JsonElement child) {
        final DataSnapshot snapshot = new DataSnapshot(child);
        return new Runnable() {
            @Override
            public void run() {
                listener.onChildRemoved(snapshot);
            }
        };
    }

    private static Map<String, JsonElement> sortedChildren(JsonElement value) {
        Map<String, JsonElement> children = new LinkedHashMap<>();
        if (value != null && value.isJsonArray()) {
            for (int i = 0; i < value.getAsJsonArray().size(); i++) {
                if (!value.getAsJsonArray().get(i).isJsonNull()) {
                    children.put(String.valueOf(i), value.getAsJsonArray().get(i));
                }
            }
        } else if (value != null && value.isJsonObject()) {
            List<String> keys = new ArrayList<>(((JsonObject) value).keySet());
            Collections.sort(keys, KEY_ORDER);
            for (String key : keys) {
                if (!((JsonObject) value).get(key).isJsonNull()) {
                    children.put(key, ((JsonObject) value).get(key));
                }
            }
        }
        return children;
    }

    private static Integer asInt(String key) {
        try {
            Integer number = Integer.valueOf(key);
            return String.valueOf(number).equals(key) ? number : null;
        } catch (NumberFormatException notNumber) {
            return null;
        }
    }
}
