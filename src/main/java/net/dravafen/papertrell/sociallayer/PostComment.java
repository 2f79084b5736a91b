/*
 * Lets the user write a comment and post it through SocialLayer, and can also share the text to
 * Facebook and Twitter when their toggles are on. onCreate runs init to read the intent extras and
 * find the views, then initListener, then builds the Facebook and Twitter clients from stored
 * session values, and may open a login or registration screen. Save runs PostAsynchronouse off the
 * UI thread behind a progress dialog that the user cannot cancel. The result of the post comes
 * back through onCommentPosted, which closes the screen with RESULT_OK on success. If the
 * background check refuses the action, MBRegisterHome is opened for a result, and a RESULT_OK from
 * it also closes this screen.
 */
package net.dravafen.papertrell.sociallayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.baselibrary.ShowAlert;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.fbshare.FaceBookExt;
import net.dravafen.papertrell.fbshare.LoginButton;
import net.dravafen.papertrell.fbshare.SessionStore;
import net.dravafen.papertrell.twitter.T4JTwitterFunctions;
import net.dravafen.papertrell.twitter.TwitterApp;
import net.dravafen.papertrell.twitter.TwitterDialogListener;
import net.dravafen.papertrell.twitter.TwitterListener;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * Receives the post result as a SocialLayerListener; the two TwitterListener callbacks at the end
 * take no action.
 */
public class PostComment extends Activity implements SocialLayer.SocialLayerListener,TwitterListener {
	
	private Context mContext;
	private PTextView btnCancel;
	private PTextView btnSave;
	
	/**
	 * These ids replace the layout ids in initListener and are matched by both listener switches,
	 * so looking these views up by their R.id after initListener would no longer find them.
	 */
	private final int BTN_CANCEL = 0;
	private final int BTN_SAVE = 1;
	private final int TB_FACEBOOK = 2;
	private final int TB_TWITTER = 3;
	
	private ProgressDialog pdLoader;
	private EditText etBookmarkDescription;
	private ToggleButton tbfacebook;
	private ToggleButton tbtwitter;
	private String instanceId;
	private String commentId;
	private String instanceParentId;
	private String contextName;
	private String userActionText;
	private FaceBookExt mFaceBook;
	private TwitterApp mTwitter = null;
	private int autoLogin;
	public static final String MBLURB_USER_ACTION_TEXT = "userActionText";
	private boolean isBookShelf = false;
	/**
	 * Request code used only by startRegisterHome; onActivityResult closes this screen when that
	 * request returns RESULT_OK.
	 */
	private static final int REGISTER_ACTIVITY = 0xff0000;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, and super is not called for it.
		if(resultCode == RESULT_OK){
			super.onActivityResult(requestCode, resultCode, data);
			if(requestCode == REGISTER_ACTIVITY){
				setResult(RESULT_OK);
				finishActivity();
			}
		}
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postcomment);
		// A recreated instance finishes at once and skips all setup, so its views, dialog and
		// clients stay null.
		if(savedInstanceState!=null){
			finish();
		}else{
		DisplayUtils.setScreenConfiguration(this);		
		overridePendingTransition(R.animator.slide_up, R.animator.slide_down);
		
		mContext = this;
		String currAppType = mContext.getResources().getString(R.string.curr_app_type);
		// isBookShelf selects which login flow below is used.
		if(currAppType.equals(mContext.getResources().getString(R.string.app_type_book_shelf))){
			isBookShelf = true;
		}

        if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            	    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
			
		showKeyboard();
		// init must run before initListener, because initListener uses the views that init finds.
		init();	
		initListener();
		
		LoginButton btnFB = new LoginButton (this);
		mFaceBook = new FaceBookExt(getResources().getString(R.string.facebook_api_key));
		mFaceBook.setAccessToken(SessionStore.getValue(this, "fb_access_token"));
		// Expects the stored expiry to be a decimal long string.
		mFaceBook.setAccessExpires(Long.parseLong(SessionStore.getValue(this, "fb_expires_in")));	
		btnFB.init(this, mFaceBook, MBConst.FB_PERMS, null , true);
		
		mTwitter = new TwitterApp(mContext, getResources().getString(R.string.twitter_api_key),getResources().getString(R.string.twitter_api_key_secret));

		mTwitter.setListener(new TwitterDialogListener(mTwitter, this));
		
		
		// A book-shelf app with a logged-in user, social logins enabled and no email login goes to
		// BookShelfRegister; any other book-shelf case goes to LoginLandingPage; other app types
		// go to MBRegisterHome only without email login. onResume finishes this screen while email
		// login is missing.
		if(isBookShelf){
			if(MBlurbUtils.mbIsUserLoggedIn(mContext) && !mContext.getResources().getBoolean(R.bool.disableSocialLogins)){
				if(!MBlurbUtils.isLoggedInWithEmail(mContext)){
					Intent intentExtras = new Intent(mContext, BookShelfRegister.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("", true);
					intentExtras.putExtra("BundleExtra", bundle);
					intentExtras.putExtra("doAction", 2);
					// These are the same keys init reads, "instnaceId" spelling included, and they
					// are already filled because init ran earlier.
					intentExtras.putExtra("instnaceId", instanceId);
					intentExtras.putExtra("instanceParentId", instanceParentId);
					intentExtras.putExtra("contextName", contextName);

					mContext.startActivity(intentExtras);
				}
			} else {
				Intent intentExtras = new Intent(mContext, LoginLandingPage.class);
				intentExtras.putExtra("doAction", 2);
				intentExtras.putExtra("instnaceId", instanceId);
				intentExtras.putExtra("instanceParentId", instanceParentId);
				intentExtras.putExtra("contextName", contextName);

				mContext.startActivity(intentExtras);
			}
		} else {
			if(!MBlurbUtils.isLoggedInWithEmail(mContext)){
				Intent intentExtras = new Intent(mContext, MBRegisterHome.class);
				intentExtras.putExtra("doAction", 2);
				intentExtras.putExtra("instnaceId", instanceId);
				intentExtras.putExtra("instanceParentId", instanceParentId);
				intentExtras.putExtra("contextName", contextName);
				mContext.startActivity(intentExtras);
			}
		}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void init(){

		if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
			findViewById(R.id.llMain).setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		}

		// The key spelling must match the one every sender uses.
		instanceId = getIntent().getStringExtra("instnaceId");
		userActionText = getIntent().getStringExtra(MBLURB_USER_ACTION_TEXT);
		commentId = getIntent().getStringExtra("commentId");
		instanceParentId = getIntent().getStringExtra("instanceParentId");
		contextName = getIntent().getStringExtra("contextName");
		// Defaults to empty so postComment and the outgoing intents never get null here.
		if(contextName==null){
			contextName = "";			
		}
			
		etBookmarkDescription = (EditText) findViewById(R.id.etBookmarkDescription);
		tbfacebook = (ToggleButton) findViewById(R.id.tbFacebook);
		tbtwitter = (ToggleButton) findViewById(R.id.tbTwitter);
		if(mContext.getResources().getBoolean(R.bool.disableSocialLogins)){
			tbfacebook.setVisibility(View.GONE);
			tbtwitter.setVisibility(View.GONE);
		}
		// Pre-fills the editor with text passed under MBLURB_USER_ACTION_TEXT.
		if(userActionText!=null)
			etBookmarkDescription.setText(userActionText);
		
		btnCancel = (PTextView) findViewById(R.id.btnCancel);
		btnSave = (PTextView) findViewById(R.id.btnSave);
		btnSave.setTypeFace(10);
		btnCancel.setTypeFace(5);
		
		pdLoader = new ProgressDialog(PostComment.this);
		pdLoader.setTitle("");
		pdLoader.setMessage(mContext.getResources().getString(R.string.str_loader_posting_msg));
		pdLoader.setIndeterminate(true);
		// The dialog cannot be dismissed by the user while posting; onPostExecute, onCommentPosted
		// and onDestroy close it.
		pdLoader.setCancelable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// The toggles are re-synced on every resume, for example after returning from the settings
		// screen opened by showAlertDialog. Checking a toggle here fires onCheckedChang, but no
		// prompt appears because the network is already logged in.
		tbfacebook.setChecked(MBlurbUtils.isFbLoggedIn());
		tbtwitter.setChecked(MBlurbUtils.isTwitterLoggedIn());
		
		if(!MBlurbUtils.isLoggedInWithEmail(mContext)){
			finish();
		}
	}
	
	private void initListener(){		
		
		btnCancel.setId(BTN_CANCEL);
		btnSave.setId(BTN_SAVE);
		
		btnSave.setOnClickListener(onBtnClicked);
		btnCancel.setOnClickListener(onBtnClicked);
		
		tbfacebook.setId(TB_FACEBOOK);
		tbtwitter.setId(TB_TWITTER);
		
		tbfacebook.setOnCheckedChangeListener(onCheckedChang);
		tbtwitter.setOnCheckedChangeListener(onCheckedChang);
	}
	
	/**
	 * Acts only when a toggle is turned on and its network is not logged in. Turning a toggle off
	 * does nothing.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChang = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				String socialNetworkType = "";
				switch(buttonView.getId()){
				case TB_FACEBOOK :
					
					if(!MBlurbUtils.isFbLoggedIn()){
						socialNetworkType = "Facebook";
						showAlertDialog(socialNetworkType, tbfacebook);
					}
					break;
				case TB_TWITTER :
					if(!MBlurbUtils.isTwitterLoggedIn()){
						socialNetworkType = "Twitter";
						showAlertDialog(socialNetworkType, tbtwitter);
					}
					
					break;
				}
			}
		}
	};
	
	private View.OnClickListener onBtnClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			
			case BTN_CANCEL :
				// The analytics event is sent before the action in both cases.
				MBlurbUtils.TrackEvent(MBFlurryParams.POST_PG_CANCEL, instanceId, mContext);
				onCancelClicked();
				break;
			case BTN_SAVE :
				MBlurbUtils.TrackEvent(MBFlurryParams.POST_PG_POST, instanceId, mContext);
				onSaveClicked();
				break;
			}
		}
	};
	
	private void showKeyboard(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	private void onCancelClicked(){
		setResult(RESULT_CANCELED);
		finishActivity();
	}
	
	/**
	 * Without a network a toast is shown. With a null instanceId or a comment that trims to empty,
	 * nothing happens and no message is shown.
	 */
	private void onSaveClicked(){
		
		if(!Utils.checkNetworkStatus(mContext)){
			showToast(mContext.getResources().getString(R.string.str_no_network_msg));
			return;
		}
		if(instanceId!=null){
			String commentString = etBookmarkDescription.getText().toString().trim();
			if(commentString.length() > 0){
				// The dialog is shown on the UI thread before the task starts.
				pdLoader.show();
				new PostAsynchronouse().execute(commentString);
			}
		}
	}
	
	private void showToast(final String message){
		// Posting to the UI thread lets postToFbWall call this from the background task.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/**
	 * Runs on the background thread and makes blocking requests. A null, empty or "false"
	 * response, or any exception, shows the failure toast. The "me" request result is discarded.
	 */
	public void postToFbWall(String msg) {
	    Bundle parameters = new Bundle();
	    String fbAccessToken = SessionStore.getValue(this, "fb_access_token");
	    parameters.putString("message", msg);       
	    parameters.putString("access_token", fbAccessToken);        
	    parameters.putString("link", MBlurbUtils.getAppUrl());
	    
	    try{
	    	mFaceBook.request("me");
	    	String response = mFaceBook.request("me/feed", parameters, "POST");	    	
	    	Utils.Logd("Tests", "got response: " + response);
	    	
	    	if (response == null || response.equals("") ||
	    			response.equals("false")) {
	        	showToast(mContext.getResources().getString(R.string.str_loader_post_to_facebook_failed_msg));
	        }
	        else {
				showToast(mContext.getResources().getString(R.string.str_loader_post_to_facebook_sucess_msg));
	        }
	    }catch(Exception e){
	    	showToast(mContext.getResources().getString(R.string.str_loader_post_to_facebook_failed_msg));		
	    	e.printStackTrace();
	    }	    
	}
	
	private void showAlertDialog(String socialNetworkType, final CompoundButton tbView){
		// The network name is placed between two string resources. autoLogin is stored in a field
		// and read later, when OK is tapped.
		String msg = mContext.getResources().getString(R.string.str_social_network_settings_post_comment) + socialNetworkType + mContext.getResources().getString(R.string.str_post_comment_would_u_like_to_login);

		if(socialNetworkType.equalsIgnoreCase("Facebook")){
			autoLogin = SocialNetworkSettings.AUTO_LOGIN_FACEBOOK;
		} else if(socialNetworkType.equalsIgnoreCase("Twitter")){
			autoLogin = SocialNetworkSettings.AUTO_LOGIN_TWITTER;
		}

		new ShowAlert(mContext, msg, 
				mContext.getResources().getString(R.string.str_btn_Ok),
				mContext.getResources().getString(R.string.str_caps_cancel),
				"", new ShowAlert.ShowAlertListener() {
			
			@Override
			public void onPositiveBtnClicked() {
				InputMethodManager imm = (InputMethodManager)getSystemService(
	                      Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before opening the settings screen, which is chosen by app
				// type.
				imm.hideSoftInputFromWindow(etBookmarkDescription.getWindowToken(), 0);

				Intent intent = null;
				if(mContext.getResources().getString(R.string.curr_app_type).equalsIgnoreCase(
						mContext.getResources().getString(R.string.app_type_book_shelf)))
					intent = new Intent(mContext, BookShelfSocialNetworkSettings.class);
				else if(mContext.getResources().getString(R.string.curr_app_type).equalsIgnoreCase(
						mContext.getResources().getString(R.string.app_type_stand_alone)))
					intent = new Intent(mContext, SocialNetworkSettings.class);

				intent.putExtra(SocialNetworkSettings.AUTO_LOGIN_TO, autoLogin);
				startActivity(intent);
			}
			
			@Override
			public void onNegativeBtnClicked() {
				// Unchecking fires onCheckedChang with false, which does nothing.
				tbView.setChecked(false);
			}
		});					
	}
	
	
	/**
	 * Returns true when canDoAction allows the post, not when the post succeeds. Success or
	 * failure arrives later through onCommentPosted.
	 */
	private class PostAsynchronouse extends AsyncTask<String, Void, Boolean>{
		
		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... params) {
			if(MBlurbUtils.canDoAction(mContext, 2)){
				SocialLayer socialLayer = new SocialLayer(PostComment.this);
				// The comment gets the trimmed text from params, while Facebook and Twitter
				// receive the untrimmed editor text.
				socialLayer.postComment(MBlurbUtils.getInstaceId(instanceId), params[0], MBConst.ACCESS_TOKEN,contextName,PapyrusConst.CURRENT_BOOK_ID, instanceParentId,commentId);
				
				if(tbfacebook.isChecked()){				
					postToFbWall(etBookmarkDescription.getText().toString());
				}				
				
				if(tbtwitter.isChecked()){
					// The tweet text is the comment, a space, then the app URL. The result
					// callback ignores the outcome.
					T4JTwitterFunctions.postToTwitter(mContext, mTwitter, etBookmarkDescription.getText().toString() + " " + MBlurbUtils.getAppUrl(), new T4JTwitterFunctions.TwitterPostResponse() {
						
						@Override
						public void OnResult(Boolean result) {
						}
					});
				}				
				return true;
			}
			// A refused action makes onPostExecute try to open registration.
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pdLoader.dismiss();
			// Both conditions can be true at once, for example on a stand-alone app with login
			// skipped and no email login. In that case the registration screen is started once.
			if(!result){
				if(PapyrusConst.IS_STANDALONE_APP || PapyrusConst.IS_LOGIN_SKIPPED) {
					startRegisterHome(etBookmarkDescription.getText().toString().trim());
				}
				else if(!PapyrusConst.IS_STANDALONE_APP || !MBlurbUtils.isLoggedInWithEmail(mContext)) {
					startRegisterHome(etBookmarkDescription.getText().toString().trim());
				}
			}
		}
	}
	
	private void startRegisterHome(String commentString){
		// An empty comment opens nothing.
		if(!commentString.equals("")){
			Intent intentExtras = new Intent(mContext, MBRegisterHome.class);
			intentExtras.putExtra("doAction", 2);
			intentExtras.putExtra("commentStringExtra", commentString);
			intentExtras.putExtra("contextName", contextName);
			intentExtras.putExtra("instanceParentId", instanceParentId);
			intentExtras.putExtra("instnaceId", instanceId);
			// The comment is passed along under commentStringExtra, and the result comes back to
			// onActivityResult with REGISTER_ACTIVITY.
			startActivityForResult(intentExtras,REGISTER_ACTIVITY);
		}
	}
	
	@Override
	public void onCommentPosted(final boolean status) {
		Utils.Logd("Status " +status, "logcomment");
		// The callback may arrive off the UI thread, so all UI work is posted to it. On failure
		// the screen stays open so the user can try again.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				pdLoader.cancel();
				if(status){
					showToast(mContext.getResources().getString(R.string.str_comment_posted));
					setResult(RESULT_OK);
					finishActivity();
				}else{
					showToast(mContext.getResources().getString(R.string.str_some_error_occurred_msg));
				}				
			}
		});
	}
	
	private void finishActivity(){
		finish();
		// Called right after finish so the exit uses these slide animations.
		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
	}
	
	@Override
	protected  void onDestroy() {
		super.onDestroy();
		// pdLoader is never created when the activity finishes early in onCreate
		if(pdLoader!=null)
			pdLoader.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Back behaves exactly like Cancel.
		setResult(RESULT_CANCELED);
		finishActivity();
	};
	
	@Override
	protected void onStart() {		
		super.onStart();
		// Opens the analytics session that onStop closes.
		PapyrusBaseLibraryActivity.startFlurrySession(this, PapyrusConst.FLURRY_KEY);
	}
	
	@Override
	protected void onStop() {		
		super.onStop();
		PapyrusBaseLibraryActivity.endFlurrySession(this);
	}

	@Override
	public void onTwDialogComplete(String value) {	
	}

	@Override
	public void onTwDialogError(String value) {
		
	}
}
