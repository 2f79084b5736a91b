/*
 * Wraps the Facebook SDK's app-event logging and turns incoming push payloads into local
 * notifications. initSDK must run before setPushRegID, because it creates the shared static logger
 * that setPushRegID logs through. onPushReceive lets the Facebook notifications library render
 * payloads it can present as cards. Any other payload becomes a PushNotificationObject built from
 * known keys and is shown by NotificationUtils.
 */
package net.dravafen.papertrell.pushnotification;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.notifications.NotificationsManager;

import net.dravafen.papertrell.baselibrary.PushNotificationObject;
import net.dravafen.papertrell.utils.NotificationUtils;
import net.dravafen.papertrell.utils.Utils;

public class FbEventsHandler {


    /**
     * Assigned only in initSDK and null until then.
     */
    private static AppEventsLogger appEventsLogger;

    public static void initSDK(Context context) {
        FacebookSdk.sdkInitialize(context);
        appEventsLogger = AppEventsLogger.newLogger(context);
    }


    public static void setPushRegID(String reg_ID) {
        AppEventsLogger.setPushNotificationsRegistrationId(reg_ID);
        // Throws NullPointerException if initSDK has not run yet, since the logger is still null.
        appEventsLogger.logEvent("REG_ID");
    }

    public static void activateApp(Context context) {
        AppEventsLogger.activateApp(context);
    }

    public static void deactivateApp(Context context) {
        AppEventsLogger.deactivateApp(context);
    }

    public static void onPushReceive(Bundle data, Context context) {


        Utils.Logi("GCM", "Notification Received: " + data);

        NotificationUtils nUtils = new NotificationUtils(context);

        if (data.containsKey("fl.Data")) {

        }

        // Card-capable payloads are handed over whole, so none of the key parsing below applies to
        // them.
        if (NotificationsManager.canPresentCard(data)) {
            nUtils.presentNotification(data);
        } else {

            String title = "";
            String message = "";
            String dLink = "";
            String sound = "";
            int badge = 0;
            // alert wins over title; with neither key present the title stays the empty string.
            if (data.containsKey("alert")) {
                title = data.getString("alert");
            } else if (data.containsKey("title")) {
                title = data.getString("title");
            }

            if (data.containsKey("body")) {
                message = data.getString("body");
            }

            if (data.containsKey("^d")) {
                dLink = data.getString("^d");
            }

            //IOS Key
            if (data.containsKey("sound")) {
                sound = data.getString("sound");

            }

            if (data.containsKey("badge")) {
                // Bundle.getInt returns 0 when the value is not stored as an int, so a string
                // badge such as "3" yields 0.
                badge = data.getInt("badge");

            }

            if (data.containsKey("appData")) {
                data.getString("appData");

            }

            // Missing keys reach the object as empty strings and a zero badge, never null, except
            // where the Bundle itself holds null.
            PushNotificationObject pnObject = new PushNotificationObject(title,
                    message, dLink,
                    sound, badge);

            nUtils.showNotificationMessage(pnObject);

        }
    }

    public static void presentCardFromNotification(Context context) {
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        NotificationsManager.presentCardFromNotification((Activity) context);
    }
}
