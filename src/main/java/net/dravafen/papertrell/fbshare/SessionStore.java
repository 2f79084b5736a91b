/*
 * Reads and writes string values in one private SharedPreferences file, opened from the given
 * context by every method. Writes use commit, so the value is on disk when saveData returns, and
 * clear removes every key at once.
 */
package net.dravafen.papertrell.fbshare;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Facebook session kept in preferences (keys fb_access_token, fb_expires_in, fb_email_id).
 */
public class SessionStore {

	private static final String PREFS = "facebook_session";
	private static final String EXPIRES = "fb_expires_in";

	public static void saveData(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	/**
	 * A value never saved is null, except the expiry time, which is "0" (no session), as the
	 * Facebook SDK keeps it.
	 */
	public static String getValue(Context context, String key) {
		// Example: before any save, getValue(ctx, "fb_email_id") gives null while getValue(ctx,
		// "fb_expires_in") gives "0".
		return getPrefs(context).getString(key, key.equals(EXPIRES) ? "0" : null);
	}

	public static void clear(Context context) {
		getPrefs(context).edit().clear().commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
