/*
 * Starts the Flurry agent and, when a push token is given, adds its marketing module with this
 * singleton as the messaging listener. The Context stored by initFlurry is later used by
 * onNotificationClicked to route URLs through CustomWebClient, so initFlurry must run before a
 * click is handled. Refreshed tokens are passed on to FlurryMessaging. showNotification displays a
 * message that has been received.
 */
package net.dravafen.papertrell.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.flurry.android.marketing.FlurryMarketingModule;
import com.flurry.android.marketing.FlurryMarketingOptions;
import com.flurry.android.marketing.messaging.FlurryMessaging;
import com.flurry.android.marketing.messaging.FlurryMessagingListener;
import com.flurry.android.marketing.messaging.notification.FlurryMessage;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.Utils;

public class FlurryHandler implements FlurryMessagingListener {

    /**
     * Created lazily on the first getInstance call and never cleared in this class.
     */
    private static FlurryHandler flurryHandler;
    /**
     * Set only by initFlurry, and null until it runs.
     */
    private Context mContext;

    public static FlurryHandler getInstance()
    {
        if (flurryHandler == null)
        {
            flurryHandler = new FlurryHandler();
        }
        return flurryHandler;
    }

    public boolean onNotificationReceived(FlurryMessage flurryMessage) {
        return false;
    }

    @Override
    public boolean onNotificationClicked(FlurryMessage flurryMessage) {
        // True only when a non-empty deeplink was opened; the home screen is requested first on
        // every click.
        boolean isfOpenedLink = false;
        //Open home screen when the notification is clicked.
        CustomWebClient.getInstance().processUrl(mContext,"papertrell://navigatetoshelf/home", null, null);

        //Open notification deeplink url if it has any.
        if(flurryMessage.getAppData() != null && flurryMessage.getAppData().containsKey("deeplink")) {
            // The value under "deeplink" is cast to String, so any other type stored under that
            // key throws ClassCastException.
            String deeplinkUrl = (String) flurryMessage.getAppData().get("deeplink");
            if (!TextUtils.isEmpty(deeplinkUrl)) {
                CustomWebClient.getInstance().processUrl(mContext, deeplinkUrl, null, null);
                isfOpenedLink = true;
            }
        }
        return isfOpenedLink;
    }

    @Override
    public void onNotificationCancelled(FlurryMessage flurryMessage) {
    }

    @Override
    public void onTokenRefresh(String token) {
        setToken(token);
    }

    @Override
    public void onNonFlurryNotificationReceived(Object o) {

    }

    public void initFlurry(Context mContext, String token) {
        this.mContext = mContext;

        // TextUtils.isEmpty is also true for null, so a missing token starts the agent without the
        // marketing module, and no messaging listener is registered. The app key comes from the
        // flurry_id string resource in both cases.
        if (!TextUtils.isEmpty(token))
            new FlurryAgent.Builder().withLogEnabled(false).withModule(getMarketingModule(mContext, token)).build(mContext, mContext.getString(R.string.flurry_id));
        else
            new FlurryAgent.Builder().withLogEnabled(false).build(mContext, mContext.getString(R.string.flurry_id));
    }

    public void setToken(String token){
        FlurryMessaging.setToken(token);
    }

    private FlurryMarketingModule getMarketingModule(Context mContext, String token) {

        // Uses the caller's token, the app's push channel id and the launcher icon, and registers
        // this object for click and token callbacks.
        FlurryMarketingOptions flurryMessagingOptions = new FlurryMarketingOptions.Builder()
                .setupMessagingWithManualIntegration(token)
                .withDefaultNotificationChannelId(PapyrusConst.PUSH_NOTIF_CHANNEL_ID)
                .withDefaultNotificationIconResourceId(R.drawable.icon_launcher)
                .withFlurryMessagingListener(this)
                .build();
        return new FlurryMarketingModule(flurryMessagingOptions);
    }

    public void showNotification(Context mContext, FlurryMessage flurryMessage) {
        // Null messages are ignored; others are logged under the GCM tag before Flurry shows them.
        if (flurryMessage != null) {
            Utils.Logi("GCM", "Notification Received: " + flurryMessage.toString());

            FlurryMessaging.showNotification(mContext, flurryMessage);
        }
    }
}
