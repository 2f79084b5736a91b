// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent): events and sessions are
// written to logcat when logging is on; nothing is sent. build() starts the marketing (push) module.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import com.flurry.android.marketing.FlurryMarketingModule;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;
    private static String apiKey;

    private FlurryAgent() {
    }

    /**
     * Returns nothing here; Flurry's logEvent returns a FlurryEventRecordStatus.
     */
    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (logEnabled) {
            Log.d(TAG, "event " + eventId + " " + parameters);
        }
    }

    public static void onStartSession(Context context, String key) {
        if (logEnabled) {
            Log.d(TAG, "session start " + key);
        }
    }

    public static void onEndSession(Context context) {
        if (logEnabled) {
            Log.d(TAG, "session end " + apiKey);
        }
    }

    public static class Builder {
        private boolean log;
        private FlurryMarketingModule module;

        public Builder withLogEnabled(boolean enabled) {
            log = enabled;
            return this;
        }

        public Builder withModule(FlurryMarketingModule marketingModule) {
            module = marketingModule;
            return this;
        }

        public void build(Context context, String key) {
            logEnabled = log;
            apiKey = key;
            if (module != null) {
                module.start();
            }
        }
    }
}
