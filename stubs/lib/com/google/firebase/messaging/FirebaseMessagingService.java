/*
 * Stand-in for firebase-messaging's FirebaseMessagingService: the push service cannot be had here
 * (and firebase-messaging's POM does not resolve from the registry). The app's MessagingService
 * extends it; a push or a new token is delivered by calling onMessageReceived or onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
