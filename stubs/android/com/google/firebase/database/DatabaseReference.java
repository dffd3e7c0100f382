// Stand-in for Firebase Realtime Database (live data service, not served): a location of the data
// tree kept on the app's backend replacement. setValue PUTs the value as JSON (Gson's mapping of
// maps, lists, strings, numbers, booleans and model objects; null fields left out, null value
// removes the node) from a background thread; its Task completes on the main looper.
package com.google.firebase.database;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, 0);
    }

    public DatabaseReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.length() == 0) {
                continue;
            }
            if (childPath.length() > 0) {
                childPath.append('/');
            }
            childPath.append(segment);
        }
        return new DatabaseReference(database, childPath.toString());
    }

    public Task<Void> setValue(Object value) {
        final JsonElement json = value == null ? JsonNull.INSTANCE : new Gson().toJsonTree(value);
        final TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
        database.worker.execute(new Runnable() {
            @Override
            public void run() {
                Exception failure = null;
                try {
                    database.write(path, json);
                } catch (Exception e) {
                    Log.w(FirebaseDatabase.TAG, "setValue at /" + path + " failed: " + e);
                    failure = e;
                }
                final Exception result = failure;
                try {
                    database.runOnMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            if (result == null) {
                                completion.setResult(null);
                            } else {
                                completion.setException(result);
                            }
                        }
                    });
                } catch (Throwable t) {
                    Log.w(FirebaseDatabase.TAG, "setValue at /" + path + " could not report its end: " + t);
                }
            }
        });
        return completion.getTask();
    }
}
