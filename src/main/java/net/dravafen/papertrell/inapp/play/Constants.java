/*
 * Holds the billing public key string and the request code used when launching purchases.
 */
package net.dravafen.papertrell.inapp.play;

/**
 * This class contains some constants of the app.
 */
public class Constants {

	public static final String BASE_64_ENCODED_PUBLICKEY="YOUR_BASE64_ENCODED_PUBLIC_KEY"	;
    public static final int RC_REQUEST = 10001; // some arbitrary number.

}
