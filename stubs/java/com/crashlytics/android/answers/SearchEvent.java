// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.SearchEvent): the query and custom
// attributes of a search event.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class SearchEvent {

    private String query;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public SearchEvent putQuery(String query) {
        this.query = query;
        return this;
    }

    public SearchEvent putCustomAttribute(String key, String value) {
        // No limit on attribute count or length here, unlike the library.
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "SearchEvent{query=" + query + ", attributes=" + attributes + "}";
    }
}
