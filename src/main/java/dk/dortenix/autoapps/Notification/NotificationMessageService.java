/*
 * Receives Firebase Cloud Messaging pushes and, unless the user has switched them off, turns each
 * one into a system notification that opens InitActivity. Two static helpers write and test the
 * "Allow push" flag in the private preferences file, and onMessageReceived reads the same flag
 * before building anything. The title and text come from the notification payload when there is
 * one, otherwise from the "title" and "body" data keys. The full data map then travels to
 * InitActivity as intent extras.
 */
package dk.dortenix.autoapps.Notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.InitActivity;

import java.util.Map;

public class NotificationMessageService extends FirebaseMessagingService {
    /**
     * Shared by the static helpers and the service, so the "Allow push" flag is always written and
     * read in the same preferences file.
     */
    private static final String PREFS_NAME = "MyPrefsFile";

    /**
     * True once any choice has been saved, allow or deny, which lets callers tell "never asked"
     * apart from an explicit choice, since the reader below falls back to true.
     */
    public static boolean isPushDisplayOptionsDefined(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).contains("Allow push");
    }

    public static void setPushDisplayOptions(boolean allow, Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("Allow push", allow);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read that follows already sees the new value.
        editor.apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // With no saved choice the flag defaults to true, so pushes are shown until the user turns
        // them off.
        if (!isShowPushNotifications()) {
            return;
        }

        RemoteMessage.Notification notificationBody = remoteMessage.getNotification();

        String title = null;
        String message = null;
        Map<String, String> data = remoteMessage.getData();
        // A data-only message has no notification part, so its title and body come from data keys;
        // with neither source both stay null and the notification is built without text.
        if (notificationBody == null) {
            if (data != null) {
                title = data.get("title");
                message = data.get("body");
            }
        }
        else {
            title = notificationBody.getTitle();
            message = notificationBody.getBody();
        }
        sendNotification(title, message, data);
    }

    private void sendNotification(String title, String messageBody, Map<String, String> data) {
        Intent intent = new Intent(this, InitActivity.class);
        // Each data pair arrives in InitActivity as a string extra under the same key.
        if (data != null) {
            for (String key : data.keySet()) {
                intent.putExtra(key, data.get(key));
            }
        }
        // If InitActivity is already in the task, the activities above it are cleared, so the tap
        // returns to that instance rather than stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once; FLAG_UPDATE_CURRENT gives a still
        // pending one this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
        );

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is fixed, so each push replaces the one still on screen instead of
        // stacking; with request code 0 the pending intent is also reused between them.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private boolean isShowPushNotifications() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("Allow push", true);
    }

}
