// Stand-in for the Flurry Marketing SDK (com.flurry.android.marketing.messaging.notification.FlurryMessage):
// a Flurry push: title, body and the app data (key/value pairs the campaign attached, e.g. "deeplink").
package com.flurry.android.marketing.messaging.notification;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FlurryMessage {

    private final String title;
    private final String body;
    private final Map<String, String> appData;

    public FlurryMessage(String title, String body, Map<String, String> appData) {
        this.title = title;
        this.body = body;
        this.appData = Collections.unmodifiableMap(new HashMap<>(appData));
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getAppData() {
        return appData;
    }

    @Override
    public String toString() {
        return "FlurryMessage{title=" + title + ", body=" + body + ", appData=" + appData + "}";
    }
}
