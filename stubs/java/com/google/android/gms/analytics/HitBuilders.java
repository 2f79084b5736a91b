// Stand-in for Google Play services Analytics (com.google.android.gms.analytics.HitBuilders): builds
// an event hit as a plain map of its fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder() {
            // These keys differ from the SDK's, which uses Measurement Protocol names such as &t,
            // &ec, &ea and &cd plus the index.
            fields.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            fields.put("dimension" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }
}
