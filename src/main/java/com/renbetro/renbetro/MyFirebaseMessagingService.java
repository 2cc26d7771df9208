/*
 * Receives Firebase Cloud Messaging messages, logs the sender and any data payload, and posts one
 * local notification with the message's notification body. Tapping it reopens MainActivity on the
 * wishlist tab through the "load_wish" extra.
 */
package com.renbetro.renbetro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // A data-only message has no notification part; its notification then shows no text.
        String body = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
        Log.d(TAG, "Notification Message Body: " + body);

        // The data payload is only logged; it does not change the notification.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        //Calling method to generate notification
        showNotification(body);
    }
    //This method is only generating push notification
    public void showNotification(String message) {
        // "load_wish" 0 makes MainActivity open on the wishlist tab.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("load_wish", 0);
        // If MainActivity is already in the task, the activities above it are cleared and it is
        // reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("RenbeTro")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null ){
            // The fixed id 1 makes each new notification replace the previous one.
            notificationManager.notify(1, notificationBuilder.build());
        }
    }
}
