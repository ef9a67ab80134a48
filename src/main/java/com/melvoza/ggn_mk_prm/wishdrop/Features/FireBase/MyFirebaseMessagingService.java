/*
 * Receives push messages for the app by overriding handleIntent, so each delivered intent goes
 * through an FCMHelper before the base service handles it; onMessageReceived is left empty. The
 * anonymous FCMHelper raises a system notification through sendNotification only when the
 * notification-sound preference is on and the app is in the foreground. onNewToken stores the
 * refreshed token in preferences for later registration.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.UpdateApplicationId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Called when Firebase gives this phone a new token: it is kept for the next login and, with a
     * user stored, sent at once.
     */
    @Override
    public void onNewToken(String token) {
        SharedPrefHelper localData = new SharedPrefHelper(this);
        localData.setDeviceToken(token);
        if (!localData.getUserid().isEmpty())
            new UpdateApplicationId(this).executePost();
    }


    @Override
    public void handleIntent(Intent intent) {

        // A new helper is made for each intent, with this service as its context.
        FCMHelper fcmHelper = new FCMHelper(this) {
            @Override
            protected void showNotification(String notify, Intent intent) {

                if (new SharedPrefHelper(MyFirebaseMessagingService.this).isNotificatioSound()) {
                    if (UtillsG.isAppOnForeground(MyFirebaseMessagingService.this)) {
                        sendNotification(notify, intent, getNotificationFlag());
                    }
                }
            }
        };
        fcmHelper.processBackground(intent);
        // Called after the custom processing, so the base class still receives the intent.
        super.handleIntent(intent);
    }

    private void sendNotification(String messageBody, Intent intent, String flag) {
        // CLEAR_TOP brings an existing instance of the target activity forward by closing the
        // activities above it; with FLAG_ONE_SHOT the pending intent can be sent only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("WishDrop")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setTicker(messageBody)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {

            // The flag doubles as the notification id, so a new notification with flag "4"
            // replaces an earlier one with "4". A null or non-numeric flag makes parseInt throw,
            // and id 0 is used instead.
            notificationManager.notify(Integer.parseInt(flag) /* ID of notification */, notificationBuilder.build());
        } catch (NumberFormatException e) {
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

}
