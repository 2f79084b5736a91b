/*
 * Builds a new twitter4j client for each call from the TwitterApp's consumer key and secret plus
 * the stored user token, posts one status, and reports the outcome through the callback.
 */
package net.dravafen.papertrell.twitter;

import android.content.Context;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Posts a tweet through twitter4j with the signed-in session of a TwitterApp. Runs the request
 * on the calling thread.
 */
public class T4JTwitterFunctions {

	public interface TwitterPostResponse {
		void OnResult(Boolean result);
	}

	/**
	 * Without a signed-in session nothing is posted and the result is false (not authorised).
	 */
	public static void postToTwitter(Context context, TwitterApp twitterApp, String message, TwitterPostResponse response) {
		AccessToken accessToken = twitterApp.getAccessToken();
		if (accessToken == null) {
			// The callback is called exactly once on every path, and here it is called before any
			// network work.
			response.OnResult(false);
			return;
		}
		try {
			// A fresh client is made for each call, so no state carries over between posts.
			Twitter twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(twitterApp.getConsumerKey(), twitterApp.getConsumerSecret());
			twitter.setOAuthAccessToken(accessToken);
			twitter.updateStatus(message);
			response.OnResult(true);
		} catch (TwitterException e) {
			e.printStackTrace();
			response.OnResult(false);
		}
	}
}
