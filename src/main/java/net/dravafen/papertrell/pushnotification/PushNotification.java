/*
 * Singleton that picks a push token provider from the store type string resource and asks it for a
 * registration ID. Only the Kindle store type creates a provider here; other store types create
 * none. Nothing is requested without a network connection or when the side-load flag is set.
 */
package net.dravafen.papertrell.pushnotification;

import android.content.Context;

import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.utils.Utils;

/**
 * Push notification receival is handled by individual API's, ie., from GCM and ADM. This
 * class requests the push notification service token via getPNSToken().
 */

public class PushNotification {

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static PushNotification instance = new PushNotification();

    private IPNSListener pns;

    private Context context;

    private PushNotificationListener pnsListener;

    private PushNotification() {
    }

    public static PushNotification getInstance() {
        return instance;
    }

    public void getPNSToken(Context mContext, PushNotificationListener pnsListener) {

        context = mContext;
        this.pnsListener = pnsListener;
        String currStoreType = mContext.getResources().getString(R.string.curr_app_store_type);
        // Without a network connection the listener is never called.
        if (Utils.checkNetworkStatus(mContext)) {
            if (currStoreType.equals(mContext.getResources().getString(R.string.app_store_type_kindle))) {
                pns = new ADMKindle();
            } else if (currStoreType.equals(mContext.getResources().getString(R.string.app_store_type_nook))) {
            } else if (currStoreType.equals(mContext.getResources().getString(R.string.app_store_type_samsung))) {
            }

            if (pns != null) {
                // When kindle_side_load is true, no registration is attempted even though a
                // provider exists.
                if (!mContext.getResources().getBoolean(R.bool.kindle_side_load)) {
                    try {
                        // Exceptions from the provider are logged and are not passed on to the
                        // listener.
                        pns.retrieveRegistrationID(mContext, pnsListener);
                    } catch (Exception e) {
                        Utils.Logd("PushNotification", "PushNotification :- " + e.getLocalizedMessage());
                    }
                }
            }
        }
    }

}
