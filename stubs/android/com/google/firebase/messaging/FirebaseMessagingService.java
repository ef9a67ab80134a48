/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Firebase SDK), which cannot be
 * had here. Each push arrives as an Intent started on the service, its extras being the payload:
 * onStartCommand passes it to handleIntent, which hands it to onMessageReceived as a RemoteMessage.
 * No connection to Firebase: a push is delivered by starting the service with such an Intent.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each push. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null)
            handleIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
