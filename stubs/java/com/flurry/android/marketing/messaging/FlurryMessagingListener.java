// Stand-in for the Flurry Marketing SDK (com.flurry.android.marketing.messaging.FlurryMessagingListener):
// the app's callbacks for Flurry push notifications.
package com.flurry.android.marketing.messaging;

import com.flurry.android.marketing.messaging.notification.FlurryMessage;

public interface FlurryMessagingListener {

    /** Return true if the app shows the notification itself. */
    boolean onNotificationReceived(FlurryMessage message);

    /** Return true if the app handled the click; otherwise the app is opened. */
    boolean onNotificationClicked(FlurryMessage message);

    void onNotificationCancelled(FlurryMessage message);

    /**
     * FlurryMessaging in this stub never calls it; Flurry calls it when the push token changes.
     */
    void onTokenRefresh(String token);

    void onNonFlurryNotificationReceived(Object message);
}
