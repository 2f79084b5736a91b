/*
 * Runs an account settings screen. It shows the signed-in profile, lets the user connect or
 * disconnect Facebook and Twitter with toggles, edit the display name, sign out, delete the
 * account, switch analytics tracking and a diagnostic log on or off, and email a zipped report.
 * onCreate calls init, then initListener, then starts GetProfileDetailsAsynch, which fills the
 * shared static MBConst fields that configUI later renders. Toggle clicks pass through
 * processToggleChange and then either a login flow, whose callbacks start SocialConnectAsync and
 * SaveSocialNetworkAsynch, or SocialDisconnectAsync, which may first ask for a password and run
 * SetPasswordAsync.
 */
package net.dravafen.papertrell.sociallayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.internal.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.dravafen.papertrell.analytics.GoogleAnalyticsTracking;
import net.dravafen.papertrell.analytics.GoogleTagManager;
import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.DatabaseHelper;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.customviews.CustomToast;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.RoundedImageView;
import net.dravafen.papertrell.customviews.ShowMessage;
import net.dravafen.papertrell.fbshare.FaceBookExt;
import net.dravafen.papertrell.fbshare.FacebookListener;
import net.dravafen.papertrell.fbshare.IDRequestListener;
import net.dravafen.papertrell.fbshare.LoginButton;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.twitter.TwitterApp;
import net.dravafen.papertrell.twitter.TwitterDialogListener;
import net.dravafen.papertrell.twitter.TwitterListener;
import net.dravafen.papertrell.twitter.TwitterSession;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.CustomLog;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Receives callbacks from the Facebook login button, the Twitter dialog, the Facebook "me" request
 * and Glide image loads; the Glide callbacks have empty bodies.
 */
public class BookShelfSocialNetworkSettings extends Activity implements LoginButton.FBLoginListener, TwitterListener,
		FacebookListener, GlideListener {
	public static String AUTO_LOGIN_TO = "auto_login_to_";
	/**
	 * Values for the auto-login intent extra. onCreate clicks the matching toggle once the views
	 * and listeners are ready, and SocialConnectAsync finishes the screen when such an automatic
	 * connect returns a StatusCode other than "1".
	 */
	public static int AUTO_LOGIN_FACEBOOK = 100;
	public static int AUTO_LOGIN_TWITTER = 200;

	/**
	 * Static, so it outlives this instance. SubmitDelete sets it in non-standalone apps before
	 * calling finishActivity, which then opens the store activity instead of clearing the session
	 * and finishing.
	 */
	public static boolean RESTART_ACTIVITY = false;

	private ImageView ivHeaderBg, ivInnerheaderImageview, ivBackground, ivLogo;

	private PTextView tvDisplayName, tvFBName, tvTwitterName, tvprivacypolicy;
	private PTextView tvtermsncondtns, tvSignOut, txtloginHeader;
	
	public EditText deleteEditText;
	
	private PTextView tvSettingsEmail;

	private ToggleButton toggleFB, toggleTwitter, toggleAnalytics, toggleCustomLog;

	private LinearLayout llFacebook, llTwitter, llLogo, llCustomLog, llGoogleAnalytics;

	private RoundedImageView ivFB, ivTwitter;

	private ProgressDialog pdDialog;

	private EditText etEditeddisplayname;

	private LoginButton btnFBLogin;

	private Drawable defaultImage;

	/**
	 * View ids that init assigns with setId so that onClickListener and onToggleClickListener can
	 * switch on them. Once they are set, findViewById with the original layout ids no longer finds
	 * these views.
	 */
	private final int ID_FACEBOOK = 0, ID_TWITTER = 1, BTN_SIGN_OUT = 2, BTN_TERMS_AND_CONDITIONS = 3;

	private final int BTN_PRIVACY_POLICY = 4, BTN_SEND_REPORT = 5, BTN_CLEAR_REPORT = 6,
			BTN_BOOKSHELF_SETTING = 7, ID_GOOGLE_ANALYTICS = 8;
	
	private final int BTN_DELETE_ACCOUNT= 9;

	private FrameLayout fltopbar;

	private ProgressBar pdloader;

	private ScrollView svbg;

	private Button btnClearReport, btnBookShelfSetting, btnSendReport,btndeleteAccount;

	private PTextView tvTitle, btnDone, btnCancel;

	/**
	 * Counter for the hidden server-settings button. Each counted volume key press lowers it until
	 * it reaches 0, and the next press shows btnBookShelfSetting. Starting from 2, the third press
	 * reveals the button. Clearing or turning off the log sets it back to 2.
	 */
	private int count = 2, autoLogin;

	private FaceBookExt mFaceBook;
	private TwitterApp mTwitter = null;

	private Context mContext;
	private Animation fadeInAnimation = null;
	private Bundle imgExtra = new Bundle();

	private AlertDialog.Builder alert_box;

	private GlideLib glideLib;

	/**
	 * Ids given to the Done and Cancel buttons of the display-name dialog, which
	 * onalertButtonsClicked switches on.
	 */
	private final int BTN_CANCEL = 0x00FF0011, BTN_DONE = 0x00FF0022;

	private AlertDialog alert = null;

	/**
	 * Set by the Done handler on the UI thread, then read by UpdateDisplayNameAsynch on its
	 * background thread and again in its onPostExecute.
	 */
	private String editedDisplayName = "";

	private OnClickListener onalertButtonsClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case BTN_DONE:
				// The name is trimmed and compared without regard to case. Changing "Ann" to "ann"
				// counts as unchanged, so the dialog just closes and no request is sent. An empty
				// name or no network does nothing, and the dialog stays open.
				String oldDisplayName = tvDisplayName.getText().toString();
				editedDisplayName = etEditeddisplayname.getText().toString().trim();
				if (oldDisplayName.equalsIgnoreCase(editedDisplayName))
					cancelDialog();
				else if (!editedDisplayName.equals("") && Utils.checkNetworkStatus(mContext)) {
					showDialog("Updating...");
					AsyncTaskExecutor.executeConcurrently(new UpdateDisplayNameAsynch());
				}
				break;
			case BTN_CANCEL:
				cancelDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles the sign-out, legal links, report buttons, delete and server-settings views through
	 * the ids set in init. A click on tvDisplayName, whose id init leaves as the layout set it,
	 * falls through to default and opens the display-name dialog.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case BTN_SIGN_OUT:
				// Signing out needs a network connection; offline it only shows a long toast,
				// since a duration of 1 equals Toast.LENGTH_LONG.
				if (!Utils.checkNetworkStatus(mContext)) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.str_no_network_msg), 1).show();
				} else {
					// Resets the static session state and stored profile and social values, then
					// returns RESULT_OK so the caller can react. finishActivity repeats the same
					// steps after an account deletion.
					PapyrusConst.CURRENT_BOOK_ID = "";
					MBConst.IS_LOGGED_IN = false;
					MBlurbUtils.clearSocialnetworkValus(mContext);
					MBlurbUtils.clearProfileSharedPref(mContext);
					MBConst.ACCESS_TOKEN = "-1";
					MBConst.IS_STATS_ACCESS_TOKEN = true;
					MBConst.MB_USERNAME_PASSWORD = "";
					MBlurbUtils.updateUserSharedpref(mContext, "");
					MBlurbUtils.updateAccessToken();
					setResult(RESULT_OK);
					finish();
				}
				break;

			case BTN_CLEAR_REPORT:
				// Undoes everything the log toggle turned on: the unlock counter, the report
				// panel, the log files, the toggle, the send button and the hidden settings
				// button.
				count = 2;
				llCustomLog.setVisibility(View.GONE);
				CustomLog.deleteCustomLogFile();
				CustomLog.deleteLogFiles();
				toggleCustomLog.setChecked(false);
				btnSendReport.setEnabled(false);
				btnBookShelfSetting.setVisibility(View.INVISIBLE);
			break;
			case BTN_SEND_REPORT:

				sendLogAsEmail();

				break;

			case BTN_TERMS_AND_CONDITIONS:

				// The number is passed to AboutActivity as its "nodeValue" extra; 2 opens the
				// terms page and 3 the privacy page.
				showAboutPage(2);

				break;

			case BTN_PRIVACY_POLICY:

				showAboutPage(3);

				break;
			case BTN_BOOKSHELF_SETTING:
				// Starts the server settings screen from a class name string, so this code needs
				// no compile-time reference to that class.
				PapyrusBaseLibraryActivity.startActivityWithClassName(mContext, "net.dravafen.papertrell.bookshelf.BookShelfServersettings", null);
				break;
			case BTN_DELETE_ACCOUNT:
				showDeleteAlert();
				break;

			default:
				showAlert();
				break;
			}
		}

	};
	
	/**
	 * The delete-account dialog. Every call to showDeleteAlert replaces it, and SubmitDelete
	 * dismisses whichever one is current when the server answers with StatusCode "0".
	 */
	public Dialog dialog;
	/**
	 * Inflates a fresh delete dialog each time and keeps its password field in deleteEditText,
	 * which submitDelete reads. The close image only dismisses the dialog; the delete button
	 * starts the request.
	 */
	private void showDeleteAlert()
	{
		
 	View view=LayoutInflater.from(mContext).inflate(R.layout.custom_delete_account, null,false);
	ImageView btngoBack = (ImageView) view.findViewById(R.id.close_image);
	Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
	deleteEditText=(EditText) view.findViewById(R.id.etPassword);
	 dialog = new Dialog(this);
	dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	dialog.setContentView(view);
	dialog.show();
	btngoBack.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}});
	
	btnDelete.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			submitDelete();
		}
	});
	}
	
	/**
	 * Called from the delete button's click on the UI thread, so runOnUiThread runs the body at
	 * once. A null field gives an empty password. Offline it shows a toast; otherwise SubmitDelete
	 * runs on the thread pool when Utils.doExecuteOnExecutor allows it, or serially if not.
	 */
	private void submitDelete() {
		
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
					String password = "";
					if (deleteEditText != null) {
						password = deleteEditText.getText().toString().trim();
					}
					
					if (!Utils.checkNetworkStatus(mContext)) {
						showToast(mContext.getResources().getString(R.string.str_no_network_msg));
					} else {
						SubmitDelete submitDelete = new SubmitDelete(mContext, password);

						if (Utils.doExecuteOnExecutor()) {
							submitDelete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							submitDelete.execute();
						}
					}
				}
			});
		
	}

	/**
	 * Clears both newsletter flags in the "<package>.newsletter" preferences; commit writes them
	 * synchronously before anything else happens. With RESTART_ACTIVITY set it opens the store
	 * activity through the application context and leaves this one running. Otherwise it clears
	 * the session as sign-out does and closes with the reverse transition.
	 */
	private void finishActivity() {
        SharedPreferences settings = mContext.getSharedPreferences(mContext.getPackageName() + ".newsletter", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("News_Letter_SignedUp", false);
        editor.putBoolean("ALREADY_SHOWN_NEWSLETTER", false);
        editor.commit();
        if(RESTART_ACTIVITY)
			PapyrusBaseLibraryActivity.startActivityWithClassName(mContext.getApplicationContext(), "net.dravafen.papertrell.bookshelf.BookStoreActivity", null);
		else {
			PapyrusConst.CURRENT_BOOK_ID = "";
			MBConst.IS_LOGGED_IN = false;
			MBlurbUtils.clearSocialnetworkValus(mContext);
			MBlurbUtils.clearProfileSharedPref(mContext);
			MBConst.ACCESS_TOKEN = "-1";
			MBConst.IS_STATS_ACCESS_TOKEN = true;
			MBConst.MB_USERNAME_PASSWORD = "";
			MBlurbUtils.updateUserSharedpref(mContext, "");
			MBlurbUtils.updateAccessToken();
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.animator.next_activity_in_2, R.animator.current_activity_out_2);
		}
	}

	/**
	 * A non-null savedInstanceState means the system recreated the activity, so it finishes at
	 * once and skips all setup. Otherwise init has to run before initListener, which uses the
	 * views it finds, and both must run before performClick, which relies on the toggle listener
	 * already being attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.animator.next_activity_in_1, R.animator.current_activity_out_1);
		setContentView(R.layout.social_network_setting);
		if (savedInstanceState != null) {
			finish();
		} else {
			// With the status bar visible, the window leaves fullscreen, takes the theme colour on
			// Lollipop and later, and is made translucent so the layout draws beneath it.
			if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					getWindow().setStatusBarColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
				}
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}

			Utils.setHardWareFlags(getWindow());
			DisplayUtils.setScreenConfiguration(this);
			count = 2;
			init();

			initListener();

			Bundle extra = new Bundle();
			AsyncTaskExecutor.executeConcurrently(new GetProfileDetailsAsynch());

			// performClick flips the toggle first and then calls the listener, so the listener
			// sees the toggle as checked and starts that service's login.
			if (autoLogin == AUTO_LOGIN_FACEBOOK) {
				toggleFB.performClick();
			} else if (autoLogin == AUTO_LOGIN_TWITTER) {
				toggleTwitter.performClick();
			}
		}

	}

	/**
	 * Finds every view, applies theme colours, images and visibility, swaps in the dispatch ids,
	 * and creates the Facebook and Twitter clients. It also reads the auto-login extra and decides
	 * from the log file whether diagnostic logging is currently on.
	 */
	private void init() {

		mContext = this;

		if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
			findViewById(R.id.llMain).setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		}

		// Defaults to 0, which equals neither auto-login constant, so no toggle is clicked
		// automatically.
		autoLogin = getIntent().getIntExtra(SocialNetworkSettings.AUTO_LOGIN_TO, 0);

		defaultImage = getResources().getDrawable(R.drawable.user);

		txtloginHeader = (PTextView) findViewById(R.id.txtloginHeader);
		txtloginHeader.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);

		alert_box = new AlertDialog.Builder(this);

		ivHeaderBg = (ImageView) findViewById(R.id.img_header_bg);
		ivLogo = (ImageView) findViewById(R.id.ivLogo);
		tvtermsncondtns = (PTextView) findViewById(R.id.tvtermsncondnts);
		// fromHtml turns "&amp;" into "&" and the <u> tag into an underline.
		tvtermsncondtns.setText(Html.fromHtml(String.format("<u>%s</u>", "Terms &amp; Conditions")));
		tvprivacypolicy = (PTextView) findViewById(R.id.tvprivacypolicy);
		tvprivacypolicy.setText(Html.fromHtml(String.format("<u>%s</u>", "Privacy Policy")));
		pdloader = (ProgressBar) findViewById(R.id.pdloader);
		toggleCustomLog = (ToggleButton) findViewById(R.id.toggleCustomLog);
		toggleFB = (ToggleButton) findViewById(R.id.toggleFB);
		toggleTwitter = (ToggleButton) findViewById(R.id.toggleTweet);
		toggleAnalytics = (ToggleButton) findViewById(R.id.toggleAnalytics);
		btndeleteAccount=(Button) findViewById(R.id.deleteBtn);
		llGoogleAnalytics = (LinearLayout) findViewById(R.id.llGoogleAnalytics);

		tvDisplayName = (PTextView) findViewById(R.id.tvSettingsDisplayName);
		tvSettingsEmail = (PTextView) findViewById(R.id.tvSettingsEmail);
		tvFBName = (PTextView) findViewById(R.id.tvFBName);
		tvTwitterName = (PTextView) findViewById(R.id.tvTwitterName);
		ivFB = (RoundedImageView) findViewById(R.id.ivFB);
		ivTwitter = (RoundedImageView) findViewById(R.id.ivTwitter);
		llFacebook = (LinearLayout) findViewById(R.id.llFacebook);
		llTwitter = (LinearLayout) findViewById(R.id.llTwitter);
		tvSignOut = (PTextView) findViewById(R.id.tvSignOut);
		fltopbar = (FrameLayout) findViewById(R.id.flTopBar);
		llLogo = (LinearLayout) findViewById(R.id.llLogo);

		svbg = (ScrollView) findViewById(R.id.svbg);
		ivBackground = (ImageView) findViewById(R.id.ivBackground);

		llCustomLog = (LinearLayout) findViewById(R.id.reportLayout);
		btnBookShelfSetting = (Button) findViewById(R.id.btnBookShelfSetting);
		btnSendReport = (Button) findViewById(R.id.btnSendReport);
		btnClearReport = (Button) findViewById(R.id.btnClearReport);

		if (PapyrusConst.ENABLE_GOOGLE_ANALYTICS) {
			llGoogleAnalytics.setVisibility(View.VISIBLE);
			// Loads the saved tracking choice into the static flag first, so that the toggle and
			// later tracking calls agree.
			PapyrusConst.GOOGLE_SET_USER_TRACKING = Utils.getGoogleTrackingStatus(mContext);
			if(PapyrusConst.GOOGLE_SET_USER_TRACKING)
				toggleAnalytics.setChecked(true);
			else toggleAnalytics.setChecked(false);
			
		} else {
			llGoogleAnalytics.setVisibility(View.GONE);
		}

		// Whether TrellLog.txt exists in the external storage root decides if logging is on. If it
		// exists, the toggle is checked, sending is enabled and a start marker is appended. If
		// not, the report panel is hidden.
		File mylogfile = new File(Environment.getExternalStorageDirectory() + "/TrellLog.txt");
		if (mylogfile.exists())
		{
			toggleCustomLog.setChecked(true);
			btnSendReport.setEnabled(true);
			File f = new File(Environment.getExternalStorageDirectory() + "/Android");
			CustomLog.writeCustomLog("***** LOG STARTS ******");
		}
		else {
			toggleCustomLog.setChecked(false);
			llCustomLog.setVisibility(View.GONE);
		}

		if (fadeInAnimation == null) {
			fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		}

		Utils.getBundleImageExtra();

		// A value starting with "#" is parsed as a colour; Color.parseColor throws
		// IllegalArgumentException on a bad format. An empty value sets no image, though the view
		// is still shown and faded in. Any other value is a file under the bookshelf base
		// directory and is loaded through Glide.
		if (BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE != null) {
			if (BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE.startsWith("#"))
				ivBackground.setBackgroundColor(Color.parseColor(BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE));
			else if (!BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE.equals("")) {
				glideLib = new GlideLib(mContext);
				glideLib.setTitleImgUrl(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE);
				glideLib.loadImageInto(ivBackground, this);
			}
			ivBackground.setVisibility(View.VISIBLE);
			ivBackground.startAnimation(fadeInAnimation);
		}

		ivInnerheaderImageview = (ImageView) findViewById(R.id.ivHeaderInnerView);
		FrameLayout.LayoutParams headerParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						(int) (PapyrusConst.layoutHeights.getTopBarHeight() - (3 * PapyrusConst.DISPLAY_DENSITY)));

		// The bookshelf app type draws its header from the theme. Other app types load the header
		// image and text colour from HomeComponentProperties.
		if(getResources().getString(R.string.curr_app_type).equalsIgnoreCase(getResources().getString(R.string.app_type_book_shelf)))
			BookShelfTheme.SetHeader(ivHeaderBg, ivInnerheaderImageview);
		else {
			GlideUtils glideUtils= new GlideUtils();
			glideUtils.setHomeScreenHeader(mContext, HomeComponentProperties.getInstance().getHeaderImagePath(), ivHeaderBg, null);
			// The title takes the book's header text color (the shelf's, set above, is unset here). With a
			// bright one (above 130), sign-out is drawn white; otherwise it is drawn black.
			txtloginHeader.setTextColor(HomeComponentProperties.getInstance().getHeaderTextColor());
			if (ColorUtils.getBrightness(HomeComponentProperties.getInstance().getHeaderTextColor()) > 130) {
				tvSignOut.setTextColor(Color.WHITE);
			} else {
				tvSignOut.setTextColor(Color.BLACK);
			}
		}

		// Standalone apps hide the terms and privacy links.
		boolean isPapertrellStandAlone = getResources().getString(R.string.curr_app_type).equalsIgnoreCase(getResources().getString(R.string.app_type_stand_alone));

		if (isPapertrellStandAlone) {
			findViewById(R.id.llTermsContainer).setVisibility(View.GONE);
		}

		if (!PapyrusConst.IS_STANDALONE_APP && !PapyrusConst.IS_LOGIN_SKIPPED) {
			tvSignOut.setVisibility(View.INVISIBLE);
		}

		if (!PapyrusConst.IS_STANDALONE_APP && !PapyrusConst.IS_LOGIN_SKIPPED) {
			tvSignOut.setVisibility(View.INVISIBLE);
		}

		// The listeners switch on these small constant ids, so this step must run before any click
		// can be handled.
		toggleFB.setId(ID_FACEBOOK);
		toggleTwitter.setId(ID_TWITTER);
		tvSignOut.setId(BTN_SIGN_OUT);
		tvtermsncondtns.setId(BTN_TERMS_AND_CONDITIONS);
		tvprivacypolicy.setId(BTN_PRIVACY_POLICY);
		btndeleteAccount.setId(BTN_DELETE_ACCOUNT);
		btnSendReport.setId(BTN_SEND_REPORT);
		btnClearReport.setId(BTN_CLEAR_REPORT);
		btnBookShelfSetting.setId(BTN_BOOKSHELF_SETTING);
		// A single non-cancelable progress dialog is shared by every task. showDialog replaces its
		// message, and any hideDialog closes it, whichever task opened it.
		pdDialog = new ProgressDialog(mContext);
		pdDialog.setCancelable(false);
		btnFBLogin = (LoginButton) findViewById(R.id.btnFBLogin);
		// The Facebook client is created once here. The Twitter client created below is replaced
		// every time the Twitter toggle is switched on.
		mFaceBook = new FaceBookExt(getResources().getString(R.string.facebook_api_key));
		btnFBLogin.init(this, mFaceBook, MBConst.FB_PERMS, this, false);
		mTwitter = new TwitterApp(mContext, getResources().getString(R.string.twitter_api_key), getResources()
				.getString(R.string.twitter_api_key_secret));
		mTwitter.setListener(new TwitterDialogListener(mTwitter, this));
		// The top bar uses the full computed height.
		fltopbar.getLayoutParams().height = (int) (PapyrusConst.layoutHeights.getTopBarHeight());

		/********** reshaping for different resolution **********/

		if (PapyrusConst.IS_TABLET) {
			LinearLayout lcontainer = (LinearLayout) findViewById(R.id.llayoutcontainer);
			RelativeLayout.LayoutParams lprams = (RelativeLayout.LayoutParams) lcontainer.getLayoutParams();
			// setMargins takes raw pixels, so these margins do not scale with screen density.
			lprams.setMargins(10, 50, 10, 10);
		}

		tvDisplayName.setTextColor(Color.parseColor("#6D41D1"));

		// Outside standalone apps the brand logo is shown only when SHOW_PAPERTRELL_BRAND equals
		// "true" in any case. A null value or any other text hides it but keeps its space.
		if (!isPapertrellStandAlone) {
			llLogo.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
			if (BookShelfTheme.SHOW_PAPERTRELL_BRAND != null && ivLogo != null) {
				if (BookShelfTheme.SHOW_PAPERTRELL_BRAND.equalsIgnoreCase("true"))
					ivLogo.setVisibility(View.VISIBLE);
				else
					ivLogo.setVisibility(View.INVISIBLE);
			} else if (ivLogo != null)
				ivLogo.setVisibility(View.INVISIBLE);
		}

		// A resource flag can hide both social rows entirely.
		if (getResources().getBoolean(R.bool.disableSocialLogins)) {
			llFacebook.setVisibility(View.GONE);
			llTwitter.setVisibility(View.GONE);
		}
	}

	/**
	 * "-1" is the sentinel for "not connected". A toggle is checked only when its user id is not
	 * "-1", and a name of "-1" is shown as the not-signed-in text. With FB_USER_ID "-1", for
	 * example, the Facebook toggle is unchecked whatever the user just tapped, which is how failed
	 * logins are reverted.
	 */
	private void configUI() {
		toggleFB.setChecked(!MBConst.FB_USER_ID.equals("-1") ? true : false);
		toggleTwitter.setChecked(!MBConst.T_USER_ID.equals("-1") ? true : false);
		tvFBName.setText(MBConst.FB_USER_NAME.equals("-1") ? TextUtils.getStringFromRes(mContext,
				R.string.bs_social_networking_not_signed_in) : MBConst.FB_USER_NAME);
		tvTwitterName.setText(MBConst.T_USER_NAME.equals("-1") ? TextUtils.getStringFromRes(mContext,
				R.string.bs_social_networking_not_signed_in) : MBConst.T_USER_NAME);
		tvDisplayName.setText(MBConst.MB_DISPLAY_NAME);

		tvSettingsEmail.setText(MBConst.MB_EMAIL_ID);
	}

	/**
	 * The analytics and log toggles are not registered here; onToggleAnalytics and onToggleClicked
	 * use the public void name(View) form that the android:onClick attribute calls.
	 */
	private void initListener() {
		toggleTwitter.setOnClickListener(onToggleClickListener);
		toggleFB.setOnClickListener(onToggleClickListener);
		tvSignOut.setOnClickListener(onClickListener);
		tvDisplayName.setOnClickListener(onClickListener);
		tvtermsncondtns.setOnClickListener(onClickListener);
		btndeleteAccount.setOnClickListener(onClickListener);
		tvprivacypolicy.setOnClickListener(onClickListener);
		btnSendReport.setOnClickListener(onClickListener);
		btnClearReport.setOnClickListener(onClickListener);
		btnBookShelfSetting.setOnClickListener(onClickListener);
	}

	/**
	 * Opens AboutActivity with the page selector as the "nodeValue" extra.
	 */
	private void showAboutPage(int nodeValue) {
		Intent intent = new Intent(mContext, AboutActivity.class);
		intent.putExtra("nodeValue", nodeValue);
		startActivity(intent);
	}

	private void showDialog(final String str) {
		pdDialog.setMessage(str);
		pdDialog.show();
	}

	/**
	 * Posts the dismiss to the UI thread, so tasks and listener callbacks can call it from any
	 * thread.
	 */
	private final void hideDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				pdDialog.dismiss();
			}
		});

	}

	/**
	 * The dialog is built only once and then reused. Each call fills the field with the name
	 * currently shown before displaying it. Done and Cancel get the BTN_DONE and BTN_CANCEL ids so
	 * onalertButtonsClicked can tell them apart.
	 */
	private void showAlert() {
		if (alert == null) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			int parentLayoutHeight = PapyrusConst.IS_TABLET ? FrameLayout.LayoutParams.WRAP_CONTENT : dm.heightPixels / 2;
			int parentLayoutWidth = dm.widthPixels / 2;

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.editdisplayname, null);
			layout.findViewById(R.id.txtMessage).setVisibility(View.GONE);
			tvTitle = (PTextView) layout.findViewById(R.id.txtTitle);
			etEditeddisplayname = (EditText) layout.findViewById(R.id.etDisplayName);
			btnDone = (PTextView) layout.findViewById(R.id.btnDone);
			btnCancel = (PTextView) layout.findViewById(R.id.btnCancel);

			btnDone.setTypeFace(10);
			btnCancel.setTypeFace(5);
			tvTitle.setTypeFace(10);

			btnDone.setId(BTN_DONE);
			btnCancel.setId(BTN_CANCEL);
			btnDone.setOnClickListener(onalertButtonsClicked);
			btnCancel.setOnClickListener(onalertButtonsClicked);

			AlertDialog.Builder aBuilder = new AlertDialog.Builder(mContext);
			aBuilder.setView(layout);
			alert = aBuilder.create();
		}
		etEditeddisplayname.setText(tvDisplayName.getText().toString());
		alert.show();
	}

	/**
	 * Safe to call before the name dialog has ever been built.
	 */
	private void cancelDialog() {
		if (alert != null)
			alert.cancel();
	}

	/**
	 * Set after a successful name change or social connect; onBackPressed then returns RESULT_OK.
	 */
	private boolean nameUpdated = false;
	/**
	 * The last toggle clicked. showAlert(int) turns it into the service name sent with the
	 * disconnect request; -1 would send an empty name.
	 */
	private int currToggleId = -1;

	/**
	 * By the time this runs the toggle has already flipped, so isChecked true means the user
	 * turned it on. On triggers a login; off calls showAlert with 0 for Facebook or 1 for Twitter,
	 * the same codes the disconnect and password tasks compare with networkTypeId.
	 */
	private OnClickListener onToggleClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ToggleButton toggleBtn = (ToggleButton) v;
			boolean isChecked = toggleBtn.isChecked();
			switch (toggleBtn.getId()) {
			case ID_FACEBOOK:
				currToggleId = ID_FACEBOOK;

				if (processToggleChange(toggleBtn)) {
					if (isChecked) {
						MBlurbUtils.TrackEvent(MBFlurryParams.SETTINGS_FB_CONNECT, "", mContext);
						btnFBLogin.onBtnClick();
					} else {
						showAlert(0);
					}
				}
				break;
			case ID_TWITTER:
				currToggleId = ID_TWITTER;

				if (processToggleChange(toggleBtn)) {
					if (isChecked) {
						MBlurbUtils.TrackEvent(MBFlurryParams.SETTINGS_T_CONNECT, "", mContext);
						// Twitter connects start from a clean state: the stored values are
						// cleared, a new client and listener are built, and the old access token
						// is reset before authorization.
						MBlurbUtils.clearTwitterValues(mContext);
						mTwitter = new TwitterApp(mContext, getResources().getString(R.string.twitter_api_key),
								getResources().getString(R.string.twitter_api_key_secret));
						mTwitter.setListener(new TwitterDialogListener(mTwitter, BookShelfSocialNetworkSettings.this));
						mTwitter.resetAccessToken();
						mTwitter.authorize();
					} else {
						showAlert(1);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private String socialnetworktype = "";

	private BookShelfChangePassword dialogChangePassword = null;

	/**
	 * Offline, it flips the toggle back to its state before the click and returns false, so the
	 * caller starts nothing. A toggle that became checked becomes unchecked again.
	 */
	private boolean processToggleChange(ToggleButton toggleBtn) {

		boolean proceed = true;

		if (!Utils.checkNetworkStatus(mContext)) {
			proceed = false;
			toggleBtn.setChecked(toggleBtn.isChecked() ? false : true);
			showToast(mContext.getResources().getString(R.string.str_no_network_msg));
		}

		return proceed;
	}

	/**
	 * An id of "-1" or "" shows the default image. Otherwise the picture loads from the saved
	 * "profileFacebook.jpg" file, or from the URL built from the user id when getImageFromLocal is
	 * false.
	 */
	private void setFBProfilePic(boolean getImageFromLocal) {
		if (MBConst.FB_USER_ID.equals("-1") || MBConst.FB_USER_ID.equals(""))
			setDefaultProfileImage(ivFB);
		else
			setImage(ivFB, MBlurbUtils.getFacebookProfileImageUrl(MBConst.FB_USER_ID), getImageFromLocal,
					"profileFacebook.jpg");
	}

	private void setTwitterProfilePic(boolean getImageFromLocal) {
		if (MBConst.T_USER_ID.equals("-1") || MBConst.T_USER_ID.equals(""))
			setDefaultProfileImage(ivTwitter);
		else
			setImage(ivTwitter, TwitterSession.getInstance(mContext).getProfileImageUrl(), getImageFromLocal,
					"profileTwitter.jpg");
	}

	/**
	 * A local load reads the saved file at MBlurbUtils.getProfilePicturePath. A remote load
	 * happens only with a network connection; offline the view keeps whatever image it already
	 * had.
	 */
	private void setImage(ImageView ivProfile, String url, boolean getImageFromLocal, String imgName) {
		if (getImageFromLocal) {

			File dest = new File(MBlurbUtils.getProfilePicturePath(mContext, imgName));
			GlideLib glideLib = new GlideLib(mContext, dest, 0, null);
			glideLib.loadImageInto(ivProfile, this);

		} else {
			if (Utils.checkNetworkStatus(mContext)) {
				GlideLib glideLib = new GlideLib(mContext);
				glideLib.setTitleImgUrl(url);
				glideLib.loadImageInto(ivProfile, this);
			}
		}
	}

	/**
	 * A null bitmap shows the default image; a recycled one is ignored and leaves the view
	 * unchanged.
	 */
	private void setProfileBitmap(Bitmap bitmap, ImageView iv) {
		if (bitmap == null) {
			setDefaultProfileImage(iv);
		} else {
			if (bitmap != null && !bitmap.isRecycled()) {
				iv.setImageBitmap(bitmap);
			}
		}
	}

	private void setDefaultProfileImage(ImageView iv) {
		iv.setImageDrawable(defaultImage);
	}

	private void showToast(String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * Despite the name, no alert is shown here. It starts SocialDisconnectAsync with the service
	 * name as its only parameter and the account email for a possible password prompt.
	 */
	@SuppressLint("NewApi")
	private void showAlert(int profileType) {
		String type = "";
		if (currToggleId == ID_FACEBOOK)
			type = "Facebook";
		else 
			if (currToggleId == ID_TWITTER)
				type = "Twitter";

		if (Utils.doExecuteOnExecutor()) {
			new SocialDisconnectAsync(profileType, MBConst.MB_EMAIL_ID).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, type);
		} else {
			new SocialDisconnectAsync(profileType, MBConst.MB_EMAIL_ID).execute(type);
		}
	}

	/**
	 * Everything travels in one bundle under "bundleExtras". "loginType" is added only when the
	 * sign-up screen is requested, and the email to prefill is always added.
	 */
	private void showRegisterPage(boolean showSignUpScreen, int signUpType, String emailToFill) {
		Intent intent = new Intent(mContext, BookShelfRegister.class);
		Bundle extras = new Bundle();
		extras.putBoolean("showScreen", showSignUpScreen);
		if (showSignUpScreen)
			extras.putInt("loginType", signUpType);
		extras.putString("signInUserName", emailToFill);
		intent.putExtra("bundleExtras", extras);
		startActivity(intent);
	}

	// Facebook
	@Override
	public void onLoginSuccess(Facebook fb) {
		MBlurbUtils.TrackEvent(MBFlurryParams.SIGNUP_BUTTONS_PG_FB_SUCCESS, "", mContext);
		showDialog("Loading..");
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(fb);
		asyncRunner.request("me", new IDRequestListener(mContext, BookShelfSocialNetworkSettings.this));

	}

	@Override
	public void onFBLoginFailed(String error) {
		hideDialog();
		configUI();
	}

	// Twitter
	@Override
	public void onTwDialogComplete(String value) {

		// The tasks are started from the UI thread, where AsyncTask must be started. Login type 3
		// marks Twitter in SocialConnectAsync, and the "TwitterId" key names the value
		// SaveSocialNetworkAsynch stores.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AsyncTaskExecutor.executeConcurrently(new SocialConnectAsync(MBConst.T_USER_ID, MBConst.T_USER_NAME,
						"Twitter", MBConst.ACCESS_TOKEN, "", 3));
				AsyncTaskExecutor.executeConcurrently(new SaveSocialNetworkAsynch(), "TwitterId", MBConst.T_USER_ID,
						MBConst.ACCESS_TOKEN);

				nameUpdated = true;
			}
		});

	}

	@Override
	public void onTwDialogError(String value) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				configUI();
			}
		});
	}

	// Facebook
	@Override
	public void onFBIDRequestComplete() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The same pair of tasks as for Twitter, but with login type 2, the "FacebookId"
				// key, and the Facebook email sent along.
				AsyncTaskExecutor.executeConcurrently(new SocialConnectAsync(MBConst.FB_USER_ID, MBConst.FB_USER_NAME,
						"Facebook", MBConst.ACCESS_TOKEN, MBConst.FB_EMAIL_ID, 2));
				AsyncTaskExecutor.executeConcurrently(new SaveSocialNetworkAsynch(), "FacebookId",
						MBConst.FB_USER_ID, MBConst.ACCESS_TOKEN);
				nameUpdated = true;
				hideDialog();
			}
		});

	}

	@Override
	public void onFBIDRequestError() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideDialog();
				configUI();
			}
		});
	}

	/**
	 * Registers a social login with the server, sending "email:displayName" as a header value.
	 * When StatusCode is "1", the matching service is logged out locally (loginType 2 for
	 * Facebook, 3 for Twitter) and the server's Title and Message are shown. Otherwise the profile
	 * picture is fetched from the network. configUI runs in both cases.
	 */
	@SuppressWarnings("unused")
	private class SocialConnectAsync extends AsyncTask<Void, Void, String[]> {
		private String userID, displayName, socialNetworkType, accesstoken, emailID;

		private int loginType;

		public SocialConnectAsync(String uId, String dispName, String snType, String qualificator, String emailID,
				int loginType) {
			this.userID = uId;
			this.displayName = dispName;
			this.socialNetworkType = snType;
			this.accesstoken = qualificator;
			this.emailID = emailID;
			this.loginType = loginType;
		}

		@Override
		protected String[] doInBackground(Void... arg0) {
			InputStream in = null;

			String headerParams = emailID + ":" + displayName;

			in = SocialLayer.userConnect(userID, headerParams, socialNetworkType, MBConst.ACCESS_TOKEN);

			// The code reads the result by position in the order of this list: 0 StatusCode, 2
			// Message, 3 Title.
			String[] arrNodeValues = XMLUtils.getDocNodeValue(in, new String[] { "StatusCode", "Status", "Message",
					"Title" }, false);

			if (arrNodeValues[0].equals("1")) {
				if (loginType == 2) {
					btnFBLogin.logout();

					try {
						MBlurbUtils.clearFaceBookValues(mContext);
						mFaceBook.logout(mContext);

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else if (loginType == 3) {
					mTwitter.resetAccessToken();
					MBlurbUtils.clearTwitterValues(mContext);
				}
			}
			return arrNodeValues;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			if (result[0].equals("1")) {
				new ShowMessage(mContext, result[3], result[2]).show();
			} else {
				if (autoLogin == AUTO_LOGIN_TWITTER || autoLogin == AUTO_LOGIN_FACEBOOK) {
					finish();
				}

				if (loginType == 2) {
					setFBProfilePic(false);
				} else if (loginType == 3) {
					setTwitterProfilePic(false);
				}
			}
			configUI();
		}
	}

	/**
	 * Form used by an onClick attribute; it behaves like the hardware back key.
	 */
	public void onBackPressed(View v) {
		onBackPressed();
	}

	/**
	 * RESULT_OK tells the caller that the name or a social connection changed.
	 */
	@Override
	public void onBackPressed() {
		if (nameUpdated)
			setResult(RESULT_OK);

		super.onBackPressed();
		overridePendingTransition(R.animator.next_activity_in_2, R.animator.current_activity_out_2);
	}

	@Override
	public void onFBLoginBtnClicked() {

	}

	/**
	 * Dismisses the dialogs so they do not outlive the activity's window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (pdDialog != null) {
			pdDialog.dismiss();
		}
		if (alert != null)
			alert.dismiss();

		System.gc();
	}

	/**
	 * The analytics session is opened in onStart and closed in onStop, so it covers only the time
	 * the screen is visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		PapyrusBaseLibraryActivity.startFlurrySession(this, PapyrusConst.FLURRY_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PapyrusBaseLibraryActivity.endFlurrySession(this);
	}

	/**
	 * Orientation changes reach the login clients only when screen rotation is allowed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
			if (mTwitter != null)
				mTwitter.onConfigChanged(newConfig.orientation);
			if (mFaceBook != null)
				mFaceBook.onConfigChange(newConfig.orientation);
		}
	}

	/**
	 * First resets every profile and social field to "-1", so if the request or parsing fails,
	 * everything shows as not connected. It then reads the server XML with dom4j XPath and finally
	 * shows the name, refreshes the UI, loads both pictures from their saved files and hides the
	 * loader.
	 */
	private class GetProfileDetailsAsynch extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			MBConst.MB_DISPLAY_NAME = "-1";
			MBConst.MB_EMAIL_ID = "-1";
			MBConst.T_USER_ID = "-1";
			MBConst.T_USER_NAME = "-1";
			MBConst.T_EMAIL_ID = "-1";
			MBConst.FB_USER_ID = "-1";
			MBConst.FB_USER_NAME = "-1";
			MBConst.FB_EMAIL_ID = "-1";

			InputStream is = SocialLayer.getUserProfileDetails(MBConst.ACCESS_TOKEN);
			if (is != null) {
				SAXReader xmlReader = new SAXReader();
				Node nodeUser = null;
				try {
					nodeUser = xmlReader.read(is);

					if (nodeUser != null) {
						// "//DisplayName" and "//UserName" match anywhere in the document, and the
						// first match wins.
						if (nodeUser.selectSingleNode("//DisplayName") != null) {
							MBConst.MB_DISPLAY_NAME = nodeUser.selectSingleNode("//DisplayName").getText();
						}
						if (nodeUser.selectSingleNode("//UserName") != null) {
							MBConst.MB_EMAIL_ID = nodeUser.selectSingleNode("//UserName").getText();
						}

					}

					Node nodeSettings = nodeUser.selectSingleNode("//Settings");

					if (nodeSettings != null) {
						// Each Connected entry under Settings names its network; the type is
						// lowercased and matched to twitter or facebook. If two entries share a
						// network, the later one wins. A missing ScreenName or EmailId becomes "".
						List nodeConnected = nodeSettings.selectNodes("Connected");

						Node currNode;

						int i = 0;
						for (; i < nodeConnected.size(); i++) {

							currNode = (Node) nodeConnected.get(i);
							String socialnetworktype = "";
							String socialnetworkUserId = "";
							String socialnetworkScreenName = "";
							String socialnetworkEmailId = "";
							socialnetworktype = currNode.selectSingleNode("SocialNetwork/text()").getText()
									.toLowerCase();
							socialnetworkUserId = currNode.selectSingleNode("SocialNetworkUserId/text()").getText();
							Node socialnetworkScreenNameNode = currNode.selectSingleNode("ScreenName/text()");
							Node socialnetworkEmailIdnode = currNode.selectSingleNode("EmailId/text()");

							if (socialnetworkEmailIdnode != null) {
								socialnetworkEmailId = currNode.selectSingleNode("EmailId/text()").getText();
							}

							if (socialnetworkScreenNameNode != null) {
								socialnetworkScreenName = currNode.selectSingleNode("ScreenName/text()").getText();
							}

							if (socialnetworktype.equalsIgnoreCase("twitter")) {
								MBConst.T_USER_ID = socialnetworkUserId;
								MBConst.T_USER_NAME = socialnetworkScreenName;
								MBConst.T_EMAIL_ID = socialnetworkEmailId;
							} else if (socialnetworktype.equalsIgnoreCase("facebook")) {

								MBConst.FB_USER_ID = socialnetworkUserId;
								MBConst.FB_USER_NAME = socialnetworkScreenName;
								MBConst.FB_EMAIL_ID = socialnetworkEmailId;
							}

						}

					}

					Node nodeValue = nodeUser.selectSingleNode("//Value");

				} catch (DocumentException e1) {
					e1.printStackTrace();
				}
				// The stream is closed whether or not parsing succeeded.
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			tvDisplayName.setText(MBConst.MB_DISPLAY_NAME);
			configUI();
			setFBProfilePic(true);
			setTwitterProfilePic(true);
			pdloader.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets an account password, encrypted with TextUtils.getEncryptedData, when the server
	 * requires one before a disconnect. If Status is "success", the disconnect is finished
	 * locally: networkTypeID 1 means Twitter and 0 Facebook. Any exception yields null, which only
	 * closes the dialogs.
	 */
	private class SetPasswordAsync extends AsyncTask<String, Void, String[]> {
		private String newchangedPassword, socialnetworktype, emailID;

		private int networkTypeID;

		public SetPasswordAsync(String emailID, String newchangedPassword, String socialnetworktype, int networkTypeID) {
			this.newchangedPassword = newchangedPassword;
			this.socialnetworktype = socialnetworktype;
			this.networkTypeID = networkTypeID;
			this.emailID = emailID;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog("Setting Password...");
		}

		@Override
		protected String[] doInBackground(String... params) {

			InputStream resp = null;
			try {
				resp = SocialLayer.setpassword(emailID, TextUtils.getEncryptedData(newchangedPassword),
						socialnetworktype, MBConst.ACCESS_TOKEN);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Index 1 is Status, which onPostExecute compares with "success".
			return resp != null ? (XMLUtils.getDocNodeValue(resp, new String[] { "StatusCode", "Status", "Value",
					"Message" }, false)) : null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			hideDialog();
			if (dialogChangePassword != null) {
				dialogChangePassword.dismiss();
			}
			if (result != null) {
				if (result[1].equalsIgnoreCase("success")) {
					if (networkTypeID == 1) {
						disconnectTwitter();
					} else if (networkTypeID == 0) {
						disconnectFB();
					}
				}
			}
		}
	}

	/**
	 * Asks the server to disconnect the service named in params[0]. It also stores that name in
	 * the outer socialnetworktype field, which the password dialog below later reads. On a
	 * "success" Status the local disconnect follows.
	 */
	@SuppressWarnings("unused")
	private class SocialDisconnectAsync extends AsyncTask<String, Void, String[]> {
		private int networkTypeId;
		private String emailID;

		public SocialDisconnectAsync(int networkTypeId, String emailID) {
			this.networkTypeId = networkTypeId;
			this.emailID = emailID;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog("Disconnecting...");
		}

		@Override
		protected String[] doInBackground(String... params) {
			socialnetworktype = params[0];
			InputStream resp = SocialLayer.disconnectSocialNetwork(socialnetworktype, MBConst.ACCESS_TOKEN);

			return resp != null ? (XMLUtils.getDocNodeValue(resp, new String[] { "StatusCode", "Status", "Value",
					"Message", "Title" }, false)) : null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			hideDialog();
			if (result != null) {
				if (result[1].equalsIgnoreCase("success")) {
					if (networkTypeId == 1) {
						disconnectTwitter();
					} else if (networkTypeId == 0) {
						disconnectFB();
					}
				} else {
					if (!result[1].equals("") || result[1].equalsIgnoreCase("failed")) {
						// A Value of "setpassword" means the server wants a password first. The
						// prompt's title is "Set a Password" when the Title field (index 4) is
						// empty, or that field's text otherwise, and Message (index 3) is the
						// description.
						if (result[2].equalsIgnoreCase("setpassword")) {
							String message = result[4];
							if (message.equals("")) {
								dialogChangePassword = new BookShelfChangePassword(mContext, "Set a Password", // title
										result[3], // description
										emailID, new BookShelfChangePassword.ChangePasswordListener() {

											@SuppressLint("NewApi")
											public boolean onBtnDoneClick(String newchangedPassword, String emailID) {
												if (Utils.doExecuteOnExecutor())
													new SetPasswordAsync(emailID, newchangedPassword,
															socialnetworktype, networkTypeId)
															.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
												else
													new SetPasswordAsync(emailID, newchangedPassword,
															socialnetworktype, networkTypeId).execute();
												// Done starts SetPasswordAsync for the same service.
												return false;
											}

											// Cancelling abandons the disconnect, so the toggle
											// goes back to checked.
											public void onBtnCancelClick(String newchangedPassword) { // cancel
												if (networkTypeId == 1) {
													toggleTwitter.setChecked(true);
												} else if (networkTypeId == 0) {
													toggleFB.setChecked(true);
												}
											}
										});
								dialogChangePassword.show();

							} else {
								dialogChangePassword = new BookShelfChangePassword(mContext, result[4], // title
										result[3], // description
										emailID, new BookShelfChangePassword.ChangePasswordListener() {

											@SuppressLint("NewApi")
											public boolean onBtnDoneClick(String newchangedPassword, String emailID) {
												if (Utils.doExecuteOnExecutor())
													new SetPasswordAsync(emailID, newchangedPassword,
															socialnetworktype, networkTypeId)
															.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
												else
													new SetPasswordAsync(emailID, newchangedPassword,
															socialnetworktype, networkTypeId).execute();
												return false;
											}

											public void onBtnCancelClick(String newchangedPassword) { // cancel
												if (networkTypeId == 1) {
													toggleTwitter.setChecked(true);
												} else if (networkTypeId == 0) {
													toggleFB.setChecked(true);
												}
											}
										});
								dialogChangePassword.show();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A null stream returns a fixed error text. A StatusCode that is empty or "failed" returns the
	 * server Message. Anything else returns "true". On "true" the new name is stored, shown and
	 * the dialog closed. Otherwise MB_DISPLAY_NAME is cleared, the text is toasted and the dialog
	 * stays open.
	 */
	private class UpdateDisplayNameAsynch extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			String strReturn = "";
			InputStream in = SocialLayer.updateDisplayName(editedDisplayName, MBConst.ACCESS_TOKEN);
			if (in == null)
				strReturn = "Some error occured!";
			else {
				String[] arrNodeValues = XMLUtils.getDocNodeValue(in, new String[] { "StatusCode", "Status", "Message" },
						false);
				strReturn = arrNodeValues[0].equals("") || arrNodeValues[0].equals("failed") ? arrNodeValues[2]
						: "true";
			}
			return strReturn;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideDialog();
			if (result.equals("true")) {
				MBConst.MB_DISPLAY_NAME = editedDisplayName;
				tvDisplayName.setText(editedDisplayName);
				cancelDialog();
				nameUpdated = true;
			} else {
				MBConst.MB_DISPLAY_NAME = "";
				showToast(result);
			}
		}
	}

	/**
	 * The parameters are the key ("FacebookId" or "TwitterId"), the user id and the access token,
	 * in that order. onPreExecute and onPostExecute already run on the UI thread, so their
	 * runOnUiThread calls run at once.
	 */
	private class SaveSocialNetworkAsynch extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideDialog();
				}
			});
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog("Loading...");
				}
			});
		}

		@Override
		protected Void doInBackground(String... params) {
			SocialLayer.saveSocialNetworkId(params[0], params[1], params[2]);
			return null;
		}
	}

	/**
	 * Clears the stored values first, so configUI and setFBProfilePic render the state
	 * clearFaceBookValues leaves behind. The network logout runs in FacebookLogoutAsynch, which
	 * unchecks the toggle when it finishes. An exception in tracking or logout is logged and does
	 * not stop the UI refresh.
	 */
	@SuppressLint("NewApi")
	private void disconnectFB() {
		MBlurbUtils.clearFaceBookValues(mContext);

		try {
			MBlurbUtils.TrackEvent(MBFlurryParams.SETTINGS_FB_DISCONNECT, "", mContext);

			btnFBLogin.logout();
			if (Utils.doExecuteOnExecutor()) {
				new FacebookLogoutAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new FacebookLogoutAsynch().execute();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		configUI();

		setFBProfilePic(false);
	}

	/**
	 * Resets the token and stored values before configUI runs, and unchecks the toggle explicitly
	 * afterwards.
	 */
	private void disconnectTwitter() {
		MBlurbUtils.TrackEvent(MBFlurryParams.SETTINGS_T_DISCONNECT, "", mContext);
		mTwitter.resetAccessToken();
		MBlurbUtils.clearTwitterValues(mContext);

		configUI();

		setTwitterProfilePic(false);

		toggleTwitter.setChecked(false);
	}

	/**
	 * Runs the Facebook logout request off the UI thread. Failures are logged, and the toggle is
	 * unchecked either way.
	 */
	private class FacebookLogoutAsynch extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				mFaceBook.logout(mContext);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			toggleFB.setChecked(false);
		}
	}

	/**
	 * Updates the static flag and reports the change as an analytics event and a tag manager
	 * event. The preference save comes last, after the flag has been set.
	 */
	public void onToggleAnalytics(View v) {
		boolean on = ((ToggleButton) v).isChecked();
		GoogleAnalyticsTracking fTracking = new GoogleAnalyticsTracking(mContext);
		GoogleTagManager tagManager = new GoogleTagManager(mContext);
		if (on) {
			toggleAnalytics.setChecked(true);
			PapyrusConst.GOOGLE_SET_USER_TRACKING = true;
			fTracking.setAnalyticsParameters("UserSetting", "USER_TRACKING", "ENABLED_GOOGLE USER TRACKING", MBConst.USER_ID);
			tagManager.pushEvent("ENABLED GOOGLE USER TRACKING");
		} else {
			toggleAnalytics.setChecked(false);
			PapyrusConst.GOOGLE_SET_USER_TRACKING = false;
			fTracking.setAnalyticsParameters("UserSetting", "USER_TRACKING", "DISABLED_GOOGLE USER TRACKING", MBConst.USER_ID);
			tagManager.pushEvent("DISABLED GOOGLE USER TRACKING");
		}
		Utils.setGoogleTrackingStatusPreferences(mContext);
	}

	/**
	 * Turning logging on creates the log file, enables sending, writes the start marker, starts
	 * listing files and shows the panel. Turning it off resets the unlock counter, hides the panel
	 * and the hidden button, and deletes only the custom log file; the clear button also deletes
	 * the other log files.
	 */
	public void onToggleClicked(View v) {
		boolean on = ((ToggleButton) v).isChecked();
		if (on) {
			CustomLog.createCustomLogFile();
			btnSendReport.setEnabled(true);
			CustomLog.writeCustomLog("***** LOG STARTS ******");
			CustomLog.startListingFiles(mContext);
			llCustomLog.setVisibility(View.VISIBLE);
		} else {
			count = 2;
			btnBookShelfSetting.setVisibility(View.INVISIBLE);
			llCustomLog.setVisibility(View.GONE);
			CustomLog.deleteCustomLogFile();
		}
	}

	/**
	 * Runs on its own thread because exporting the database and zipping are file operations.
	 * Nothing happens unless TrellLog.txt exists and can be read. In that case the database is
	 * exported, the log and the backup database (when present) are zipped into TrellLog.zip, and
	 * the zip is attached to a send intent together with device details.
	 */
	public void sendLogAsEmail() {

		new Thread(new Runnable() {

			public void run() {

				ArrayList<String> _file = new ArrayList<String>();
				String emailAddress = "support@helpdesk.example";

				// The subject combines the shelf name with the device manufacturer and model.
				String emailSubject = "Report " + PapyrusConst.BOOK_SHELF_NAME + " - " + android.os.Build.MANUFACTURER
						+ " - " + android.os.Build.MODEL;

				String emailMessage = "\n\n Manufacturer :" + android.os.Build.MANUFACTURER
						+ "\n\n Device Model : " + android.os.Build.MODEL + "\n\n ID : "
						+ android.os.Build.ID + "\n\n Display : " + android.os.Build.DISPLAY
						+ "\n\n Build.VERSION.SDK_INT : " + android.os.Build.VERSION.SDK_INT
						+ "\n\n Build.VERSION.RELEASE : " + android.os.Build.VERSION.RELEASE
						+ "\n\n Build.VERSION.INCREMENTAL : " + android.os.Build.VERSION.INCREMENTAL
						+ "\n\n Build.VERSION.HOST : " + android.os.Build.HOST
						+ "\n\n Build.VERSION.BRAND : " + android.os.Build.BRAND
						+ "\n\n Total Device Ram : " + Utils.getTotalRam(mContext)
						+ "\n\n Total Internal Storage : " + Utils.getTotalInternalMemorySize()
						+ "\n\n Available Internal Storage : " + Utils.getAvailableInternalMemorySize()
						+ "\n\n Total External Storage : " + Utils.getTotalExternalMemorySize()
						+ "\n\n Available External Storage : " + Utils.getAvailableExternalMemorySize()
						+ "\n\n Build.VERSION.HOST : " + android.os.Build.HOST

				;
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
				emailIntent.setType("application/zip");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailMessage);

				File mylogfile = new File(Environment.getExternalStorageDirectory() + "/TrellLog.txt");
				if (mylogfile.exists() && mylogfile.canRead()) {
					exportDbToSdCard();
					_file.add(Environment.getExternalStorageDirectory() + "/TrellLog.txt");
					if(new File(FileUtils.getSDCardPathWithoutChecksumOf("PapyrusDb_backup.db")).exists())
						_file.add(FileUtils.getSDCardPathWithoutChecksumOf("PapyrusDb_backup.db"));

					zipContents(_file, Environment.getExternalStorageDirectory() + "/TrellLog.zip");
					Uri uri = Utils.getFileUri(mContext, Environment.getExternalStorageDirectory() + "/TrellLog.zip");
					emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

					startActivity(emailIntent);
				}
			}
		}).start();

	}

	private void exportDbToSdCard() {
		DatabaseHelper.exportDbToPath(mContext);
	}

	/**
	 * Each entry is named after the text following the last "/", so "/storage/TrellLog.txt"
	 * becomes "TrellLog.txt". Data is copied in 2048-byte chunks. Any exception is logged, and the
	 * zip may then be incomplete.
	 */
	private void zipContents(ArrayList<String> _files, String _zipFile) {
		BufferedInputStream origin = null;
		try {
			FileOutputStream dest = new FileOutputStream(_zipFile);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

			final int BUFFER = 2048;
			byte data[] = new byte[BUFFER];

			for (int i = 0; i < _files.size(); i++) {
				FileInputStream fi = new FileInputStream(_files.get(i));
				origin = new BufferedInputStream(fi, BUFFER);

				ZipEntry entry = new ZipEntry(_files.get(i).substring(_files.get(i).lastIndexOf("/") + 1));
				out.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}

			// Closing the zip stream also closes the buffered and file streams beneath it.
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes the account on the server. Its own mContext field hides the activity's field but is
	 * given the same activity.
	 */
	private class SubmitDelete extends AsyncTask<String, Void, String[]> {

		private Context mContext;
		private String password;

		public SubmitDelete(Context mContext, String password) {
			this.mContext = mContext;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog("Deleting..");
		}

		@Override
		protected String[] doInBackground(String... arg0) {
			String[] arrResult = MBlurbUtils.deleteAccount(mContext, MBConst.ACCESS_TOKEN, MBConst.MB_EMAIL_ID,
					password);
			return arrResult;
		}

		@Override
		protected void onPostExecute(String[] arrResult) {
			super.onPostExecute(arrResult);
			// Success needs StatusCode "1" and Status "success". The stored credentials are
			// compared with "Previous_user_details" to decide whether the previous user's shelf
			// data must be cleared.
			if (arrResult[0].equalsIgnoreCase("1") && arrResult[1].equalsIgnoreCase("success")) {
				CustomToast.makeText(mContext, arrResult[2].toString(), Toast.LENGTH_SHORT).show();

				boolean isprevioususer = MBConst.MB_USERNAME_PASSWORD.equals(Utils.getDetails(
						mContext, "Previous_user_details", ""));
				try {
					
					File dir = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY);

					// Outside standalone apps the base directory is removed and
					// logoutUser(Context) is called on the bookshelf utilities class through
					// reflection. Being static, it is invoked with a null receiver. A reflection
					// failure jumps to the catch blocks and skips finishActivity.
					if (!PapyrusConst.IS_STANDALONE_APP) {
						if (dir.exists())
							Utility.deleteDirectory(dir);
						if (MBComponent.baseLibraryActivity != null && !isprevioususer) {
							Utils.clearPrevUserData(BookShelfTheme.arrShelfBundleApps, MBComponent.baseLibraryActivity);
						}
						Class<?> cls = Class.forName("net.dravafen.papertrell.bookshelf.CustomBookShelfUtils");
						Class[] argTypes = {Context.class};
						Method method = cls.getDeclaredMethod("logoutUser", argTypes); 
						Object[] args = {mContext};
						method.invoke(null, args);
						BookShelfSocialNetworkSettings.RESTART_ACTIVITY = true;
					}
					finishActivity();
					
				}catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}

			// StatusCode "0" closes the delete dialog and shows the server message. The progress
			// dialog is hidden in every case.
			if (arrResult[0].equalsIgnoreCase("0")) {
				dialog.dismiss();
				CustomToast.makeText(mContext, arrResult[2].toString(), Toast.LENGTH_LONG).show();
			}

			hideDialog();
		}
	}

	/**
	 * Both volume keys are consumed, so the volume does not change on this screen. Up counts when
	 * released and down when pressed, so one full press of either counts once. With count at 2,
	 * the first two presses bring it to 0 and the third shows the hidden server-settings button.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP) {
				if (count > 0) {
					count--;
				} else {
					btnBookShelfSetting.setVisibility(View.VISIBLE);
				}
			}

			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_DOWN) {
				if (count > 0) {
					count--;
				} else {
					btnBookShelfSetting.setVisibility(View.VISIBLE);
				}
			}

			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * The Glide callbacks do nothing; loaded images appear through the target view alone.
	 */
	@Override
	public void onLoadingStarted() {
		
	}

	@Override
	public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource,
			ImageView imageView) {
		
	}

	@Override
	public void onLoadingComplete(Bitmap loadedImage, int tag, int imageType) {
		
	}

}
