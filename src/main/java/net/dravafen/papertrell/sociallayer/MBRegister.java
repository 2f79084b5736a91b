/*
 * Runs a sign-up / sign-in screen: onCreate reads the launch bundle, binds and styles the views,
 * then shows either the sign-up or the sign-in panel. Choosing sign-up first downloads custom
 * field definitions as XML that carries JSON, builds a CustomSignUpView for each entry and adds
 * them to the form. Submitting validates the fields, then runs the network call in an AsyncTask
 * behind a shared ProgressDialog. A successful sign-in or sign-up sets MBConst.IS_LOGGED_IN and
 * finishes the activity. The tab buttons, submit buttons and forgot-password link all share one
 * click listener that switches on view ids set in init.
 */
package net.dravafen.papertrell.sociallayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.customviews.CustomSelector;
import net.dravafen.papertrell.customviews.CustomSignUpView;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MBRegister extends Activity implements ViewSwitcher.ViewFactory {
	private ImageView ivHeader;

	private PTextView btnSignup;
	private PTextView btnSignIn;
	private PTextView btnSubmitSignUp;
	private LinearLayout llMain;
	/**
	 * Ids assigned to the tab, submit and forgot-password views in init so that the single
	 * onClickListener can tell them apart; they only need to differ from each other.
	 */
	private static final int SIGN_UP = 0xff0000;
	private static final int SIGN_IN = 0xff0001;
	private static final int SUBMIT_SIGN_IN = 0xff0004;
	private static final int SUBMIT_SIGN_UP = 0xff0005;
	private static final int FORGOT_PASSWORD = 0xff0007;

	private LinearLayout llSignUpContent;
	private LinearLayout llSignInContent;
	private LinearLayout llCustomViews;

	private Context mContext;

	private PTextView btnSubmitSignIn;

	private EditText etSignUpEmail;
	private EditText etSingUpDisplayName;
	private EditText etSignUpPassword;
	private EditText etSignUpCfrmPassword;

	private EditText etSignInEmail;
	private EditText etSignInPassword;

	private ProgressDialog pdDialog;

	private GlideLib glideLib;

	private PTextView tvForgotPassword;

	public static final String SHOW_SIGNUP_SCREEN = "showScreen";
	public static final String SIGN_IN_USERNAME = "signInUserName";
	public static final String SIGN_UP_TYPE_KEY = "loginType";
	public static final String DISPLAY_NAME_KEY = "displayName";
	public static final String BUNDLE_EXTRA_KEY = "bundleExtras";
	ProgressBar progressBar;

	private ImageView ivImage;

	private String enteredEmail;
	private String pwd;

	/**
	 * Social source of the launch: 2 and 3 choose the prefill in configUI and the entity sent by
	 * processSignUp; -1 means none, and a bundle value of 0 (getInt's default when the key is
	 * absent) is mapped to -1.
	 */
	private int currLoginType = -1;

	private boolean showSignUpScreen = true;
	String displayName;
	String userName;
	Snackbar snackbar = null;
	/**
	 * XML body built from the custom fields in onSubmitSignUp and passed to the register call;
	 * stays null when no custom field list exists.
	 */
	private String customFields;
	/**
	 * True until a GetCustomSignUp run gets a non-null stream; while true, opening the sign-up
	 * panel starts a fetch instead of switching right away.
	 */
	boolean closeSignUpData = true;
	/**
	 * Panel on screen (SIGN_UP or SIGN_IN); -1 before the first showScreen so the first call
	 * always takes effect.
	 */
	private int currentShowingScreen = -1;
	private ArrayList<CustomSignUpView> customViewList;
	private GlideUtils glideUtils;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// A bundle here means the system re-created the activity, and it closes instead of
		// rebuilding the form.
		if (bundle != null) {
			finish();
		} else {
			setContentView(R.layout.bookshelf_register);
			DisplayUtils.setScreenConfiguration(this);
			Utils.setHardWareFlags(getWindow());
			// extractBundleVal must run before updateViews and configUI, which read its fields,
			// and init before both, since they use the views it binds.
			MBConst.MB_DISPLAY_NAME = "";
			extractBundleVal();
			init();
			updateViews();
			initListener();
			configUI();
			checkScreenVisivility();
		}
	}

	/**
	 * Runs only while the stored notch flag reads false. It waits for the first layout and
	 * compares the root's measured height to PapyrusConst.SCREEN_HEIGHT. For example, a 1840 px
	 * root on a 1920 px screen means something takes space, so fullscreen is cleared, the flag is
	 * saved as true and the status bar is colored.
	 */
	private void checkScreenVisivility() {
		if(!SharedPref.isNotchPresent(SharedPref.BookShelfSharedPrefKeys.IS_NOTCH_PRESENT)) {
			final RelativeLayout rlParent = (RelativeLayout) findViewById(R.id.rlParent);
			ViewTreeObserver observer = rlParent.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int height = rlParent.getMeasuredHeight();
					if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
						// Removing the listener makes the check run for one layout pass only.
						rlParent.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					} else {
						rlParent.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
					if (height < PapyrusConst.SCREEN_HEIGHT) {
						getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
						PapyrusConst.IS_STATUSBAR_VISIBLE = true;
						SharedPref.setValueBookShelf(mContext, SharedPref.BookShelfSharedPrefKeys.IS_NOTCH_PRESENT, true);
						setStatusbarVisible();
					} else {
						PapyrusConst.IS_STATUSBAR_VISIBLE = false;
						SharedPref.setValueBookShelf(mContext, SharedPref.BookShelfSharedPrefKeys.IS_NOTCH_PRESENT, false);
					}
				}
			});
		}
	}

	/**
	 * Below Lollipop this does nothing; from Lollipop on it makes the status bar translucent and
	 * paints it in the bookshelf theme color.
	 */
	private void setStatusbarVisible() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setStatusBarColor(
					BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		}
	}

	/**
	 * Turns each object of the array into one CustomSignUpView and appends it to customViewList,
	 * keeping the server's order; GetCustomSignUp must have created the list first.
	 */
	private void parseJson(JSONArray jsonArray) throws JSONException {

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			CustomSignUpView customView = new CustomSignUpView(mContext, jsonObject);
			customViewList.add(customView);
		}
	}

	private void init() {
		mContext = this;
		tvForgotPassword = (PTextView) findViewById(R.id.tvForgotPassword);
		// Html.fromHtml with an opening <u> tag underlines the link text.
		tvForgotPassword.setText(Html.fromHtml("<u>"
				+ mContext.getResources().getString(
						R.string.str_forgot_password)));

		pdDialog = new ProgressDialog(mContext);
		// The dialog cannot be cancelled by the user; only hideDialog or onDestroy closes it.
		pdDialog.setCancelable(false);
		pdDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		llMain = (LinearLayout) findViewById(R.id.llMain);
		llCustomViews = (LinearLayout) findViewById(R.id.llCustomViews);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		etSignInEmail = (EditText) findViewById(R.id.etSignInEmail);
		etSingUpDisplayName = (EditText) findViewById(R.id.etSignUpDisplayName);
		ivHeader = (ImageView) findViewById(R.id.img_header_bg);
		llSignUpContent = (LinearLayout) findViewById(R.id.llSignUpContent);
		llSignInContent = (LinearLayout) findViewById(R.id.llSignInContent);
		etSignUpEmail = (EditText) findViewById(R.id.etSignUpEmail);
		ivImage = (ImageView) findViewById(R.id.ivImage);
		etSignUpPassword = (EditText) findViewById(R.id.etSignUpPassword);
		etSignUpCfrmPassword = (EditText) findViewById(R.id.etSignUpCfrmPassword);

		etSignInPassword = (EditText) findViewById(R.id.etSignInPassword);
		btnSignup = ((PTextView) findViewById(R.id.btnSignup));
		btnSignIn = ((PTextView) findViewById(R.id.btnSignIn));

		btnSubmitSignIn = ((PTextView) findViewById(R.id.btnSubmitSignIn));
		btnSubmitSignUp = ((PTextView) findViewById(R.id.btnSubmitSignUp));

		btnSubmitSignIn.setBackgroundColor(Color.BLACK);
		btnSubmitSignUp.setBackgroundColor(Color.BLACK);
		// Pressed state uses a 99-opacity variant of black from ColorUtils against the plain black
		// background.
		CustomSelector.setSelector(btnSubmitSignUp, Color.BLACK, Color.parseColor(ColorUtils.getintColorWithOpacity(99, Color.BLACK)),0);
		CustomSelector.setSelector(btnSubmitSignIn, Color.BLACK, Color.parseColor(ColorUtils.getintColorWithOpacity(99, Color.BLACK)),0);
		btnSignup.setId(SIGN_UP);
		btnSignIn.setId(SIGN_IN);
		tvForgotPassword.setId(FORGOT_PASSWORD);
		btnSubmitSignIn.setId(SUBMIT_SIGN_IN);
		btnSubmitSignUp.setId(SUBMIT_SIGN_UP);
	}

	/**
	 * Every value comes from the nested bundle under BUNDLE_EXTRA_KEY; without it the sign-up
	 * panel is shown and the name fields stay null.
	 */
	private void extractBundleVal() {
		Bundle bundle = getIntent().getBundleExtra(BUNDLE_EXTRA_KEY);
		if (bundle != null) {
			showSignUpScreen = bundle.getBoolean(SHOW_SIGNUP_SCREEN, true);
			currLoginType = bundle.getInt(SIGN_UP_TYPE_KEY);
			if (currLoginType == 0) {
				currLoginType = -1;
			}
			displayName = bundle.getString(DISPLAY_NAME_KEY);
			userName = bundle.getString(SIGN_IN_USERNAME);
		} else {
			showSignUpScreen = true;
		}
	}

	/**
	 * Styles the two tab buttons for the starting panel and prefills the display name or sign-in
	 * email, with null turned into an empty field. The sign-in branch also shows llMain, because
	 * no custom-field fetch will run.
	 */
	private void updateViews() {

		if (showSignUpScreen) {
			etSingUpDisplayName.setText((displayName == null) ? ""
					: displayName);
			btnSignIn.setTextColor(Color.BLACK);
			btnSignup.setTextColor(Color.WHITE);
			btnSignup.setBackgroundColor(Color.BLACK);
			btnSignIn.setBackgroundColor(Color.WHITE);

		} else {
			progressBar.setVisibility(View.GONE);
			llMain.setVisibility(View.VISIBLE);
			etSignInEmail.setText((userName == null) ? "" : userName);
			btnSignup.setTextColor(Color.BLACK);
			btnSignIn.setTextColor(Color.WHITE);
			btnSignIn.setBackgroundColor(Color.BLACK);
			btnSignup.setBackgroundColor(Color.WHITE);

		}
	}

	private void initListener() {
		btnSignup.setOnClickListener(onClickListener);
		btnSignIn.setOnClickListener(onClickListener);
		btnSubmitSignUp.setOnClickListener(onClickListener);
		btnSubmitSignIn.setOnClickListener(onClickListener);
		tvForgotPassword.setOnClickListener(onClickListener);
	}

	/**
	 * The header height is set to the top bar height before the image loads. showScreen then picks
	 * the starting panel, which for sign-up starts the custom-field fetch.
	 */
	private void configUI() {
		FrameLayout.LayoutParams headerLayoutParams = (FrameLayout.LayoutParams) ivHeader
				.getLayoutParams();
		headerLayoutParams.height = PapyrusConst.layoutHeights
				.getTopBarHeight();
		ivHeader.setLayoutParams(headerLayoutParams);

		glideUtils = new GlideUtils();
		glideUtils.setHomeScreenHeader(mContext,HomeComponentProperties.getInstance().getHeaderImagePath(),ivHeader,null);

		showScreen(showSignUpScreen ? SIGN_UP : SIGN_IN);
		switch (currLoginType) {
		case 2:
			// Type 2 fills the email from MBConst.FB_EMAIL_ID; type 3 leaves it blank. Each type
			// loads its own saved profile picture.
			setPrefilledValues(MBConst.FB_EMAIL_ID,
					MBlurbUtils.getProfilePicturePath(mContext,
							"profileFacebook.jpg"));

			break;
		case 3:
			setPrefilledValues("", MBlurbUtils.getProfilePicturePath(mContext,
					"profileTwitter.jpg"));
			break;

		default:
			break;
		}
	}

	/**
	 * A path starting with "#" is taken as a color string and fills the header. Any other path is
	 * resolved under SD card storage and loaded at screen width, falling back to GlideLib's
	 * default bitmap if loading fails.
	 */
	private void setPrefilledValues(String emailId, String profileImgPath) {
		etSignUpEmail.setText(emailId);
		ivImage.setVisibility(View.VISIBLE);
		Bundle bundle = new Bundle();
		String sdCard = FileUtils.getSDCardPathOf(profileImgPath);
		if (profileImgPath.startsWith("#")) {
			ivHeader.setBackgroundColor(Color.parseColor(profileImgPath));
		} else {
			File file = new File(sdCard);
			final GlideLib glideLib = new GlideLib(mContext,file, PapyrusConst.SCREEN_WIDTH,null);
			glideLib.loadImageInto(ivHeader, new GlideListener() {
				@Override
				public void onLoadingStarted() {
				}

				@Override
				public void onLoadingFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource,ImageView view) {
					glideLib.getDefaultBitmap(ivHeader);
				}

				@Override
				public void onLoadingComplete(Bitmap bitmap, int width, int height) {
				}
			});
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// The view ids here are the constants assigned in init, not layout ids.
			case SUBMIT_SIGN_UP:
				onSubmitSignUp();
				break;
			case SUBMIT_SIGN_IN:
				onSubmitSignIn();
				break;
			case SIGN_UP:
				// Before the custom fields are fetched, the form is hidden behind the progress bar
				// and GetCustomSignUp later switches panels itself.
				if(closeSignUpData){
					progressBar.setVisibility(View.VISIBLE);
					llMain.setVisibility(View.GONE);
					new GetCustomSignUp().execute();
				}else {
					showScreen(SIGN_UP);
				}
				break;
			case SIGN_IN:
				showScreen(SIGN_IN);
				break;
			case FORGOT_PASSWORD:
				onForgotPassword();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Email shared with the sign-in and forgot-password tasks, which read this field on their
	 * background thread instead of taking it as a parameter.
	 */
	private String currentSignInEmail = "";

	private void onForgotPassword() {
		currentSignInEmail = etSignInEmail.getText().toString().trim();

		// loginValidation returns an empty string for a valid email and an error text otherwise.
		String emailErrorMsg = Utils.loginValidation(currentSignInEmail);

		if (!emailErrorMsg.equals("")) {
			etSignInEmail.setError(emailErrorMsg);
			return;
		}
		processForgotPassword(currentSignInEmail);
	}

	@SuppressLint("NewApi")
	private void processForgotPassword(String currEmailId) {
		if (!Utils.checkNetworkStatus(mContext)) {
			showToast(mContext.getResources().getString(R.string.str_no_network_msg));
			return;
		}

		showDialog(mContext.getResources().getString(R.string.str_loader_processing_msg), "");
		// From API 11, executeOnExecutor with the thread pool lets this task run alongside others
		// instead of queueing on the serial executor.
		if (Build.VERSION.SDK_INT >= 11) {
			new ProcessForgotPasswordAsynch()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { currEmailId });
		} else {
			new ProcessForgotPasswordAsynch().execute(new String[] { currEmailId });
		}

	}

	/**
	 * Simple one-button dialog; the OK handler does nothing beyond the default dismiss.
	 */
	private void showAlertMessage(String msg) {
		AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
		alert_box.setMessage(msg);
		alert_box.setPositiveButton(mContext.getResources().getString(R.string.str_btn_Ok),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alert_box.show();
	}

	/**
	 * Only a truly empty text counts; a field holding spaces passes. An empty field also gets the
	 * error mark shown.
	 */
	private boolean isEmpty(EditText et) {
		if (et.getText().toString().equals("")) {
			et.setError(mContext.getResources().getString(R.string.str_Empty_field));
			return true;
		}
		return false;
	}

	/**
	 * Both checks always run, so an empty password and a bad email are marked together before
	 * anything is sent.
	 */
	private void onSubmitSignIn() {
		currentSignInEmail = etSignInEmail.getText().toString().trim();
		String curTtxtpassword = etSignInPassword.getText().toString().trim();
		String emailErrorMsg = Utils.loginValidation(currentSignInEmail);

		boolean validCred = true;

		if (curTtxtpassword.equals("")) {
			etSignInPassword
					.setError(mContext.getResources()
							.getString(
									R.string.str_password_cannot_be_empty_err_msg));
			validCred = false;
		}

		if (!emailErrorMsg.equals("")) {
			etSignInEmail.setError(emailErrorMsg);

			validCred = false;
		}

		if (validCred) {
			processSignIn(curTtxtpassword);
		}
	}

	@SuppressLint("NewApi")
	private void processSignIn(String pwd) {
		if (!Utils.checkNetworkStatus(mContext)) {
			showToast(mContext.getResources().getString(R.string.str_no_network_msg));
			return;
		}

		showDialog(mContext.getResources().getString(R.string.str_loader_signing_in_msg),"");
		if (Build.VERSION.SDK_INT >= 11) {
			new ProcessSignInAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { pwd });
		} else {
			new ProcessSignInAsynch().execute(new String[] { pwd });
		}
	}

	/**
	 * Each failed check adds an entry to totWrongCount and marks its field, and every check runs,
	 * so all errors show in one pass. The form is valid only when the list stays empty. It also
	 * stores enteredEmail, pwd and displayName for processSignUp.
	 */
	private boolean validateForm() {
		boolean valid = true;
		ArrayList<Boolean> totWrongCount = new ArrayList<>();
		enteredEmail = etSignUpEmail.getText().toString().trim();
		pwd = etSignUpPassword.getText().toString().trim();
		String conPwd = etSignUpCfrmPassword.getText().toString();
		String emailErrorMsg = Utils.loginValidation(enteredEmail);
		displayName = etSingUpDisplayName.getText().toString();
		if(isEmpty(etSingUpDisplayName)) totWrongCount.add(true);
		if (!isEmpty(etSignUpEmail)) {
			if (!emailErrorMsg.equals("")) {
				totWrongCount.add(true);
				etSignUpEmail.setError(emailErrorMsg);
			}
		} else
			totWrongCount.add(true);

		// When the confirmation is empty, && skips the password's empty check, so an empty
		// password is then flagged only by the length rule below.
		if (!isEmpty(etSignUpCfrmPassword) && !isEmpty(etSignUpPassword)) {
			if (!pwd.equals(conPwd)) {
				totWrongCount.add(true);
				etSignUpCfrmPassword
						.setError(mContext
								.getResources()
								.getString(
										R.string.str_passwords_donot_match_err_msg));
			}
		} else
			totWrongCount.add(true);
		// Checked after trimming, so "abc12 " has length 5 and fails.
		if (pwd.length() < 6) {
			totWrongCount.add(true);
			etSignUpPassword
					.setError(mContext
							.getResources()
							.getString(
									R.string.str_password_must_be_atleast_6_characters_err_msg));
		}
		if (null != customViewList) {
			for (CustomSignUpView customSignUpView : customViewList) {
				if (null != customSignUpView) {
					if (!customSignUpView.isValid()) {
						// A checkbox group with more than one value is marked on its header;
						// otherwise the single checkbox is marked. Radio groups are marked on the
						// header, and text-like types on their edit text.
						if(customSignUpView.getType().equalsIgnoreCase("checkbox-group")) {
							if(null!=customSignUpView.getValues() && customSignUpView.getValues().length()>1){
								customSignUpView.setHeaderError(customSignUpView.getTvHeader(), "Must be checked");
							} else {
							customSignUpView.setCheckBoxError(customSignUpView.getCheckBox());
							}
						} if(customSignUpView.getType().equalsIgnoreCase("radio-group")) {
							customSignUpView.setHeaderError(customSignUpView.getTvHeader(), "Must be checked");
						}
						if(customSignUpView.getType().equalsIgnoreCase("textarea") || customSignUpView.getType().equalsIgnoreCase("text") ||
								customSignUpView.getType().equalsIgnoreCase("number") || customSignUpView.getType().equalsIgnoreCase("header") ||
								customSignUpView.getType().equalsIgnoreCase("date")) {
							customSignUpView.setEditableError(customSignUpView.getEditText());
						}
						totWrongCount.add(true);
					}
				}
			}
		}
		if (totWrongCount.size()>0) {
			valid = false;
		}

		return valid;

	}

	private Object[] processSignUp() {
		try {
			String entityName = "";
			String entityValue = "";

			if (currLoginType == 2) {
				entityName = "FacebookId";
				entityValue = MBConst.FB_USER_ID;
			} else if (currLoginType == 3) {
				entityName = "TwitterId";
				entityValue = MBConst.T_USER_ID;
			}
			return MBlurbUtils.registerAndSetAccessToken(mContext,enteredEmail + ":" + pwd + ":" + displayName,
					displayName, PapyrusConst.DEVICE_UNITQUE_ID, entityName,entityValue, true,customFields);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void showDialog(String msg, String title) {
		// Showing may throw, for example once the activity window is gone; the error is only
		// printed.
		try {
			pdDialog.setTitle(title);
			pdDialog.setMessage(msg);
			pdDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void hideDialog() {
		pdDialog.dismiss();
	}

	@SuppressLint("NewApi")
	private void onSubmitSignUp() {
		// Only the sign-up panel is handled; on the sign-in panel this does nothing.
		switch (currentShowingScreen) {
			case SIGN_UP:
				if (validateForm()) {
					if (!Utils.checkNetworkStatus(mContext)) {
						showToast(mContext.getResources().getString(R.string.str_no_network_msg));
						return;
					}
					if(null!=customViewList) {
						JSONArray jsonArrayParent = new JSONArray();
						for (CustomSignUpView customView : customViewList) {
							// Views that built no widget are left out of the payload.
							if (null != customView.getView()) {
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("type", customView.getType());
									jsonObject.put("id", customView.getKeyId());
									// Group types are chosen by getKeyType and send every id/value
									// pair of the checkbox map under "values"; other types send a
									// single "value".
									if (customView.getKeyType()
											.equalsIgnoreCase("checkbox-group") ||
											customView.getKeyType()
													.equalsIgnoreCase("radio-group")) {
										HashMap<String, String> hashMap = customView.getCheckBoxMap();
										if (null != hashMap && hashMap.size() > 0) {
											JSONArray jsonArray = new JSONArray();
											for (String key : hashMap.keySet()) {
												JSONObject valueObject = new JSONObject();
												valueObject.put("id", key);
												valueObject.put("value", hashMap.get(key));
												jsonArray.put(valueObject);
											}
											jsonObject.put("values", jsonArray);
										}
									} else {
										jsonObject.put("value", customView.getValue());
									}
									jsonArrayParent.put(jsonObject);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// Each entry looks like {"type":"text","id":"k1","value":"x"}, and the
						// array is wrapped in User/CustomSignupFieldsJson elements.
						customFields = "<User>\n <CustomSignupFieldsJson>" + jsonArrayParent.toString() + " </CustomSignupFieldsJson>\n</User>";
					}
					showDialog(mContext.getResources().getString(R.string.str_loader_signing_up_msg), "");
					if (Build.VERSION.SDK_INT >= 11) {
						new SignUpAsynchronous().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new SignUpAsynchronous().execute();
					}
			} else {
				snackbar = Snackbar.make(llMain, "Fill all the required fields!", Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						snackbar.dismiss();
					}
				});
				View sbView = snackbar.getView();
				snackbar.setActionTextColor(Color.RED);
				sbView.setBackgroundColor(Color.parseColor("#99303333"));
				TextView textView = (TextView) sbView
						.findViewById(android.support.design.R.id.snackbar_text);
				TextView snackbarActionTextView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_action);
				textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Raleway-Regular.otf"));
				snackbarActionTextView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Raleway-Regular.otf"));

				textView.setTextColor(Color.YELLOW);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setTextSize(18);
				snackbarActionTextView.setTextSize(18);
				// This 800 ms duration replaces the LENGTH_LONG passed to make.
				snackbar.setDuration(800);
				llMain.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				snackbar.show();
			}
			break;


		}
	}

	/**
	 * Acts only when the requested panel differs from the current one. Opening sign-up before a
	 * successful fetch hides the form and starts GetCustomSignUp, whose completion shows the form
	 * again.
	 */
	private void showScreen(int screenType) {
		if (currentShowingScreen != screenType) {
			currentShowingScreen = screenType;
			if (screenType == SIGN_UP) {
				if(closeSignUpData){
					progressBar.setVisibility(View.VISIBLE);
					llMain.setVisibility(View.GONE);
					new GetCustomSignUp().execute();
				}
				llSignInContent.setVisibility(View.GONE);
				llSignUpContent.setVisibility(View.VISIBLE);
				btnSignup.setTextColor(Color.WHITE);
				btnSignIn.setTextColor(Color.BLACK);
				btnSignup.setBackgroundColor(Color.BLACK);
				btnSignIn.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				progressBar.setVisibility(View.GONE);
				llMain.setVisibility(View.VISIBLE);
				llSignInContent.setVisibility(View.VISIBLE);
				llSignUpContent.setVisibility(View.GONE);
				btnSignup.setTextColor(Color.BLACK);
				btnSignIn.setTextColor(Color.WHITE);
				btnSignIn.setBackgroundColor(Color.BLACK);
				btnSignup.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		}
	}

	/**
	 * Factory for a ViewSwitcher: white 40-sp text centered at the top.
	 */
	@Override
	public View makeView() {
		MBTextView textView = new MBTextView(this);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		textView.setTextSize(40);
		return textView;
	}

	/**
	 * Offers to switch to sign-in for an email that is already registered; OK copies the trimmed
	 * sign-up email into the sign-in field before switching.
	 */
	private void showAlert() {
		AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
		alert_box.setMessage("Sorry, it looks like " + enteredEmail
				+ " belongs to an existing account. Would you "
				+ "like to sign in with this account?");
		alert_box.setPositiveButton(mContext.getResources().getString(R.string.str_btn_Ok),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						etSignInEmail.setText(etSignUpEmail.getText().toString()
								.trim());
						showScreen(SIGN_IN);
					}
				});

		alert_box.setNegativeButton(mContext.getResources().getString(R.string.str_cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alert_box.show();
	}

	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	private class ProcessSignInAsynch extends AsyncTask<String, Void, Boolean> {
		private String loginResponseError = "";

		@Override
		protected Boolean doInBackground(String... params) {
			Object[] loginResult = null;
			try {
				loginResult = MBlurbUtils.loginMerge(mContext,
						currentSignInEmail, params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (loginResult == null) {
				loginResponseError = "";
				return false;
			}
			loginResponseError = (String) loginResult[1];
			return (Boolean) loginResult[0];
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideDialog();
			// Success sets the shared login flag and closes the screen; failure clears it and
			// shows the server message.
			if (result) {
				MBConst.IS_LOGGED_IN = true;
				finish();
			} else {
				MBConst.IS_LOGGED_IN = false;
				Toast.makeText(mContext, loginResponseError, Toast.LENGTH_LONG).show();
			}
		}
	}

	private class SignUpAsynchronous extends AsyncTask<Void, Void, Object[]> {
		@Override
		protected Object[] doInBackground(Void... params) {
			return processSignUp();
		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			// A null result, from an exception in processSignUp, only hides the dialog and leaves
			// the form unchanged.
			hideDialog();
			if (result != null) {
				if ((Boolean) result[0]) {
					MBConst.IS_LOGGED_IN = true;
					finish();
				} else {
					MBConst.IS_LOGGED_IN = false;
					// Any failure message containing "exist" is treated as an already-registered
					// email and opens showAlert instead of a toast.
					if ((((String) result[1]).contains("exist"))) {
						showAlert();
					} else
						showToast((String) result[1]);
				}
			}
		}
	}

	private class ProcessForgotPasswordAsynch extends
			AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			InputStream inputStream = SocialLayer
					.getForgotPassword(currentSignInEmail);

			String[] arrNodeValues = XMLUtils.getDocNodeValue(inputStream,
					new String[] { "StatusCode", "Status", "Value", "Message" },
					false);
			if (arrNodeValues[0] != null && arrNodeValues[0].equals(""))
				return null;

			return arrNodeValues[3];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideDialog();
			showAlertMessage(result);
		}
	}
	/**
	 * Fetches the custom field definitions in the background, parses them and fills
	 * customViewList; onPostExecute adds the views to llCustomViews and picks the panel on the UI
	 * thread.
	 */
	private class GetCustomSignUp extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... strings) {
			// A new list on each run, so views parsed by an earlier fetch are not reused.
			customViewList = new ArrayList<>();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
			InputStream inputStream = SocialLayer.getCustomSignUpData();
			try {
				if(null!=inputStream) {
					// Set before parsing, so a parse or JSON failure still counts as fetched and
					// keeps whatever views were built before the error.
					closeSignUpData = false;
					builder = factory.newDocumentBuilder();
					// External entities in the server response are never resolved
					builder.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					Document document = builder.parse(inputStream);
					NodeList shelfList =  document.getElementsByTagName("CustomSignupFieldsJson");
					for (int i = 0; i < shelfList.getLength(); i++) {
						Element shelfItem = (Element) shelfList.item(i);
						// Each CustomSignupFieldsJson element carries its field definitions as
						// JSON array text.
						String signUpJsonData = shelfItem.getTextContent();
						JSONArray jsonArray = new JSONArray(signUpJsonData);
						if(null != jsonArray) {
							parseJson(jsonArray);
						}
					}
				} else {
					closeSignUpData = true;
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// With no stream, a toast appears and sign-in is shown instead. Otherwise the built
			// views are added, and showScreen(SIGN_UP) switches only if another panel is current.
			if(closeSignUpData){
				Utils.showToast(mContext,"Unable to SignUp. Please Try Again!");
				showScreen(SIGN_IN);
			} else {
				if(null != customViewList){
					for (CustomSignUpView customSignUpViews : customViewList) {
						if(null!=customSignUpViews.getView())
							llCustomViews.addView(customSignUpViews.getView());
					}
				}
				showScreen(SIGN_UP);
			}
			// Both paths end with the form visible and the spinner hidden.
			progressBar.setVisibility(View.GONE);
			llMain.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed is dismissed with it.
		if (pdDialog != null) {
			pdDialog.dismiss();
		}
	}

}
