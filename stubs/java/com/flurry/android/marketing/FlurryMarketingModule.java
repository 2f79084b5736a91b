// Stand-in for the Flurry Marketing SDK (com.flurry.android.marketing.FlurryMarketingModule): when
// FlurryAgent starts it, it configures FlurryMessaging with its options.
package com.flurry.android.marketing;

import com.flurry.android.marketing.messaging.FlurryMessaging;

public class FlurryMarketingModule {

    private final FlurryMarketingOptions options;

    public FlurryMarketingModule(FlurryMarketingOptions options) {
        this.options = options;
    }

    /** Called by FlurryAgent.Builder.build. */
    public void start() {
        FlurryMessaging.configure(options.token, options.channelId, options.iconId, options.listener);
    }
}
