/*
 * Holds the consumer credentials and wraps a TwitterSession, which is the only source of the
 * user's id and token. T4JTwitterFunctions reads the key, secret and token through the
 * package-private getters. setListener must be called before authorize, since the posted runnable
 * calls the listener.
 */
package net.dravafen.papertrell.twitter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import twitter4j.auth.AccessToken;

/**
 * Twitter account of the app (consumer key and secret) and the session of the signed-in user.
 * Twitter sign-in is not rebuilt: authorize() reports a failure to the listener.
 */
public class TwitterApp {

	private String consumerKey;
	private String consumerSecret;
	private TwitterSession session;
	private TwitterDialogListener listener;

	public TwitterApp(Context context, String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		session = new TwitterSession(context);
	}

	public void setListener(TwitterDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * True only when a token is stored in the twitter_session preferences.
	 */
	public boolean hasAccessToken() {
		return session.getAccessToken() != null;
	}

	public void resetAccessToken() {
		session.resetAccessToken();
	}

	public String getUserID() {
		return session.getUserId();
	}

	/**
	 * Reports on the main thread that sign-in is not available, as a failed sign-in would.
	 */
	public void authorize() {
		// Posting to the main looper delivers the error after authorize returns, on the UI thread,
		// whichever thread called it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError("Twitter sign-in is not available in this build");
			}
		});
	}

	/**
	 * There is no sign-in dialog to lay out again.
	 */
	public void onConfigChanged(int orientation) {
	}

	/**
	 * Package-private, so only code in this package, such as T4JTwitterFunctions, can reach the
	 * token and the credentials.
	 */
	AccessToken getAccessToken() {
		return session.getAccessToken();
	}

	String getConsumerKey() {
		return consumerKey;
	}

	String getConsumerSecret() {
		return consumerSecret;
	}
}
