/*
 * Shows a sign-out panel with the current user's name and handles sign-out, cancel and back. Users
 * logged in with email are logged out at once. Other users get a skip-login dialog: they can log
 * out directly, or enter an email that a background task registers before the logout goes ahead.
 * Every exit goes through finishActivity, which resets the newsletter preferences. On tablets it
 * slides the panel out and finishes when the animation ends; on phones it finishes immediately.
 * The static RESTART_ACTIVITY flag, set before finishActivity is called, decides whether
 * BookStoreActivity is brought back with FLAG_ACTIVITY_CLEAR_TOP.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.CustomSelector;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.BookShelfRegister;
import net.dravafen.papertrell.sociallayer.MBComponent;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class LogoutActivity extends PapyrusBaseLibraryActivity{

	private Button btnSignOut,btnCancel;
	private PTextView tvUserName;
	private LinearLayout llContent;
	private FrameLayout flParent;
	private TranslateAnimation tranIn,tranOut;
	/**
	 * View ids assigned with setId so each shared listener can switch on small constants; 0 and 1
	 * are used by onClick, 2 and 3 by onAlertBtnsClicked.
	 */
	private static final int BTN_SIGN_OUT_ID = 0;
	private static final int BTN_CANCEL_ID = 1;
	private final int BTN_SKIP_THIS = 2;
	private final int BTN_CONTINUE = 3;
	private Context mContext;
	/**
	 * Static, so it is reset in onCreate; every logout path sets it to true before finishActivity,
	 * and finishActivity or the tranOut end listener reads it.
	 */
	public static boolean RESTART_ACTIVITY = false;
	protected ProgressDialog pdDialog;
	private boolean isTablet = false;
	private ImageView brandLogo;
	private PTextView tvMsg,tvContinue,tvSkipThis;
	private EditText etEmail;
	private AlertDialog skipAlertDialog = null;
	private ImageView ivBG;
	public static Bitmap bmpBGImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears a value a previous instance may have left set, so a plain cancel does not restart
		// the store.
		RESTART_ACTIVITY = false;
		isTablet = DisplayUtils.isTabletDevice(this);
		if (!isTablet) {
			// Only phones use activity transitions; tablets animate the content panel with tranIn
			// instead.
			overridePendingTransition(R.animator.next_activity_in_1,R.animator.current_activity_out_1);
		}
		Utils.setHardWareFlags(getWindow());
		DisplayUtils.setScreenConfiguration(this);
		setContentView(R.layout.logout);
		mContext = this;
		DisplayUtils.setScreenConfiguration(this);
		DisplayUtils.setCurrentScreenDimension(mContext);
		// The order matters: init finds the views that the later calls use, and initAnim must
		// build tranIn before setUI starts it on tablets.
		init();
		initAnim();
		setUI();
		initListener();
	}

	private void init() {
		btnSignOut = (Button) findViewById(R.id.btnSignOut);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		tvUserName = (PTextView) findViewById(R.id.tvUserName);
		llContent = (LinearLayout) findViewById(R.id.llContent);
		llContent.setVisibility(View.VISIBLE);
		flParent = (FrameLayout) findViewById(R.id.flParent);
		brandLogo=(ImageView)findViewById(R.id.brandLogo);
		ivBG = (ImageView)findViewById(R.id.ivBG);
		pdDialog = new ProgressDialog(mContext);
		pdDialog.setCancelable(false);
		// Takes field 0 of the stored username/password value, which is shown as the name for
		// email logins.
		String emailId = TextUtils.getUserNameOrPassWord(MBConst.MB_USERNAME_PASSWORD, 0);

		// For non-email logins the cached display name is loaded first; online, a fetch replaces
		// it, and offline the cached name is shown only if it is non-empty, otherwise the layout
		// text stays.
		if(!MBlurbUtils.isLoggedInWithEmail(mContext)){
			MBConst.MB_DISPLAY_NAME = MBlurbUtils.getUserDisplayname(mContext);
			if(Utils.checkNetworkStatus(mContext)){
				AsyncTaskExecutor.executeConcurrently(new GetProfileDtlsAsynch(), new String[0]);
			}else {
				if(MBConst.MB_DISPLAY_NAME!=null && !MBConst.MB_DISPLAY_NAME.equals(""))
					tvUserName.setText(MBConst.MB_DISPLAY_NAME);
			}
		}else{
			tvUserName.setText(emailId);
		}
	}

	/**
	 * On tablets the panel size comes from screen width, e.g. SCREEN_WIDTH 1200 with rotation
	 * allowed gives height 960 and width 816; without rotation it gives 1080 and 918. It is also
	 * rerun from onConfigurationChanged.
	 */
	private void setUI(){
		if(isTablet){
			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)llContent.getLayoutParams();
			int height = 0;
			if(PapyrusConst.ALLOW_SCREEN_ROTATION){
				height = (PapyrusConst.SCREEN_WIDTH * 80) / 100;
			}else{
				height = (PapyrusConst.SCREEN_WIDTH * 90) / 100;				
			}
			param.height = height;
			param.width = (height * 85) / 100;
			llContent.setAnimation(tranIn);
			llContent.startAnimation(tranIn);
		}

		btnSignOut.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		// The logo shows only when the theme string equals "true" ignoring case; null or empty
		// hides it.
		if(BookShelfTheme.SHOW_PAPERTRELL_BRAND!=null && !BookShelfTheme.SHOW_PAPERTRELL_BRAND.isEmpty()&& BookShelfTheme.SHOW_PAPERTRELL_BRAND.equalsIgnoreCase("true")){
			brandLogo.setVisibility(View.VISIBLE);
		}else{
			brandLogo.setVisibility(View.GONE);
		}
	}

	private void initAnim(){
		// tranIn and tranOut take the same arguments with the third and fourth swapped, so the
		// panel leaves the way it came in.
		tranIn = GetAnimation.getTranslateAnim(0, 0, 2, 0, 500, 1);
		tranOut = GetAnimation.getTranslateAnim(0, 0, 0, 2, 500, 1);
		tranOut.setAnimationListener(new Animation.AnimationListener() {	
			@Override
			public void onAnimationStart(Animation animation) {
				// While this is true, finishActivity ignores further exit requests, so repeated
				// taps do not restart the slide-out.
				isAnimating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimating = false;
				llContent.setVisibility(View.GONE);
				// Same restart as the phone branch of finishActivity, deferred until the panel has
				// fully slid out.
				if (RESTART_ACTIVITY)
				{
					Intent storeIntent = new Intent(LogoutActivity.this,BookStoreActivity.class);
					storeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(storeIntent);
				}
				finish();
			}
		});
	}

	private void initListener() {
		btnSignOut.setId(BTN_SIGN_OUT_ID);
		btnCancel.setId(BTN_CANCEL_ID);
		btnSignOut.setOnClickListener(onClick);
		btnCancel.setOnClickListener(onClick);
		// Each button's selector pairs its base colour with the same colour at opacity 99 from
		// ColorUtils.
		CustomSelector.setSelector(btnSignOut,Color.parseColor("#CA4141"),Color.parseColor(ColorUtils.getColorWithOpacity(99, "#CA4141")),0);
		CustomSelector.setSelector(btnCancel,Color.parseColor("#BCB5B5"),Color.parseColor(ColorUtils.getColorWithOpacity(99, "#BCB5B5")),0);
	}

	/**
	 * Runs on every exit, including cancel and back, so the newsletter flags are cleared even when
	 * the user stays signed in.
	 */
	private void finishActivity(){
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName()+ ".newsletter", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("News_Letter_SignedUp", false);
		editor.putBoolean("ALREADY_SHOWN_NEWSLETTER", false);
		editor.commit();
		if(isTablet){
			if(!isAnimating){
				llContent.setAnimation(tranOut);
				llContent.startAnimation(tranOut);
			}
		}else{
			if (RESTART_ACTIVITY)
			{
				Intent storeIntent = new Intent(this,BookStoreActivity.class);
				storeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(storeIntent);
			}
			finish();
			overridePendingTransition(R.animator.next_activity_in_2,R.animator.current_activity_out_2);
		}
	}

	/**
	 * The dialog is built once and cached, so a later call reuses the same views and etEmail keeps
	 * earlier text; onDestroy dismisses it and nulls it.
	 */
	private void showSkipAlert(){
		DisplayUtils.setCurrentScreenDimension(mContext);
		if(skipAlertDialog==null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			View view = inflater.inflate(R.layout.bookshelf_skip_login, null);
			// Uses the width measured by the setCurrentScreenDimension call just above.
			view.setMinimumWidth(DisplayUtils.CURRENT_DISPLAY_WIDTH);
			tvMsg = (PTextView)view.findViewById(R.id.tvmsg);
			etEmail = (EditText)view.findViewById(R.id.etemail);
			tvContinue = (PTextView)view.findViewById(R.id.tvcontinue);
			tvSkipThis = (PTextView)view.findViewById(R.id.tvskipthis);
			
			// A theme colour of 0 leaves the layout's own background on the continue button.
			if (BookShelfTheme.BOOKSHELF_THEME_COLOUR != 0)
		    {
				tvContinue.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		    }

			tvSkipThis.setId(BTN_SKIP_THIS);
			tvContinue.setId(BTN_CONTINUE);

			tvSkipThis.setOnClickListener(onAlertBtnsClicked);
			tvContinue.setOnClickListener(onAlertBtnsClicked);

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(view);
			skipAlertDialog = builder.create();
			skipAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			skipAlertDialog.setCanceledOnTouchOutside(true);
		}
		skipAlertDialog.show();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case BTN_SIGN_OUT_ID:

				// Non-email accounts cannot sign out directly; they are offered the
				// skip-or-register choice instead.
				if(!MBlurbUtils.isLoggedInWithEmail(mContext)){
					showSkipAlert();
				}else{
					// Downloads are cancelled, and the slide menu is closed when home screen mode
					// is 20, before the user data is logged out.
					DownloadService.cancelAllDownloads();
					if (PapyrusConst.BOOKSHELF_HOMESCREEN == 20)
						BookStoreSlideMenu.getSlideMenuInstance().closeActivity();

					CustomBookShelfUtils.logoutUser(LogoutActivity.this);
					// Must be set before finishActivity, because the phone branch reads it
					// immediately.
					RESTART_ACTIVITY = true;
					// Only this path writes an empty LastTimestamp; the skip and register paths
					// leave it as it is.
					setServerTimeStamp("");
					finishActivity();
				}
				break;
			case BTN_CANCEL_ID:
				finishActivity();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Shared by the tranOut listener and finishActivity.
	 */
	private boolean isAnimating = false;
	private View.OnClickListener onAlertBtnsClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case BTN_SKIP_THIS:
				// Same logout sequence as the email sign-out, minus the timestamp reset.
				DownloadService.cancelAllDownloads();
				if (PapyrusConst.BOOKSHELF_HOMESCREEN == 20)
					BookStoreSlideMenu.getSlideMenuInstance().closeActivity();

				CustomBookShelfUtils.logoutUser(LogoutActivity.this);
									
				RESTART_ACTIVITY = true;
				finishActivity();
				break;
			case BTN_CONTINUE:
				// An invalid or empty email only puts an error on the field; with no network the
				// user gets a toast and the task is not started.
				if(validEmail(etEmail)){
					if(Utils.checkNetworkStatus(mContext)){
						// The true argument reaches doInBackground as params[0] and is passed on
						// as isSkipUser.
						AsyncTaskExecutor.executeConcurrently(new ProcessSkipContinueLogOutAsync(etEmail.getText().toString()), true);
					}else{
						Toast.makeText(mContext, "This feature requires an active internet connection.", Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Registers the email with "::" appended and other fields empty; any exception is printed and
	 * null is returned, which onPostExecute treats as nothing to do.
	 */
	private Object[] processSkipOrContinueLogOut(String emailId, boolean isSkipUser){
		Object[] os = null;
		try {
			os = MBlurbUtils.bookshelfregisterAndSetAccessToken(mContext, emailId + "::", "", PapyrusConst.DEVICE_UNITQUE_ID, "", "", isSkipUser, false, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return os;
	}

	/**
	 * Shows a progress dialog, registers off the main thread, then decides on the result:
	 * result[0] true logs out, a result[1] message containing "already" logs out and offers
	 * sign-in, and any other message is shown as a toast.
	 */
	private class ProcessSkipContinueLogOutAsync extends AsyncTask<Boolean, Void, Object[]>{

		private String emailId = "";
		public ProcessSkipContinueLogOutAsync(String emailId){
			this.emailId = emailId;
		}

		@Override
		protected void onPreExecute() {
			showDialog("Processing", "");
			super.onPreExecute();
		}

		@Override
		protected Object[] doInBackground(Boolean... params) {
			Object[] result = processSkipOrContinueLogOut(emailId, params[0]);
			//Only for no user login. Clean previous user apps.
			boolean isprevioususer = MBConst.MB_USERNAME_PASSWORD.equals(Utils.getDetails(mContext, "Previous_user_details", ""));
			if(MBComponent.baseLibraryActivity!=null && !isprevioususer){
				Utils.Logv("Check_skip_user", "Check_skip_user_ProcessSkipContinueLogOutAsync");
				Utils.clearPrevUserData(BookShelfTheme.arrShelfBundleApps, MBComponent.baseLibraryActivity);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			hideDialog();
			// A null result means registration threw; only the progress dialog is hidden and the
			// activity stays open.
			if(result!=null){
				SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName()+ ".newsletter", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("News_Letter_SignedUp", false);
				editor.putBoolean("ALREADY_SHOWN_NEWSLETTER", false);
				editor.commit();
				// result[0] is read as a Boolean success flag and result[1] as a String message.
				if((Boolean)result[0]){
					DownloadService.cancelAllDownloads();
					if (PapyrusConst.BOOKSHELF_HOMESCREEN == 20)
						BookStoreSlideMenu.getSlideMenuInstance().closeActivity();

					CustomBookShelfUtils.logoutUser(LogoutActivity.this);
					
					RESTART_ACTIVITY = true;
					finishActivity();
					hideDialog();
				}else{
					MBConst.IS_LOGGED_IN = false;
					if(((String)result[1]).contains("already")){
						DownloadService.cancelAllDownloads();
						if (PapyrusConst.BOOKSHELF_HOMESCREEN == 20)	
							BookStoreSlideMenu.getSlideMenuInstance().closeActivity();
					
						CustomBookShelfUtils.logoutUser(LogoutActivity.this);

						RESTART_ACTIVITY = true;
						// The activity stays open here; showAlert's buttons decide how it
						// finishes.
						showAlert();
					}else{
						Toast.makeText(mContext, ""+result[1], Toast.LENGTH_LONG).show();
					}
				}

			}
		}
	}

	/**
	 * Posts to the UI thread so it can be called from any thread; the null check covers onDestroy
	 * having already cleared pdDialog.
	 */
	protected void hideDialog(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(pdDialog!=null)
					pdDialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(pdDialog!=null){
			pdDialog.dismiss();
			pdDialog = null;
		}
		
		if(skipAlertDialog!=null){
			skipAlertDialog.dismiss();
			skipAlertDialog=null;
		}
	}

	/**
	 * Both buttons finish the activity and cancel the cached skip dialog; OK also opens
	 * BookShelfRegister with fromContinueUser true and the trimmed email filled in.
	 */
	private void showAlert(){
		AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
		alert_box.setMessage("Sorry, it looks like "+etEmail.getText().toString()+" belongs to an existing account. Would you like to sign in with this account?");
		alert_box.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishActivity();
				skipAlertDialog.cancel();
				// Writes the trimmed text back into the field before it is read for the extra.
				etEmail.setText(etEmail.getText().toString().trim());
				Intent intent = new Intent(mContext, BookShelfRegister.class);
				intent.putExtra("fromContinueUser", true);
				intent.putExtra("enteredEmailId",""+etEmail.getText().toString().trim());
				startActivity(intent);
			}
		});

		alert_box.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishActivity();
				skipAlertDialog.cancel();
			}
		});
		
		alert_box.show();
	}

	/**
	 * A blank field gets the "Empty field!" error from isEmpty and returns false; otherwise the
	 * email is valid only when loginValidation returns "", and its message is shown otherwise. For
	 * example, "  " trims to "" and counts as empty.
	 */
	private boolean validEmail(EditText etEmail){
		boolean valid = false;
		String emailId = etEmail.getText().toString().trim();
		String emailErrorMsg = Utils.loginValidation(emailId);
		if(!isEmpty(etEmail)){
			if(emailErrorMsg.equals("")){
				valid = true;
			}else{
				etEmail.setError(emailErrorMsg);
			}
		}

		return valid;
	}

	private boolean isEmpty(EditText et){
		boolean empty = false;
		if(et.getText().toString().trim().equals("")){
			et.setError("Empty field!");
			empty = true;
		}
		return empty;
	}

	/**
	 * Writes LastTimestamp to the bookshelf preferences with commit, so it is saved before
	 * finishActivity runs.
	 */
	private void setServerTimeStamp(String serverTimeStamp){
		SharedPreferences.Editor mEditor = SharedPref.getBookShelfSharedPref(mContext).edit();
		mEditor.putString("LastTimestamp", serverTimeStamp);
		mEditor.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (PapyrusConst.ALLOW_SCREEN_ROTATION)
		{
			DisplayUtils.setCurrentScreenDimension(mContext);
			setUI();
		}
	}

	/**
	 * Replaces pdDialog with a new ProgressDialog and shows it, so hideDialog dismisses the latest
	 * one; exceptions from show are caught and printed.
	 */
	protected void showDialog(String title, String message) {
		try {
			if(pdDialog!=null){
				pdDialog = null;
			}
			pdDialog = new ProgressDialog(this);
			pdDialog.setTitle("");
			pdDialog.setMessage("");
			pdDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		finishActivity();
	}

	private class GetProfileDtlsAsynch extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... params) {
			// "-1" stays in memory if the profile stream is null, has no DisplayName, or fails to
			// parse.
			MBConst.MB_DISPLAY_NAME = "-1";
			InputStream in = SocialLayer.getUserProfileDetails(MBConst.ACCESS_TOKEN);
			if(in!=null){
				SAXReader xmlReader = new SAXReader();
				// Keep external entities in the server response from being resolved
				try {
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					e.printStackTrace();
				}
				Node nodeUser;
				try {
					nodeUser = (Node) xmlReader.read(in);
					// Takes the first DisplayName element anywhere in the response, keeps it in
					// memory and persists it.
					if(nodeUser!=null && nodeUser.selectSingleNode("//DisplayName")!=null){
						MBConst.MB_DISPLAY_NAME = nodeUser.selectSingleNode("//DisplayName").getText(); 
						MBlurbUtils.storeUserDisplayname(mContext, MBConst.MB_DISPLAY_NAME);
					}
				} catch (DocumentException e) {
					e.printStackTrace();
				}
			}
			// The stream is closed whether or not parsing succeeded.
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Shows the persisted name: the fresh one on success, otherwise whatever was stored
			// before.
			tvUserName.setText(MBlurbUtils.getUserDisplayname(mContext));
			super.onPostExecute(result);
		}
	}
}
