// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers): events are written to
// logcat, nothing is sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logSearch(SearchEvent event) {
        Log.d("Answers", event.toString());
    }
}
