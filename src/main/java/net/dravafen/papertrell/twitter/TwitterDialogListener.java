/*
 * Forwards errors from TwitterApp to the given TwitterListener, whose onTwDialogError receives the
 * message unchanged.
 */
package net.dravafen.papertrell.twitter;

/**
 * Passes the outcome of TwitterApp.authorize on to the screen that asked for it.
 */
public class TwitterDialogListener {

	private TwitterListener listener;

	public TwitterDialogListener(TwitterApp twitterApp, TwitterListener listener) {
		this.listener = listener;
	}

	public void onError(String value) {
		listener.onTwDialogError(value);
	}
}
