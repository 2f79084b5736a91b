/*
 * Wraps the private twitter_session preferences file. Every instance reads and writes that file
 * directly, so separate instances see the same values, and getInstance just makes a new one.
 */
package net.dravafen.papertrell.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

/**
 * The Twitter session kept in preferences: access token, user and profile image of a signed-in
 * account, and the e-mail the user typed for it. This build has no Twitter sign-in, so no token
 * is ever stored.
 */
public class TwitterSession {

	private static final String PREFS = "twitter_session";
	private static final String TOKEN = "access_token";
	private static final String TOKEN_SECRET = "access_token_secret";
	private static final String USER_ID = "user_id";
	private static final String PROFILE_IMAGE_URL = "profile_image_url";
	private static final String EMAIL_ID = "email_id";

	private SharedPreferences prefs;

	public TwitterSession(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static TwitterSession getInstance(Context context) {
		return new TwitterSession(context);
	}

	public void storeEmailID(String emailId) {
		prefs.edit().putString(EMAIL_ID, emailId).commit();
	}

	public String getProfileImageUrl() {
		return prefs.getString(PROFILE_IMAGE_URL, "");
	}

	public String getUserId() {
		// Reads "-1" when no user id is stored, the same value clearTwitterValues puts in
		// MBConst.T_USER_ID.
		return prefs.getString(USER_ID, "-1");
	}

	/**
	 * Null when no account is signed in.
	 */
	public AccessToken getAccessToken() {
		String token = prefs.getString(TOKEN, null);
		// The token alone decides. A stored token without a stored secret still gives an
		// AccessToken, with "" as its secret.
		return token == null ? null : new AccessToken(token, prefs.getString(TOKEN_SECRET, ""));
	}

	public void resetAccessToken() {
		// clear removes every key in the file, including the e-mail and the profile image url, not
		// only the token.
		prefs.edit().clear().commit();
	}
}
