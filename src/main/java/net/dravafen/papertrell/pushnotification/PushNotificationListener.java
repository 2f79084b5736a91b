/*
 * Single callback that ends a token request, whether it worked or not.
 */
package net.dravafen.papertrell.pushnotification;

/**
 * Gets the push notification token; token is null and isSuccess false when none could be had.
 */
public interface PushNotificationListener {

    void onReceivePNSToken(String token, boolean isSuccess);
}
