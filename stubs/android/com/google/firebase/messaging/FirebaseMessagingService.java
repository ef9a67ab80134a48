/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Firebase SDK), which cannot be
 * had here. Each push arrives as an Intent started on the service, its extras being the payload:
 * onStartCommand passes it to handleIntent, which hands it to onMessageReceived as a RemoteMessage.
 * A new device token arrives the same way, as an Intent with action ACTION_NEW_TOKEN and the token
 * in its "token" extra, which onStartCommand hands to onNewToken.
 * No connection to Firebase: a push or a token is delivered by starting the service with such an Intent.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    /** Called for each push. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called with each new token of this device. */
    public void onNewToken(String token) {
    }

    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both kinds of Intent are handled here on the main thread, while the real service calls
        // onMessageReceived and onNewToken on a background thread.
        if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction()))
            onNewToken(intent.getStringExtra("token"));
        else if (intent != null)
            handleIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
