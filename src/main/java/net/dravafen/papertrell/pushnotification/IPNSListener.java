/*
 * One method starts fetching a token and reports the result through the given
 * PushNotificationListener instead of returning it.
 */
package net.dravafen.papertrell.pushnotification;

import android.content.Context;

/**
 * A push notification service (such as ADM on Kindle) that hands the device's token to the
 * listener.
 */
public interface IPNSListener {

    void retrieveRegistrationID(Context context, PushNotificationListener pnsListener);
}
