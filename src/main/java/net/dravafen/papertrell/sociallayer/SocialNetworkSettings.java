/*
 * Runs an account settings screen that shows the user's display name and email, lets the user
 * rename themselves or sign out, and connects or disconnects Facebook and Twitter through toggle
 * buttons. onCreate looks up views in init, fills them from the MBConst globals in configUI, then
 * attaches listeners. configUI runs again after every login, logout or failed attempt, so the
 * toggles and names follow the globals. Logins finish through callbacks that save the network id
 * and reload profile pictures with Glide, and display-name lookups and edits run as AsyncTasks
 * that share MBConst.MB_DISPLAY_NAME. Setting nameUpdated makes back navigation return RESULT_OK.
 */
package net.dravafen.papertrell.sociallayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.File;
import java.io.InputStream;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.fbshare.FaceBookExt;
import net.dravafen.papertrell.fbshare.FacebookListener;
import net.dravafen.papertrell.fbshare.IDRequestListener;
import net.dravafen.papertrell.fbshare.LoginButton;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.twitter.TwitterApp;
import net.dravafen.papertrell.twitter.TwitterDialogListener;
import net.dravafen.papertrell.twitter.TwitterListener;
import net.dravafen.papertrell.twitter.TwitterSession;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

public class SocialNetworkSettings extends Activity implements
		LoginButton.FBLoginListener, TwitterListener, FacebookListener, GlideListener {

	private PTextView tvDisplayName, tvSignOut;
	private ToggleButton toggleFB, toggleTwitter, toggleCustomLog;
	private LoginButton btnFBLogin;
	private Context mContext;
	private FaceBookExt mFaceBook;
	private TwitterApp mTwitter;
	/**
	 * Fixed view ids set in init so the click listeners can switch on constants rather than layout
	 * ids; ID_FACEBOOK and ID_TWITTER also mark which toggle the logout dialog acts on.
	 */
	private final int ID_FACEBOOK = 0, ID_TWITTER = 1, BTN_SIGN_OUT = 2, BTN_CUSTOM_LOG = 3;
	private Drawable defaultImage;
	private PTextView tvSettingsEmail, tvFBName, tvTwitterName;
	private ImageView ivFB, ivTwitter;
	LinearLayout llFacebook, llTwitter,llCustomLog=null;
	private ProgressBar pdloader;
	/**
	 * Intent extra key whose int value picks a network to connect on open, either
	 * AUTO_LOGIN_FACEBOOK or AUTO_LOGIN_TWITTER; any other value, including the default 0, opens
	 * the screen normally.
	 */
	public static String AUTO_LOGIN_TO = "auto_login_to_";
	public static int AUTO_LOGIN_FACEBOOK = 100, AUTO_LOGIN_TWITTER = 200;
	private GlideLib glideLib;
	private Bundle imgExtra = new Bundle();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_network_setting);
		// A screen being recreated from saved state closes itself instead of restoring, so init
		// and the auto-login click run only on a fresh launch.
		if (savedInstanceState != null) 
			finish();
		 else {
			Utils.setHardWareFlags(getWindow());
			DisplayUtils.setScreenConfiguration(this);
			init();
			configUI();
			initListener();
			// performClick flips the toggle before its listener runs, so an unchecked toggle
			// reaches the connect branch exactly as a tap would.
			if (autoLogin == AUTO_LOGIN_FACEBOOK) 
				toggleFB.performClick();
			 else if (autoLogin == AUTO_LOGIN_TWITTER) 
				toggleTwitter.performClick();
			
			pdloader.setVisibility(View.GONE);
		}
	}

	private void init() {
		mContext = this;
		autoLogin = getIntent().getIntExtra(AUTO_LOGIN_TO, 0);
		defaultImage = getResources().getDrawable(R.drawable.user);
		alert_box = new AlertDialog.Builder(this);
		toggleFB = (ToggleButton) findViewById(R.id.toggleFB);
		toggleTwitter = (ToggleButton) findViewById(R.id.toggleTweet);
		toggleCustomLog = (ToggleButton) findViewById(R.id.toggleCustomLog);
		tvDisplayName = (PTextView) findViewById(R.id.tvSettingsDisplayName);
		tvSettingsEmail = (PTextView) findViewById(R.id.tvSettingsEmail);
		llFacebook = (LinearLayout) findViewById(R.id.llFacebook);
		llTwitter = (LinearLayout) findViewById(R.id.llTwitter);
		tvFBName = (PTextView) findViewById(R.id.tvFBName);
		tvTwitterName = (PTextView) findViewById(R.id.tvTwitterName);
		ivFB = (ImageView) findViewById(R.id.ivFB);
		ivTwitter = (ImageView) findViewById(R.id.ivTwitter);
		tvSignOut = (PTextView) findViewById(R.id.tvSignOut);
		pdloader = (ProgressBar) findViewById(R.id.pdloader);
		llCustomLog=(LinearLayout)findViewById(R.id.reportLayout);
		// The sign-out label is hidden unless this is the standalone app or login was skipped.
		if (!PapyrusConst.IS_STANDALONE_APP && !PapyrusConst.IS_LOGIN_SKIPPED) 
			tvSignOut.setVisibility(View.INVISIBLE);
		
		toggleFB.setId(ID_FACEBOOK);
		toggleTwitter.setId(ID_TWITTER);
		tvSignOut.setId(BTN_SIGN_OUT);
		toggleCustomLog.setId(BTN_CUSTOM_LOG);
		// The progress dialog cannot be cancelled, so it stays until hideDialog runs after a login
		// or update finishes.
		pdDialog = new ProgressDialog(mContext);
		pdDialog.setCancelable(false);
		btnFBLogin = (LoginButton) findViewById(R.id.btnFBLogin);
		mFaceBook = new FaceBookExt(getResources().getString(R.string.facebook_api_key));
		// The Facebook login button is driven by the toggle through onBtnClick, and this activity
		// gets its success and failure callbacks.
		btnFBLogin.init(this, mFaceBook, MBConst.FB_PERMS, this, false);
		mTwitter = new TwitterApp(mContext,getResources().getString(R.string.twitter_api_key),
				getResources().getString(R.string.twitter_api_key_secret));
		mTwitter.setListener(new TwitterDialogListener(mTwitter, this));
		// Passing true loads the cached picture files; later calls pass false to load from the
		// network after a login or logout.
		setFBProfilePic(true);
		setTwitterProfilePic(true);
		if (mContext.getResources().getBoolean(R.bool.disableSocialLogins)) {
            llFacebook.setVisibility(View.GONE);
            llTwitter.setVisibility(View.GONE);
        }
	}

	private void configUI() {
		if (PapyrusConst.IS_TABLET) {
			LinearLayout lcontainer = (LinearLayout) findViewById(R.id.llayoutcontainer);
			((RelativeLayout.LayoutParams) lcontainer.getLayoutParams()).setMargins(10, 50, 10, 10);
		}
		tvDisplayName.setTextColor(Color.parseColor("#6D41D1"));
		// A user id or name of "-1" means that network is not connected: the toggle is unchecked
		// and the label shows the not-signed-in text.
		toggleFB.setChecked(!MBConst.FB_USER_ID.equals("-1"));
		toggleTwitter.setChecked(!MBConst.T_USER_ID.equals("-1"));
		toggleCustomLog.setChecked(false);
		tvFBName.setText(MBConst.FB_USER_NAME
				.equals("-1") ? mContext.getResources().getString(R.string.str_not_signed_in) : MBConst.FB_USER_NAME);
		tvTwitterName.setText(MBConst.T_USER_NAME
				.equals("-1") ? mContext.getResources().getString(R.string.str_not_signed_in) : MBConst.T_USER_NAME);
		// Element 0 of the stored username/password value is used both as the email shown and as
		// the key for the profile lookup.
		String emailId = TextUtils.getUserNameOrPassWord(
				MBConst.MB_USERNAME_PASSWORD, 0);
		// When no display name is held, a background lookup fills the label later; this happens on
		// every configUI call until a name is stored.
		if (MBConst.MB_DISPLAY_NAME != null
				&& !MBConst.MB_DISPLAY_NAME.equals(""))
			tvDisplayName.setText(MBConst.MB_DISPLAY_NAME);
		else
			AsyncTaskExecutor.executeConcurrently(
					new GetProfileDetailsAsynch(), new String[] { emailId });
				
		tvSettingsEmail.setText(emailId);
	}

	private void initListener() {
		toggleTwitter.setOnClickListener(onToggleClickListener);
		toggleFB.setOnClickListener(onToggleClickListener);
		tvSignOut.setOnClickListener(onDisplayNameClicked);
		tvDisplayName.setOnClickListener(onDisplayNameClicked);
	}

	/**
	 * Shared by showDialog and hideDialog; created once in init.
	 */
	private ProgressDialog pdDialog;

	/**
	 * Generic function to show the dialog.
	 */
	private void showDialog(String message) {
		pdDialog.setMessage(message);
		pdDialog.show();
	}

	/**
	 * Generic function to hide the dialog.
	 */
	private final void hideDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pdDialog.dismiss();
			}
		});
	}

	/**
	 * One builder reused by each logout confirmation; showAlert(int) overwrites its icon, title,
	 * message and buttons every time.
	 */
	private AlertDialog.Builder alert_box;

	/**
	 * Builds the display-name editor dialog on first use and caches it in alert, so later calls
	 * only refresh the text and show it. On a phone the minimum height is half the screen (1920 px
	 * gives 960) and the width half the screen width (1080 gives 540); tablets use a fixed 450
	 * height.
	 */
	private void showAlert() {
		if (alert == null) {
			DisplayMetrics dMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
			int dialogHeight = PapyrusConst.IS_TABLET ? 450	: dMetrics.heightPixels / 2;
			int width = dMetrics.widthPixels / 2;
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.editdisplayname, null);
			view.setMinimumHeight(dialogHeight);
			view.setMinimumWidth(width);
			etEditeddisplayname = (EditText) view.findViewById(R.id.etDisplayName);
			btnDone = (PTextView) view.findViewById(R.id.btnDone);
			btnCancel = (PTextView) view.findViewById(R.id.btnCancel);
			btnDone.setId(BTN_DONE);
			btnCancel.setId(BTN_CANCEL);
			btnDone.setOnClickListener(onalertButtonsClicked);
			btnCancel.setOnClickListener(onalertButtonsClicked);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(view);
			alert = builder.create();
		}
		etEditeddisplayname.setText(tvDisplayName.getText().toString());
		alert.show();
	}
	
	private void cancelDialog() {
		if (alert != null) 
			alert.cancel();
	}

	/**
	 * Returns true when the network is up. Offline, the tap is undone: a toggle just turned on is
	 * set back off, one just turned off is set back on, and a toast explains why.
	 */
	private boolean processToggleChange(ToggleButton tb) {
		boolean allowProcess = true;
		// Check for Network.
		if (!Utils.checkNetworkStatus(mContext)) {
			if (tb.isChecked()) {
				allowProcess = false;
			}
			tb.setChecked(allowProcess);
			showToast(mContext.getResources().getString(R.string.str_no_network_msg));
			return false;
		}
		return true;
	}

	/**
	 * Shows the stock image when not signed in, otherwise the profile picture, either from the
	 * cached "profileFacebook.jpg" or from the Graph image URL for the user id.
	 */
	private void setFBProfilePic(boolean getImageFromLocal) {
		if (MBConst.FB_USER_ID.equals("-1")) {
			setDefaultProfileImage(ivFB);
		} else {
			setImage(ivFB, MBlurbUtils.getFacebookProfileImageUrl(MBConst.FB_USER_ID), getImageFromLocal,
					"profileFacebook.jpg");
		}
	}

	private void setTwitterProfilePic(boolean getImageFromLocal) {
		if (MBConst.T_USER_ID.equals("-1")) {
			setDefaultProfileImage(ivTwitter);
		} else {
			setImage(ivTwitter, TwitterSession.getInstance(
					mContext).getProfileImageUrl(), getImageFromLocal,
					"profileTwitter.jpg");
		}
	}

	/**
	 * With getImageFromLocal the picture is read from the saved file named imgName; otherwise it
	 * is fetched from imgUrl and the URL is stored. This activity is the Glide listener, so a
	 * failed load falls back to the default image in onLoadingFailed.
	 */
	private void setImage(ImageView ivProfile, String imgUrl, boolean getImageFromLocal, String imgName) {
		if (getImageFromLocal) {
			File f = new File(MBlurbUtils.getProfilePicturePath(mContext,imgName));
			GlideLib mGlideLib = new GlideLib(mContext,f,0,null);
			mGlideLib.loadImageInto(ivProfile, this);
		} else {
			GlideLib mGlideLib = new GlideLib(mContext);
			mGlideLib.setTitleImgUrl(imgUrl);
			mGlideLib.loadImageInto(ivProfile, this);
			MBlurbUtils.storeProfileImagePath(mContext, imgUrl, false);
		}
	}

	private void setDefaultProfileImage(ImageView iv) {
		iv.setImageDrawable(defaultImage);
	}

	@SuppressWarnings("deprecation")
	private View.OnClickListener onToggleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final ToggleButton toggleBtn = (ToggleButton) view;
			boolean isChecked = toggleBtn.isChecked();
			switch (toggleBtn.getId()) {
			// currToggleId is recorded before anything else because the logout dialog's buttons
			// read it, not their profileType argument.
			case ID_FACEBOOK:
				currToggleId = ID_FACEBOOK;
				if (processToggleChange(toggleBtn)) {
					if (isChecked) {
						MBlurbUtils.TrackEvent(MBFlurryParams.SETTINGS_FB_CONNECT, "", mContext);
						btnFBLogin.onBtnClick();
					} else 
						showAlert(ID_FACEBOOK);
				}
				break;
			case ID_TWITTER:
				currToggleId = ID_TWITTER;
				if (processToggleChange(toggleBtn)) {
					if (isChecked) {
						MBlurbUtils.TrackEvent(MBFlurryParams.SETTINGS_T_CONNECT, "", mContext);
						// Each Twitter connect clears saved values and builds a new TwitterApp
						// with a reset token, so authorization always starts a fresh session
						// instead of reusing an old one.
						MBlurbUtils.clearTwitterValues(mContext);
						mTwitter = new TwitterApp(mContext,getResources().getString(R.string.twitter_api_key),
								getResources().getString(R.string.twitter_api_key_secret));
						mTwitter.setListener(new TwitterDialogListener(mTwitter, SocialNetworkSettings.this));
						mTwitter.resetAccessToken();
						mTwitter.authorize();
					} else 
						showAlert(ID_TWITTER);
					
				}
				break;
			}
		}

	};

	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * The cached display-name editor dialog; null until showAlert() first runs.
	 */
	private AlertDialog alert = null;

	/**
	 * Asks the user to confirm disconnecting. Yes clears the stored values for that network, logs
	 * out, and refreshes the UI and picture; No sets the toggle back to checked because tapping it
	 * already unchecked it.
	 */
	private void showAlert(final int profileType) {
		alert_box.setIcon(profileType == ID_FACEBOOK ? R.drawable.facebook_icon
				: R.drawable.twitter_icon);
		alert_box
				.setTitle(profileType == ID_FACEBOOK ? mContext.getResources()
						.getString(R.string.str_confirm_fb_logout_title)
						: mContext
								.getResources()
								.getString(
										R.string.str_confirm_twitter_logout_title));
		alert_box
				.setMessage(mContext
						.getResources()
						.getString(
								R.string.str_confirm_social_network_logout_msg)
						+ (profileType == ID_FACEBOOK ? mContext.getResources()
								.getString(R.string.str_from_fb) : mContext
								.getResources().getString(
										R.string.str_from_twitter)));
		alert_box.setPositiveButton(
				mContext.getResources().getString(R.string.str_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (currToggleId == ID_FACEBOOK) {
							MBlurbUtils.clearFaceBookValues(mContext);
							// Logout errors are only printed so that the UI still refreshes after
							// the stored values are cleared.
							try{
								MBlurbUtils.TrackEvent(MBFlurryParams.SETTINGS_FB_DISCONNECT, "", mContext);
								btnFBLogin.logout();
								mFaceBook.logout(mContext);
							}catch(Exception ex)
							{
								ex.printStackTrace();
							}
							configUI();
							setFBProfilePic(false);
							
						} else if (currToggleId == ID_TWITTER) {
							MBlurbUtils.TrackEvent(MBFlurryParams.SETTINGS_T_DISCONNECT,"", mContext);
							mTwitter.resetAccessToken();
							MBlurbUtils.clearTwitterValues(mContext);
							configUI();
							setTwitterProfilePic(false);
						}
					}

				});
		alert_box.setNegativeButton(
				mContext.getResources().getString(R.string.str_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (currToggleId == ID_FACEBOOK)
							toggleFB.setChecked(true);
						else if (currToggleId == ID_TWITTER)
							toggleTwitter.setChecked(true);

					}
				});
		alert_box.show();
	}

	/**
	 * The toggle most recently tapped, either ID_FACEBOOK or ID_TWITTER; -1 until the first tap.
	 */
	private int currToggleId = -1;

	@Override
	public void onLoginSuccess(Facebook fb) {
		MBlurbUtils.TrackEvent(MBFlurryParams.SIGNUP_BUTTONS_PG_FB_SUCCESS, "",	mContext);
		showDialog(mContext.getResources().getString(R.string.str_loader_loading_msg));
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(fb);
		mAsyncRunner.request("me", new IDRequestListener(mContext, this));
	}

	@Override
	public void onFBLoginFailed(String error) {
		hideDialog();
		configUI();
	}

	/**
	 * Read from the launch intent in init; when it names a network, that network's success
	 * callback closes the screen.
	 */
	private int autoLogin;

	@Override
	public void onTwDialogComplete(String value) {
		SocialLayer.saveSocialNetworkId("TwitterId",
				MBConst.T_USER_ID, MBConst.ACCESS_TOKEN);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nameUpdated=true;
				setTwitterProfilePic(false);
				configUI();
			}
		});

		if (autoLogin == AUTO_LOGIN_TWITTER) {
			finish();
		}
	}

	@Override
	public void onLoadingStarted() {

	}

	@Override
	public void onLoadingFailed(GlideException e, Object model,
			Target target, boolean isFirstResource, ImageView imageView) {
		// Any failed profile-picture load falls back to the default drawable in the view Glide was
		// loading.
		setDefaultProfileImage(imageView);

	}

	@Override
	public void onLoadingComplete(Bitmap loadedImage, int type, int canvasId) {

	}

	@Override
	public void onFBLoginBtnClicked() {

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

	@Override
	public void onFBIDRequestComplete() {
		SocialLayer.saveSocialNetworkId("FacebookId",
				MBConst.FB_USER_ID, MBConst.ACCESS_TOKEN);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nameUpdated = true;
				setFBProfilePic(false);
				hideDialog();
				configUI();
				if (autoLogin == AUTO_LOGIN_FACEBOOK) {
					finish();
				}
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

	private EditText etEditeddisplayname;
	private PTextView btnCancel, btnDone;
	/**
	 * Ids for the editor's Done and Cancel buttons, kept apart from the 0 to 3 range used by the
	 * toggles and sign-out label.
	 */
	private final int BTN_CANCEL = 0x00FF0011, BTN_DONE = 0x00FF0022;
	/**
	 * Handles the sign-out label and the display-name label; any id other than the two constants,
	 * which includes the display-name label, opens the editor.
	 */
	private View.OnClickListener onDisplayNameClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case BTN_SIGN_OUT:
				// Sign-out needs the network; it clears the login globals and stored preferences,
				// returns RESULT_OK and closes. Offline it only shows a toast.
				if (Utils.checkNetworkStatus(mContext)) {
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
				} else
					showToast(mContext.getResources().getString(R.string.str_no_network_msg));

				break;
				case BTN_CUSTOM_LOG:
					llCustomLog.setVisibility(View.VISIBLE);
					break;
			default:
				showAlert();
				break;				
			}
		}
	};

	/**
	 * Written by the Done handler before UpdateDisplayNameAsynch starts and read by that task in
	 * the background and after it completes.
	 */
	private String editedDisplayName = "";

	private class UpdateDisplayNameAsynch extends
			AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			InputStream is = SocialLayer.updateDisplayName(	editedDisplayName, MBConst.ACCESS_TOKEN);
			String result;
			if (is == null)
				result = mContext.getResources().getString(R.string.str_some_error_occurred_msg);
			 else {
				String[] keys = new String[] { "StatusCode", "Status", "Message" };
				String[] arrNodeValues=XMLUtils.getDocNodeValue(is, keys, false);
				if (arrNodeValues[0].equals("") || arrNodeValues[0].equals("failed"))
					result = arrNodeValues[2];
				else
					result = "true";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideDialog();
			// On success the new name becomes the global and the label, and the editor closes; on
			// failure the global is emptied, so the next configUI call looks the name up again.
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

	private class GetProfileDetailsAsynch extends
			AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			InputStream is = SocialLayer.getProfileDetails((String) params[0]);
			MBComponent.getDocNodeValue(is);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			tvDisplayName.setText(MBConst.MB_DISPLAY_NAME);

		}

	}

	private View.OnClickListener onalertButtonsClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case BTN_CANCEL:
				cancelDialog();
				break;
			case BTN_DONE:
				String oldDisplayName = tvDisplayName.getText().toString();
				editedDisplayName = etEditeddisplayname.getText().toString().trim();
				// The name is compared ignoring case, so changing only the case closes the editor
				// without an update. An empty name or no network leaves the editor open and
				// nothing is sent.
				if (oldDisplayName.equalsIgnoreCase(editedDisplayName)) {
					cancelDialog();
				} else if (!editedDisplayName.equals("")&& Utils.checkNetworkStatus(mContext)) {
					showDialog(mContext.getResources().getString(R.string.str_loader_updating_msg));
					AsyncTaskExecutor.executeConcurrently(
							new UpdateDisplayNameAsynch(), new Void[0]);
				}
				break;
			}
		}
	};

	/**
	 * Set after a display-name change or a network login so that leaving the screen returns
	 * RESULT_OK.
	 */
	private boolean nameUpdated = false;

	/**
	 * Handler for back button event in the headerbar.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set only when something changed; otherwise the default result is returned.
		if (nameUpdated)
			setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any open dialog so that none stays attached to the window of the closing
		// activity.
		if (pdDialog != null)
			pdDialog.dismiss();
		if (alert != null)
			alert.dismiss();
		System.gc();
	}

	@Override
	protected void onStart() {
		// The analytics session is started in onStart and ended in onStop, so it covers the time
		// the screen is visible.
		super.onStart();
		PapyrusBaseLibraryActivity.startFlurrySession(this,
				PapyrusConst.FLURRY_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PapyrusBaseLibraryActivity.endFlurrySession(this);
	}

	/**
	 * Downloads and decodes a Twitter profile image; any failure is printed and null is returned,
	 * and the stream is closed in every case.
	 */
	public static Bitmap getTwitterProfileImg(String imgUrl) {
		InputStream in = null;
		Bitmap bitmap = null;
		try {
			in = SocialLayer.getTwitterProfileImage(imgUrl);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception ex) {
				}
		}
		return bitmap;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation changes are passed to the Twitter and Facebook helpers only when screen
		// rotation is allowed.
		if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
			if (mTwitter != null) {
				mTwitter.onConfigChanged(newConfig.orientation);
			}
			if (mFaceBook != null) {
				mFaceBook.onConfigChange(newConfig.orientation);
			}
		}
	}
	public void onToggleAnalytics(View view) {
		// Stores the toggle state as the tracking flag and then saves it to preferences.
		PapyrusConst.GOOGLE_SET_USER_TRACKING = ((ToggleButton) view).isChecked();
		Utils.setGoogleTrackingStatusPreferences(mContext);
	}

	/**
	 * Shows the custom log layout while the toggle is on and removes it from layout when it is
	 * off.
	 */
	public void onToggleClicked(View view) {
	    // Is the toggle on?
	    boolean on = ((ToggleButton) view).isChecked();
	    if (on) {
			llCustomLog.setVisibility(View.VISIBLE);
		} else {
			llCustomLog.setVisibility(View.GONE);
	    }
	}
}
