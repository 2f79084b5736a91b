/*
 * Receives Firebase Cloud Messaging callbacks and turns incoming messages into notifications.
 * Messages recognised as Flurry messages are logged and shown through FlurryHandler. Other
 * messages with a data payload are converted to JSON and shown as a local notification: the title
 * and body come from the message's notification part, and the deep link comes from the data map.
 * When Firebase issues a new token, the service fetches the current instance ID token and, if it
 * is non-empty, registers it with the server on a background task and hands it to FlurryHandler.
 */
package net.dravafen.papertrell.pushnotification;

import android.content.Context;
import android.support.annotation.NonNull;

import com.flurry.android.marketing.messaging.FlurryMessaging;
import com.flurry.android.marketing.messaging.notification.FlurryMessage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.PushNotificationObject;
import net.dravafen.papertrell.helpers.FlurryHandler;
import net.dravafen.papertrell.utils.NotificationUtils;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.xmltojson.JSONException;
import net.dravafen.papertrell.xmltojson.JSONObject;

public class PapertrellMessagingService extends FirebaseMessagingService {

    /**
     * The service instance itself, used as the Context for notifications and for the registration
     * task.
     */
    Context mContext = PapertrellMessagingService.this;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Flurry messages are checked first, so a Flurry payload never reaches the generic data
        // path.
        if (FlurryMessaging.isFlurryMessage(remoteMessage)) {
            FlurryMessage flurryMessage = FlurryMessaging.convertFcmMessageToFlurryMessage(remoteMessage);
            // Logs receipt of a message.
            FlurryMessaging.logNotificationReceived(flurryMessage);
            FlurryHandler.getInstance().showNotification(mContext, flurryMessage);
        } else if (remoteMessage != null){
            // Stays null for data-only messages; processNotification then leaves title and body null.
            RemoteMessage.Notification remoteNotif = null;
            if (remoteMessage.getNotification() != null) {
                remoteNotif = remoteMessage.getNotification();
            }

            //Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {

                // Reached only with a non-empty data map, so notification-only messages are not
                // shown here; the map is serialised by org.json and reparsed by the project's
                // JSONObject for processNotification.
                try {
                    // Any parse error is caught and the message is dropped.
                    JSONObject json = new JSONObject(new org.json.JSONObject(remoteMessage.getData()).toString());
                    processNotification(remoteNotif, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void processNotification(RemoteMessage.Notification remoteNotif, JSONObject json) {
        NotificationUtils nUtils = new NotificationUtils(mContext);

        String title = remoteNotif != null ? remoteNotif.getTitle() : null;
        String message = remoteNotif != null ? remoteNotif.getBody() : null;

        String deepLink = "";

        // A JSONException from any read ends the block while keeping values already assigned, so
        // deepLink survives a later failed read and stays empty if its own read fails.
        try {
            deepLink = json.getString("deeplink");
            json.getBoolean("is_background");
            json.getString("image");
            json.getString("timestamp");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //IOS Key
        String sound = "";
        // Data messages carry no sound or badge on this path; an empty sound and a zero badge are
        // always passed.
        int badge = 0;



        PushNotificationObject pnObject = new PushNotificationObject(title,
                message, deepLink,
                sound, badge);

        nUtils.showNotificationMessage(pnObject);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The incoming token argument is not used; a fresh token is requested asynchronously and
        // handled in the listener.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure the exception is logged and nothing is registered.
                        if (!task.isSuccessful()) {
                            Utils.Logd("PapertrellMessagingService", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // Log
                        String msg = "fcm token " + token;
                        Utils.Logd("PapertrellMessagingService", msg);

                        // Null or empty tokens are skipped, so neither the server registration nor
                        // Flurry receives them.
                        if (token != null && !token.equalsIgnoreCase("")) {
                            // The token becomes params[0] of the RegisterPushNotification task.
                            AsyncTaskExecutor.executeConcurrently(new RegisterPushNotification(mContext), token);
                            FlurryHandler.getInstance().setToken(token);
                        }
                    }
                });
    }
}
