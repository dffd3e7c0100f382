// Stand-in for Firebase Authentication's AuthResult (sign-in service, not served): the result type
// of a sign-in Task. Sign-in never succeeds here (see FirebaseAuth), so none is ever made.
package com.google.firebase.auth;

public interface AuthResult {
}
