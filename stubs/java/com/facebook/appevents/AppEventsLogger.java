// Stand-in for the Facebook Android SDK (com.facebook.appevents.AppEventsLogger): app events are
// written to logcat, nothing is sent to Facebook.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";
    private static String pushRegistrationId;

    private AppEventsLogger() {
    }

    /**
     * The context is ignored here; the Facebook SDK's logger uses it to read the app ID.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void setPushNotificationsRegistrationId(String registrationId) {
        pushRegistrationId = registrationId;
    }

    public static void activateApp(Context context) {
        Log.d(TAG, "activate " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        Log.d(TAG, "deactivate " + context.getPackageName());
    }

    public void logEvent(String eventName) {
        Log.d(TAG, "event " + eventName + " (push id " + pushRegistrationId + ")");
    }
}
