/*
 * Reports a missing Amazon Device Messaging runtime to a push listener, detecting the runtime by
 * whether its messaging class can be loaded reflectively.
 */
package net.dravafen.papertrell.pushnotification;

import android.content.Context;

public class ADMKindle implements IPNSListener {

    @Override
    public void retrieveRegistrationID(final Context context,
            final PushNotificationListener pnsListener) {

        // When the class is absent, the listener receives a null token with a false flag.
        if (!checkADMAvailability()) {
            pnsListener.onReceivePNSToken(null, false);
        }
    }

    public static boolean checkADMAvailability() {
        boolean availability = false;
        try {
            // Class.forName throws ClassNotFoundException when the library is not on the device's
            // classpath, which leaves availability false.
            Class.forName("com.amazon.device.messaging.ADM");
            availability = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return availability;
    }

}
