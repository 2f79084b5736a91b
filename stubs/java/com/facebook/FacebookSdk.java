// Stand-in for the Facebook Android SDK (com.facebook.FacebookSdk): only remembers the application
// context; nothing talks to Facebook.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
