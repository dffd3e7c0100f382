// Stand-in for Firebase Realtime Database (live data service, not served): the error type of
// ChildEventListener.onCancelled. The stand-in's poller never cancels a listener (it retries
// after a failed read), so none is ever made.
package com.google.firebase.database;

public final class DatabaseError {

    private DatabaseError() {
    }
}
