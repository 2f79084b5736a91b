// Stand-in for the Flurry Marketing SDK (com.flurry.android.marketing.FlurryMarketingOptions): the
// push settings (token, notification channel and icon, listener) handed to FlurryMessaging.
package com.flurry.android.marketing;

import com.flurry.android.marketing.messaging.FlurryMessagingListener;

public class FlurryMarketingOptions {

    String token;
    String channelId;
    int iconId;
    FlurryMessagingListener listener;

    private FlurryMarketingOptions() {
    }

    public static class Builder {
        private final FlurryMarketingOptions options = new FlurryMarketingOptions();

        /** Manual integration: the app passes its push token itself. */
        public Builder setupMessagingWithManualIntegration(String token) {
            options.token = token;
            return this;
        }

        public Builder withDefaultNotificationChannelId(String channelId) {
            options.channelId = channelId;
            return this;
        }

        public Builder withDefaultNotificationIconResourceId(int iconId) {
            options.iconId = iconId;
            return this;
        }

        public Builder withFlurryMessagingListener(FlurryMessagingListener listener) {
            options.listener = listener;
            return this;
        }

        public FlurryMarketingOptions build() {
            return options;
        }
    }
}
