// Stand-in for Firebase Realtime Database (live data service, not served): a location of the data
// tree, optionally limited to its last n children. A child listener added here is fed by polling
// the location about every 500 ms (see ChildListenerRegistration); removing it stops the polling.
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase database;
    /** Slash-separated path from the root, "" for the root. */
    final String path;
    /** Number of last children delivered at attach time, 0 for all. */
    final int limitLast;

    Query(FirebaseDatabase database, String path, int limitLast) {
        this.database = database;
        this.path = path;
        this.limitLast = limitLast;
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("limitToLast needs a positive limit");
        }
        return new Query(database, path, limit);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        ChildListenerRegistration registration = new ChildListenerRegistration(database, path, limitLast, listener);
        database.registrations.add(registration);
        registration.start();
        return listener;
    }

    /**
     * Removes every registration of this listener at this location, whether it was added here or
     * on a limited query of the same location.
     */
    public void removeEventListener(ChildEventListener listener) {
        for (ChildListenerRegistration registration : database.registrations) {
            if (registration.listener == listener && registration.path.equals(path)) {
                registration.stop();
                database.registrations.remove(registration);
            }
        }
    }
}
