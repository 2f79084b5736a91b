// Stand-in for the old Facebook Android SDK (com.facebook.android.DialogError): a sign-in dialog error.
package com.facebook.android;

public class DialogError extends Throwable {

    /**
     * Takes a message only; the old SDK's DialogError also carries an error code and a failing
     * URL.
     */
    public DialogError(String message) {
        super(message);
    }
}
