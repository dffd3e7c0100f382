/*
 * Keeps the Firebase registration token in shared preferences and only logs incoming data
 * messages. onNewToken and onTokenRefresh both save the token through storeRegIdInPref, under the
 * same key MessagingService.onNewToken uses. onTokenRefresh also reads the token from
 * FirebaseInstanceId, hands it to sendRegistrationToServer, which only logs it, and sends a local
 * "registrationComplete" broadcast carrying it under "token".
 */
package com.wellevio.and.Services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseInstanceIDService";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        storeRegIdInPref(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        MyLog.ShowELog(TAG, ""+remoteMessage.getData());
    }

    /**
     * Not an override of FirebaseMessagingService, so it runs only when called explicitly.
     */
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Saving reg id to shared preferences
        storeRegIdInPref(refreshedToken);

        sendRegistrationToServer(refreshedToken);

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(ByDegreeApplication.getInstance()).sendBroadcast(registrationComplete);
    }
    private void sendRegistrationToServer(final String token) {
        MyLog.ShowELog(TAG, "sendRegistrationToServer: " + token);
    }

    /**
     * commit writes synchronously, so the saved token is visible to other readers of
     * MySession.prefName once this returns.
     */
    private void storeRegIdInPref(String token) {
        MyLog.ShowELog(TAG, token);
        SharedPreferences sharedPreferences = ByDegreeApplication.getInstance().getSharedPreferences(MySession.prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SessionKeys._messageRegistrationId, token);
        editor.commit();
    }
}
