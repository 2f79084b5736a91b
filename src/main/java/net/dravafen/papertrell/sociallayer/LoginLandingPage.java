/*
 * Runs the sign-in landing screen. It offers Facebook and Twitter sign-in, opens BookShelfRegister
 * for email sign-in or sign-up, and offers a skip dialog that registers with an email address.
 * onCreate picks one of two layouts and then calls init, setSelector, setUI and initListener in
 * that order, because the later steps use the views and intent extras that init reads. Clicks go
 * through onClick, which switches on the view ids that init assigns. Background AsyncTasks call
 * the server helpers, store login state in static MBConst fields, and on success end in
 * finishActivity, which can start a follow-up activity named in the intent before closing.
 * onResume runs on every return to the screen: it shows or hides the skip row, runs a pending
 * action for a logged-in user, or logs out a Facebook session that was left behind.
 */
package net.dravafen.papertrell.sociallayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.customviews.CustomSelector;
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
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.MathUtils;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Turns off lint's API-level warnings for the whole class. Several newer calls, such as
 * executeOnExecutor and setStatusBarColor, are wrapped in Build.VERSION.SDK_INT checks where they
 * are called.
 */
@SuppressLint("NewApi")
public class LoginLandingPage extends MBBaseRegister implements View.OnClickListener,
        LoginButton.FBLoginListener, FacebookListener, TwitterListener {

    /**
     * Alert kind passed to the inherited showAlert when a returning user renames themselves in
     * onSkip.
     */
    private static final int ALERT_REGISTER_USER = 1;
    /**
     * Alert kind passed to the inherited showAlert when a social sign-in fails and the server
     * sends back a message.
     */
    private static final int ALERT_SIGN_IN_USER = 2;

    public static final String INSTANCE_ID_KEY = "instanceIdKey";
    /**
     * Intent key for an int action to run after sign-in. The value is read with a default of -1,
     * and -1 means there is nothing to do.
     */
    public static final String DO_ACTION_AFTER_SIGN_KEY = "doAction";
    public static final String COMMENT_STRING_EXTRA = "commentStringExtra";
    /**
     * Intent key for a display name to prefill. When it is absent, displayUserName asks the server
     * for one.
     */
    public static final String DISPLAY_NAME_KEY = "userName";
    /**
     * Intent key passed on to DoActionAsynch. When the key is missing it is read as true.
     */
    public static final String IS_EVERYONE_KEY = "isEveryOne";
    /**
     * Key for a class name, read from the "BundleExtra" bundle rather than from the top-level
     * extras. finishActivity starts that class after a successful sign-in, and showRegisterPage
     * passes it on to BookShelfRegister.
     */
    public static final String START_ACTIVITY_ON_SUCCESS = "startActivityOnSuccess";

    /**
     * Created in init only when social logins are enabled, so it stays null otherwise.
     * onActivityResult checks for null before using it.
     */
    private FaceBookExt mFaceBook;

    private Context mContext;
    private LoginButton btnFB;
    private Button btnTwitter;
    private EditText etDisplayName, etEmail;
    private PTextView tvSkip , tvTermsConditions, tvPrivacyPolicy,
                     tvSignIn,tvSkipThis,tvMsg;
    private Button btnSignUp;
    private String oldDisplayname,instanceId, instanceParentId, commentId,contextName;
    private ImageView ivBg;
    private LinearLayout llparentlayout,llMainContent, llNewUser,skiplayout,llcurved,lllayout;
    private PTextView tvplogo, tvskiptext;
    private ImageView tvLogo;
    private FrameLayout fltopbar;
    private ScrollView svlayout;
    private ImageButton btnServerSettings;
    
    /**
     * View ids given to the clickable views in init and initListener and matched in both click
     * switches. BTN_TWITTER has the same value as BTN_FACEBOOK, so both buttons get id 1. Only
     * btnTwitter is registered with onClick, so case 1 in that switch runs the Twitter flow.
     */
    private final int BTN_FACEBOOK             = 1;
    private final int BTN_TWITTER              = BTN_FACEBOOK;
    private final int BTN_SIGN_IN              = 2;
    private final int BTN_SKIP                 = 3;
    private final int BTN_SIGN_UP              = 4;
    private final int BTN_TERMS_AND_CONDITIONS = 5;
    private final int BTN_PRIVACY_POLICY       = 6;
    private final int BTN_SERVER_SETTINGS      = 7;
    /**
     * Ids for the two buttons inside the skip dialog. Only onAlertBtnsClicked handles them.
     */
    private final int BTN_SKIP_THIS            = 8;
    private final int BTN_CONTINUE             = 9;

    /**
     * Pending action code, taken from DO_ACTION_AFTER_SIGN_KEY in displayUserName. With -1,
     * doAction just finishes. With 2, doAction also passes the comment text and the context name
     * to DoActionAsynch.
     */
    private int doActionAfterSignIn = -1;
    private String commentExtra = "";
    private boolean isEveryOne;
    /**
     * Email text copied from the dialog field when the skip dialog is first built. The Skip This
     * button sends this copy, not whatever the user typed later.
     */
    private String etEmailId = ""; 
    /**
     * Set by GetUserNameAsynch to the first user the server returns for this device. onSkip reads
     * its userID when the typed name is left unchanged.
     */
    private UserListData selectedUserData = null;

    private LinearLayout.LayoutParams tvLogoParams = null,llMainContParam = null,etParams = null;
    private RelativeLayout.LayoutParams  llCurvedParam = null;
    /**
     * Chosen in onCreate by comparing two string resources. True selects the mb_register_home
     * layout (root llMain); false selects login_landing_page (root rlMain).
     */
    private boolean isPapertrellStandAlone = false;
    private boolean hideSkip = false;
    /**
     * Both read from the "BundleExtra" bundle in init. finishActivity passes redeemCode to the
     * follow-up activity.
     */
    String redeemCode = "", fromActivity = "";
    private String classToStartAfterSuccess = null;
    private TwitterApp mTwitter = null;
    /**
     * isNewDisplayName marks a display name generated locally because the server had none.
     * registeringUser records that onSkip started a register or login, so finishActivity then
     * reports RESULT_OK.
     */
    private boolean isNewDisplayName = false, registeringUser = false;
    /**
     * Trimmed display name taken in onSkip and returned by getCurrentUserName. It is empty until
     * onSkip runs.
     */
    private String currUserName = "";
    /**
     * Completion callbacks from DoActionAsynch. Each one, including a comment post with isSuccess
     * false, sets RESULT_OK and ends the screen through finishActivity.
     */
    private DoActionListener actionListener = new DoActionListener() {

        @Override
        public void onLovePostExecute() {
            setResult(RESULT_OK);
            finishActivity();

        }

        @Override
        public void onLikePostExecute() {
            setResult(RESULT_OK);
            finishActivity();
        }

        @Override
        public void onCommentPosted(boolean isSuccess) {
            setResult(RESULT_OK);
            finishActivity();

        }
    };

    boolean isactivitystarted =false;
    /**
     * Built on first use in showSkipAlert and reused afterwards, so the email typed in it survives
     * when the dialog is closed and reopened.
     */
    private AlertDialog skipAlertDialog = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pending transition is overridden right after super.onCreate so that the screen's
        // entry animation uses these animators.
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.animator.next_activity_in_1, R.animator.current_activity_out_1);

        // A recreated instance, for example after a configuration change or when the process is
        // restored, finishes at once instead of rebuilding its state from the bundle.
        if (savedInstanceState != null) {
            finish();
        } else {
            
             // Copies the saved notch flag into the global status-bar flag before any layout. If a
             // notch was recorded on an earlier launch, the status bar is shown straight away
             // instead of waiting for checkScreenVisivility to measure.
             PapyrusConst.IS_STATUSBAR_VISIBLE = SharedPref.getValueBookShelf(this, SharedPref.BookShelfSharedPrefKeys.IS_NOTCH_PRESENT, false);
             if(PapyrusConst.IS_STATUSBAR_VISIBLE)
             {
                 setStatusbarVisible();
             }
                  
            
            // The comparison ignores case, so a curr_app_type that differs from
            // app_type_stand_alone only in case still counts as stand-alone.
            isPapertrellStandAlone = getResources().getString(
                R.string.curr_app_type).equalsIgnoreCase(
                getResources().getString(R.string.app_type_stand_alone));

            if (isPapertrellStandAlone) {

                setContentView(R.layout.mb_register_home);
            } else {
                setContentView(R.layout.login_landing_page);
            }

            // Saves this class name under "lastActivityName" through Utils.saveDetails.
            Utils.saveDetails(getApplicationContext(), "lastActivityName",
                "" + this.getClass().getName());
            DisplayUtils.setScreenConfiguration(this);
            Utils.setHardWareFlags(getWindow());
            
            Utils.Logv("SkipUser", "SkipUser_inside_Login Landing Page : "
                        + START_ACTIVITY_ON_SUCCESS);

            // init must run first because setSelector, setUI and initListener all use view fields
            // it assigns. checkScreenVisivility runs last so that its layout listener measures the
            // fully built layout.
            init();
            setSelector();
            setUI();
            initListener();
           
            
            checkScreenVisivility();
            
        }
    }
    
    
    
    /**
     * Runs only when SharedPref.isNotchPresent reports false for the notch key. It adds a one-shot
     * layout listener to the root of whichever layout is in use. If the measured root is shorter
     * than PapyrusConst.SCREEN_HEIGHT, something such as a status bar is taking space. Example: a
     * screen height of 1920 and a root measured at 1848 calls isFullScreen(true) and paints the
     * root in the theme colour. A root measured at 1920 calls isFullScreen(false).
     */
    private void checkScreenVisivility()
    {
        if (!SharedPref.isNotchPresent(SharedPref.BookShelfSharedPrefKeys.IS_NOTCH_PRESENT)) {
        
        if (isPapertrellStandAlone) {
            final LinearLayout llMain = (LinearLayout) findViewById(R.id.llMain);
            llMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first callback, so the measure and the
                    // saved notch flag are written once, not on every later layout pass.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        llMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        llMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // getMeasuredHeight is valid here because onGlobalLayout fires after the
                    // layout pass has measured llMain.
                    int height = llMain.getMeasuredHeight();

                    if (height < PapyrusConst.SCREEN_HEIGHT) {
                        isFullScreen(true);
                        llMain.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
                    } else {
                        isFullScreen(false);
                    }

                }
            });
        } else {
            final RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.rlMain);
            rlMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        rlMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        rlMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // Same check as in the stand-alone branch, applied to the root of the
                    // login_landing_page layout.
                    int height = rlMain.getMeasuredHeight();

                    if (height < PapyrusConst.SCREEN_HEIGHT) {
                        rlMain.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
                        isFullScreen(true);
                    } else {
                        isFullScreen(false);
                    }
                }
            });

        }
        
    }
    
    
    }
    
    /**
     * With true, it clears the fullscreen window flag, sets the global and saved notch flags to
     * true, and shows a coloured status bar. With false, it only resets the two flags and leaves
     * the window flags as they were. It uses mContext, which init sets; the layout callback that
     * calls this method fires only after init has run.
     */
    private void isFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            PapyrusConst.IS_STATUSBAR_VISIBLE = true;
            // The flag is saved so that the next onCreate can show the status bar before layout,
            // without measuring again.
            SharedPref.setValueBookShelf(mContext, SharedPref.BookShelfSharedPrefKeys.IS_NOTCH_PRESENT, true);

            setStatusbarVisible();
        } else {
            PapyrusConst.IS_STATUSBAR_VISIBLE = false;
            SharedPref.setValueBookShelf(mContext, SharedPref.BookShelfSharedPrefKeys.IS_NOTCH_PRESENT, false);

        }
    }

    
    
    /**
     * On API 21 and above, it leaves fullscreen, makes the status bar translucent and tints it
     * with the theme colour. On older versions it does nothing.
     */
    private void setStatusbarVisible() {
        
        if(Build.VERSION.SDK_INT >= 21)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
        }
        
    }

    /**
     * btnFB is not registered with onClick here. Its login results arrive through the listener
     * callbacks that init passes to btnFB.init.
     */
    private void initListener() {
        Utils.Logv("SkipUser", "SkipUser_inside_Login Landing Page_initListener : "
                + START_ACTIVITY_ON_SUCCESS);
        
        // The server-settings id is assigned here, not in init. It has to be set before onClick
        // can match BTN_SERVER_SETTINGS.
        btnServerSettings.setId(BTN_SERVER_SETTINGS);
        btnServerSettings.setOnClickListener(this);
        
        btnTwitter.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        tvTermsConditions.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        tvSignIn.setOnClickListener(this);
    }

    /**
     * Pairs the Facebook, Twitter and Sign In views with their base colour and a variant at
     * opacity 99 built by ColorUtils. Sign Up only gets a flat theme-coloured background, with no
     * selector.
     */
    private void setSelector() {

        Utils.Logv("SkipUser", "SkipUser_inside_Login Landing Page_setselector : "
                + START_ACTIVITY_ON_SUCCESS);
        // The hex colour is parsed twice: once as it is, and once after ColorUtils has applied the
        // opacity.
        CustomSelector.setSelector(btnFB, Color.parseColor("#3B5997"),
            Color.parseColor(ColorUtils.getColorWithOpacity(99, "#3B5997")), 0);

        CustomSelector.setSelector(btnTwitter, Color.parseColor("#00ACEE"),
            Color.parseColor(ColorUtils.getColorWithOpacity(99, "#00ACEE")), 0);
        CustomSelector.setSelector(tvSignIn, BookShelfTheme.BOOKSHELF_THEME_COLOUR,
            Color.parseColor(ColorUtils.getintColorWithOpacity(99,BookShelfTheme.BOOKSHELF_THEME_COLOUR)), 0);
        
        btnSignUp.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);

    }

    private void init() {
        mContext = this;
        Utils.Logv("SkipUser", "SkipUser_inside_Login Landing Page_init : "
                + START_ACTIVITY_ON_SUCCESS);

        tvplogo = (PTextView) findViewById(R.id.tvpapertrelllogo);
        // The brand label is only changed in the non-stand-alone layout, and only when
        // SHOW_PAPERTRELL_BRAND is set. "true", in any case, shows it and any other value hides
        // it. Otherwise the layout's own visibility stays.
        if (!isPapertrellStandAlone && BookShelfTheme.SHOW_PAPERTRELL_BRAND != null) {
            if (tvplogo != null) {
                if (BookShelfTheme.SHOW_PAPERTRELL_BRAND != null) {
                    if (BookShelfTheme.SHOW_PAPERTRELL_BRAND.equalsIgnoreCase("true")) {
                        tvplogo.setVisibility(View.VISIBLE);
                    } else {
                        tvplogo.setVisibility(View.GONE);
                    }
                } else {
                    tvplogo.setVisibility(View.GONE);
                }
            }
        }
       
       
        lllayout = (LinearLayout) findViewById(R.id.lllayout);
        btnServerSettings = (ImageButton) findViewById(R.id.btnserversettings);
        btnFB = (LoginButton) findViewById(R.id.btnFb);
        btnTwitter = (Button) findViewById(R.id.btnTwitter);
        ivBg = (ImageView) findViewById(R.id.ivBackground);
        llparentlayout = (LinearLayout) findViewById(R.id.llparentlayout);
        svlayout = (ScrollView) findViewById(R.id.svlayout);
        
        llNewUser = (LinearLayout) findViewById(R.id.llNewUser);
        tvSkip = (PTextView) findViewById(R.id.tvskip1);
        tvskiptext = (PTextView) findViewById(R.id.tvskiptext);
        skiplayout = (LinearLayout) findViewById(R.id.skiplayout);
        // The new-user row follows the theme's SHOW_SIGNUP switch.
        if (BookShelfTheme.SHOW_SIGNUP) {
            llNewUser.setVisibility(View.VISIBLE);
        } else {
            llNewUser.setVisibility(View.GONE);
        }

        // The root id depends on the layout chosen in onCreate. Each layout is expected to contain
        // only its own root, llMain or rlMain.
        if (isPapertrellStandAlone) {
            findViewById(R.id.llMain).setBackgroundColor(
                BookShelfTheme.BOOKSHELF_THEME_COLOUR);
        } else {
            findViewById(R.id.rlMain).setBackgroundColor(
                BookShelfTheme.BOOKSHELF_THEME_COLOUR);
        }

        // On tablets the content is centred by changing its FrameLayout params, which assumes
        // llparentlayout sits in a FrameLayout. On phones the content is pinned to the top and
        // centred horizontally instead.
        if (DisplayUtils.isTabletDevice(mContext)) {
            FrameLayout.LayoutParams mparam = (android.widget.FrameLayout.LayoutParams) llparentlayout
                .getLayoutParams();
            mparam.gravity = Gravity.CENTER;
            llparentlayout.setLayoutParams(mparam);
        } else {
            llparentlayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }

        btnFB.setId(BTN_FACEBOOK);
        // Logs, under the tag KeyHash, the Base64 SHA digest of every signing certificate of the
        // net.dravafen.papertrell package. This is the key-hash form that Facebook app
        // registration uses. If that package is not installed, the NameNotFoundException is
        // ignored.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                "net.dravafen.papertrell", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Utils.Logv("KeyHash",
                    Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }
        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        tvTermsConditions = (PTextView) findViewById(R.id.tvtermsnconditions);

        // Labels are set in code; the Html underline tags make the three text links look like
        // links.
        tvSkip.setText("Skip");
        tvTermsConditions.setText(Html
            .fromHtml("<u>Terms &amp; Conditions</u>"));
        tvPrivacyPolicy = (PTextView) findViewById(R.id.tvprivacypolicy);
        tvPrivacyPolicy.setText(Html.fromHtml("<u>Privacy Policy</u>"));
        fltopbar = (FrameLayout) findViewById(R.id.flTopBar);
        tvSignIn = (PTextView) findViewById(R.id.tvSignIn);
        tvSignIn.setText(Html.fromHtml("<u>Sign In</u>"));
        btnSignUp.setText("Sign Up");
        // btnTwitter gets id 1 here, the same as btnFB above, because BTN_TWITTER equals
        // BTN_FACEBOOK.
        btnTwitter.setId(BTN_TWITTER);

        btnSignUp.setId(BTN_SIGN_UP);
        tvTermsConditions.setId(BTN_TERMS_AND_CONDITIONS);
        tvPrivacyPolicy.setId(BTN_PRIVACY_POLICY);
        tvSignIn.setId(BTN_SIGN_IN);
        tvSkip.setId(BTN_SKIP);

        Utils.setTypeFace(btnSignUp, mContext, "fonts/Raleway-SemiBold.otf");
        Utils.setTypeFace(tvSkip, mContext, "fonts/Raleway-SemiBold.otf");
        TextView tvTopLable = (TextView) findViewById(R.id.tvTopLable);
        Utils.setTypeFace(tvTopLable, mContext, "fonts/Raleway-SemiBold.otf");
        TextView tvOr = (TextView) findViewById(R.id.tvOr);
        Utils.setTypeFace(tvOr, mContext, "fonts/Raleway-SemiBold.otf");
        TextView tvNewUser = (TextView) findViewById(R.id.tvNewUser);
        Utils.setTypeFace(tvNewUser, mContext, "fonts/Raleway-SemiBold.otf");
        Utils.setTypeFace(btnFB, mContext, "fonts/Raleway-SemiBold.otf");
        Utils.setTypeFace(tvSignIn, mContext, "fonts/Raleway-SemiBold.otf");
        Utils.setTypeFace(btnTwitter, mContext, "fonts/Raleway-SemiBold.otf");
        // contextName is only replaced when the extra is present, so otherwise it stays null.
        // doAction passes it on as it is.
        if (getIntent().getStringExtra("contextName") != null) {
            contextName = getIntent().getStringExtra("contextName");
        }
        // hideSkip is read from the top-level extras and then overwritten from the "BundleExtra"
        // bundle whenever that bundle exists, so the bundle value wins. Bundle.getBoolean gives
        // false for a missing key.
        hideSkip = getIntent().getBooleanExtra("", false);

        // The "BundleExtra" bundle carries the redeem code, the calling screen and the follow-up
        // class. onResume reads the same bundle again for its own flags.
        Bundle extras = getIntent().getBundleExtra("BundleExtra");
        if (extras != null) {
        redeemCode = extras.getString("RedeemCode");
        fromActivity = extras.getString("FromActivity");
        hideSkip = extras.getBoolean("");
        classToStartAfterSuccess = extras .getString(START_ACTIVITY_ON_SUCCESS);
        }

        // The server-settings button is only visible in debug builds.
        if (!PapyrusConst.IS_DEBUG_MODE)
            btnServerSettings.setVisibility(View.GONE);

        // With social logins disabled, the social header, both social buttons and the "or" label
        // are hidden. The remaining content is then pinned to the top with 20px of vertical
        // padding, and mFaceBook is left null.
        if (getResources().getBoolean(R.bool.disableSocialLogins)) {
            findViewById(R.id.tvTopLable).setVisibility(View.GONE);
            btnFB.setVisibility(View.GONE);
            btnTwitter.setVisibility(View.GONE);
            findViewById(R.id.tvOr).setVisibility(View.GONE);
            lllayout.setGravity(Gravity.TOP);
            llparentlayout.setPadding(0, 20, 0, 20);
        } else {
            // The Facebook client is built from the facebook_api_key resource. btnFB is then bound
            // to it with the MBConst.FB_PERMS permissions, and this activity is passed as its
            // listener.
            mFaceBook = new FaceBookExt(getResources().getString(
                R.string.facebook_api_key));
            btnFB.init(this, mFaceBook, MBConst.FB_PERMS, this, true);
        }

    }

    /**
     * Plays the reverse pair of animators when leaving through the back button.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(R.animator.next_activity_in_2, R.animator.current_activity_out_2);

    }

    /**
     * Sizes the header to the top-bar height minus 3dp. Example: a 150px top bar at density 3.0
     * gives 150 - 9 = 141px. It then fills the background from the theme value.
     */
    private void setUI() {
        Utils.Logv("SkipUser", "SkipUser_inside_Login Landing Page_setUi : "
                + START_ACTIVITY_ON_SUCCESS);
        ImageView ivHeaderBG = (ImageView) findViewById(R.id.img_header_bg);
        fltopbar.getLayoutParams().height = PapyrusConst.layoutHeights
            .getTopBarHeight();

        ImageView ivHeaderInnerView = (ImageView) findViewById(R.id.ivHeaderInnerView);
        FrameLayout.LayoutParams headerParam = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, (int) (PapyrusConst.layoutHeights
                .getTopBarHeight() - (3.0f * PapyrusConst.DISPLAY_DENSITY)));
        ivHeaderBG.setLayoutParams(headerParam);
        BookShelfTheme.SetHeader(ivHeaderBG, ivHeaderInnerView);

        // The Glide bundle caps the width at the screen height, while GlideLib itself receives the
        // screen width.
        Bundle bundle = Utils.getBundleImageExtra();
        bundle.putInt("maxWidth", PapyrusConst.SCREEN_HEIGHT);
        if (BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE != null
            && !BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE.isEmpty()) {
            // A theme value starting with "#" is treated as a colour. Any other non-empty value is
            // treated as a file name under the bookshelf base directory and loaded with Glide.
            if (BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE.startsWith("#")) {
                ivBg.setBackgroundColor(Color
                    .parseColor(BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE));
            } else if (!BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE.equals("")) {
                File themefile = new File(
                    PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY
                        + File.separator
                        + BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE);
                GlideLib glideLib = new GlideLib(mContext, themefile,
                    PapyrusConst.SCREEN_WIDTH, bundle);

                // The load callbacks are empty, so a failed load leaves ivBg with its current
                // background and shows no message.
                glideLib.loadImageInto(ivBg, new GlideListener() {
                    @Override
                    public void onLoadingStarted() {
                    }

                    @Override
                    public void onLoadingFailed(GlideException e, Object source,
                            Target target, boolean isFirstResource,
                            ImageView imageView) {
                    }

                    @Override
                    public void onLoadingComplete(Bitmap loadedImage, int i,
                            int j) {
                    }
                });
            }
        } else {
            // With no background set in the theme, the background falls back to plain white.
            ivBg.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    /*
     * Fills the display name field; the user can change it before
     * registering.
     */
    @SuppressLint("NewApi")
    private void displayUserName() {
        // Besides the name, reads the pending-action extras that doAction needs later. The
        // instance id comes from the "instnaceId" key, spelled as shown.
        Intent extras = getIntent();
        String displayName = extras.getStringExtra(DISPLAY_NAME_KEY);

        doActionAfterSignIn = extras.getIntExtra(DO_ACTION_AFTER_SIGN_KEY, -1);
        commentExtra = extras.getStringExtra(COMMENT_STRING_EXTRA);
        instanceId = extras.getStringExtra("instnaceId");
        instanceParentId = extras.getStringExtra("instanceParentId");
        commentId = extras.getStringExtra("commentId");
        isEveryOne = extras.getBooleanExtra(IS_EVERYONE_KEY, true);

        // With no name in the intent, a progress dialog is shown and GetUserNameAsynch fills the
        // field when it finishes. Otherwise the given name becomes oldDisplayname, which onSkip
        // compares against to see whether the user changed it.
        if (displayName == null) {
            showDialog("Please wait...", "");
            // On API 11 and above the task runs on the thread pool, so it does not wait behind
            // other AsyncTasks on the default serial executor.
            if (Build.VERSION.SDK_INT >= 11)
                new GetUserNameAsynch().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
            else
                new GetUserNameAsynch().execute(new Void[] {});
        } else {
            oldDisplayname = displayName;
            etDisplayName.setText(displayName);
        }
    }

    /**
     * Runs on a background thread. With no network, or when the server stream is null, it returns
     * an empty list. Any parse error is printed, and the users collected so far are returned; for
     * example, a reply with no UserValues element throws inside the try and gives an empty list.
     */
    private ArrayList<UserListData> getUsersList() {
        ArrayList<UserListData> arrUserList = new ArrayList<UserListData>();

        if (Utils.checkNetworkStatus(mContext)) {

            InputStream in = SocialLayer
                .getUsers(PapyrusConst.DEVICE_UNITQUE_ID);
            if (in == null)
                return arrUserList;

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db;

            try {
                db = dbf.newDocumentBuilder();
                Document doc = db.parse(in);

                // Every child of the first UserValues element is treated as one user record, and
                // its own children are scanned for fields.
                NodeList nodeList = doc.getElementsByTagName("UserValues")
                    .item(0).getChildNodes();

                for (int i = 0; i < nodeList.getLength(); i++) {
                    NodeList currNodeList = nodeList.item(i).getChildNodes();
                    String nodeName, nodeValue, displayName = null, userId = null;
                    for (int j = 0; j < currNodeList.getLength(); j++) {
                        nodeName = currNodeList.item(j).getNodeName();
                        nodeValue = currNodeList.item(j).getTextContent();
                        // An Entityname child whose text is DisplayName means the value is in the
                        // next sibling, so j is advanced past it. Example: the children UserID=42,
                        // Entityname=DisplayName, Value=Ann produce UserListData("42", "Ann").
                        if (nodeName.equalsIgnoreCase("Entityname")
                            && nodeValue.equalsIgnoreCase("DisplayName")) {
                            j++;
                            displayName = currNodeList.item(j).getTextContent();
                        } else if (nodeName.equalsIgnoreCase("UserID")) {
                            userId = nodeValue;
                        }

                    }

                    // Records without a display name are dropped. A record with a name but no
                    // UserID is kept with a null userId.
                    if (displayName != null) {
                        UserListData userData = new UserListData(userId,
                            displayName);
                        arrUserList.add(userData);
                    }
                }

                in.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return arrUserList;
    }

    /**
     * Makes a placeholder name such as user4821 when MathUtils returns 4821.
     */
    private String getRandomUserName() {
        return "user" + MathUtils.getRandomNumber(10000);
    }

    @SuppressLint("NewApi")
    private void onSkip() {

        // Captures the trimmed name first, so getCurrentUserName reports it even if the screen
        // closes at once because there is no network.
        currUserName = etDisplayName.getText().toString().trim();
        if (!Utils.checkNetworkStatus(mContext)) {
            finishActivity();
            return;
        }
        // A blank name does nothing here. A generated name is registered directly. A returning
        // user who changed the name is asked to confirm before a new user is created. An unchanged
        // name logs in again as selectedUserData through LoginUserAsynch.
        if (currUserName.equals("") == false) {

            if (isNewDisplayName || !oldDisplayname.equalsIgnoreCase(currUserName)) {
                registeringUser = true;
                if (isNewDisplayName) {
                    registerUser(currUserName);
                } else {
                    showAlert(ALERT_REGISTER_USER,
                        "You have Likes & Comments associated with '"
                            + oldDisplayname
                            + "'. Do you want to create a new user?",
                        etDisplayName.getText().toString().trim(), 1);
                }
            } else if (oldDisplayname.equalsIgnoreCase(currUserName)) {

                showDialog("Please wait..", "");
                registeringUser = true;
                // USER_ID is set before the login request. LoginUserAsynch clears it to an empty
                // string if the login fails.
                MBConst.USER_ID = selectedUserData.userID;
                if (Build.VERSION.SDK_INT >= 11) {
                    new LoginUserAsynch().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        selectedUserData.userID);
                } else {
                    new LoginUserAsynch().execute(selectedUserData.userID);
                }

            }
        }

        if (currUserName.equals("") == false && registeringUser == false) {
            if (MBConst.IS_STATS_ACCESS_TOKEN
                || doActionAfterSignIn == -1) {
                finishActivity();
            } else {
                showDialog("Please wait..", "");
                doAction();
            }
        }

    }

    /**
     * Runs the pending action from the intent. With -1 it finishes at once. Otherwise
     * DoActionAsynch carries it out, and actionListener ends the screen. Only action 2 gets
     * parameters, the comment text and the context name; every other action runs with null
     * parameters.
     */
    @Override
    @SuppressLint("NewApi")
    public void doAction() {
        if (doActionAfterSignIn == -1) {
            finishActivity();
        } else {
            String[] params = null;
            if (doActionAfterSignIn == 2) {
                params = new String[] {commentExtra, contextName };
            }

            if (Build.VERSION.SDK_INT >= 11) {
                DoActionAsynch prcText = new DoActionAsynch(mContext,
                    instanceId, doActionAfterSignIn, actionListener, contextName,
                    isEveryOne, instanceParentId, commentId);
                prcText.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    params);
            } else {
                DoActionAsynch prcText = new DoActionAsynch(mContext,
                    instanceId, doActionAfterSignIn, actionListener, contextName,
                    isEveryOne, instanceParentId, commentId);
                prcText.execute(params);
            }
        }
    }

    /**
     * The inherited progress dialog is dismissed here so that it does not outlive the activity's
     * window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pdDialog != null)
            pdDialog.dismiss();
    }

    /**
     * Runs on every resume, so state changed by screens started from here, such as
     * BookShelfRegister, is checked again when the user comes back. There are three cases: not
     * logged in with email, so only the skip row is updated; logged in, so the pending action
     * runs; otherwise, a valid Facebook session is logged out when FB_USER_ID is "-1".
     */
    @Override
    protected void onResume() {

        super.onResume();
        Utils.Logv("SkipUser", "SkipUser_inside_Login Landing Page_onResume : "
                + START_ACTIVITY_ON_SUCCESS);

        if (!MBlurbUtils.isLoggedInWithEmail(mContext)) {

            boolean fromSettings = false, fromRedeem = false;
            if (getIntent().getBundleExtra("BundleExtra") != null) {
                fromSettings = getIntent().getBundleExtra("BundleExtra")
                    .getBoolean("FROM_MENU_SETTINGS", false);
                 fromRedeem = getIntent().getBundleExtra("BundleExtra")
                    .getBoolean("fromRedeem", false);
                 
            }
            Utils.Logv("SkipUser",
                "SkipUser_inside_Login Landing Page_onResume_isLoggedInWithEmail : "
                        + START_ACTIVITY_ON_SUCCESS + "FROM_MENU_SETTINGS :"
                        + fromSettings);
            // The skip row is hidden when the caller asked for that, when the screen was opened
            // from the settings menu or from a redeem flow, or when any calling screen is named in
            // fromActivity.
            if (hideSkip || fromSettings || fromRedeem
                || (fromActivity != null && !fromActivity.equalsIgnoreCase(""))) {
                skiplayout.setVisibility(View.GONE);

            } else {
                skiplayout.setVisibility(View.VISIBLE);
            }

        } else if (MBlurbUtils.mbIsUserLoggedIn(mContext)) {
            Utils.Logv("SkipUser",
                "SkipUser_inside_Login Landing Page_onResume_mbIsUserLoggedIn : "
                        + START_ACTIVITY_ON_SUCCESS);
            showDialog("Please wait", "");
            doAction();
        } else {

            try {
                // FB_USER_ID is "-1" after a failed Facebook id request, see onFBIDRequestError. A
                // session that is still valid is then logged out on both the button and the
                // client, but only while online.
                if (MBConst.FB_USER_ID.equals("-1")) {
                    if (mFaceBook.isSessionValid()
                        && Utils.checkNetworkStatus(mContext)) {
                        Utils.Logd("facebookLogout", "facebookLogout");
                        btnFB.logout();
                        mFaceBook.logout(mContext);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Every exit path goes through here. RESULT_OK is set only after onSkip started a register or
     * login. A follow-up class, if one was given, is started next: depending on fromActivity it
     * gets a bundle holding the redeem code or no bundle at all. Finally the progress dialog is
     * hidden and the activity finishes.
     */
    @Override
    public void finishActivity() {
        if (registeringUser)
            setResult(RESULT_OK);
       
        if (classToStartAfterSuccess != null) {
            if (fromActivity != " ") {
                Bundle b = new Bundle();
                b.putString("RedeemCode", redeemCode);
                Utils.Logv("ABCD", "redeemCode" + redeemCode);
                PapyrusBaseLibraryActivity.startActivityWithClassName(mContext,
                    classToStartAfterSuccess, b);
            } else
                PapyrusBaseLibraryActivity.startActivityWithClassName(mContext,
                    classToStartAfterSuccess, null);
        }

        hideDialog();
        finish();
    }

    /* Methods related to UI onClick events */

    private void showRegisterPage(boolean showSignUpScreen, int signUpType, String emailToFill) {
        // Builds two bundles for BookShelfRegister. "bundleExtras" holds the showScreen flag (true
        // opens sign-up), a loginType only for sign-up, any action string from the intent, and the
        // email to prefill. "BundleExtra" holds the redeem code when one exists and the follow-up
        // class, under the same key this activity reads.
        Utils.Logv("SkipUser", "SkipUser_inside_Login Landing Page_switch_showRegisterPage_function : "
                + START_ACTIVITY_ON_SUCCESS);
        Intent intent = new Intent(mContext, BookShelfRegister.class);
        Bundle extras = new Bundle();
        // Passes on the activity to start after a successful sign in.
        Bundle pageExtras = new Bundle();
        extras.putBoolean("showScreen", showSignUpScreen);
        if (showSignUpScreen)
            extras.putInt("loginType", signUpType);
        if (!TextUtils.isEmpty(redeemCode)) {
            pageExtras.putString("RedeemCode", redeemCode);
        }
        
        String action = getIntent().getStringExtra("");
        if (!TextUtils.isEmpty(action)) {
           extras.putString("", action);
        }
        extras.putString("signInUserName", emailToFill);
        pageExtras.putString(START_ACTIVITY_ON_SUCCESS, classToStartAfterSuccess);
        intent.putExtra("bundleExtras", extras);
        intent.putExtra("BundleExtra", pageExtras);

        startActivity(intent);
    }

    /**
     * AboutActivity receives the nodeValue that onClick picks: 2 for terms and conditions, 3 for
     * the privacy policy.
     */
    private void showAboutPage(int nodeValue) {
        Intent intent = new Intent(mContext, AboutActivity.class);
        intent.putExtra("nodeValue", nodeValue);
        startActivity(intent);
    }

    /**
     * Sign In and Sign Up first check the network, and Utils shows a toast when offline. Skip
     * opens the email dialog. Server settings is started by its class name through
     * PapyrusBaseLibraryActivity.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case BTN_TWITTER:
            Utils.Logv("SkipUser", "SkipUser_inside_Login Landing Page_switch_btn_twitterclicked : "
                        + START_ACTIVITY_ON_SUCCESS);
            onTwitterClicked();
            break;
        case BTN_SIGN_IN:
            if(Utils.checkNetworkAndShowToast(mContext, true)){
            Utils.Logv("SkipUser", "SkipUser_inside_Login Landing Page_switch_btn_sign_in : "
                        + START_ACTIVITY_ON_SUCCESS);
           showRegisterPage(false, -1, "");
            }
            break;
        case BTN_SKIP:
            Utils.Logv("SkipUser", "SkipUser_inside_Login Landing Page_switch_btn_skip : "
                        + START_ACTIVITY_ON_SUCCESS);
            showSkipAlert();
            break;
        case BTN_SIGN_UP:
            if(Utils.checkNetworkAndShowToast(mContext, true)){
            Utils.Logv("SkipUser", "SkipUser_inside_Login Landing Page_switch_btn_sign_up : "
                        + START_ACTIVITY_ON_SUCCESS);
            showRegisterPage(true, -1, "");
            }
            break;
        case BTN_TERMS_AND_CONDITIONS:
            Utils.Logv("SkipUser", "SkipUser_inside_Login Landing Page_switch_btn_BTN_TERMS_AND_CONDITIONS : "
                        + START_ACTIVITY_ON_SUCCESS);
            showAboutPage(2);
            break;
        case BTN_PRIVACY_POLICY:
            Utils.Logv("SkipUser", "SkipUser_inside_Login Landing Page_switch_btn_BTN_PRIVACY_POLICY : "
                        + START_ACTIVITY_ON_SUCCESS);
            showAboutPage(3);
            break;
        case BTN_SERVER_SETTINGS:
            Utils.Logv("SkipUser", "SkipUser_inside_Login Landing Page_switch_btn_serversettings : "
                        + START_ACTIVITY_ON_SUCCESS);
            PapyrusBaseLibraryActivity.startActivityWithClassName(
                mContext,
                "net.dravafen.papertrell.bookshelf.BookShelfServersettings",
                null);
            break;
        }
    }

    /* Method related to skip alert dialog */
    private View.OnClickListener onAlertBtnsClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both buttons need a network connection and show a toast otherwise. Skip This sends
            // the saved etEmailId with the task parameter false. Continue first checks the field
            // with validEmail, then sends the current text with true. The parameter becomes
            // isSkipUser in processSkipOrContinue.
            switch (v.getId()) {
            case BTN_SKIP_THIS:
                if (Utils.checkNetworkStatus(mContext)) {
                    showDialog("Signing in...", "");
                    AsyncTaskExecutor.executeConcurrently(
                        new ProcessSkipContinueAsync(etEmailId), new Boolean[] {false});
                } else
                    Toast.makeText(mContext,
                        "This feature requires an active internet connection.",
                        Toast.LENGTH_LONG).show();
                break;
            case BTN_CONTINUE:
                if (validEmail(etEmail)) {
                    if (Utils.checkNetworkStatus(mContext)) {
                        showDialog("Signing in...", "");
                        AsyncTaskExecutor.executeConcurrently(
                            new ProcessSkipContinueAsync(etEmail.getText().toString()),
                            new Boolean[] {true});
                    } else
                        Toast.makeText(mContext,
                            "This feature requires an active internet connection.",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    };

    /*
     * Method related to show skip alert dialog
     */
    private void showSkipAlert() {

        // Refreshes DisplayUtils' current screen size first, so that the dialog's minimum width
        // matches the current orientation.
        DisplayUtils.setCurrentScreenDimension(mContext);

        // The dialog is built only once, from bookshelf_skip_login. The Continue button is tinted
        // only when the theme colour is non-zero, the window background is transparent, and
        // touching outside closes the dialog.
        if (skipAlertDialog == null) {

            LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.bookshelf_skip_login, null);
            view.setMinimumWidth(DisplayUtils.CURRENT_DISPLAY_WIDTH);

            tvMsg = (PTextView) view.findViewById(R.id.tvmsg);
            etEmail = (EditText) view.findViewById(R.id.etemail);
            etEmailId = etEmail.getText().toString();
            tvContinue = (PTextView) view.findViewById(R.id.tvcontinue);
            tvSkipThis = (PTextView) view.findViewById(R.id.tvskipthis);

            if (BookShelfTheme.BOOKSHELF_THEME_COLOUR != 0)
                tvContinue
                    .setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);

            tvSkipThis.setId(BTN_SKIP_THIS);
            tvContinue.setId(BTN_CONTINUE);

            tvSkipThis.setOnClickListener(onAlertBtnsClicked);
            tvContinue.setOnClickListener(onAlertBtnsClicked);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(view);

            skipAlertDialog = builder.create();
            skipAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            skipAlertDialog.setCanceledOnTouchOutside(true);
        }
        skipAlertDialog.show();

    }
    
    /**
     * Continue button of the skip dialog, assigned in showSkipAlert.
     */
    private PTextView tvContinue;
    
    /**
     * Shown when the skip or continue request reports that the email is already taken. Ok opens
     * BookShelfRegister with fromContinueUser and the trimmed email to sign in with. Cancel only
     * closes the alert.
     */
    private void showAlert() {
        AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
        alert_box
            .setMessage("Sorry, it looks like "
                   + etEmail.getText().toString()
                   + " belongs to an existing account. Would you like to sign in with this account?");
        alert_box.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                etEmail.setText(etEmail.getText().toString().trim());
                Intent intent = new Intent(mContext, BookShelfRegister.class);
                intent.putExtra("fromContinueUser", true);
                intent.putExtra("enteredEmailId", ""
                    + etEmail.getText().toString().trim());
                startActivity(intent);
            }
        });
        alert_box.setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        alert_box.show();
    }

    /**
     * Runs the register call off the main thread, then hands its Object[] result to onPostExecute.
     * result[0] is a success Boolean and result[1] is the message used on failure.
     */
    private class ProcessSkipContinueAsync extends
            AsyncTask<Boolean, Void, Object[]> {

        private String emailId = "";

        public ProcessSkipContinueAsync(String emailId) {
            this.emailId = emailId;
        }

        @Override
        protected Object[] doInBackground(Boolean... params) {
            Object[] result = processSkipOrContinue(emailId, params[0]);

            // After the register call returns, the current credentials are compared with the saved
            // "Previous_user_details". When they differ and a base library activity exists, data
            // left by the previous user is cleared for the shelf apps.
            boolean isprevioususer = MBConst.MB_USERNAME_PASSWORD.equals(Utils
                .getDetails(mContext, "Previous_user_details", ""));

            if (MBComponent.baseLibraryActivity != null && !isprevioususer)
                Utils.clearPrevUserData(BookShelfTheme.arrShelfBundleApps,
                    MBComponent.baseLibraryActivity);
            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            super.onPostExecute(result);
            hideDialog();

            // A null result, meaning the register call threw, only hides the progress dialog, and
            // the skip dialog stays open.
            if (result != null) {
                if ((Boolean) result[0]) {
                    MBConst.IS_LOGGED_IN = true;
                    MBConst.IS_STATS_ACCESS_TOKEN = false;
                    finishActivity();
                    skipAlertDialog.cancel();
                }

                else {
                    MBConst.IS_LOGGED_IN = false;
                    // A failure message containing "already" offers to sign in with the existing
                    // account. Any other message is shown as a long toast.
                    if (((String) result[1]).contains("already")) {
                        showAlert();
                    } else
                        Toast.makeText(mContext, "" + result[1],
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private Object[] processSkipOrContinue(String emailId, boolean isSkipUser) {
        Object[] skipResult = null;
        try {
            skipResult = MBlurbUtils.bookshelfregisterAndSetAccessToken(
                mContext, emailId + "::", "", PapyrusConst.DEVICE_UNITQUE_ID,
                "", "", isSkipUser, false, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return skipResult;
    }

    /**
     * Returns true only when the trimmed text is non-empty and Utils.loginValidation gives an
     * empty message. An empty field gets "Empty field!" from isEmpty; any other validation message
     * is shown as the field error.
     */
    private boolean validEmail(EditText etEmail) {
        boolean valid = false;
        String emailId = etEmail.getText().toString().trim();

        String emailErrorMsg = Utils.loginValidation(emailId);

        if (isEmpty(etEmail)) {
        } else if (!emailErrorMsg.equals("")) {
            etEmail.setError(emailErrorMsg);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Whitespace-only text counts as empty. Setting the error on the field is a side effect of
     * this check.
     */
    private boolean isEmpty(EditText et) {
        boolean empty = false;
        if (et.getText().toString().trim().equals("")) {
            et.setError("Empty field!");
            empty = true;
        }
        return empty;
    }

    /* Social network signIn */

    private void onTwitterClicked() {
        // Builds a fresh TwitterApp from the resource keys on each click, with a dialog listener
        // that reports back to this activity. It then clears any stored token and Twitter values.
        mTwitter = new TwitterApp(mContext, getResources().getString(
            R.string.twitter_api_key), getResources().getString(
            R.string.twitter_api_key_secret));
        mTwitter.setListener(new TwitterDialogListener(mTwitter, this));
        mTwitter.resetAccessToken();
        MBlurbUtils.clearTwitterValues(mContext);
        // A usable T_USER_ID (not null, not empty and not "-1") goes straight to completion.
        // Otherwise an existing token only supplies the user id, and with no token the authorize
        // flow starts and reports back through the listener.
        if (MBConst.T_USER_ID != null && !MBConst.T_USER_ID.equals("")
            && !MBConst.T_USER_ID.equals("-1"))
            onTwDialogComplete(null);
        else {
            if (mTwitter.hasAccessToken()) {
                MBConst.T_USER_ID = mTwitter.getUserID();
            } else
                mTwitter.authorize();
        }
    }

    @Override
    public void onTwDialogComplete(String value) {
        // Login type 3 means Twitter here, the same code showEnterEmailAlert passes to
        // ExecuteSocialNetworkSignIn. Facebook uses 2.
        onSocialNetWorkAuthComplete(3);
    }

    @Override
    public void onTwDialogError(String value) {

        // Clears the token and stored Twitter values, so the next click starts a fresh
        // authorization.
        Utils.showToast(mContext, "Twitter sign in failed");
        mTwitter.resetAccessToken();
        MBlurbUtils.clearTwitterValues(mContext);
    }

    @Override
    public void onFBIDRequestComplete() {
        onSocialNetWorkAuthComplete(2);
    }

    @Override
    public void onFBIDRequestError() {
        hideDialog();
        // Marks the Facebook id as missing. onResume uses this to log out a session that is still
        // valid.
        MBConst.FB_USER_ID = "-1";
    }

    /**
     * Asks Facebook for the signed-in user's id, name and email from the "me" endpoint. The
     * activity is passed to IDRequestListener as its listener for the result.
     */
    @Override
    public void onLoginSuccess(Facebook fb) {

        showDialog("Loading..", "");
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, name, email");
        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(fb);
        asyncRunner.request("me", parameters, new IDRequestListener(mContext,
            this));
    }

    @Override
    public void onFBLoginFailed(String error) {
        hideDialog();
    }

    @Override
    public void onFBLoginBtnClicked() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results to the Facebook client so that its login flow can complete. This
        // is skipped when social logins are disabled and mFaceBook is null.
        super.onActivityResult(requestCode, resultCode, data);
        if (mFaceBook != null) {
            mFaceBook.authorizeCallback(requestCode, resultCode, data);
        }
    }

    /* Method related to social network login UI flow */

    private void showEnterEmailAlert(String title, String msg) {
        // Asks for an email address when social sign-in returned "setemailaddress".
        EditDialog editDialog = new EditDialog(mContext, title, msg,
            "Email ID", new EditDialog.EditDialogListener() {

                @Override
                public boolean onBtnDoneClick(String textEntered) {

                    // A valid address is stored in T_EMAIL_ID and the Twitter session, and sign-in
                    // is retried as Twitter, type 3, with that address; true is then returned. An
                    // invalid address shows the validation message and returns false.
                    String loginValidation = Utils.loginValidation(textEntered);
                    if (loginValidation.equals("")) {
                        MBConst.T_EMAIL_ID = textEntered;
                        TwitterSession twitterSession = new TwitterSession(
                            mContext);
                        twitterSession.storeEmailID(textEntered);
                        showDialog("Loading..", "");
                        ExecuteSocialNetworkSignIn executor = new ExecuteSocialNetworkSignIn(
                            MBConst.T_USER_ID,
                            MBConst.T_USER_NAME,
                            "twitter",
                            MBConst.ACCESS_TOKEN,
                            DisplayUtils.getDeviceUniqueId(mContext),
                            PapyrusConst.BOOK_SHELF_ID, 3, textEntered);
                        if (Utils.doExecuteOnExecutor())
                            executor.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        else
                            executor.execute(new String[0]);
                        return true;
                    } else {
                        Utils.showToast(mContext, loginValidation);

                        return false;

                    }
                }

                @Override
                public void onBtnCancelClick(String textEntered) {
                    // Cancelling clears the Twitter token and values, so a later attempt starts
                    // from scratch.
                    mTwitter.resetAccessToken();
                    MBlurbUtils.clearTwitterValues(mContext);
                }

            });
        editDialog.show();
    }

    /*
     * MBBase Register method overriding Start
     */
    @Override
    public String getCurrentUserName() {
        // Returns the name captured by onSkip, which is an empty string until onSkip has run.
        return currUserName;
    }

    @Override
    public Facebook getFaceBook() {
        return mFaceBook;
    }

    @Override
    public TwitterApp getTwitter() {
        return mTwitter;
    }

    @Override
    public String getAppID() {
        // Uses the bookshelf id as this app's id for the base register class.
        return PapyrusConst.BOOK_SHELF_ID;
    }

    /*
     * MBBase Register method overriding End
     */

    private class GetUserNameAsynch extends AsyncTask<Void, Void, Void> {

        /**
         * Takes the first user the device's server record returns. A missing, empty or "-1" name
         * is replaced by a generated one and sets isNewDisplayName. Example: an empty list gives a
         * name like user4821, which onSkip then registers without asking.
         */
        @Override
        protected Void doInBackground(Void... params) {

            String displayName = "";
            ArrayList<UserListData> arrUserList = getUsersList();
            if (arrUserList.size() > 0) {
                selectedUserData = arrUserList.get(0);
                displayName = selectedUserData.displayName;
            }

            if (displayName == null || displayName.equals("")
                || displayName.equals("-1")) {
                isNewDisplayName = true;
                displayName = getRandomUserName();
            }

            oldDisplayname = displayName;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideDialog();

            // Runs on the main thread, so the field is filled here and not in doInBackground.
            etDisplayName.setText(oldDisplayname);
        }

    }

    private class GetProfileDtlsAsynch extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            showDialog("", "");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // The display name is reset to "-1" first, so it stays "-1" when the stream is
            // missing, the parse fails or there is no DisplayName element.
            MBConst.MB_DISPLAY_NAME = "-1";
            InputStream in = SocialLayer.getUserProfileDetails(MBConst.ACCESS_TOKEN);

            if (in != null) {
                Node nodeUser = null;
                SAXReader xmlReader = new SAXReader();
                try {
                    nodeUser = xmlReader.read(in);
                    // The XPath //DisplayName matches anywhere in the document, and the first
                    // match wins.
                    if (nodeUser != null
                        && nodeUser.selectSingleNode("//DisplayName") != null)
                        MBConst.MB_DISPLAY_NAME = nodeUser.selectSingleNode(
                            "//DisplayName").getText();

                } catch (DocumentException e) {
                    e.printStackTrace();
                }

            }
            if (in != null) {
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
            hideDialog();
            super.onPostExecute(result);
        }
    }

    private class LoginUserAsynch extends AsyncTask<String, Void, Boolean> {

        /**
         * Each step must succeed for the login to count. The server returns a token for the stored
         * user id; the token is exchanged for an access token; the credentials built from the
         * device id, the access token and the stats flag are then saved, and the base library
         * refreshes its token when it exists. A null stream or an empty value at any step returns
         * false.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            InputStream in = SocialLayer.loginWithUserID(params[0],
                PapyrusConst.DEVICE_UNITQUE_ID);
            Boolean loggedIn;

            if (in == null)
                loggedIn = false;
            else {
                String[] arrNodeValues = XMLUtils.getDocNodeValue(in, new String[] {
                    "Token", "UserId" }, false);

                if (arrNodeValues[0] == null || arrNodeValues[0].equals(""))
                    loggedIn = false;
                else {
                    String accessToken = MBlurbUtils.getAccessToken(
                        arrNodeValues[0], PapyrusConst.DEVICE_UNITQUE_ID,
                        mContext);

                    if (accessToken == null || accessToken.equals(""))
                        loggedIn = false;
                    else {
                        MBConst.MB_USERNAME_PASSWORD = PapyrusConst.DEVICE_UNITQUE_ID
                            + ":''";
                        MBConst.ACCESS_TOKEN = accessToken;
                        MBlurbUtils.updateUserSharedpref(mContext,
                            MBConst.MB_USERNAME_PASSWORD);
                        MBConst.IS_STATS_ACCESS_TOKEN = false;

                        if (MBComponent.baseLibraryActivity != null) {
                            MBlurbUtils.updateAccessToken();
                        }
                        loggedIn = true;
                    }
                }
            }
            return loggedIn;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Success runs the pending action. Failure clears USER_ID and closes the screen, and
            // registeringUser, set in onSkip, still makes finishActivity report RESULT_OK.
            if (result) {
                doAction();
            } else {
                MBConst.USER_ID = "";
                finishActivity();
            }
        }
    }

    /**
     * Sends a social-network identity to the server through MBlurbUtils.loginUsingSocialNetwork.
     * loginType is kept so that it can be stored after a successful sign-in.
     */
    @SuppressWarnings("unused")
    private class ExecuteSocialNetworkSignIn extends
            AsyncTask<String, Void, String[]> {
        private String userID, displayName, socialNetworkType, emailID;
        private int loginType;
        private String deviceId;
        private String appId;

        public ExecuteSocialNetworkSignIn(String userID, String displayName,
                String socialNetworkType, String accesstoken, String deviceId,
                String appId, int loginType, String emailId) {
            this.userID = userID;
            this.displayName = displayName;
            this.socialNetworkType = socialNetworkType;
            this.emailID = emailId;
            this.loginType = loginType;
            this.deviceId = deviceId;
            this.appId = appId;
        }

        @Override
        protected String[] doInBackground(String... params) {
            String[] loginResult = null;
            try {
                // Any exception is printed and leaves loginResult null, which onPostExecute
                // handles by only hiding the progress dialog.
                loginResult = MBlurbUtils.loginUsingSocialNetwork(mContext, userID,
                    displayName, socialNetworkType, deviceId, appId, emailID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return loginResult;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            hideDialog();

            if (result != null) {
                // result[0] is parsed as a boolean, so any text other than "true", in any case,
                // counts as failure.
                boolean isSuccess = Boolean.parseBoolean(result[0]);
                if (isSuccess) {

                    MBlurbUtils.storeLoginType(mContext, loginType);
                    finishActivity();

                } else {
                    // On failure, result[1] is the message and result[2] says what to do next.
                    // "setemailaddress" asks for an email. Any other non-empty message goes to the
                    // inherited showAlert; an empty or null message gives a generic toast.
                    String msg = result[1];
                    String value = result[2];
                    String titlemsg = getResources().getString(
                        R.string.bs_login_landing_set_email_title);
                    if (value.equalsIgnoreCase("setemailaddress")) {
                        showEnterEmailAlert(titlemsg, msg);
                    } else {
                        if (msg != null && !msg.equals("")) {
                            showAlert(ALERT_SIGN_IN_USER, msg, emailID, loginType);
                        } else
                            Utils.showToast(mContext, "Unable to Sign in");
                    }
                }
            }
        }
    }

}
