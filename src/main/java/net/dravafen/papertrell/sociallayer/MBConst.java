/*
 * Mutable static fields shared by the whole process. Any class reads and writes them directly,
 * with no synchronization, and nothing here saves them, so they last only as long as the process.
 */
package net.dravafen.papertrell.sociallayer;

/**
 * Shared state of the social layer. "-1" marks an unknown token, name or social network id.
 * The service URLs are replaced at start from the "SharedPreference" keys mblurbService and
 * mblurbRegister (PapyrusBaseLibraryActivity.setWebserviceURL, server settings screens).
 */
public class MBConst {

	/**
	 * Not final, so the URL can be replaced at runtime; a value copied before the change keeps the
	 * old address.
	 */
	public static String MBLURB_WEBSERVICE_URL = "https://api.bookvendor.example/";
	public static String MBLURB_REGISTER_URL = "https://api.bookvendor.example/";

	public static String ACCESS_TOKEN = "-1";
	// True while ACCESS_TOKEN is an anonymous statistics token rather than a user's token.
	public static boolean IS_STATS_ACCESS_TOKEN = true;
	public static boolean IS_LOGGED_IN = false;

	// "email:password:name", "email::" for a user without password, "deviceId:''" for a device user.
	public static String MB_USERNAME_PASSWORD = "";
	public static String MB_DISPLAY_NAME = "-1";
	public static String MB_EMAIL_ID = "-1";
	public static String USER_ID = "";

	public static String FB_USER_ID = "-1";
	public static String FB_USER_NAME = "-1";
	public static String FB_EMAIL_ID = "-1";
	/**
	 * Plain permission-name strings in a shared array that any caller can change.
	 */
	public static String[] FB_PERMS = { "email", "publish_actions" };

	public static String T_USER_ID = "-1";
	public static String T_USER_NAME = "-1";
	public static String T_EMAIL_ID = "-1";

	// Counts and the current user's own like, love and comment on the open instance.
	public static int tot_like_count = 0;
	public static int tot_love_count = 0;
	public static int tot_comments_count = 0;
	public static boolean IS_LIKE_USER_ACTIVE = false;
	public static boolean IS_LOVE_USER_ACTIVE = false;
	public static boolean IS_COMMENT_USER_ACTIVE = false;

	/**
	 * Page size for comment lists: 20 unless some caller reassigns it.
	 */
	public static int COMMENTS_PAGE_SIZE = 20;
}
