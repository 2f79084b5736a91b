// Stand-in for the old Facebook Android SDK (com.facebook.android.FacebookError): an error reported by
// Facebook.
package com.facebook.android;

public class FacebookError extends RuntimeException {

    /**
     * Takes a message only; the old SDK's FacebookError can also carry an error type and code.
     */
    public FacebookError(String message) {
        super(message);
    }
}
