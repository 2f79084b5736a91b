// Stand-in for the Flurry Marketing SDK (com.flurry.android.marketing.messaging.FlurryMessaging):
// recognises Flurry pushes among FCM messages, posts them as notifications and reports clicks and
// dismissals to the FlurryMessagingListener. Nothing is sent to Flurry.
//
// Message shape this stand-in treats as Flurry's: an FCM data payload with keys starting "fl.";
// the title and body come from the notification part, else from "fl.title" / "fl.body"; the app
// data is the JSON object held in "fl.Data".
package com.flurry.android.marketing.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.flurry.android.marketing.messaging.notification.FlurryMessage;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Turns FCM messages with "fl." data keys into FlurryMessage objects and posts them as
 * notifications, using the channel, icon and listener that configure keeps in static fields.
 * showNotification first lets the listener claim a message. Otherwise it files the message under a
 * fresh id and adds a click broadcast with request code id*2+1 and a dismissal broadcast with
 * id*2; id 3 gives 7 and 6, so neither replaces the other. One receiver per application context
 * removes the message by id. It reports a dismissal to the listener, and a click the listener does
 * not handle starts the app's launch activity, if there is one.
 */
public final class FlurryMessaging {

    private static final String TAG = "FlurryMessaging";
    private static final String PREFIX = "fl.";
    private static final String EXTRA_ID = "flurryNotificationId";
    private static final String EXTRA_CLICKED = "flurryNotificationClicked";

    private static String token;
    private static String channelId;
    private static int iconId;
    private static FlurryMessagingListener listener;

    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<Integer, FlurryMessage> shown = new ConcurrentHashMap<>();
    private static Context receiverContext;

    private FlurryMessaging() {
    }

    /** Called by FlurryMarketingModule when Flurry starts. */
    public static void configure(String pushToken, String notificationChannelId,
                                 int notificationIconId, FlurryMessagingListener messagingListener) {
        token = pushToken;
        channelId = notificationChannelId;
        iconId = notificationIconId;
        listener = messagingListener;
    }

    public static void setToken(String pushToken) {
        token = pushToken;
    }

    public static boolean isFlurryMessage(RemoteMessage message) {
        if (message == null) {
            return false;
        }
        for (String key : message.getData().keySet()) {
            if (key.startsWith(PREFIX)) {
                return true;
            }
        }
        return false;
    }

    public static FlurryMessage convertFcmMessageToFlurryMessage(RemoteMessage message) {
        Map<String, String> data = message.getData();
        RemoteMessage.Notification notification = message.getNotification();
        String title = notification != null ? notification.getTitle() : data.get(PREFIX + "title");
        String body = notification != null ? notification.getBody() : data.get(PREFIX + "body");
        Map<String, String> appData = new HashMap<>();
        String json = data.get(PREFIX + "Data");
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    appData.put(key, String.valueOf(object.get(key)));
                }
            } catch (JSONException e) {
                Log.w(TAG, "fl.Data is not a JSON object: " + json);
            }
        }
        return new FlurryMessage(title, body, appData);
    }

    public static void logNotificationReceived(FlurryMessage message) {
        Log.d(TAG, "received " + message);
    }

    /** Posts the notification unless the listener says the app shows it itself. */
    public static void showNotification(Context context, FlurryMessage message) {
        if (listener != null && listener.onNotificationReceived(message)) {
            return;
        }
        Context app = context.getApplicationContext();
        registerReceiver(app);
        String channel = channelId != null ? channelId : "flurry";
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channel) == null) {
            manager.createNotificationChannel(new NotificationChannel(channel, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = nextId.getAndIncrement();
        shown.put(id, message);
        int icon = iconId != 0 ? iconId : app.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, channel)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setAutoCancel(true)
                .setContentIntent(eventIntent(app, id, true))
                .setDeleteIntent(eventIntent(app, id, false));
        manager.notify(TAG, id, builder.build());
    }

    private static PendingIntent eventIntent(Context app, int id, boolean clicked) {
        Intent intent = new Intent(action(app)).setPackage(app.getPackageName())
                .putExtra(EXTRA_ID, id).putExtra(EXTRA_CLICKED, clicked);
        return PendingIntent.getBroadcast(app, id * 2 + (clicked ? 1 : 0), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static String action(Context app) {
        return app.getPackageName() + ".FLURRY_NOTIFICATION_EVENT";
    }

    /** Clicks and dismissals come back through a receiver registered while the process lives. */
    private static synchronized void registerReceiver(Context app) {
        if (receiverContext == app) {
            return;
        }
        receiverContext = app;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FlurryMessage message = shown.remove(intent.getIntExtra(EXTRA_ID, 0));
                if (message == null) {
                    return;
                }
                if (!intent.getBooleanExtra(EXTRA_CLICKED, false)) {
                    if (listener != null) {
                        listener.onNotificationCancelled(message);
                    }
                } else if (listener == null || !listener.onNotificationClicked(message)) {
                    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    if (launch != null) {
                        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(action(app));
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }
}
