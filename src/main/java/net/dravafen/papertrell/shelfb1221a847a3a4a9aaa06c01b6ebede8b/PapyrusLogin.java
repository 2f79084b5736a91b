/*
 * Acts as the app's startup and sign-in screen. onCreate fills the global PapyrusConst settings.
 * It then starts SetupDownloadedBooks, which migrates downloaded book files and prepares
 * encryption, then loads a Tag Manager container, and only then does startActivity choose a route:
 * a bundled bookshelf, a standalone bundled book, or the login form. Credentials always travel as
 * one "name:password" string, through AsyncLogin into processLogin, and are kept in the static
 * PapyrusConst.USERNAMEPASSWORD. On success they are saved in the "SharedPreference" file, whose
 * keys configLogin reads on the next launch to decide whether to fill the fields or skip the form
 * entirely.
 */
package net.dravafen.papertrell.shelfb1221a847a3a4a9aaa06c01b6ebede8b;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.dravafen.papertrell.analytics.ContainerHolderSingleton;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.EncryptDecryptUtils;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelf.BookStoreActivity;
import net.dravafen.papertrell.customviews.PButton;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.sociallayer.HTTPHandler;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.OnTouchAnimator;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************************
 * File name    :  PapyrusLogin.java
 * Description  :  This class is used to get User name and password.
 **********************************************************************
 */
public class PapyrusLogin extends PapyrusBaseLibraryActivity {

    /**
     * Points at this activity itself; it is used as the Context for preferences, resources, toasts
     * and the background tasks.
     */
    private Context mContext;
    private Resources mResourse;
    /**
     * Fixed pair in the same "name:password" form that startLogin builds; onTryClicked sends it
     * straight to AsyncLogin without any field validation.
     */
    private static final String SKIP_USERNAME_PASSWORD = "trial.reader@example.com:TRIAL_PASSWORD_PLACEHOLDER";

    private SharedPreferences mSharedPreferences;
    private EditText txtUsername;
    private EditText txtPassword;
    private PButton btnLogin;
    private ImageButton btnSettings;
    private ImageButton btnTry;
    private ImageView ivPLogo;
    private ImageView ivRays;
    private CheckBox cbRememberMe;
    private PTextView tvForgotPassword;
    private PTextView tvSignUp;
    private LinearLayout llBelowLogoContent;
    private FrameLayout llParent;

    /**
     * The name of the login being attempted, taken from the field or from the trial pair; it is
     * compared with the stored name to decide whether the previous user's data must be wiped.
     */
    private String currentUserName;
    /**
     * Stored "usernamepassword" value, filled only by isFirstTime; configLogin calls isFirstTime
     * first, so this is set before proceedToLogin or AsyncLogin read it.
     */
    private String oldUserData;
    /**
     * Mirrors the "onLoggedOut" preference; saveLoginDetails writes it back as false after every
     * successful login.
     */
    private Boolean isLoggedOut = false;
    /**
     * Written to the "loginSkipped" preference on success; it is true only after the trial button,
     * so a later launch does not prefill the fields with the trial pair.
     */
    private boolean loginSkipped = false;
    private boolean isloginSkipped = false;
    private ProgressDialog pdLoader;

    /**
     * Negative top margins for the rays image, set in configUI per device class and picked by
     * orientation.
     */
    private int RAYS_LANDSCAPE_PADD_BOTTOM;
    private int RAYS_PORTRAIT_PADD_BOTTOM;
    /**
     * The margin last passed to setRaysContentMargin; the global layout listener adds it when
     * placing the content below the logo.
     */
    private int currPadding;

    /**
     * One-shot guard so the listener pads only once per layout configuration;
     * onConfigurationChanged sets it back to true.
     */
    private boolean doSetLayoutPadding = true;
    /**
     * Launch-intent extra key whose value GetIpLocation forwards to BookStoreActivity.
     */
    private String SHORTCUT_EXTRA_NAME = "targetClass";

    /**
     * Runs after layout, when ivPLogo.getBottom() holds a real position, which it does not yet
     * have during configUI.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            if (doSetLayoutPadding) {

                // Cleared before setPadding, because setPadding triggers another layout pass that
                // would otherwise pad again on each pass.
                doSetLayoutPadding = false;

                Utils.Logd("onGlobalLayout", "onGlobalLayout");

                // Example for a high-resolution phone in portrait: a logo bottom of 400 and
                // currPadding of -250 give a top padding of 400 - 250 + 20 = 170.
                llBelowLogoContent.setPadding(0,
                                              ivPLogo.getBottom() + currPadding
                                                      + (PapyrusConst.IS_TABLET ? 40 : 20), 0, 0);
            }
        }
    };

    /**
     * Dispatches on the ids that init assigns with setId, which replace the layout ids, so the
     * switch compares against the constants 1 to 5.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {


                case LOGIN_ID:
                    // Clears any trial state so that saveLoginDetails stores this login as a
                    // normal one.
                    loginSkipped = false;
                    PapyrusConst.IS_LOGIN_SKIPPED = false;
                    proceedToLogin();
                    break;

                case SETTINGS_ID:
                    startServerSettings();
                    break;

                case FORGOT_PASSWORD_ID:
                    // Both link targets open in the in-app browser through startBrowser, which
                    // first checks the network.
                    startBrowser("http://www.bookshelf-vendor.example/web/SSL/ForgotPassword.aspx");
                    break;

                case SIGN_UP_ID:
                    startBrowser("http://www.bookshelf-vendor.example/");
                    break;

                case TRY_IT_ID:
                    onTryClicked();
                    break;

            }

        }
    };

    /**
     * Lets the keyboard's Done key on the password field submit the form.
     */
    private TextView.OnEditorActionListener onDoneClicked = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returns false when there is no network, so the editor action is not consumed and the
            // keyboard keeps its default behaviour.
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!Utils.checkNetworkStatus(mContext)) {
                    Utils.showToast(mContext, mContext.getResources().getString(R.string.str_no_network_msg));
                } else {
                    loginSkipped = false;
                    PapyrusConst.IS_LOGIN_SKIPPED = false;
                    proceedToLogin();
                    handled = true;
                }
            }
            return handled;
        }
    };

    /***************************************************************
     * Method name  :  configUI()
     * Description  :  Configuring the UI components
     **************************************************************
     */
    private void configUI() {

        // Reads layout params of views found in init, so init must run first; it mutates those
        // params in place rather than setting new ones.
        LinearLayout lluserdata = (LinearLayout) findViewById(R.id.lluserdata);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lluserdata.getLayoutParams();
        LinearLayout.LayoutParams loginParams = (LinearLayout.LayoutParams) btnLogin.getLayoutParams();

        // Side margin and padding: 5 on phones, 30 on tablets.
        int margin = 5;

        if (PapyrusConst.IS_TABLET) {

            margin = 30;

            ((PTextView) findViewById(R.id.tvHaveanAccount)).setTextSize(26f);
            tvForgotPassword.setTextSize(26f);
            tvSignUp.setTextSize(26f);

            RAYS_LANDSCAPE_PADD_BOTTOM = -250;
            RAYS_PORTRAIT_PADD_BOTTOM = -150;

            btnLogin.setTextSize(26f);
        } else {

            // Low-resolution phones get a narrower caption image and an unpadded try button.
            if (!PapyrusConst.IS_HIGH_RESOLUTION) {
                ((ImageView)findViewById(R.id.ivNewWayCaption)).getLayoutParams().width = 110;
                btnTry.setPadding(0, 0, 0, 0);
            }

            ((PTextView)findViewById(R.id.tvHaveanAccount)).setTextSize(14f);
            btnLogin.setTextSize(18f);
            tvForgotPassword.setTextSize(14f);
            tvSignUp.setTextSize(14f);

            RAYS_LANDSCAPE_PADD_BOTTOM = -100;
            RAYS_PORTRAIT_PADD_BOTTOM = PapyrusConst.IS_HIGH_RESOLUTION ? -250 : -300;

        }

        // When rotation is disabled the portrait value is always used; for example a tablet in
        // landscape with rotation allowed gets -250.
        int padding = (!PapyrusConst.ALLOW_SCREEN_ROTATION) ? RAYS_PORTRAIT_PADD_BOTTOM
                : (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? RAYS_LANDSCAPE_PADD_BOTTOM
                : RAYS_PORTRAIT_PADD_BOTTOM;
        setRaysContentMargin(padding);

        LinearLayout lluserdataParent = (LinearLayout) findViewById(R.id.lluserdataParent);
        // Top padding is 30 on tablets, 20 on high-resolution phones and 5 otherwise.
        lluserdataParent.setPadding(margin, PapyrusConst.IS_TABLET ? 30 : (PapyrusConst.IS_HIGH_RESOLUTION ? 20 : 5) , margin, margin);

        loginParams.leftMargin = margin;
        loginParams.rightMargin = margin;
        params.leftMargin = margin;
        params.rightMargin = margin;

        // The listener is added and never removed; doSetLayoutPadding limits its effect to the
        // first layout pass after each change.
        llParent.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

    }

    /**
     * Shifts the rays image up by a negative top margin and gives the logo a matching bottom
     * padding. For example, -150 gives a top margin of -150 and a bottom padding of 150.
     */
    private void setRaysContentMargin(int padding) {

        // Stored even when the views are missing, so a later layout pass still uses the current
        // value.
        currPadding = padding;

        // The views exist only after init, which runs only on the login route;
        // onConfigurationChanged can reach here on the other routes, where both are null.
        if (ivRays != null && ivPLogo != null) {

            ((RelativeLayout.LayoutParams)ivRays.getLayoutParams())
                    .topMargin = padding;

            ivPLogo.setPadding(0, 0, 0, -padding);
        }

    }

    /**
     * Sets up global state in order and draws nothing itself; the screen content is chosen only
     * after SetupDownloadedBooks and the Tag Manager callback have finished.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mResourse = getResources();
        this.mContext = this;

        if (!mResourse.getBoolean(R.bool.isDebugMode)) {
        }

        // Reads a stored notch flag; when it is set, full screen is replaced by a translucent
        // status bar.
        PapyrusConst.IS_STATUSBAR_VISIBLE = SharedPref.getValueBookShelf(mContext,
                SharedPref.BookShelfSharedPrefKeys.IS_NOTCH_PRESENT, false);
        if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
            // Devices with a notch keep a translucent status bar instead of full screen
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Every launch starts as a non-trial session until configLogin reads the stored flag.
        PapyrusConst.IS_LOGIN_SKIPPED = false;

        setConfigProperties(mContext, this.getClass().getCanonicalName());
        setScreenDimensions();
        PapyrusConst.assetManager = this.getAssets();
        PapyrusConst.FLURRY_KEY = Utils.storeFlurryKey(
                this,
                mContext.getResources().getString(
                        R.string.flurry_id));
        DisplayUtils.setScreenConfiguration(this);

        setCurrentBuildVersion();

        setSplashImages();

        setDefaultImages(mContext);

        // CookieSyncManager requires createInstance before any other use of it in the app.
        CookieSyncManager.createInstance(mContext);
        PapyrusConst.DEVICE_UNITQUE_ID = DisplayUtils.getDeviceUniqueId(mContext);
        PapyrusConst.BOOKSHELF_RCS_VERSION = getResources().getString(R.string.rcs_version);
        setWebserviceURL(mContext);
        createBaseDirectory(mContext);

        // Starts the chain: background migration, then Tag Manager, then routing in startActivity.
        updateDownloadedBooks();

    }

    /**
     * Loads a saved or network container, falling back to the bundled default resource, and waits
     * at most two seconds. startActivity runs in both the success branch and the failure branch,
     * so routing never depends on the container loading.
     */
    private void setUpGoogleTagmanager(){
        // Initialize the Tag Manager using the configured container id.
        TagManager tagManager = TagManager.getInstance(mContext.getApplicationContext());
        tagManager.setVerboseLoggingEnabled(true);
        PendingResult<ContainerHolder> pending =
                tagManager.loadContainerPreferNonDefault(getResources().getString(R.string.google_tag_mager_key),
                        R.raw.gtm_default);
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {

            @Override
            public void onResult(ContainerHolder containerHolder) {

                // The holder is stored before its status is checked, so the shared singleton holds
                // whatever result arrived, even a failed one.
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                containerHolder.getContainer();
                if (!containerHolder.getStatus().isSuccess()) {
                    Utils.Loge("CuteAnimals", "failure loading container");
                    startActivity();
                    return;
                }

                startActivity();
            }
        }, 2, TimeUnit.SECONDS);
    }

    /**
     * Does one-time migration of downloaded book files, guarded by a preference flag. On every
     * launch it also loads encryption data into preferences and sets up Conceal, then starts Tag
     * Manager on the UI thread.
     */
    private class SetupDownloadedBooks extends AsyncTask<Void, Void, Void> {


        EncryptDecryptUtils encrypt;
        Boolean encryptionTransferCompleted = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread in onPreExecute, before doInBackground uses it.
            encrypt = new EncryptDecryptUtils(mContext);
        }

        @Override
        protected Void doInBackground(Void... voids) {


            // A stored true means the migration already ran, so the per-book loop is skipped.
            encryptionTransferCompleted = MBlurbUtils.getEncryptionStatusPref(mContext);
            if(!encryptionTransferCompleted) {

                // Each returned id names a folder directly under the app files directory, which is
                // passed to syncFilesToOldFolder.
                List<String> books = booksViewModel.getBookIdByStatus(2);
                if (books != null && books.size() > 0) {
                    for (String bookId : books) {
                        String bookPath = mContext.getFilesDir().getAbsolutePath() + File.separator + bookId;
                        File bookFile = new File(bookPath);
                        encrypt.syncFilesToOldFolder(bookFile, bookId, true);
                    }
                }
                // Set after the loop; a null or empty list still marks the migration done, so it
                // is attempted only once.
                MBlurbUtils.updateEncryptionStatusPref(mContext, true);
            }

            EncryptDecryptUtils encryptDecryptUtils =new EncryptDecryptUtils();
            encryptDecryptUtils.readToSharedPreferences(mContext);
            encrypt.setUpConceal();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(!encryptionTransferCompleted) {
                encryptionTransferCompleted = MBlurbUtils.getEncryptionStatusPref(mContext);
            }
            // Called in onPostExecute, so Tag Manager starts on the UI thread only after the
            // background work has completed.
            setUpGoogleTagmanager();
        }
    }

    /**
     * Utils.doExecuteOnExecutor chooses between the shared thread pool and the default AsyncTask
     * execute.
     */
    private void updateDownloadedBooks(){
        if (Utils.doExecuteOnExecutor())
            new SetupDownloadedBooks().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new SetupDownloadedBooks().execute();
    }

    /**
     * Asset files decide the route: BookShelf.xml takes precedence, then a bundled book, and only
     * otherwise is the login layout inflated.
     */
    private void startActivity(){

        if (isBookShelf()) {
            if (Utils.doExecuteOnExecutor())
                new GetIpLocation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new GetIpLocation().execute();

        } else if (isStandaloneApp()) {
            // finish() only marks the activity to close, so the standalone activity is still
            // started below.
            if (!PapyrusConst.IS_BLACKBERRY) {
                finish();
            }
            Intent I = new Intent(this, StandaloneApp.class);
            // The navigation extra is copied to a static field before the next activity starts, so
            // that activity can read it.
            PapyrusConst.appNavExtradata = getIntent().getStringExtra("appNavigationExtraDataKey");
            startActivity(I);
        } else {
            // The order matters: init finds the views, configUI and initListener use them, and
            // configLogin may fill them or leave this screen.
            setContentView(R.layout.login);
            init();
            configUI();
            initListener();
            configLogin();

            if (!mResourse.getBoolean(R.bool.isDebugMode)) {
                btnSettings.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Takes one "name:password" argument and returns one of the LOGIN_* codes.
     */
    private class AsyncLogin extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            Integer login = processLogin(params[0]);
            // If the previous session ended in logout and a different name was entered, this wipes
            // the book database and external files and then recreates the base directory.
            if (isLoggedOut && !getUserName(oldUserData).equals(currentUserName)) {
                clearUserData();
                createBaseDirectory(mContext);
            }
            return login;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Any code other than LOGIN_SUCCESS, including LOGIN_EMPTY for a missing connection or
            // an exception, leads to the failure toast.
            if (result == LOGIN_SUCCESS) {
                onLoginSuccess();
            } else {
                onLoginFailed();
            }
        }
    }

    /**
     * View ids assigned in init and matched in onClickListener.
     */
    private static final int LOGIN_ID = 1;
    private static final int SETTINGS_ID = 2;
    private static final int FORGOT_PASSWORD_ID = 3;
    private static final int TRY_IT_ID = 4;
    private static final int SIGN_UP_ID = 5;

    /**
     * Loaded on the first failed validation and reused after that.
     */
    private Animation shake = null;

    private Runnable rLogin = new Runnable() {

        @SuppressLint("NewApi")
        @Override
        public void run() {
            if (Utils.doExecuteOnExecutor())
                new AsyncLogin()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new AsyncLogin().execute();
        }
    };

    /**
     * Login results: 0 means accepted, 1 means the server answered 401, and 3 means no connection
     * was made or an exception was thrown.
     */
    private Integer LOGIN_SUCCESS = 0;
    private Integer LOGIN_FAILURE = 1;
    private Integer LOGIN_EMPTY = 3;

    private void init() {

        // Mode 0 is Context.MODE_PRIVATE, the same file that saveLoginDetails and GetIpLocation
        // use.
        mSharedPreferences = getSharedPreferences("SharedPreference", 0);

        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnLogin = (PButton) findViewById(R.id.btnLogin);
        btnSettings = (ImageButton) findViewById(R.id.btnSettings);
        btnTry = (ImageButton) findViewById(R.id.btnTry);
        ivPLogo = (ImageView) findViewById(R.id.ivPLogo);
        ivRays = (ImageView) findViewById(R.id.ivRays);
        cbRememberMe = (CheckBox) findViewById(R.id.cbRememberMe);
        tvForgotPassword = (PTextView) findViewById(R.id.tvForgotPassword);
        tvSignUp = (PTextView) findViewById(R.id.tvSignUp);
        llBelowLogoContent = (LinearLayout) findViewById(R.id.llBelowLogoContent);
        llParent = (FrameLayout) findViewById(R.id.llParent);

        // Remember-me starts checked; saveLoginDetails stores its state as "remembered".
        cbRememberMe.setChecked(true);

        pdLoader = new ProgressDialog(this);
        pdLoader.setIcon(R.drawable.icon);
        pdLoader.setIndeterminate(true);
        // Not cancellable, so the user cannot dismiss it while a login request is running.
        pdLoader.setCancelable(false);

        btnLogin.setId(LOGIN_ID);
        btnSettings.setId(SETTINGS_ID);
        tvForgotPassword.setId(FORGOT_PASSWORD_ID);
        btnTry.setId(TRY_IT_ID);
        tvSignUp.setId(SIGN_UP_ID);

        // Wraps the strings in HTML underline tags so they look like links.
        tvForgotPassword.setText(Html.fromHtml("<u>" + mContext.getResources().getString(R.string.forgotPassword) + "</u>"));
        tvSignUp.setText(Html.fromHtml("<u>" + mContext.getResources().getString(R.string.signUp) + "</u>"));

    }

    private void setSplashImages(){

        // Tablets get separate landscape and portrait splash images; phones use one image for both
        // orientations.
        if (PapyrusConst.IS_TABLET) {
            PapyrusConst.WELCOME_LANDSCAPE_IMG = R.drawable.papertrell_splash_tab_landscape;
            PapyrusConst.WELCOME_PORTRAIT_IMG = R.drawable.papertrell_splash_tab_portrait;
        } else {
            PapyrusConst.WELCOME_LANDSCAPE_IMG = R.drawable.papertrell_splash_mobile;
            PapyrusConst.WELCOME_PORTRAIT_IMG = R.drawable.papertrell_splash_mobile;
        }

    }

    /***************************************************************
     * Method name  :  initListener()
     * Description  :  Handling Events
     **************************************************************
     */
    private void initListener() {

        // All five clickable views share one listener, which tells them apart by the ids set in
        // init.
        btnLogin.setOnClickListener(onClickListener);

        btnSettings.setOnClickListener(onClickListener);

        tvForgotPassword.setOnClickListener(onClickListener);

        btnTry.setOnClickListener(onClickListener);

        tvSignUp.setOnClickListener(onClickListener);

        // Only the settings button gets the touch animation.
        btnSettings.setOnTouchListener(new OnTouchAnimator());

        txtPassword.setOnEditorActionListener(onDoneClicked);

    }

    private void startBrowser(String urlToLoad) {

        if (!Utils.checkNetworkStatus(mContext)) {

            Utils.showToast(mContext,
                    mContext.getResources().getString(R.string.str_no_network_msg));

        } else {

            Bundle bundle = new Bundle();
            // The target activity is started by its class name and receives the address under the
            // "browserUrl" key.
            bundle.putString("browserUrl", urlToLoad);
            startActivityWithClassName(mContext, "net.dravafen.papertrell.components.commoncomponents.webbrowser.ExternalBrowser", bundle);

        }

    }

    // Logs in with the shared trial account
    @SuppressLint("NewApi")
    private void onTryClicked() {

        // Skips proceedToLogin's field validation and the switch-user alert, but AsyncLogin can
        // still wipe the previous user's data, because currentUserName is set to the trial name
        // below.
        if (!Utils.checkNetworkStatus(mContext)) {

            Utils.showToast(mContext,
                    mContext.getResources().getString(R.string.str_no_network_msg));

        } else {

            pdLoader.setTitle("");
            pdLoader.setMessage(mContext.getResources().getString(
                    R.string.loader_downloading_message));
            pdLoader.show();
            // Index 0 takes the name part of the pair, which AsyncLogin compares with the stored
            // name.
            currentUserName = TextUtils.getUserNameOrPassWord(SKIP_USERNAME_PASSWORD, 0);
            loginSkipped = true;

            PapyrusConst.IS_LOGIN_SKIPPED = true;
            if (Utils.doExecuteOnExecutor())
                new AsyncLogin()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SKIP_USERNAME_PASSWORD);
            else
                new AsyncLogin().execute(SKIP_USERNAME_PASSWORD);
        }

    }

    private void configLogin() {

        // isFirstTime must run before the checks below because it fills oldUserData.
        boolean isFirstTime = isFirstTime();
        isLoggedOut = mSharedPreferences.getBoolean("onLoggedOut", false);
        loginSkipped = mSharedPreferences.getBoolean("loginSkipped", false);
        isloginSkipped = mSharedPreferences.getBoolean("isLoginSkipped", false);

        PapyrusConst.IS_LOGIN_SKIPPED = loginSkipped;

        // After a logout with stored data, the fields are prefilled and the user stays on this
        // screen.
        if (isLoggedOut && !oldUserData.equals("")) {

            setUserDetailsIfExists();

        } else {

            // Remembered (the default is true) and not the first run means the stored details are
            // loaded and the store opens with no login request. For example, stored credentials
            // with onLoggedOut=false forward straight away.
            if (loginRemembered() && !isFirstTime) {

                setUserDetailsIfExists();

                if (!PapyrusConst.IS_BLACKBERRY) {
                    finish();
                }
                startPapyrusActivity();

            } else {

                // When remember-me was off the fields are emptied; otherwise (a first run with
                // remember on) they come from the static credential string.
                if (!loginRemembered()) {
                    txtUsername.setText("");
                    txtPassword.setText("");
                } else {
                    setUserDetails();
                }

            }

        }

    }

    /**
     * Any exception during the asset lookup counts as no bundled bookshelf.
     */
    private boolean isBookShelf() {
        boolean status = false;
        try {

            if (FileUtils.fileExistsInAsset(mContext, "BookShelf", "BookShelf.xml")) {
                status = true;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return status;
    }

    private boolean isStandaloneApp() {
        boolean status = false;
        InputStream is = null;
        try {

            if (FileUtils.fileExistsInAsset(mContext, "Books", "Book.zip")) {
                is = getAssets().open("Books/Book.zip");

                // A Book.zip counts only if available() reports more than 1024 bytes; an existing
                // Book.xml is enough without a size check.
                if (is.available() > 1024) {
                    Utils.Logd("size", "size : " + is.available());
                    status = true;
                }
            } else if (FileUtils.fileExistsInAsset(mContext, "Books", "Book.xml")) {
                status = true;
            }

            if (is != null) {
                is.close();
            }

        } catch (IOException e) {

            e.printStackTrace();

        }
        return status;
    }

    private void shakeView(EditText viewToShake) {

        // The shared Animation instance is reused for both fields.
        if (shake == null) {
            shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        }
        viewToShake.startAnimation(shake);

    }

    /**
     * Validates both fields before checking the network, so empty input gets an error mark and
     * shake even when offline.
     */
    private void proceedToLogin() {

        pdLoader.setTitle("");
        pdLoader.setMessage(mContext.getResources().getString(
                R.string.loader_loggingIn_message));

        currentUserName = txtUsername.getText().toString().trim();
        String currentPassword = txtPassword.getText().toString().trim();
        String emailErrorMsg = Utils.loginValidation(currentUserName);
        boolean validCred = true;

        // Both checks run, so empty input in both fields marks both fields at once.
        if (currentPassword.equals("")) {
            shakeView(txtPassword);
            txtPassword.setError(mContext.getResources().getString(R.string.password_empty_message));
            validCred = false;
        }

        if (!emailErrorMsg.equals("")) {
            txtUsername.setError(emailErrorMsg);
            shakeView(txtUsername);
            validCred = false;
        }

        if (validCred) {
            if (Utils.checkNetworkStatus(mContext)) {
                // A logout followed by a different name asks for confirmation first. For example,
                // stored "a@x:pw" and a typed "b@x" show the alert.
                if (isLoggedOut && !getUserName(oldUserData).equals(currentUserName)) {
                    showAlert();
                } else {
                    loginSkipped = false;
                    PapyrusConst.IS_LOGIN_SKIPPED = false;
                    startLogin();
                }
            } else {
                showToast(mContext.getResources().getString(R.string.str_no_network_msg));
            }
        }

    }

    /**
     * Rebuilds the pair from the current field text rather than from currentUserName, trimming
     * both parts.
     */
    @SuppressLint("NewApi")
    private void startLogin() {
        pdLoader.show();
        if (Utils.doExecuteOnExecutor())
            new AsyncLogin()
                    .executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            (txtUsername.getText().toString().trim() + ":" + txtPassword.getText()
                                    .toString().trim()));
        else
            new AsyncLogin().execute(txtUsername.getText().toString().trim() + ":"
                    + txtPassword.getText().toString().trim());

    }

    private void showAlert() {

        AlertDialog.Builder alert_box = new AlertDialog.Builder(this);

        alert_box.setIcon(R.drawable.icon);
        alert_box.setTitle(mContext.getResources().getString(
                R.string.confirm_login_title));
        alert_box.setMessage(mContext.getResources().getString(
                R.string.confirm_login_message));
        alert_box.setPositiveButton(mContext.getResources().getString(
                R.string.alert_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface v, int i) {
                // Clear the stored user shared pref after a 50ms delay,
                // then log in as the new user
                Handler handler = new Handler();
                // The OK path clears the stored user preference after 50 ms and then logs in;
                // Cancel does nothing, leaving the typed values in place.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MBlurbUtils.updateUserSharedpref(mContext, "");
                        startLogin();
                    }
                }, 50);

            }
        });

        alert_box.setNegativeButton(mContext.getResources().getString(
                R.string.alert_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface v, int i) {

            }
        });

        alert_box.show();
    }

    /**
     * Removes the local book records and the whole external files directory; a failure while
     * deleting files is only logged, so the caller continues.
     */
    private void clearUserData() {

        clearDB();

        try {
            FileUtils.deleteFile(mContext.getExternalFilesDir(null));
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    void clearDB() {

        // Deletes every row through booksViewModel, regardless of which user stored it.
        booksViewModel.deleteAll();

    }


    private void showToast(String message) {

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

    }

    /**
     * Cancels only a visible dialog, so repeated calls are harmless.
     */
    private void cancelDialog() {

        if (pdLoader.isShowing()) {
            pdLoader.cancel();
        }

    }

    /**
     * Any response code except 401 counts as a valid user; for example 200 or 500 both give true,
     * while a null connection or an exception gives false.
     */
    private boolean isValidUser(HttpURLConnection httpUrlConnection) {
        boolean isValidUser = false;
        try {
            if (httpUrlConnection != null) {

                if (httpUrlConnection.getResponseCode() != HttpURLConnection.HTTP_UNAUTHORIZED) {
                    isValidUser = true;
                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        }
        return isValidUser;
    }

    /**
     * Runs on the AsyncLogin worker thread and returns a LOGIN_* code.
     */
    @SuppressLint("DefaultLocale")
    private Integer processLogin(String usernamepassword) {
        Integer login_status = LOGIN_EMPTY;

        // The global is set before the request and set again on success; onLoginFailed clears it
        // on failure.
        PapyrusConst.USERNAMEPASSWORD = usernamepassword;
        Utils.Logd("PapyrusConst.USERNAMEPASSWORD set", "logd");
        Utils.Logd("WebserviceUrl " + PapyrusConst.WEBSERVICE_URL, "logd");

        // The service address is the web service base URL, then the book-list method name, then
        // the device id.
        String serviceUrl = PapyrusConst.WEBSERVICE_URL + PapyrusConst.GETBOOKLIST_METHODNAME
                + DisplayUtils.getDeviceId(mContext);

        try {
            String usernameEncrypted = TextUtils.getEncryptedData(TextUtils.getUserNameOrPassWord(
                    PapyrusConst.USERNAMEPASSWORD, 0).toLowerCase());
            String passwordEncrypted = TextUtils.getEncryptedData(TextUtils.getUserNameOrPassWord(
                    PapyrusConst.USERNAMEPASSWORD, 1));
            // Sends "encryptedName:encryptedPassword:encrypted" as the credential argument to
            // HTTPHandler.
            String encryptionDetails = usernameEncrypted + ":" + passwordEncrypted + ":" + "encrypted";

            HttpURLConnection httpUrlConnection = HTTPHandler.getHttpURLConnection(serviceUrl, encryptionDetails);
            if(httpUrlConnection != null){
                login_status = isValidUser(httpUrlConnection) ? LOGIN_SUCCESS : LOGIN_FAILURE;
            }else{
                // No connection returns LOGIN_EMPTY before any response is checked.
                cancelDialog();
                return login_status;
            }

            if (login_status == LOGIN_SUCCESS) {

                PapyrusConst.USERNAMEPASSWORD = usernamepassword;
                // Saved only on success, together with the remember-me and skip flags.
                saveLoginDetails(PapyrusConst.USERNAMEPASSWORD);
                hideSoftKeyboard();
                cancelDialog();

            }

        } catch (Exception e) {
            // Any exception thrown during encryption or the request is reported as LOGIN_EMPTY,
            // not as a rejected password.
            login_status = LOGIN_EMPTY;
        }

        return login_status;

    }

    private void onLoginFailed() {

        // Clears the global credential so later screens do not see a rejected pair.
        cancelDialog();
        PapyrusConst.USERNAMEPASSWORD = "";
        Toast.makeText(
                getApplicationContext(),
                mContext.getResources().getString(
                        R.string.invalid_email_or_password_msg),
                Toast.LENGTH_LONG).show();

    }

    /******************************************************************
     * Method name   :   onLoginSuccess()
     * Description  :  After Login Success proceed to the next screen
     ******************************************************************
     */
    private void onLoginSuccess() {

        // The store is started before finish(); the order of the two calls does not change whether
        // the new activity starts.
        startPapyrusActivity();

        if (!PapyrusConst.IS_BLACKBERRY) {
            finish();
        }

    }

    private void startPapyrusActivity() {
        // The store is online only when no BookShelf.xml is bundled.
        BookShelfTheme.IS_ONLINE = !isBookShelf();
        startActivity(new Intent(mContext, BookStoreActivity.class));
    }

    /**
     * Resolves the user's country and then opens the bookshelf store. The country is looked up
     * over the network once and cached under "countryCode", so later launches read it from
     * preferences without a network call.
     */
    private class GetIpLocation extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pdLoader != null) {
                pdLoader.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            mSharedPreferences = getSharedPreferences("SharedPreference", 0);
            String countryCode = mSharedPreferences.getString("countryCode", "");

            // A cached value is applied straight away and the lookup below is skipped.
            if (!android.text.TextUtils.isEmpty(countryCode)) {
                BookShelfTheme.USER_COUNTRY = countryCode;
            }

            // The lookup runs only when no country is cached and the network is available; the
            // false argument is passed to checkNetworkAndShowToast.
            if (android.text.TextUtils.isEmpty(countryCode) && Utils.checkNetworkAndShowToast(mContext, false)) {
                InputStream in = SocialLayer.getUserLocationFromIp();
                if (in != null) {
                    String response = Utils.convertStreamToString(in);
                    try {
                        JSONObject json = new JSONObject(response);
                        // A response without countryCode, or with invalid JSON, leaves the country
                        // unset and uncached, so the lookup is tried again on the next launch.
                        if (json.has("countryCode")) {
                            countryCode = json.getString("countryCode");
                            BookShelfTheme.USER_COUNTRY = countryCode;
                            mSharedPreferences.edit().putString("countryCode", countryCode).apply();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (pdLoader != null) {
                pdLoader.dismiss();
            }

            Intent intent = getIntent();

            // A data URI on the launching intent takes precedence over a NAVIGATION_URL extra.
            Uri myURI = intent.getData() != null ? intent.getData() : (Uri) intent.getParcelableExtra(PapyrusConst.NAVIGATION_URL);
            String targetClass = intent.getStringExtra(SHORTCUT_EXTRA_NAME);

            Intent I = new Intent(mContext, BookStoreActivity.class);
            I.putExtra(PapyrusConst.NAVIGATION_URL, myURI);
            // isStandaloneApp runs again here on the UI thread to set the bundle flag.
            I.putExtra("IsBundleShelf", isStandaloneApp());
            I.putExtra("targetClass", targetClass);

            startActivity(I);

            // On this route the activity always finishes, with no exception for IS_BLACKBERRY.
            finish();

        }
    }

    private void hideSoftKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the username field's window token to hide the keyboard for the whole window.
        imm.hideSoftInputFromWindow(txtUsername.getWindowToken(), 0);

    }

    /******************************************************************
     * Method name   :   setUserDetails()
     * Description  :  Fills the login fields with the current
     * credentials unless the login was skipped
     ******************************************************************
     */
    private void setUserDetails() {

        // Trial logins never prefill the fields. The pair is split on ':' into the name (element
        // 0) and the password (element 1).
        if (!loginSkipped && !isloginSkipped && !PapyrusConst.USERNAMEPASSWORD.equals("")) {
            String[] userData = PapyrusConst.USERNAMEPASSWORD.split(":");
            if (userData.length > 0) {
                txtUsername.setText(userData[0]);
                txtPassword.setText(userData[1]);
            }
        }

    }

    /******************************************************************
     * Method name   :   setUserDetailsIfExists()
     * Description  :  Loads the saved credentials and fills the login
     * fields with them unless the login was skipped
     ******************************************************************
     */
    private void setUserDetailsIfExists() {

        // Reloads the credential and skip flags from preferences, overwriting the static values,
        // before prefilling the fields.
        PapyrusConst.USERNAMEPASSWORD = mSharedPreferences.getString("usernamepassword", "");
        loginSkipped = mSharedPreferences.getBoolean("loginSkipped", false);
        isloginSkipped = mSharedPreferences.getBoolean("isLoginSkipped", false);

        PapyrusConst.IS_LOGIN_SKIPPED = loginSkipped;

        if (!PapyrusConst.USERNAMEPASSWORD.equals("") && !loginSkipped ) {
            String[] userData = PapyrusConst.USERNAMEPASSWORD.split(":");
            if (userData.length > 0) {
                txtUsername.setText(userData[0]);
                txtPassword.setText(userData[1]);
            }
        }

    }

    /**
     * The Settings item exists only in debug builds; its item id is Menu.NONE, which
     * onMenuItemSelected matches.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (mResourse.getBoolean(R.bool.isDebugMode)) {
            menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Settings");
        }

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        super.onMenuItemSelected(featureId, item);

        // Menu.NONE is 0, the id given to the Settings item.
        if (item.getItemId() == Menu.NONE) {
            startServerSettings();
        }

        return super.onMenuItemSelected(featureId, item);

    }

    /**
     * Uses Menu.NONE as the request code; onActivityResult takes no action for it.
     */
    private void startServerSettings() {

        startActivityForResult(new Intent(this, ServerSettings.class),
                Menu.NONE);

    }

    /**
     * Method name : isFirstTime
     * <p/>
     * When first time user uses application
     */
    private boolean isFirstTime() {

        // Besides answering, it stores the saved pair in oldUserData for later comparisons; no
        // saved pair means a first run.
        oldUserData = mSharedPreferences.getString("usernamepassword", "");
        return oldUserData.equals("");

    }

    /**
     * Returns the text before the first ':', or the whole string when there is no colon; for
     * example "a@x:pw" gives "a@x".
     */
    private String getUserName(String oldUserData) {

        String[] usernamepassword = oldUserData.split(":");
        return usernamepassword[0].toString();

    }

    private Boolean loginRemembered() {

        // Defaults to true, so a missing preference counts as remembered.
        return mSharedPreferences.getBoolean("remembered", true);

    }

    /******************************************************************
     * Method name   :   saveLoginDetails()
     * Description  :  Method to save login details
     * Parameter    :
     *@param sUserData
     ******************************************************************
     */
    private void saveLoginDetails(String sUserData) {

        // Saves with commit() rather than apply(), so the values are written before processLogin
        // goes on; onLoggedOut is reset so the next launch does not treat this as a logout.
        SharedPreferences mySharedPreferences = getSharedPreferences(
                "SharedPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("usernamepassword", sUserData);
        editor.putBoolean("remembered", cbRememberMe.isChecked());
        editor.putBoolean("onLoggedOut", false);
        editor.putBoolean("loginSkipped", loginSkipped);
        editor.putBoolean("isLoginSkipped", isloginSkipped);
        editor.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reacts only when rotation is allowed; it re-arms the padding guard so the next layout
        // pass recomputes the space below the logo with the new margin.
        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {

            doSetLayoutPadding = true;

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRaysContentMargin(RAYS_LANDSCAPE_PADD_BOTTOM);
            } else {
                setRaysContentMargin(RAYS_PORTRAIT_PADD_BOTTOM);
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loader so its window does not outlive the activity.
        if (pdLoader != null) {
            pdLoader.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        }
    }
}
