/*
 * Runs a sign-in, sign-up and skip/continue-with-email screen, validating input on the UI thread
 * and sending each request through an AsyncTask whose onPostExecute updates the static login flags
 * and closes the activity. A successful login can also start a follow-up activity named in the
 * intent. onCreate has to call extractBundleVal before init, because init reads the flags it sets.
 * init has to run before updateView, initListener and configUI, because those use the views it
 * binds. currentShowingScreen decides which form is visible and whether a sign-up submit does
 * anything. currentSignInEmail is written before a request and read by the tasks and their
 * results. closeSignUpData controls whether the server's custom sign-up fields still need fetching
 * before the sign-up form is shown.
 */
package net.dravafen.papertrell.sociallayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.baselibrary.ServerSettings;
import net.dravafen.papertrell.baselibrary.librarydb.BookShelf;
import net.dravafen.papertrell.customviews.CustomSelector;
import net.dravafen.papertrell.customviews.CustomSignUpView;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Activity that also serves as a ViewSwitcher.ViewFactory: makeView builds the text views a
 * ViewSwitcher would rotate through.
 */
public class BookShelfRegister extends PapyrusBaseLibraryActivity implements ViewSwitcher.ViewFactory{

    /**
     * Keys that extractBundleVal reads from the bundle stored under BUNDLE_EXTRA_KEY.
     * START_ACTIVITY_ON_SUCCESS is read instead from the separate "BundleExtra" bundle in onCreate
     * and onResume.
     */
    public static final String BUNDLE_EXTRA_KEY    = "bundleExtras";
    public static final String SHOW_SIGNUP_SCREEN  = "showScreen";
    public static final String DISPLAY_NAME_KEY    = "displayName";
    public static final String SIGN_IN_USERNAME    = "signInUserName";
    public static final String SIGN_UP_TYPE_KEY    = "loginType";
    public static final String START_ACTIVITY_ON_SUCCESS = "startActivityOnSuccess";

    private FrameLayout         fltopbar;
    private Context             mContext;
    private Resources           mResourse;
    private PTextView           tvForgotPassword;
    private ProgressDialog      pdDialog;
    private LinearLayout        llSignInContent,llMain,llCustomViews;
    private LinearLayout        llSignUpContent;
    private LinearLayout        llSignInEmail,llSignInPassword;
    private RelativeLayout      rlParent;
    private ImageView           ivImage;
    private PTextView           btnSignIn,btnSkip,btnSignup,btnSubmitSignIn,btnSubmitSignUp,tvSkipThis; 
    private EditText            etSignUpEmail,etSignUpDisplayName,etSignUpPassword,etEmail,etSignInEmail,etSignInPassword,etSignUpCfrmPassword; 
    private ImageButton         btnSettings;
    private LinearLayout		llSkip;
    /**
     * When the caller sets this, the skip row stays hidden even if the disableSocialLogins
     * resource is true.
     */
    private boolean             hideSkip=false;
    private PTextView	        tvContinue;



    /**
     * Ids assigned at runtime with setId so the shared onClickListener can switch on them. SIGN_IN
     * and SIGN_UP also act as the screen types stored in currentShowingScreen. They differ from
     * the small ids 1, 2, 3, 8 and 9 used for the other runtime ids.
     */
    private static final int SIGN_IN             = 0xff0001;
    private static final int SIGN_UP             = 0xff0000;

    private static final int SUBMIT_SIGN_IN      = 0xff0004;
    private static final int SUBMIT_SIGN_UP      = 0xff0005;
    private static final int FORGOT_PASSWORD     = 0xff0007;
    private static final int SETTINGS_ID         = 0xff0009;
    /**
     * Ids given to the two password fields so onDoneClicked can tell which keyboard Done action
     * fired.
     */
    private static final int BTN_SIGN_IN_PASSWORD = 1;
    private static final int BTN_SIGN_UP_CONFIRM_PASSWORD = 2;
    /**
     * Last array parsed from the server's custom sign-up JSON; onDestroy replaces it with an empty
     * array.
     */
    private JSONArray customFieldsArray;
    /**
     * Set from the "enteredEmailId" extra in onCreate and overwritten by validateForm;
     * processSignUp sends it and showAlert quotes it.
     */
    private String enteredEmail;
    /**
     * Trimmed sign-up password set by validateForm and read on the background thread by
     * processSignUp.
     */
    private String pwd;
    /**
     * Display name taken from the bundle to prefill the sign-up form, then replaced with the typed
     * value by validateForm.
     */
    String displayName;
    /**
     * -1 means no social login type. A bundle value of 0 is mapped to -1. Values 2 and 3 choose
     * the prefill in configUI and the entity name and value in processSignUp, and the value is
     * persisted by storeLoginType.
     */
    private int currLoginType = -1;
    /**
     * Chooses the first screen when the theme allows sign-up; it defaults to true when no bundle
     * is passed.
     */
    private boolean showSignUpScreen = true;
    /**
     * True when showAlertSkip relaunched this activity; it forces the sign-in screen and prefills
     * enteredEmail.
     */
    private boolean fromContinueUser=false;
    /**
     * Class name started after a successful login. The "BundleExtra" bundle it came from is passed
     * on with FROM_LOGIN set to true.
     */
    private String classToStartAfterSuccess = null;
    ProgressBar progressBar;
    /**
     * XML wrapper holding the custom field answers, built by onSubmitSignUp. It stays null when no
     * custom views exist and is sent to the server by processSignUp.
     */
    private String customFields;
    String actionToBePerformed=null;
    /**
     * Starts at -1 so the first showScreen call differs from it and applies its layout.
     */
    private int currentShowingScreen = -1;
    private static final int BTN_SKIP = 3;

    /**
     * Built on a background thread by GetCustomSignUp and set back to null when that fetch fails.
     * validateForm and onSubmitSignUp skip the custom field steps while it is null.
     */
    private ArrayList<CustomSignUpView> customViewList;
    private PTextView tvMsg;
    Snackbar snackbar=null;
    String userName;

    /**
     * Runtime ids for the two buttons of the skip dialog, matched in onAlertBtnsClicked.
     */
    private final int BTN_SKIP_THIS=8;
    private final int BTN_CONTINUE=9;
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance closes itself at once instead of rebuilding the form from saved
        // state.
        if (savedInstanceState != null) {
            finish();
        } else {
            // The resources are cached because configUI later reads the isDebugMode flag from
            // them.
            mResourse = getResources();
            overridePendingTransition(R.animator.slide_up,R.animator.slide_down);
            setContentView(R.layout.bookshelf_register);

            DisplayUtils.setScreenConfiguration(BookShelfRegister.this);
            Utils.setHardWareFlags(getWindow());
            MBConst.MB_DISPLAY_NAME = "";

            // Stores this class's name under "lastActivityName".
            Utils.saveDetails(getApplicationContext(), "lastActivityName", ""+getClass().getName());

            // This "BundleExtra" bundle is a different key from BUNDLE_EXTRA_KEY. Only
            // START_ACTIVITY_ON_SUCCESS is taken from it here.
            Bundle extras = getIntent().getBundleExtra("BundleExtra");
            if (extras != null
                    && extras.containsKey(START_ACTIVITY_ON_SUCCESS)) {
                classToStartAfterSuccess = extras.getString(START_ACTIVITY_ON_SUCCESS);
            }
            // A missing boolean extra reads as false and a missing string extra as null, so a
            // plain launch shows the normal screen with no email prefill.
            fromContinueUser=getIntent().getExtras().getBoolean("fromContinueUser");
            enteredEmail = getIntent().getExtras().getString("enteredEmailId");

            if (extras != null
                    && extras.containsKey("")) {
                hideSkip = extras.getBoolean("");
            }
            /**
             * Showing the statusbar when it is configured as visible.
             **/
            if(PapyrusConst.IS_STATUSBAR_VISIBLE){
                // Clearing FLAG_FULLSCREEN makes room for the status bar. From Lollipop on it is
                // tinted with the theme colour, and the translucent-status flag is set on every
                // version.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
                }
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // extractBundleVal fills showSignUpScreen, currLoginType, displayName and userName.
            // init and updateView read these values, so it has to come first.
            extractBundleVal();
            init();
            updateView();
            initListener();
            configUI();
            // Runs last, once every view exists, because it measures rlParent after layout.
            checkScreenVisivility();
        }

    }



    /**
     * Detects whether the window gets less than the full screen height. It runs only when the
     * stored notch flag reads false. After the first layout pass it compares rlParent's measured
     * height with PapyrusConst.SCREEN_HEIGHT. For example, on a 1920-pixel screen a root height of
     * 1848 counts as shorter, so the status bar is turned on and true is saved; a height of 1920
     * saves false.
     */
    private void checkScreenVisivility(){

        if(!SharedPref.isNotchPresent(SharedPref.BookShelfSharedPrefKeys.IS_NOTCH_PRESENT)){
            rlParent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int height = rlParent.getMeasuredHeight();
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                // The listener removes itself on its first call so the check runs
                                // once per activity.
                                rlParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                rlParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            if(height<PapyrusConst.SCREEN_HEIGHT){
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                PapyrusConst.IS_STATUSBAR_VISIBLE=true;
                                SharedPref.setValueBookShelf(mContext,SharedPref.BookShelfSharedPrefKeys.IS_NOTCH_PRESENT,true);
                                setStatusbarVisible();
                            }else{
                                // The global status-bar flag is also updated here so later screens
                                // follow the same measurement.
                                PapyrusConst.IS_STATUSBAR_VISIBLE=false;
                                SharedPref.setValueBookShelf(mContext,SharedPref.BookShelfSharedPrefKeys.IS_NOTCH_PRESENT,false);
                            }
                        }
                    });

        }
    }

    /**
     * Does nothing below Lollipop, since setStatusBarColor needs API 21.
     */
    private void setStatusbarVisible(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
        }
    }
    /**
     * Turns each JSON object into a CustomSignUpView and appends it to customViewList. It is
     * called from GetCustomSignUp on a background thread, after that task has created the list. A
     * JSONException stops the loop, but views already added stay in the list.
     */
    private void parseJson(JSONArray customFieldsArray) throws JSONException{
        for(int i=0;i<customFieldsArray.length();i++){
            JSONObject object=customFieldsArray.getJSONObject(i);
            CustomSignUpView customView = new CustomSignUpView(mContext, object);
            customViewList.add(customView);

        }
    }

    /**
     * Reads the follow-up class again because onNewIntent may have swapped the intent this
     * activity sees.
     */
    @Override
    public void onResume(){
        super.onResume();
        Bundle extras = getIntent().getBundleExtra("BundleExtra");
        if (extras != null
                && extras.containsKey(START_ACTIVITY_ON_SUCCESS)) {
            classToStartAfterSuccess = extras.getString(START_ACTIVITY_ON_SUCCESS);
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent in onResume and the success paths return the
        // newest launch's extras.
        setIntent(intent);
    }

    /**
     * Binds the views, builds the progress dialog, decides whether the skip row shows, sets the
     * runtime ids and shows the first screen. Showing SIGN_UP here starts the custom field fetch
     * if it has not run yet.
     */
    @SuppressLint("NewApi")
    private void init() {
        mContext = this;
        fltopbar = (FrameLayout) findViewById(R.id.flTopBar); 
        etSignInEmail = (EditText) findViewById(R.id.etSignInEmail);
        etSignUpDisplayName = (EditText) findViewById(R.id.etSignUpDisplayName);
        tvForgotPassword = (PTextView) findViewById(R.id.tvForgotPassword);
        tvForgotPassword.setText(Html.fromHtml("<u>Forgot Password?"));
        etSignUpEmail = (EditText) findViewById(R.id.etSignUpEmail);
        ivImage = (ImageView) findViewById(R.id.ivImage);
        etSignUpPassword = (EditText) findViewById(R.id.etSignUpPassword);
        etSignUpCfrmPassword = (EditText) findViewById(R.id.etSignUpCfrmPassword);
        etSignInPassword = (EditText) findViewById(R.id.etSignInPassword);
        btnSignup = (PTextView) findViewById(R.id.btnSignup);
        btnSubmitSignIn = (PTextView) findViewById(R.id.btnSubmitSignIn);
        btnSignIn = (PTextView) findViewById(R.id.btnSignIn);
        btnSubmitSignUp = (PTextView) findViewById(R.id.btnSubmitSignUp);
        llSignInContent = (LinearLayout) findViewById(R.id.llSignInContent);
        llSignUpContent = (LinearLayout) findViewById(R.id.llSignUpContent);
        btnSettings = (ImageButton) findViewById(R.id.btnSettings);
        // The dialog cannot be cancelled by the user. hideDialog closes it when a task finishes,
        // and onDestroy closes it as well.
        pdDialog = new ProgressDialog(mContext);
        pdDialog.setCancelable(false);
        pdDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        btnSkip=(PTextView)findViewById(R.id.tvskip);
        llSignInEmail=(LinearLayout)findViewById(R.id.llSignInEmail);
        llSignInPassword=(LinearLayout)findViewById(R.id.llSignInPassword);
        llSkip=(LinearLayout)findViewById(R.id.llSkip);
        llMain=(LinearLayout)findViewById(R.id.llMain);
        rlParent=(RelativeLayout)findViewById(R.id.rlParent);
        llCustomViews=(LinearLayout) findViewById(R.id.llCustomViews);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The skip row needs both conditions: the caller did not ask to hide it, and the
        // disableSocialLogins resource is true.
        if(!hideSkip && mContext.getResources().getBoolean(R.bool.disableSocialLogins)){
            llSkip.setVisibility(View.VISIBLE);
        }
        else{
            llSkip.setVisibility(View.GONE);
        }
        // These calls replace the layout ids, so after this point the click listener matches the
        // constants and not the R.id values.
        btnSkip.setId(BTN_SKIP);
        btnSignup.setId(SIGN_UP);
        btnSignIn.setId(SIGN_IN);
        tvForgotPassword.setId(FORGOT_PASSWORD);
        btnSubmitSignIn.setId(SUBMIT_SIGN_IN);
        btnSubmitSignUp.setId(SUBMIT_SIGN_UP);
        btnSettings.setId(SETTINGS_ID);
        //Show sign up only if the theme enables it or else display sign in screen

        if(BookShelfTheme.SHOW_SIGNUP)
            btnSignup.setVisibility(View.VISIBLE);
        else
            btnSignup.setVisibility(View.GONE);

        // Continue-user launches go straight to sign-in. Otherwise sign-up is shown only when the
        // theme enables it and the caller did not ask for sign-in.
        if(fromContinueUser)
            showScreen(SIGN_IN); 
        else if(BookShelfTheme.SHOW_SIGNUP)
            showScreen(showSignUpScreen ? SIGN_UP : SIGN_IN);
        else
            showScreen(SIGN_IN);
    }

    /**
     * Without a BUNDLE_EXTRA_KEY bundle only showSignUpScreen is reset, and the other fields keep
     * their defaults.
     */
    private void extractBundleVal() {
        Bundle extras = getIntent().getBundleExtra(BUNDLE_EXTRA_KEY);
        if (extras != null) {
            showSignUpScreen = extras.getBoolean(SHOW_SIGNUP_SCREEN, true);
            actionToBePerformed = extras.getString("");
            // getInt returns 0 for a missing key, so a missing value and an explicit 0 both end up
            // as -1.
            currLoginType = extras.getInt(SIGN_UP_TYPE_KEY);
            if(currLoginType==0)
                currLoginType=-1;
            displayName=extras.getString(DISPLAY_NAME_KEY);
            userName=extras.getString(SIGN_IN_USERNAME);
        } else {
            showSignUpScreen = true;
        }
    }

    /**
     * Colours the two tab buttons for the expected first screen and prefills the display name and
     * sign-in email. On the sign-in branch it also hides the spinner and shows the main layout.
     */
    private void updateView() {
        if (showSignUpScreen) {
            etSignUpDisplayName.setText(displayName == null? "": displayName);
            btnSignIn.setTextColor((Color.parseColor("#000000")));
            btnSignup.setTextColor(Color.parseColor("#FFFFFF"));
            btnSignup.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
            btnSignIn.setBackgroundColor(Color.parseColor("#ffffff"));

        } else {
            progressBar.setVisibility(View.GONE);
            llMain.setVisibility(View.VISIBLE);
            btnSignup.setTextColor((Color.parseColor("#000000")));
            btnSignIn.setTextColor(Color.parseColor("#FFFFFF"));
            btnSignIn.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
            btnSignup.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        etSignInEmail.setText(userName == null? "": userName);
    }

    /**
     * Attaches the shared listeners and gives the password fields ids 1 and 2 so onDoneClicked can
     * dispatch on them. The focus listeners open the soft keyboard when either sign-in field gains
     * focus.
     */
    private void initListener() {

        btnSignup.setOnClickListener(onClickListener);
        btnSkip.setOnClickListener(onClickListener);
        btnSignIn.setOnClickListener(onClickListener);
        btnSubmitSignUp.setOnClickListener(onClickListener);
        btnSubmitSignIn.setOnClickListener(onClickListener);
        tvForgotPassword.setOnClickListener(onClickListener);
        btnSettings.setOnClickListener(onClickListener);
        llSignInEmail.setOnClickListener(onClickListener);
        llSignInPassword.setOnClickListener(onClickListener);

        etSignInPassword.setId(BTN_SIGN_IN_PASSWORD);
        etSignUpCfrmPassword.setId(BTN_SIGN_UP_CONFIRM_PASSWORD);
        etSignInPassword.setOnEditorActionListener(onDoneClicked);
        etSignUpCfrmPassword.setOnEditorActionListener(onDoneClicked);
        etSignInEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etSignInEmail, InputMethodManager.SHOW_IMPLICIT);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        etSignInPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etSignInPassword, InputMethodManager.SHOW_IMPLICIT);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Both submit buttons get the theme colour, with a pressed state drawn as a more
        // transparent version of it built by ColorUtils.
        CustomSelector.setSelector(btnSubmitSignUp,BookShelfTheme.BOOKSHELF_THEME_COLOUR , Color.parseColor(ColorUtils.getintColorWithOpacity(0x63, BookShelfTheme.BOOKSHELF_THEME_COLOUR)),0);
        CustomSelector.setSelector(btnSubmitSignIn,BookShelfTheme.BOOKSHELF_THEME_COLOUR , Color.parseColor(ColorUtils.getintColorWithOpacity(0x63, BookShelfTheme.BOOKSHELF_THEME_COLOUR)),0);
          
    }  

    /**
     * Sizes the top bar, applies the themed header images, repeats the first-screen choice, shows
     * the settings button only in debug builds, and prefills sign-up data for social login types 2
     * and 3.
     */
    private void configUI() {

        fltopbar.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();

        ImageView ivHeaderBG = (ImageView) findViewById(R.id.img_header_bg);
        ImageView ivHeaderInnerView = (ImageView) findViewById(R.id.ivHeaderInnerView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                (int) (PapyrusConst.layoutHeights.getTopBarHeight() - (3 * PapyrusConst.DISPLAY_DENSITY)));
        BookShelfTheme.SetHeader(ivHeaderBG, ivHeaderInnerView);

        // init has already shown this screen, so showScreen does nothing here. What this branch
        // adds is the email prefill from the relaunch intent.
        if(fromContinueUser){
            showScreen(SIGN_IN);
            etSignInEmail.setText(enteredEmail);
        }
        else if(BookShelfTheme.SHOW_SIGNUP)
            showScreen(showSignUpScreen ? SIGN_UP : SIGN_IN);
        else
            showScreen(SIGN_IN);

        if (!mResourse.getBoolean(R.bool.isDebugMode)) {
            btnSettings.setVisibility(View.GONE);
        } else {
            btnSettings.setVisibility(View.VISIBLE);
        }

        // For type 2 the stored social email and "profileFacebook.jpg" are used. For type 3 the
        // email is blank and "profileTwitter.jpg" is used. Other values leave the form untouched.
        switch (currLoginType) {
        case 2:
            setPrefilledValues(MBConst.FB_EMAIL_ID, MBlurbUtils.getProfilePicturePath(mContext, "profileFacebook.jpg"));
            break;
        case 3:
            setPrefilledValues("", MBlurbUtils.getProfilePicturePath(mContext, "profileTwitter.jpg"));
            break;
        default:
            break;
        }
        
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide animation applies to the closing transition.
        overridePendingTransition(R.anim.slide_up_in,R.anim.slide_down_out);

    }

    /**
     * Fills the sign-up email, reveals the image view and loads the given file through GlideLib at
     * screen width. If loading fails, the image view stays visible but empty.
     */
    private void setPrefilledValues(String emailId, String profileImgPath) {
        etSignUpEmail.setText(emailId);  
        ivImage.setVisibility(View.VISIBLE);
        String sdcard =  profileImgPath;
        File file=new File(sdcard);
        GlideLib glideLib = new GlideLib(mContext, file,PapyrusConst.SCREEN_WIDTH, null);
        glideLib.loadImageInto(ivImage, new GlideListener() {
            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {
            }

            @Override
            public void onLoadingComplete(Bitmap resource, int width, int height) {
                // A recycled bitmap would throw when drawn, so only a live bitmap is set.
                if (resource != null && !resource.isRecycled())
                    ivImage.setImageBitmap(resource);
            }
        });
    }

    /**
     * Hides the keyboard when switching tabs. It also clears the sign-up display name on every
     * call.
     */
    private void hideSoftKeyboard() {
        try {
            etSignUpDisplayName.setText("");
            // getFocusedChild returns the direct child of rlParent that holds focus, so the cursor
            // step below applies only when that child is itself an EditText.
            View focused = rlParent.getFocusedChild();
            if (focused != null) {
                InputMethodManager inputsearchkeyaction= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputsearchkeyaction.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                focused.setFocusable(false);
                if(focused instanceof EditText) {
                    ((EditText)focused).setCursorVisible(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the server settings screen. It can be reached only through the settings button, which
     * configUI shows in debug builds.
     */
    private void startServerSettings() {
        Intent i = new Intent(this, ServerSettings.class);
        startActivityForResult(i, 0); 
    }

    /**
     * Compares the raw text without trimming, so a field of spaces counts as filled. As a side
     * effect it puts "Empty field!" on an empty field.
     */
    private boolean isEmpty(EditText et){
        boolean empty=false;
        if (et.getText().toString().equals("")) {
            et.setError( "Empty field!" );
            empty=true;
        }
        return empty;
    }
    /**
     * Email of the current request. The submit paths and processSignUp set it before a task
     * starts, and ProcessForgotPasswordAsynch and the success handlers read it.
     */
    private String currentSignInEmail = "";
    /**
     * Lets the keyboard's Done key submit the form that owns the password field. Returning false
     * leaves the event unconsumed so the default IME handling still runs.
     */
    private TextView.OnEditorActionListener onDoneClicked = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                switch (v.getId()) {
                case BTN_SIGN_IN_PASSWORD:
                    onSubmitSignIn();
                    break;
                case BTN_SIGN_UP_CONFIRM_PASSWORD:
                    onSubmitSignUp(false);
                    break;
                default:
                    break;
                }
            }
            return false;
        }
    };
    /**
     * Single click handler for the buttons and rows, dispatching on the ids assigned in init and
     * initListener.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case SETTINGS_ID:
                startServerSettings();
                break;
            case SIGN_IN:
                hideSoftKeyboard();
                showScreen(SIGN_IN);
                break;
            // If the custom fields are not loaded yet, the spinner replaces the form and
            // GetCustomSignUp switches the screen when it finishes. Otherwise the sign-up screen
            // is shown directly.
            case SIGN_UP:
                hideSoftKeyboard();
                if(closeSignUpData){
                    progressBar.setVisibility(View.VISIBLE);
                    llMain.setVisibility(View.GONE);
                    if(Utils.doExecuteOnExecutor()){
                        new GetCustomSignUp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else{
                        new GetCustomSignUp().execute();
                    }
                }
                else{
                    showScreen(SIGN_UP);
                }
                break;
            case SUBMIT_SIGN_UP:
                onSubmitSignUp(false); 
                break;
            case SUBMIT_SIGN_IN:
                onSubmitSignIn();
                break; 
            case FORGOT_PASSWORD:
                onForgotPassword();
                break;
            case BTN_SKIP:
                showSkipAlert();
                break;
            default:
                // These two rows keep their layout ids, so they fall through to here and pass
                // focus to the field inside them.
                if (v.getId() == R.id.llSignInEmail)
                    etSignInEmail.requestFocus();
                else if (v.getId() == R.id.llSignInPassword)
                    etSignInPassword.requestFocus();
                break;

            }
        }
    };
    /**
     * Built on the first showSkipAlert call and reused after that, so the dialog's fields keep
     * their state between openings.
     */
    private AlertDialog skipAlertDialog= null;

    /**
     * Runs both checks before deciding, so an empty password and a bad email can show their errors
     * together. An empty string from loginValidation means the email passed.
     */
    private void onSubmitSignIn() {
        currentSignInEmail = etSignInEmail.getText().toString().trim();
        String curTtxtpassword = etSignInPassword.getText().toString().trim();

        String emailErrorMsg = Utils.loginValidation(currentSignInEmail);
        boolean validCred = true;


        if (curTtxtpassword.equals("")) {
            etSignInPassword.setError("Password cannot be empty"); 
            validCred = false;
        }
        if (!emailErrorMsg.equals("")) {
            etSignInEmail.setError(emailErrorMsg);  
            validCred = false; 
        } 
        if (validCred)
            processSignIn(curTtxtpassword);
    }

    /**
     * Validates the sign-in field's email and, if it passes, requests a password reset for it.
     */
    private void onForgotPassword() {
        currentSignInEmail = etSignInEmail.getText().toString().trim(); 
        String emailErrorMsg = Utils.loginValidation(currentSignInEmail);
        if (!emailErrorMsg.equals("")) {
            etSignInEmail.setError(emailErrorMsg);
        } else
            processForgotPassword(currentSignInEmail);
    }

    /**
     * currEmailId is handed to the task, but the task reads currentSignInEmail, which
     * onForgotPassword set to the same trimmed value just before.
     */
    @SuppressLint("NewApi")
    private void processForgotPassword(String currEmailId) {
        if (!Utils.checkNetworkStatus(mContext))
            showToast(mContext.getResources().getString(R.string.str_no_network_msg));
        else {
            showDialog("Processing..", "");
            // From Honeycomb on, the thread-pool executor lets this task run alongside others
            // instead of queuing behind them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new ProcessForgotPasswordAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currEmailId);
            else
                new ProcessForgotPasswordAsynch().execute(currEmailId);
        }
    }

    @SuppressLint("NewApi")
    private void processSignIn(String pwd ) { 
        if (!Utils.checkNetworkStatus(mContext))
            showToast(mContext.getResources().getString(R.string.str_no_network_msg));
        else {
            showDialog("Signing In", "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new ProcessSignInAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pwd);
            else
                new ProcessSignInAsynch().execute(pwd);
        }
    }

    /**
     * Sends the login request off the UI thread. The response array holds a Boolean success flag
     * at index 0 and an error string at index 1. An exception or a null response counts as failure
     * with an empty error text.
     */
    private class ProcessSignInAsynch extends AsyncTask<String, Void, Boolean> {
        private String loginResponseError = "";
        @Override
        protected Boolean doInBackground(String... params) {
            Object[] loginResponse = null;
            try {
                loginResponse = MBlurbUtils.bookshelfloginMerge(mContext, currentSignInEmail, params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Boolean loginResult;
            if(loginResponse == null) {
                loginResponseError = "";
                loginResult = false;
            }
            else {
                loginResponseError = (String) loginResponse[1];
                // Previous user data is cleared after a successful login unless the stored
                // "Previous_user_details" value equals MBConst.MB_USERNAME_PASSWORD.
                boolean isprevioususer= MBConst.MB_USERNAME_PASSWORD.equals(Utils.getDetails(mContext, "Previous_user_details", ""));
                if((Boolean) loginResponse[0]  && MBComponent.baseLibraryActivity != null 
                        && !isprevioususer)
                    Utils.clearPrevUserData(BookShelfTheme.arrShelfBundleApps, MBComponent.baseLibraryActivity);

                loginResult = (Boolean) loginResponse[0];
            }

            return loginResult;
        }

        @Override
        @SuppressLint({ "InlinedApi", "NewApi" })
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideDialog();
            // On success it stores the display name from the login email, marks the user logged in
            // and saves the login type. The subscription check starts only when the access token
            // is not "-1". The follow-up activity, if one was requested, gets FROM_LOGIN before
            // this screen closes.
            if (result) {
                MBlurbUtils.storeUserDisplayname(mContext, currentSignInEmail);
                MBConst.IS_LOGGED_IN = true;
                storeLoginType();
                if(!MBConst.ACCESS_TOKEN.equals("-1")) {
                    if(Utils.doExecuteOnExecutor())
                        new VerifyUserSubscriptionAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        new VerifyUserSubscriptionAsync().execute();
                }

                if(classToStartAfterSuccess != null){
                    Bundle extras = getIntent().getBundleExtra("BundleExtra");
                    extras.putBoolean("FROM_LOGIN", true);
                    PapyrusBaseLibraryActivity.startActivityWithClassName(mContext,classToStartAfterSuccess, extras);
                    finish();

                }
                else
                    finish();
            }
            else {
                MBConst.IS_LOGGED_IN = false;
                // An "Email is invalid" error appears as a toast. Any other error appears in an
                // alert, with a generic retry message when the error text is empty.
                if(loginResponseError.contains("Email is invalid"))
                    Utils.showToast(mContext, loginResponseError);
                else {
                    if(loginResponseError.equalsIgnoreCase(""))
                        loginResponseError = "Unable to login.Please try again!";
                    showAlertMessage(loginResponseError);
                }
            }
        }
    }

    /**
     * Turns the subscription reply into a BookShelf row. The array follows the node order
     * requested in VerifyUserSubscriptionAsync: StatusCode, Status, StartDate, ExpiryDate,
     * Message. "ACTIVE" gives status 1 with dates from indexes 2 and 3. Any other status gives 0
     * with empty dates. It runs on the background thread.
     */
    private void insertOrUpdateDB(String[] arrResult) {
        Utils.Logv("Subscription_check", "Subscription_check");
        int status = 0;
        String endDate = "";
        String startDate = "";
        if (arrResult[1].equalsIgnoreCase("ACTIVE")) {
            Utils.Logv("Subscription_check", "Subscription_check_active");
            status = 1;
            endDate = arrResult[3];
            startDate = arrResult[2];
        } else if (arrResult[1].equalsIgnoreCase("INACTIVE")) {
            Utils.Logv("Subscription_check", "Subscription_check_inactive");
            status = 0;
        }

        BookShelf bookShelf = new BookShelf();
        bookShelf.setBookShelfId(PapyrusConst.BOOK_SHELF_ID);
        bookShelf.setSubscriptionStatus(status);
        bookShelf.setSubscriptionStartDate(startDate);
        bookShelf.setSubscriptionExpiryDate(endDate);
        long result = -1;
        // The insert is tried first. A negative result, or an exception that leaves result at -1,
        // leads to an update of the same shelf id.
        try {
            result = ((PapyrusBaseLibraryActivity)mContext).bookShelfViewModel
                    .insertBookShelf(bookShelf);
        } catch (Exception e) {
        }

        if (result < 0) {
            Utils.Logv("Subscription_check", "Subscription_check_update");
            ((PapyrusBaseLibraryActivity)mContext).bookShelfViewModel.updateBookShelf(bookShelf);
        }
    }


    /**
     * Checks the whole sign-up form and records one entry per failure, so every bad field gets its
     * error mark before the result is returned. It also stores enteredEmail, pwd and displayName
     * for processSignUp to send.
     */
    private boolean validateForm() {
        boolean valid = true;
        ArrayList<Boolean> totWrongCount = new ArrayList<>();

        enteredEmail = etSignUpEmail.getText().toString().trim();
        pwd = etSignUpPassword.getText().toString().trim();
        String conPwd = etSignUpCfrmPassword.getText().toString();
        String emailErrorMsg = Utils.loginValidation(enteredEmail);
        displayName = etSignUpDisplayName.getText().toString();
        if(isEmpty(etSignUpDisplayName))
            totWrongCount.add(true);

        if(!isEmpty(etSignUpEmail)){
            if (!emailErrorMsg.equals("")){
                totWrongCount.add(true);
                etSignUpEmail.setError(emailErrorMsg);
            }
        }
        else
            totWrongCount.add(true);
        // Because of short-circuit evaluation, an empty confirm field means the password field is
        // not checked here. Only the confirm field gets "Empty field!".
        if(!isEmpty(etSignUpCfrmPassword) && !isEmpty(etSignUpPassword)){
            if (!pwd.equals(conPwd)){
                totWrongCount.add(true);
                etSignUpCfrmPassword.setError("Passwords do not match");
            }
        }
        else
            totWrongCount.add(true);
        // Uses the trimmed password, so "abc12 " has length 5 and fails even when both fields
        // match.
        if (pwd.length() < 6) {
            totWrongCount.add(true);
            etSignUpPassword.setError("Password must be a minimum of 6 characters");
        }
        // A custom view that fails isValid is marked according to its type, matched without regard
        // to case. A checkbox group with more than one value marks its header, and otherwise its
        // single checkbox is marked. A type not listed still counts as a failure but gets no mark.
        if(customViewList!=null){
            Iterator<CustomSignUpView> iter = customViewList.iterator();

            while (iter.hasNext()) {
                CustomSignUpView customSignUpView = iter.next();
                if(customSignUpView!=null){

                    if(!customSignUpView.isValid()){
                        if(customSignUpView.getType().equalsIgnoreCase("checkbox-group")){
                            if(customSignUpView.getValues()!=null && customSignUpView.getValues().length()>1)
                                customSignUpView.setHeaderError(customSignUpView.getTvHeader(), "Must be checked");

                            else
                                customSignUpView.setCheckBoxError(customSignUpView.getCheckBox());
                        }
                        if(customSignUpView.getType().equalsIgnoreCase("radio-group")){
                            customSignUpView.setHeaderError(customSignUpView.getTvHeader(), "Must be checked");
                        }
                        if(customSignUpView.getType().equalsIgnoreCase("textarea")||customSignUpView.getType().equalsIgnoreCase("text")||customSignUpView.getType().equalsIgnoreCase("number")||customSignUpView.getType().equalsIgnoreCase("header")||customSignUpView.getType().equalsIgnoreCase("date")){
                            customSignUpView.setEditableError(customSignUpView.getEditText());
                        }
                        totWrongCount.add(true);
                    }
                }

            }
        }
        //if the arraylist has any entry then form is invalid
        if (totWrongCount.size() > 0)
            valid = false;
        return valid;
    }

    private Object[] processSignUp(boolean isSkipUser) {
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

            // Set here so the success handler stores the display name from the email that was just
            // registered.
            currentSignInEmail = enteredEmail;
            return MBlurbUtils.bookshelfregisterAndSetAccessToken(mContext,
                    enteredEmail + ":" + pwd + ":" + displayName,
                    displayName, PapyrusConst.DEVICE_UNITQUE_ID, entityName, entityValue, isSkipUser, true,customFields);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Failures while showing are caught and only logged, so a dialog that cannot show does not
     * crash the request flow.
     */
    private void showDialog(String msg, String title) {
        try {
            pdDialog.setTitle(title);
            pdDialog.setMessage(msg);
            pdDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideDialog() {
        pdDialog.dismiss();
    }

    /**
     * Does nothing unless the sign-up screen is showing, which guards the keyboard Done path. Both
     * callers here pass false for isSkipUser.
     */
    @SuppressLint("NewApi")
    private void onSubmitSignUp(boolean isSkipUser) {

        switch (currentShowingScreen) {
        case SIGN_UP:
            if (validateForm()) { 
                if(customViewList != null){
                    JSONArray jsonArrayParent=new JSONArray();

                    // Each custom view becomes {type, id, value}, or for checkbox and radio groups
                    // {type, id, values:[{id, value}...]}. A group with an empty map gets no
                    // "values" key. A JSONException drops just that field.
                    for(CustomSignUpView customView:customViewList){
                        if(customView.getView() != null){
                            JSONObject jsonObject=new JSONObject();

                            try {
                                jsonObject.put("type", customView.getType());
                                jsonObject.put("id", customView.getKeyId() );
                                if(customView.getKeyType().equalsIgnoreCase("checkbox-group")||customView.getKeyType().equalsIgnoreCase("radio-group")){
                                    HashMap<String, String> hashMap=customView.getCheckBoxMap();

                                    if(hashMap != null && hashMap.size()>0){
                                        JSONArray jsonArray=new JSONArray();
                                        for (String key : hashMap.keySet())  {
                                            JSONObject valueObject=new JSONObject();
                                            valueObject.put("id", key);
                                            valueObject.put("value", hashMap.get(key));
                                            jsonArray.put(valueObject);
                                        }
                                        jsonObject.put("values", jsonArray);
                                    }

                                }
                                else
                                    jsonObject.put("value", customView.getValue() );
                                jsonArrayParent.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    // The JSON array is embedded as text inside a User/CustomSignupFieldsJson XML
                    // wrapper, for example "<User>\n <CustomSignupFieldsJson>[{...}]
                    // </CustomSignupFieldsJson>\n</User>".
                    customFields="<User>\n <CustomSignupFieldsJson>"
                            +jsonArrayParent.toString()+
                            " </CustomSignupFieldsJson>\n</User>";
                }
                if (!Utils.checkNetworkStatus(mContext))
                    showToast(mContext.getResources().getString(R.string.str_no_network_msg));
                else {
                    showDialog("Signing Up", "");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        new SignUpAsynchronous().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,isSkipUser);
                    else
                        new SignUpAsynchronous().execute(isSkipUser);
                }
            }
            else{

                // The action button dismisses the bar through the snackbar field, which holds this
                // instance by the time the button can be tapped.
                snackbar=Snackbar.make(llMain, "Fill all the required fields!", Snackbar.LENGTH_LONG)
                        .setAction("OK", new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                snackbar.dismiss();
                            }
                        });

                View sbView = snackbar.getView();
                snackbar.setActionTextColor(Color.RED);
                sbView.setBackgroundColor(Color.parseColor("#99303333"));
                TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                TextView snackbarActionTextView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_action);
                textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/Raleway-Regular.otf" ));
                snackbarActionTextView.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/Raleway-Regular.otf" ));
                textView.setTextColor(Color.YELLOW);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextSize(18);
                snackbarActionTextView.setTextSize(18);
                // This overrides LENGTH_LONG, so the bar shows for 800 ms.
                snackbar.setDuration(800);

                llMain.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                snackbar.show();

            }
            break;
        }
    }

    // Code to initialise views based on Sign up or Sign In request
    private void showScreen(int screenType) {

        // Repeating the current screen does nothing, so the SIGN_UP fetch and the fade animation
        // run only on an actual switch.
        if ((currentShowingScreen != screenType)) {
            currentShowingScreen = screenType;
            switch (screenType) {
            case SIGN_IN:
                llSignInContent.setVisibility(View.VISIBLE);
                llSignUpContent.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                llMain.setVisibility(View.VISIBLE);

                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                llSignInContent.startAnimation(anim);
                btnSignup.setTextColor((Color.parseColor("#000000")));
                btnSignIn.setTextColor(Color.parseColor("#FFFFFF"));
                btnSignIn.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
                btnSignup.setBackgroundColor(Color.parseColor("#ffffff"));
                break;

            case SIGN_UP:
                llSignInContent.setVisibility(View.GONE);
                llSignUpContent.setVisibility(View.VISIBLE);
                // While custom fields are unloaded, the spinner hides the form until
                // GetCustomSignUp finishes. That task's own showScreen(SIGN_UP) call then does
                // nothing, because this screen is already current.
                if(closeSignUpData){
                    progressBar.setVisibility(View.VISIBLE);
                    llMain.setVisibility(View.GONE);
                    if(Utils.doExecuteOnExecutor()){
                        new GetCustomSignUp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else{
                        new GetCustomSignUp().execute();
                    }
                }
                Animation anim1 = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                llSignUpContent.startAnimation(anim1);

                btnSignup.setTextColor(Color.parseColor("#FFFFFF"));
                btnSignIn.setTextColor((Color.parseColor("#000000")));
                btnSignup.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
                btnSignIn.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            }
        }
    }

    /**
     * Shown when sign-up reports an existing account. Ok copies the sign-up email into the sign-in
     * field and switches tabs.
     */
    private void showAlert() { 
        AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
        alert_box.setMessage("Sorry, it looks like "
                + enteredEmail
                + " belongs to an existing account. Would you like to sign in with this account?");
        alert_box.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 
                etSignInEmail.setText(etSignUpEmail.getText().toString().trim());
                showScreen(SIGN_IN);
            }
        });

        alert_box.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { } 
        });
        alert_box.show(); 
    }

    /**
     * With a null or empty message the dialog shows only its Ok button.
     * ProcessForgotPasswordAsynch can pass null here.
     */
    private void showAlertMessage(String msg) { 
        AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
        if(msg != null && !msg.equalsIgnoreCase(""))
            alert_box.setMessage(msg);
        alert_box.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { } 
        });
        alert_box.show(); 
    }

    /**
     * Runs processSignUp off the UI thread. The result array holds a Boolean success flag and a
     * message string. After a successful registration, previous user data is cleared without the
     * previous-user check the sign-in task makes.
     */
    private class SignUpAsynchronous extends AsyncTask<Boolean, Void, Object[]> {
        @Override
        protected Object[] doInBackground(Boolean... params) {
            boolean result = false;
            Object[] arrResult = processSignUp(params[0]);
            if((arrResult != null && (Boolean) arrResult[0]))
                result = true;
            if(result && MBComponent.baseLibraryActivity != null)
                Utils.clearPrevUserData(BookShelfTheme.arrShelfBundleApps, MBComponent.baseLibraryActivity);
            return arrResult;
        }

        @Override
        @SuppressLint("NewApi") 
        protected void onPostExecute(Object[] result) {
            super.onPostExecute(result);
            hideDialog();
            Object[] arrResult = result;
            if (arrResult != null) {
                // Success follows the sign-in path, except that the subscription check starts
                // without testing the access token and finish runs after the follow-up activity
                // starts.
                if ((Boolean) arrResult[0]) {
                    MBlurbUtils.storeUserDisplayname(mContext, currentSignInEmail);
                    MBConst.IS_LOGGED_IN = true;
                    storeLoginType();

                    if(Utils.doExecuteOnExecutor()){
                        new VerifyUserSubscriptionAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else{
                        new VerifyUserSubscriptionAsync().execute();
                    }
                    if(classToStartAfterSuccess != null){
                        Bundle extras = getIntent().getBundleExtra("BundleExtra");
                        extras.putBoolean("FROM_LOGIN", true);
                        PapyrusBaseLibraryActivity.startActivityWithClassName(mContext,classToStartAfterSuccess, extras);

                    }

                    finish(); 
                } else {
                    MBConst.IS_LOGGED_IN = false;
                    // A message containing "already" opens the switch-to-sign-in alert. Any other
                    // message appears as a toast.
                    if (((String) arrResult[1]).contains("already"))
                        showAlert();
                    else
                        showToast((String) arrResult[1]);
                }
            }
        }
    }

    /**
     * Fetches the subscription status for the current access token and writes it to the database
     * on the worker thread. No network, or a null stream, leaves the result null and skips the
     * write.
     */
    public class VerifyUserSubscriptionAsync extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            InputStream in = null;
            if (Utils.checkNetworkStatus(mContext))
                in = SocialLayer.verifySubscrition(MBConst.ACCESS_TOKEN);
            String[] arrResult = null;
            if (in != null) {
                // The requested node names fix the array order that insertOrUpdateDB indexes into.
                arrResult = XMLUtils.getDocNodeValue(in,
                        new String[]{"StatusCode", "Status", "StartDate", "ExpiryDate", "Message"}, false);
                insertOrUpdateDB(arrResult);
            }
            return arrResult;
        }
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Requests a password reset for currentSignInEmail and returns the text to display.
     */
    private class ProcessForgotPasswordAsynch extends AsyncTask<String , Void, String> {
        @Override
        protected String doInBackground(String... params) {
            InputStream inputStream = SocialLayer.getForgotPassword(currentSignInEmail);
            String[] arrNodeValues = XMLUtils.getDocNodeValue(inputStream,
                    new String[]{"StatusCode", "Status", "Value", "Message"}, false);
            // An empty StatusCode returns null, so the alert appears without a message. Otherwise
            // the Message node at index 3 is shown.
            return (arrNodeValues[0] != null && arrNodeValues[0].equals("")) ? null : arrNodeValues[3];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideDialog();
            showAlertMessage(result);
        }
    }

    /**
     * Saves currLoginType through MBlurbUtils, so -1 is stored for a plain email login.
     */
    private void storeLoginType() {
        MBlurbUtils.storeLoginType(mContext, currLoginType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the progress dialog from outliving the activity window.
        if (pdDialog != null) {
            pdDialog.dismiss();
        }
        if (customFieldsArray != null)
            customFieldsArray = new JSONArray();

    }
    /**
     * Text views for a ViewSwitcher: white, 40 sp, centred at the top.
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
     * Refreshes the screen dimensions on every call. The first call also inflates the skip layout
     * at the current display width, binds its fields and buttons, and builds a dialog with a
     * transparent background that closes on an outside touch.
     */
    private void showSkipAlert() {
        DisplayUtils.setCurrentScreenDimension(mContext);
        if (skipAlertDialog == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.bookshelf_skip_login, null);
            view.setMinimumWidth(DisplayUtils.CURRENT_DISPLAY_WIDTH);
            tvMsg = (PTextView)view.findViewById(R.id.tvmsg);
            etEmail=(EditText)view.findViewById(R.id.etemail);
            // Records the email field's text at inflation time. The skip button sends this stored
            // value, not what the user types later.
            etEmailId=etEmail.getText().toString();
            tvContinue=(PTextView)view.findViewById(R.id.tvcontinue);
            tvSkipThis=(PTextView)view.findViewById(R.id.tvskipthis);
            // The layout's own background is kept when the theme colour is 0.
            if(BookShelfTheme.BOOKSHELF_THEME_COLOUR!=0){
                tvContinue.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
            }
            tvSkipThis.setId(BTN_SKIP_THIS);
            tvContinue.setId(BTN_CONTINUE);
            tvSkipThis.setOnClickListener(onAlertBtnsClicked);
            tvContinue.setOnClickListener(onAlertBtnsClicked);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(view);
            skipAlertDialog = builder.create();
            skipAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            skipAlertDialog.setCanceledOnTouchOutside(true);
        }
        skipAlertDialog.show();

    }
    private String etEmailId="";
    /**
     * The skip button sends the stored etEmailId with isSkipUser false. The continue button
     * validates the typed email and sends it with isSkipUser true. Both need a network connection
     * first.
     */
    private View.OnClickListener onAlertBtnsClicked = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case BTN_SKIP_THIS:
                if(Utils.checkNetworkStatus(mContext)){
                    showDialog("Signing in...", "");
                    AsyncTaskExecutor.executeConcurrently(
                            new ProcessSkipContinueAsync(etEmailId), new Boolean[]{false});

                }
                else
                    Toast.makeText(mContext, "This feature requires an active internet connection.", Toast.LENGTH_LONG).show();
                break;
            case BTN_CONTINUE:
                if(validEmail(etEmail)){
                    if(Utils.checkNetworkStatus(mContext)){
                        showDialog("Signing in...", "");
                        AsyncTaskExecutor.executeConcurrently(
                                new ProcessSkipContinueAsync(etEmail.getText().toString()), new Boolean[]{true});

                    }
                    else
                        Toast.makeText(mContext, "This feature requires an active internet connection.", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    };

    /**
     * Shown when the typed email belongs to an existing account. Ok closes this screen and
     * relaunches it in continue-user mode with that email.
     */
    private void showAlertSkip() { 
        AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
        alert_box.setMessage("Sorry, it looks like "
                + etEmail.getText().toString()
                + " belongs to an existing account. Would you like to sign in with this account?");
        alert_box.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 
                etEmail.setText(etEmail.getText().toString().trim());
                // The relaunch intent carries no "BundleExtra" bundle, so the new instance has no
                // follow-up class to start.
                Intent intent1=new Intent(mContext, BookShelfRegister.class);
                intent1.putExtra("fromContinueUser", true);
                intent1.putExtra("enteredEmailId", ""+etEmail.getText().toString().trim());
                finish();

                startActivity(intent1);
            }
        });

        alert_box.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { } 
        });
        alert_box.show(); 
    }

    /**
     * Registers or continues with an email given at construction time. After the call it clears
     * previous user data unless the stored "Previous_user_details" value equals
     * MBConst.MB_USERNAME_PASSWORD, whatever the result.
     */
    private class ProcessSkipContinueAsync extends AsyncTask<Boolean, Void, Object[]> {
        private String emailId = "";
        public ProcessSkipContinueAsync(String emailId) {
            this.emailId = emailId;
        }

        @Override
        protected Object[] doInBackground(Boolean... params) {
            Object[] result = processSkipOrContinue(emailId, params[0]);
            boolean isprevioususer= MBConst.MB_USERNAME_PASSWORD.equals(Utils.getDetails(mContext, "Previous_user_details", ""));
            if(MBComponent.baseLibraryActivity != null 
                    && !isprevioususer)
                Utils.clearPrevUserData(BookShelfTheme.arrShelfBundleApps, MBComponent.baseLibraryActivity);
            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            super.onPostExecute(result);
            hideDialog();
            Object[] arrResult = result;
            if (arrResult != null) {
                // On success it marks the user logged in, resets IS_STATS_ACCESS_TOKEN, starts the
                // follow-up activity if one was requested, and cancels the skip dialog.
                if ((Boolean) arrResult[0]) {
                    MBlurbUtils.storeUserDisplayname(mContext, currentSignInEmail);
                    MBConst.IS_LOGGED_IN = true;
                    MBConst.IS_STATS_ACCESS_TOKEN = false;

                    finishActivity();
                    skipAlertDialog.cancel();

                } else {
                    MBConst.IS_LOGGED_IN = false;
                    // An "already" message offers to relaunch in sign-in mode. Other messages
                    // appear as a toast.
                    if ((((String) arrResult[1]).contains("already"))){
                        showAlertSkip();

                    }
                    else
                        Toast.makeText(mContext, ""+arrResult[1], Toast.LENGTH_LONG).show();
                }
            }
        }
    }   

    private Object[] processSkipOrContinue(String emailId, boolean isSkipUser) {
        Object[] os = null; 
        try {
            os = MBlurbUtils.bookshelfregisterAndSetAccessToken(mContext, emailId + ":"
                    + "" + ":" + "", ""
                    , PapyrusConst.DEVICE_UNITQUE_ID, "", "", isSkipUser, false,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return os;
    }


    /**
     * Starts the follow-up activity with FROM_LOGIN set when one was requested, then hides the
     * progress dialog and closes.
     */
    public void finishActivity(){
        if(classToStartAfterSuccess != null){
            Bundle extras = getIntent().getBundleExtra("BundleExtra");
            extras.putBoolean("FROM_LOGIN", true);
            PapyrusBaseLibraryActivity.startActivityWithClassName(mContext,classToStartAfterSuccess, extras);
        }
        hideDialog();
        finish();
    }

    //for continueuser
    private boolean validEmail(EditText etEmail){
        // isEmpty sets "Empty field!" on the untrimmed text. Otherwise the trimmed email must get
        // an empty message back from loginValidation, or that message is shown as the field error.
        boolean isValid=false;
        String emailId=etEmail.getText().toString().trim();
        String emailErrorMsg = Utils.loginValidation(emailId);
        if(!isEmpty(etEmail)){
            if (emailErrorMsg.equals(""))
                isValid=true;
            else{
                etEmail.setError(emailErrorMsg);

            }
        }
        return isValid;
    }

    /**
     * True until a fetch receives a stream from the server. It is written on the worker thread and
     * read on the UI thread to decide whether sign-up needs a fetch first.
     */
    boolean closeSignUpData = true;
    /**
     * Loads the server's custom sign-up definition and builds views from it on the worker thread,
     * then attaches them on the UI thread.
     */
    private class GetCustomSignUp extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... strings) {

            // A new list is created for each fetch, so views from an earlier attempt are not kept
            // in it.
            customViewList = new ArrayList<>();
            DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
            InputStream inputStream = SocialLayer.getCustomSignUpData();
            try {
                if(inputStream != null) {
                    // Cleared as soon as a stream arrives, so a later parse error still counts as
                    // loaded. In that case the form shows with whatever views were built.
                    closeSignUpData = false;

                    DocumentBuilder dBuilder = dbfactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(inputStream);
                    // Every CustomSignupFieldsJson element is parsed, and its views are appended
                    // to the same list.
                    NodeList tempList = doc.getElementsByTagName("CustomSignupFieldsJson");
                    for (int n = 0; n < tempList.getLength(); n++) {
                        Element shelfElement = (Element) tempList.item(n);
                        String jsonData = shelfElement.getTextContent();
                        customFieldsArray = new JSONArray(jsonData);
                        if(customFieldsArray != null)
                            parseJson(customFieldsArray);
                    }
                }else {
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On failure it shows a toast, falls back to sign-in, and drops the list so validation
            // skips the custom checks.
            if(closeSignUpData){
                Utils.showToast(mContext, "Unable to SignUp. Please Try Again!");
                showScreen(SIGN_IN);
                customViewList= null;
            }else {
                if(customViewList != null){
                    for(CustomSignUpView customView:customViewList){
                        if(customView.getView() != null){
                            llCustomViews.addView(customView.getView());
                        }
                    }
                }
                // Shows the sign-up tab after the views are attached, unless it is already
                // current.
                showScreen(SIGN_UP);
            }
            // Runs in both branches to undo the spinner that the SIGN_UP click or showScreen set
            // before the fetch.
            progressBar.setVisibility(View.GONE);
            llMain.setVisibility(View.VISIBLE);
        }
    }
}
