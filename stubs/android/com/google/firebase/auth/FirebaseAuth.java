// Stand-in for Firebase Authentication (sign-in service, not served): every sign-in completes
// unsuccessfully with a FirebaseNetworkException saying the sign-in service isn't reachable here,
// through a real, already failed com.google.android.gms.tasks.Task. No user is ever signed in.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseNetworkException;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Log.w("FirebaseAuth", "sign-in of " + email + " failed: the sign-in service is not reachable here");
        return Tasks.forException(new FirebaseNetworkException(
                "Firebase Authentication (the sign-in service) is not reachable here"));
    }

    /** Nothing to clear: sign-in never succeeds, so no user is ever signed in. */
    public void signOut() {
    }
}
