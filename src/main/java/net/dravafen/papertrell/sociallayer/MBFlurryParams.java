/*
 * Only string constants used as event names, grouped by the screen or control where the user
 * acted. Most values are the constant's name with an MB_ prefix and mixed case; for example,
 * COMMENT_PG_LOVE is "MB_CommentPg_Love". They are compared as plain strings, so changing a value
 * changes the event name that gets recorded.
 */
package net.dravafen.papertrell.sociallayer;

/**
 * Event names sent through MBlurbUtils.TrackEvent. DD is the like/love/comment drop-down, PG a
 * screen (page).
 */
public class MBFlurryParams {

	public static final String DD_CLICKED = "MB_DD_Clicked";
	public static final String DD_CLOSE_CLICKED = "MB_DD_Close_Clicked";
	public static final String DD_LIKE_CLICKED = "MB_DD_Like_Clicked";
	public static final String DD_LOVE_CLICKED = "MB_DD_Love_Clicked";

	public static final String COMMENT_PG_LOVE = "MB_CommentPg_Love";
	public static final String COMMENT_PG_LIST_ITEM = "MB_CommentPg_ListItem";
	public static final String COMMENT_PG_COMMENT_TXTBOX = "MB_CommentPg_CommentTextBox";

	public static final String POST_PG_POST = "MB_PostPg_Post";
	public static final String POST_PG_CANCEL = "MB_PostPg_Cancel";

	public static final String SIGNUP_BUTTONS_PG_FB_SUCCESS = "MB_SignUpButtonsPg_FB_Success";

	public static final String SETTINGS_FB_CONNECT = "MB_Settings_FB_Connect";
	public static final String SETTINGS_FB_DISCONNECT = "MB_Settings_FB_Disconnect";
	public static final String SETTINGS_T_CONNECT = "MB_Settings_Twitter_Connect";
	public static final String SETTINGS_T_DISCONNECT = "MB_Settings_Twitter_Disconnect";

	public static final String NEWSLETTER_SIGNUP = "MB_NewsLetter_SignUp";
	public static final String CLICKED_APP_HOME = "MB_Clicked_App_Home";
}
