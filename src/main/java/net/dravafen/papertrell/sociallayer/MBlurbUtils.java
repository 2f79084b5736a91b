/*
 * Keeps the social-layer session in step across three places: the static fields of MBConst, the
 * private preferences file, and the access-token column of the current book's library row.
 * Sign-in, sign-up and social sign-in all pass the server answer through readResult and then
 * startSession. On success, startSession writes the same token to all three places in turn, and
 * initSocialLayerValues reads it back later. When no user token exists, setAccessToken fetches an
 * anonymous statistics token instead. Count queries fill the like, love and comment totals in
 * MBConst from one parsed answer, and the profile helpers download pictures into the app's files
 * folder.
 */
package net.dravafen.papertrell.sociallayer;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.fbshare.SessionStore;
import net.dravafen.papertrell.twitter.TwitterSession;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

/**
 * Login state, access token and counts of the social layer. The session (MBConst.MB_USERNAME_PASSWORD
 * and its access token) is kept in the "SharedPreference" preferences. Sign-in and sign-up answers
 * are read as Status ("success"), Value (the access token, or a code on failure) and Message.
 */
public class MBlurbUtils {

	/**
	 * Every preference below lives in this one private file, reached through getPrefs. The keys
	 * are the stored names, so renaming one loses the value already saved on a device.
	 */
	private static final String PREFS = "SharedPreference";
	private static final String KEY_USER = "mbUserNamePassword";
	private static final String KEY_ACCESS_TOKEN = "mbAccessToken";
	private static final String KEY_IS_STATS_ACCESS_TOKEN = "mbIsStatsAccessToken";
	private static final String KEY_PREVIOUS_USER = "Previous_user_details";
	private static final String KEY_DISPLAY_NAME = "mbDisplayName";
	private static final String KEY_LOGIN_TYPE = "mbLoginType";
	private static final String KEY_PROFILE_IMAGE = "mbProfileImage";
	private static final String KEY_ENCRYPTION_STATUS = "encryptionTransferCompleted";
	private static final String FB_IMAGE_UPDATED = "fbImageUpdated";
	private static final String T_IMAGE_UPDATED = "tImageUpdated";
	private static final String PROFILE_FACEBOOK = "profileFacebook.jpg";
	private static final String PROFILE_TWITTER = "profileTwitter.jpg";

	/**
	 * Shared instance for the instance request methods; the static requests are called on
	 * SocialLayer directly.
	 */
	private static SocialLayer socialLayer = new SocialLayer();

	/**
	 * Sends one event whose value is the instance id, with "" in place of null. A failure of the
	 * tracker is only logged, so it never reaches the caller.
	 */
	public static void TrackEvent(String event, String instanceId, Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(event, instanceId == null ? "" : instanceId);
		try {
			PapyrusBaseLibraryActivity.TrackEvent(params, context);
		} catch (Exception e) {
			Utils.Logd("MBlurbUtils", "TrackEvent failed: " + e.getMessage());
		}
	}

	/* Login state */

	/**
	 * A stored session, with or without e-mail and password. Also sets MBConst.IS_LOGGED_IN.
	 */
	public static boolean mbIsUserLoggedIn(Context context) {
		// Any non-empty stored user counts here, so "email::" and "deviceId:''" both give true.
		// The static flag is refreshed as a side effect of every call.
		MBConst.IS_LOGGED_IN = !getPrefs(context).getString(KEY_USER, "").equals("");
		return MBConst.IS_LOGGED_IN;
	}

	/**
	 * A stored session with a password: "email::" (skip or continue users) and "deviceId:''"
	 * (device users) have none.
	 */
	public static boolean isLoggedInWithEmail(Context context) {
		String[] userPassword = getPrefs(context).getString(KEY_USER, "").split(":", -1);
		return userPassword.length > 1 && !userPassword[1].equals("") && !userPassword[1].equals("''");
	}

	/**
	 * Likes (0) and loves (1) need a session, comments (2) an e-mail login.
	 */
	public static boolean canDoAction(Context context, int actionType) {
		// Any type other than 2, unknown ones included, falls back to the plain session check.
		return actionType == 2 ? isLoggedInWithEmail(context) : mbIsUserLoggedIn(context);
	}

	public static boolean isFbLoggedIn() {
		// clearFaceBookValues writes "-1", so both "-1" and "" mean no Facebook user.
		return !MBConst.FB_USER_ID.equals("-1") && !MBConst.FB_USER_ID.equals("");
	}

	public static boolean isTwitterLoggedIn() {
		// "-1" is the value clearTwitterValues writes; like "", it means no Twitter user.
		return !MBConst.T_USER_ID.equals("-1") && !MBConst.T_USER_ID.equals("");
	}

	/**
	 * Restores the stored session into MBConst; without a session the current (statistics)
	 * token is kept.
	 */
	public static void initSocialLayerValues(Context context) {
		SharedPreferences prefs = getPrefs(context);
		// The user string is copied even when it is empty, so after a sign-out
		// MB_USERNAME_PASSWORD is cleared too. The token fields are only touched when a session
		// exists.
		MBConst.MB_USERNAME_PASSWORD = prefs.getString(KEY_USER, "");
		if (mbIsUserLoggedIn(context)) {
			// Reads "-1" when no token was stored. setAccessToken and getAccessTokenIfEmpty treat
			// that as no token and replace it with a statistics token.
			MBConst.ACCESS_TOKEN = prefs.getString(KEY_ACCESS_TOKEN, "-1");
			MBConst.IS_STATS_ACCESS_TOKEN = prefs.getBoolean(KEY_IS_STATS_ACCESS_TOKEN, false);
			MBConst.MB_EMAIL_ID = TextUtils.getUserNameOrPassWord(MBConst.MB_USERNAME_PASSWORD, 0);
		}
	}

	/**
	 * Stores the session (user and MBConst.ACCESS_TOKEN); "" ends it, and the user who had it is
	 * kept as Previous_user_details, so the same user signing in again keeps his downloads.
	 */
	public static void updateUserSharedpref(Context context, String userNamePassword) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Only a sign-out ("" written over a non-empty user) saves the old user. Signing in over
		// another user, or signing out twice, leaves Previous_user_details as it was.
		if (userNamePassword.equals("") && !prefs.getString(KEY_USER, "").equals("")) {
			editor.putString(KEY_PREVIOUS_USER, prefs.getString(KEY_USER, ""));
		}
		editor.putString(KEY_USER, userNamePassword);
		// The token comes from MBConst, not from an argument, so callers must set
		// MBConst.ACCESS_TOKEN first, as startSession does.
		editor.putString(KEY_ACCESS_TOKEN, MBConst.ACCESS_TOKEN);
		// commit writes synchronously, so the values are on disk before the method returns.
		editor.commit();
	}

	public static void updateAccessTokenInPref(Context context, String accessToken, boolean isUserToken) {
		// The stored flag is the inverse of the argument: true marks a statistics token, so a user
		// token stores false. initSocialLayerValues reads this back into
		// MBConst.IS_STATS_ACCESS_TOKEN.
		getPrefs(context).edit().putString(KEY_ACCESS_TOKEN, accessToken)
				.putBoolean(KEY_IS_STATS_ACCESS_TOKEN, !isUserToken).commit();
	}

	/**
	 * Writes MBConst.ACCESS_TOKEN to the library row of the current book; "NoUpdate" and -2 leave
	 * the other columns alone.
	 */
	public static void updateAccessToken() {
		// Without the library activity there is no view model, so the book row is not updated and
		// only MBConst and the preferences hold the token.
		if (MBComponent.baseLibraryActivity != null) {
			Books book = new Books();
			book.setBookID(PapyrusConst.CURRENT_BOOK_ID);
			book.setAccessToken(MBConst.ACCESS_TOKEN);
			book.setIsStatsAccessToken(MBConst.IS_STATS_ACCESS_TOKEN ? 1 : 0);

			book.setBookImageCheckSum("NoUpdate");
			book.setDownloadedChecksum("NoUpdate");
			book.setDownloadedDateTime("NoUpdate");
			book.setTitlePrice("NoUpdate");
			book.setImgUrl("NoUpdate");
			book.setCdnUrl("NoUpdate");
			book.setBookName("NoUpdate");
			book.setZipUrl("NoUpdate");
			book.setSplashImage("NoUpdate");

			book.setDownloadStatus(-2);
			book.setZipStatus(-2);
			book.setTitlePurchaseStatus(-2);
			MBComponent.baseLibraryActivity.booksViewModel.updateBook(book);
		}
	}

	/**
	 * Gets an anonymous statistics token (Home/StatsAccessToken, element Token) when asked to, or
	 * when there is no token; returns the token in use.
	 */
	public static String setAccessToken(boolean getNew) {
		// With getNew false and ACCESS_TOKEN "abc", "abc" is returned without a request; with "-1"
		// a request is made. If the server returns no token, the old value is returned unchanged,
		// even "-1".
		if (getNew || MBConst.ACCESS_TOKEN.equals("") || MBConst.ACCESS_TOKEN.equals("-1")) {
			String token = XMLUtils.getDocNodeValue(SocialLayer.getDefaultAccessToken(), "Token", false, true);
			if (!token.equals("")) {
				MBConst.ACCESS_TOKEN = token;
				// Set before updateAccessToken so that the book row gets the statistics flag
				// together with the new token.
				MBConst.IS_STATS_ACCESS_TOKEN = true;
				updateAccessToken();
			}
		}
		return MBConst.ACCESS_TOKEN;
	}

	public static String getAccessTokenIfEmpty(String accessToken) {
		// Forces a new statistics token for "" or "-1", even when MBConst already holds a usable
		// token; any other value is returned as passed.
		if (accessToken.equals("") || accessToken.equals("-1")) {
			return setAccessToken(true);
		}
		return accessToken;
	}

	/**
	 * Exchanges a login token for an access token (Home/AccessToken, element Token); "" on failure.
	 */
	public static String getAccessToken(String token, String deviceId, Context context) {
		// The book id is sent only by a stand-alone app; a shelf app sends "". Unlike
		// startSession, nothing is stored here, and the caller decides what to do with the token.
		InputStream in = socialLayer.getAccessToken(token, "", deviceId,
				PapyrusConst.IS_STANDALONE_APP ? PapyrusConst.CURRENT_BOOK_ID : "", context);
		return XMLUtils.getDocNodeValue(in, "Token", false, true);
	}

	public static boolean getEncryptionStatusPref(Context context) {
		// Reads false until updateEncryptionStatusPref(context, true) has been called.
		return getPrefs(context).getBoolean(KEY_ENCRYPTION_STATUS, false);
	}

	public static void updateEncryptionStatusPref(Context context, boolean completed) {
		getPrefs(context).edit().putBoolean(KEY_ENCRYPTION_STATUS, completed).commit();
	}

	/* Sign in and sign up; results are { Boolean success, String server message } */

	public static Object[] bookshelfloginMerge(Context context, String emailId, String password) {
		// The session string is "email:password", the form that isLoggedInWithEmail accepts.
		String[] result = readResult(SocialLayer.bookshelfSignIn(PapyrusConst.DEVICE_UNITQUE_ID, "Android",
				PapyrusConst.BOOK_SHELF_ID, emailId, password));
		// result[2] is the server message, returned on failure as well as on success.
		return new Object[] { startSession(context, result, emailId + ":" + password), result[2] };
	}

	public static Object[] loginMerge(Context context, String emailId, String password) {
		// Sends the current token, which may still be a statistics token, along with the
		// credentials.
		String[] result = readResult(SocialLayer.loginMergeUser(emailId, password, PapyrusConst.DEVICE_UNITQUE_ID,
				MBConst.ACCESS_TOKEN));
		return new Object[] { startSession(context, result, emailId + ":" + password), result[2] };
	}

	/**
	 * Shelf sign-up (user/signup); with customSignUp the custom fields XML is posted to the register
	 * server. A social network id (entityName FacebookId or TwitterId) is saved to the new user.
	 */
	public static Object[] bookshelfregisterAndSetAccessToken(Context context, String userNamePassword, String displayName,
			String deviceId, String entityName, String entityValue, boolean isSkipUser, boolean customSignUp,
			String customFields) {
		// Both requests end in readResult and register, so the result has the same shape whichever
		// sign-up kind is used.
		InputStream in = customSignUp
				? socialLayer.bookshelfregisterUserCustom(deviceId, userNamePassword, PapyrusConst.BOOK_SHELF_ID, isSkipUser, customFields)
				: socialLayer.bookshelfregisterUser(deviceId, userNamePassword, PapyrusConst.BOOK_SHELF_ID, isSkipUser);
		return register(context, readResult(in), userNamePassword, displayName, entityName, entityValue);
	}

	/**
	 * Stand-alone app sign-up (user/Register), the same way.
	 */
	public static Object[] registerAndSetAccessToken(Context context, String userNamePassword, String displayName,
			String deviceId, String entityName, String entityValue, boolean customSignUp, String customFields) {
		// As with the shelf sign-up, both requests are parsed the same way and handled by
		// register.
		InputStream in = customSignUp
				? socialLayer.bookshelfregisterUserCustom(deviceId, userNamePassword, entityName, entityValue, customFields)
				: socialLayer.registerUser(deviceId, userNamePassword, entityName, entityValue);
		return register(context, readResult(in), userNamePassword, displayName, entityName, entityValue);
	}

	/**
	 * Signs in with a Facebook or Twitter user id; returns { "true"/"false", message, Value }, where
	 * a failed Value "setemailaddress" asks for an e-mail. The session has no password.
	 */
	public static String[] loginUsingSocialNetwork(Context context, String userId, String displayName,
			String socialNetworkType, String deviceId, String appId, String emailId) {
		// The display name goes to the server in the password position, as "email:displayName".
		// The stored session is only "email:", which keeps isLoggedInWithEmail false.
		String[] result = readResult(SocialLayer.userSignIn(userId, emailId + ":" + displayName, deviceId, appId,
				socialNetworkType));
		boolean success = startSession(context, result, emailId + ":");
		// The order differs from the Object[] results: success as text, then Message, then Value.
		return new String[] { "" + success, result[2], result[1] };
	}

	/**
	 * { StatusCode, Status, Message } of user/delete.
	 */
	public static String[] deleteAccount(Context context, String accessToken, String emailId, String password) {
		InputStream in = SocialLayer.deleteFromApp(accessToken, emailId, password);
		// With no answer the caller gets three empty strings rather than null.
		if (in == null) {
			return new String[] { "", "", "" };
		}
		return XMLUtils.getDocNodeValue(in, new String[] { "StatusCode", "Status", "Message" }, false);
	}

	/* Counts: one <RegexFunctionSearch> (Name likes / loves / comments, Count, and UserAction true when
	 * the user has one) per kind, as search/get/All, likes and loves answer */

	public static void getAllCommentsCount(String instanceId, String accessToken, boolean isEveryOne) {
		// counts is null when there was no answer or it could not be parsed; all MBConst counts
		// then keep their old values.
		HashMap<String, String[]> counts = readCounts(socialLayer.getAllCommentCount(instanceId, accessToken, isEveryOne,
				PapyrusConst.CURRENT_BOOK_ID));
		if (counts != null) {
			setLikes(counts);
			setLoves(counts);
			// A Count that is not a number reads as 0. The map entries are never null here,
			// because readCounts fills defaults first.
			MBConst.tot_comments_count = TextUtils.parseStringToInt(counts.get("comments")[0], 0);
			MBConst.IS_COMMENT_USER_ACTIVE = Boolean.parseBoolean(counts.get("comments")[1]);
		}
	}

	public static void setTotalLikes(String instanceId, String accessToken) {
		HashMap<String, String[]> counts = readCounts(socialLayer.getTotalLikeCount(instanceId, accessToken, PapyrusConst.CURRENT_BOOK_ID));
		if (counts != null) {
			setLikes(counts);
		}
	}

	public static void setTotalLove(String instanceId, String accessToken) {
		HashMap<String, String[]> counts = readCounts(socialLayer.getTotalLoveCount(instanceId, accessToken, PapyrusConst.CURRENT_BOOK_ID));
		if (counts != null) {
			setLoves(counts);
		}
	}

	private static void setLikes(HashMap<String, String[]> counts) {
		MBConst.tot_like_count = TextUtils.parseStringToInt(counts.get("likes")[0], 0);
		MBConst.IS_LIKE_USER_ACTIVE = Boolean.parseBoolean(counts.get("likes")[1]);
	}

	private static void setLoves(HashMap<String, String[]> counts) {
		MBConst.tot_love_count = TextUtils.parseStringToInt(counts.get("loves")[0], 0);
		MBConst.IS_LOVE_USER_ACTIVE = Boolean.parseBoolean(counts.get("loves")[1]);
	}

	/**
	 * Name (lower case) -> { Count, UserAction }; a kind the answer lacks reads { "0", "false" }, and
	 * no or an unreadable answer gives null.
	 */
	private static HashMap<String, String[]> readCounts(InputStream in) {
		if (in == null) {
			return null;
		}
		HashMap<String, String[]> counts = new HashMap<String, String[]>();
		// Defaults go in first, so each of the three names has an entry even when the answer
		// leaves it out.
		for (String name : new String[] { "likes", "loves", "comments" }) {
			counts.put(name, new String[] { "0", "false" });
		}
		try {
			org.w3c.dom.NodeList items = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(in).getElementsByTagName("RegexFunctionSearch");
			for (int i = 0; i < items.getLength(); i++) {
				org.w3c.dom.Element item = (org.w3c.dom.Element) items.item(i);
				// Names are lower-cased, so "Likes" lands on the "likes" key. An item missing
				// Name, Count or UserAction throws a NullPointerException, which the catch turns
				// into null for the whole answer. A name outside the three is stored but never
				// read.
				counts.put(item.getElementsByTagName("Name").item(0).getTextContent().toLowerCase(),
						new String[] { item.getElementsByTagName("Count").item(0).getTextContent(),
								item.getElementsByTagName("UserAction").item(0).getTextContent() });
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return counts;
	}

	/**
	 * The social context key of an instance; "" stands for the current book (e.g. its rating).
	 */
	public static String getInstaceId(String instanceId) {
		// isEmpty treats null like "", so both map to the current book.
		return android.text.TextUtils.isEmpty(instanceId) ? PapyrusConst.CURRENT_BOOK_ID : instanceId;
	}

	public static String getAppUrl() {
		// Plain concatenation, so APP_STORE_URL must end exactly where the package name belongs.
		return PapyrusConst.APP_STORE_URL + PapyrusConst.APP_PACKAGE_NAME;
	}

	/* User and profile image */

	public static String getUserDisplayname(Context context) {
		return getPrefs(context).getString(KEY_DISPLAY_NAME, "");
	}

	public static void storeUserDisplayname(Context context, String displayName) {
		getPrefs(context).edit().putString(KEY_DISPLAY_NAME, displayName).commit();
	}

	/**
	 * -1 e-mail, 2 Facebook, 3 Twitter.
	 */
	public static void storeLoginType(Context context, int loginType) {
		getPrefs(context).edit().putInt(KEY_LOGIN_TYPE, loginType).commit();
	}

	public static void clearFaceBookValues(Context context) {
		// "-1" is the signed-out value that isFbLoggedIn checks for.
		MBConst.FB_USER_ID = "-1";
		MBConst.FB_USER_NAME = "-1";
		MBConst.FB_EMAIL_ID = "-1";
		SessionStore.clear(context);
	}

	public static void clearTwitterValues(Context context) {
		MBConst.T_USER_ID = "-1";
		MBConst.T_USER_NAME = "-1";
		MBConst.T_EMAIL_ID = "-1";
		// resetAccessToken clears the whole twitter_session preferences file, including the user
		// id and the e-mail.
		new TwitterSession(context).resetAccessToken();
	}

	public static void clearSocialnetworkValus(Context context) {
		clearFaceBookValues(context);
		clearTwitterValues(context);
	}

	public static void clearProfileSharedPref(Context context) {
		// The session and the login type are left as they are; only the display name and the image
		// entries are removed.
		getPrefs(context).edit().remove(KEY_DISPLAY_NAME).remove(KEY_PROFILE_IMAGE).remove(FB_IMAGE_UPDATED)
				.remove(T_IMAGE_UPDATED).commit();
	}

	public static String getFacebookProfileImageUrl(String userId) {
		return "https://graph.facebook.com/" + userId + "/picture?type=large";
	}

	public static String getTwitterProfileImageUrl(String userId) {
		return "https://api.twitter.com/1/users/profile_image?user_id=" + userId + "&size=bigger";
	}

	public static AdapterImageURl getAdapterUrl(Context context, String url) {
		// Null becomes "", so the adapter is never given a null url.
		return new AdapterImageURl(url == null ? "" : url);
	}

	/**
	 * Local file of a profile image (profileFacebook.jpg, profileTwitter.jpg).
	 */
	public static String getProfilePicturePath(Context context, String imageName) {
		// imageName profileFacebook.jpg gives <filesDir>/Profile/profileFacebook.jpg. saveImage
		// creates the Profile folder when it is missing.
		return context.getFilesDir() + "/Profile/" + imageName;
	}

	/**
	 * Name of the profile image the user shows, "" if none.
	 */
	public static String getStoredProfilePath(Context context) {
		return getPrefs(context).getString(KEY_PROFILE_IMAGE, "");
	}

	/**
	 * When "fbImageUpdated" or "tImageUpdated" was last stored, -1 if never.
	 */
	public static long getProfileImgUpdatedTime(String what, Context context) {
		// what should be one of the two time keys; a key that was never written gives -1.
		return getPrefs(context).getLong(what, -1);
	}

	/**
	 * Makes the image at url the user's profile image and saves it in the background.
	 */
	public static void storeProfileImagePath(final Context context, final String url, boolean isFacebook) {
		// The preference is written before the download starts, so the image name and time are
		// recorded even if the download then fails or is still running.
		final String imageName = recordProfileImage(context, isFacebook);
		// A plain thread keeps the network request off the caller's thread, and nothing reports
		// when it ends.
		new Thread() {
			@Override
			public void run() {
				saveImage(url, getProfilePicturePath(context, imageName));
			}
		}.start();
	}

	/**
	 * Saves the profile image of a Facebook (loginType 2) or Twitter user as imageName; runs on the
	 * calling thread.
	 */
	public static void getAndStoreProfileImage(String imageName, String userId, int loginType, Context context) {
		// Any loginType other than 2 is treated as Twitter.
		String url = loginType == 2 ? getFacebookProfileImageUrl(userId) : getTwitterProfileImageUrl(userId);
		saveImage(url, getProfilePicturePath(context, imageName));
		// Here the preference is written after the download, the reverse of the order in
		// storeProfileImagePath.
		recordProfileImage(context, loginType == 2);
	}

	private static String recordProfileImage(Context context, boolean isFacebook) {
		String imageName = isFacebook ? PROFILE_FACEBOOK : PROFILE_TWITTER;
		getPrefs(context).edit().putString(KEY_PROFILE_IMAGE, imageName)
				.putLong(isFacebook ? FB_IMAGE_UPDATED : T_IMAGE_UPDATED, System.currentTimeMillis()).commit();
		return imageName;
	}

	private static void saveImage(String url, String path) {
		// This one request is used for both Facebook and Twitter urls. A null stream means no
		// answer, and then no file is written.
		InputStream in = SocialLayer.getTwitterProfileImage(url);
		if (in != null) {
			// The parent folder is created first, because the image is written to a path inside
			// Profile.
			FileUtils.dirChecker(FileUtils.getDirectoryName(path));
			FileUtils.writeToSDCard(in, path);
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/* helpers */

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * { Status, Value, Message }, all "" when there is no answer.
	 */
	private static String[] readResult(InputStream in) {
		if (in == null) {
			return new String[] { "", "", "" };
		}
		// XMLUtils parses the answer, and the order of the names here gives the order of the
		// result.
		return XMLUtils.getDocNodeValue(in, new String[] { "Status", "Value", "Message" }, false);
	}

	/**
	 * On success (Status "success" with the token in Value) makes userNamePassword the session.
	 */
	private static boolean startSession(Context context, String[] result, String userNamePassword) {
		// { "success", "", "ok" } fails because Value is empty. { "SUCCESS", "tok", "" } succeeds,
		// since the case is ignored.
		boolean success = result[0].equalsIgnoreCase("success") && !result[1].equals("");
		if (success) {
			// MBConst is set before updateUserSharedpref, because that method stores
			// MBConst.ACCESS_TOKEN; in the other order the old token would be saved.
			MBConst.MB_USERNAME_PASSWORD = userNamePassword;
			MBConst.MB_EMAIL_ID = TextUtils.getUserNameOrPassWord(userNamePassword, 0);
			MBConst.ACCESS_TOKEN = result[1];
			MBConst.IS_STATS_ACCESS_TOKEN = false;
			updateUserSharedpref(context, userNamePassword);
			// true marks a user token, so the statistics flag is stored as false, matching the
			// MBConst flag set above.
			updateAccessTokenInPref(context, result[1], true);
			// The current book row is updated last, with the same token.
			updateAccessToken();
		}
		return success;
	}

	private static Object[] register(Context context, String[] result, String userNamePassword, String displayName,
			String entityName, String entityValue) {
		boolean success = startSession(context, result, userNamePassword);
		if (success) {
			// An empty display name keeps whatever MBConst.MB_DISPLAY_NAME already held.
			if (!displayName.equals("")) {
				MBConst.MB_DISPLAY_NAME = displayName;
			}
			if (!entityName.equals("")) {
				// Uses the token that startSession has just set. The answer is not read, only
				// closed.
				InputStream in = SocialLayer.saveSocialNetworkId(entityName, entityValue, MBConst.ACCESS_TOKEN);
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return new Object[] { success, result[2] };
	}
}
