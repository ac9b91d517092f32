/*
 * Receives Firebase Cloud Messaging callbacks. onNewToken stores the new token under "Token" in
 * the default shared preferences and starts FirebaseServerUtilities registration, which reads the
 * token back from that key. onMessageReceived shows each message as a system notification carrying
 * its notification body; tapping the notification opens HomeActivity.
 */
package com.pritetor.blounttn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class FirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseIIDService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The token must be stored before sendRegistrationToServer runs, because the registration
        // task takes it from preferences, not from its arguments.
        prefs.edit().putString("Token", token).commit();
        FirebaseServerUtilities.sendRegistrationToServer(this, "", "");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            Log.d(TAG, "From: " + remoteMessage.getFrom());
            // getNotification() returns null for messages without a notification payload; the
            // resulting NullPointerException is caught below and an empty-text notification is
            // posted instead.
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "From: " + remoteMessage.getFrom());
            Log.d(TAG, "Blank Notification Body");
            sendNotification("");
        }
    }

    private void sendNotification(String data) {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, HomeActivity.class);

        // A random id gives each notification its own slot, so a new message does not replace the
        // previous one.
        int notificationId = new Random().nextInt();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "blounttn");
        // Auto-cancel removes the notification when the user taps it.
        notificationBuilder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data))
                .setContentTitle("Example Town Reading Room")
                .setContentText(data)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

}
