package org.galrotro.wifisentinel.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.galrotro.wifisentinel.R;
import org.galrotro.wifisentinel.activities.MainActivity;

/**
 * Shows notifications.
 */
public class Notifiers {

    /**
     * Notifies the user.
     *
     * @param id the id for this notification
     * @param title the title for this notification
     * @param text the content for this notification
     * @param context the context in which it will be dispatched
     */
    public static void notifyUser(int id, String title, String text, Context context) {
        // Notifying again with the same id replaces the earlier notification; the service passes
        // the network id, giving one notification per network.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
        Intent notifyIntent = new Intent(context, MainActivity.class);
        // Brings back the existing MainActivity if it is already on top instead of stacking
        // another.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, new Intent[] { notifyIntent }, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setContentText(text);
        builder.setContentTitle(title);
        builder.setTicker(title);
        builder.setSmallIcon(R.drawable.wifi_level_3);
        // Uses the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);

        manager.notify(id, builder.build());
    }
}
