// Stand-in for Facebook In-App Notifications (com.facebook.notifications.NotificationsManager): the
// rich "card" UI is not rebuilt, so no payload can be shown as a card and callers fall back to their
// plain notifications; presentNotification posts a plain notification that opens the given intent.
package com.facebook.notifications;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public final class NotificationsManager {

    private static final String CHANNEL_ID = "fb_notifications";

    private NotificationsManager() {
    }

    /** This build has no card renderer. */
    public static boolean canPresentCard(Bundle payload) {
        return false;
    }

    public static void presentNotification(Context context, Bundle payload, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        intent.putExtras(payload);
        PendingIntent content = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = context.getApplicationInfo().icon;
        String title = payload.getString("title", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(payload.getString("body", ""))
                .setAutoCancel(true)
                .setContentIntent(content);
        manager.notify(CHANNEL_ID, 0, builder.build());
    }

    /** Nothing to present: no card is ever shown. Returns whether a card was presented. */
    public static boolean presentCardFromNotification(Activity activity) {
        return false;
    }
}
