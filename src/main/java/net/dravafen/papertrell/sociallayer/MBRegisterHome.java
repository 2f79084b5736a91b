/*
 * Runs the sign-in screen that lets a reader keep or pick a display name, register, sign in, or
 * authenticate through Facebook or Twitter before an optional follow-up action runs. onCreate
 * wires the views, then fills the name field from the launching intent or, failing that, from a
 * background server lookup that falls back to a random name. onSkip compares the typed name
 * against the fetched one and either logs in the existing user, registers a new one, or goes
 * straight to doAction. doAction hands the requested action to DoActionAsynch, whose listener,
 * like every failing path, ends in finishActivity. Shared state travels through the MBConst
 * statics, which the background tasks write.
 */
package net.dravafen.papertrell.sociallayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.fbshare.FaceBookExt;
import net.dravafen.papertrell.fbshare.FacebookListener;
import net.dravafen.papertrell.fbshare.IDRequestListener;
import net.dravafen.papertrell.fbshare.LoginButton;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.twitter.TwitterApp;
import net.dravafen.papertrell.twitter.TwitterDialogListener;
import net.dravafen.papertrell.twitter.TwitterListener;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.MathUtils;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MBRegisterHome extends MBBaseRegister implements
        View.OnClickListener, LoginButton.FBLoginListener, FacebookListener,
        TwitterListener {

    private ImageView ivHeader, ivBG;
    private FrameLayout flTopBar;

    private TextView tvSkip, tvSignIn;
    private Button btnSignUp, btnTwitter;
    private LoginButton btnFB;
    private EditText etDisplayName;

    private Context mContext;
    private String contextName;

    private GlideLib glideLib;

    private ProgressDialog pdDialog;

    /**
     * These values replace the layout ids in init so onClick can switch on them; Twitter reuses
     * the Facebook value 1, and no click listener is set on the Facebook button here.
     */
    private final int BTN_FACEBOOK = 1, BTN_TWITTER = BTN_FACEBOOK,
            BTN_SIGN_IN = 2, BTN_SIGN_UP = 3,
            BTN_SKIP = 4;

    private FaceBookExt mFaceBook;

    public static final String INSTANCE_ID_KEY = "instanceIdKey";
    public static final String DO_ACTION_AFTER_SIGN_KEY = "doAction";
    public static final String HIDE_SKIP = "";

    public static final String COMMENT_STRING_EXTRA = "commentStringExtra";
    public static final String ACTION_TYPE = "";
    public static final String IS_EVERYONE_KEY = "isEveryOne";
    public static final String DISPLAY_NAME_KEY = "userName";

    /**
     * Action code read from the intent; -1 and 2 make doAction finish without starting
     * DoActionAsynch, and 2 also hides the skip row.
     */
    private int doActionAfterSignIn = -1;
    private String instanceId;
    private String instanceParentId;
    private String commentId;
    private boolean hideSkip = false;
    private boolean isEveryOne;
    private String commentExtra = "";

    private UserListData selectedUserData = null;
    private TwitterApp mTwitter = null;
    /**
     * Set only when the server has no usable name and a random one was generated, which makes
     * onSkip register instead of logging in.
     */
    private boolean isNewDisplayName = false;
    private String oldDisplayname;
    private AlertDialog.Builder alert_box = null;
    /**
     * Once true, finishActivity reports RESULT_OK and onSkip's final step is skipped.
     */
    private boolean registeringUser = false;
    private String currUserName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance closes itself instead of restoring state.
        if (savedInstanceState != null) {

            finish();
        } else {
            setContentView(R.layout.mb_register_home);

            DisplayUtils.setScreenConfiguration(this);

            Utils.setHardWareFlags(getWindow());

            // init must run first because displayUserName and the later steps use the views it
            // looks up.
            init();
            displayUserName();

            configUI();
            setTextLinks();
            initListener();
        }
    }

    private void initListener() {
        tvSignIn.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);

    }

    @SuppressWarnings("deprecation")
    private void init() {
        mContext = this;
        pdDialog = new ProgressDialog(mContext);
        pdDialog.setCancelable(false);
        etDisplayName = (EditText) findViewById(R.id.etUsername);
        tvSkip = (TextView) findViewById(R.id.tvskip);
        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        ivHeader = (ImageView) findViewById(R.id.img_header_bg);
        ivBG = (ImageView) findViewById(R.id.img_background);
        flTopBar = (FrameLayout) findViewById(R.id.fl_top_bar);
        btnFB = (LoginButton) findViewById(R.id.btnFb);
        btnTwitter = (Button) findViewById(R.id.btnTwitter);
        tvSignIn = (TextView) findViewById(R.id.tvSignIn);

        btnTwitter.setId(BTN_TWITTER);
        btnSignUp.setId(BTN_SIGN_UP);
        tvSignIn.setId(BTN_SIGN_IN);
        tvSkip.setId(BTN_SKIP);

        // With social logins disabled mFaceBook stays null; onResume's Facebook check then throws,
        // and its catch prints the exception.
        if (getResources().getBoolean(R.bool.disableSocialLogins)) {
            findViewById(R.id.tvTopLable).setVisibility(View.INVISIBLE);
            btnFB.setVisibility(View.GONE);
            btnTwitter.setVisibility(View.GONE);
            findViewById(R.id.tv_or).setVisibility(View.GONE);
        } else {
            mFaceBook = new FaceBookExt(getResources().getString(
                    R.string.facebook_api_key));
            btnFB.init(this, mFaceBook, MBConst.FB_PERMS, this,
                    true);

        }

        contextName = getIntent().getStringExtra("contextName");

    }

    @SuppressLint("NewApi")
    private void displayUserName() {
        Intent extras = getIntent();
        String displayName = extras.getStringExtra(DISPLAY_NAME_KEY);

        // Every extra is read here before the name lookup starts, since doAction and onSkip later
        // depend on these fields.
        doActionAfterSignIn = extras.getIntExtra(DO_ACTION_AFTER_SIGN_KEY, -1);
        hideSkip = extras.getBooleanExtra(HIDE_SKIP, false);
        commentExtra = extras.getStringExtra(COMMENT_STRING_EXTRA);
        instanceId = extras.getStringExtra("instnaceId");
        instanceParentId = extras
                .getStringExtra("instanceParentId");

        commentId = extras.getStringExtra("commentId");
        isEveryOne = extras.getBooleanExtra(IS_EVERYONE_KEY, true);
        if (hideSkip) {
        }

        if (displayName == null) {
            showDialog(mContext.getResources().getString(
                    R.string.str_please_wait), "");
            // From Honeycomb on, the thread-pool executor lets the lookup run in parallel rather
            // than queuing behind other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                new GetUserNameAsynch().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            }

            else {
                new GetUserNameAsynch().execute();
            }

        } else {
            oldDisplayname = displayName;
            etDisplayName.setText(displayName);
        }
        // The skip row is hidden when the action code is 2 or the hide flag is set; the other text
        // view is shown in its place.
        if (doActionAfterSignIn == 2 || hideSkip) {
            findViewById(R.id.llSkip).setVisibility(View.GONE);
            findViewById(R.id.tv_papertrell_text_1)
                    .setVisibility(View.VISIBLE);
        }

        else {
            findViewById(R.id.llSkip).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_papertrell_text_1).setVisibility(View.GONE);
        }

    }

    /**
     * Runs getUsersList off the UI thread and leaves the chosen name in oldDisplayname; the field
     * is updated only in onPostExecute, on the UI thread.
     */
    private class GetUserNameAsynch extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... param) {
            String displayName = "";

            ArrayList<UserListData> arrUserList = getUsersList();

            // Only the first user returned for this device is used, and it is kept in
            // selectedUserData so onSkip can log in as it.
            if (arrUserList.size() > 0) {
                selectedUserData = arrUserList.get(0);
                displayName = selectedUserData.displayName;
            }

            // Null, empty or "-1" count as no name, so a random one is generated and the user is
            // treated as new.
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
            etDisplayName.setText(oldDisplayname);

        }
    }

    private void showAlert() {
        // The builder is created once and reused; only the message below is rebuilt on each call.
        if (alert_box == null) {
            alert_box = new AlertDialog.Builder(mContext);
            alert_box.setTitle("papertrell");
            alert_box.setIcon(getResources().getDrawable(R.drawable.icon));
            alert_box.setPositiveButton(mContext.getResources().getString(
                    R.string.str_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Yes" registers whatever name was typed when onSkip last ran.
                            registerUser(currUserName);
                        }
                    });

            alert_box.setNegativeButton(mContext.getResources().getString(
                    R.string.str_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        // The message names oldDisplayname, the server name the user is moving away from.
        alert_box.setMessage("You have Likes & Comments associated with '"
                + oldDisplayname + "'. Do you want to create a new user?");
        alert_box.show();
    }

    /**
     * Gets the user list from mb.
     * 
     * @return the users list
     */

    private ArrayList<UserListData> getUsersList() {
        ArrayList<UserListData> arrUserList = new ArrayList<UserListData>();
        // Without a network connection, or when the server returns no stream, an empty list comes
        // back.
        if (Utils.checkNetworkStatus(mContext)) {
            InputStream in = SocialLayer.getUsers(PapyrusConst.DEVICE_UNITQUE_ID);
            if (in != null) {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {

                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(in);

                    // Only the first UserValues element is read; each of its children is one user
                    // whose own children hold the fields.
                    Element element = (Element) doc
                            .getElementsByTagName("UserValues").item(0);
                    NodeList nodeList = element.getChildNodes();

                    for (int i = 0; i < nodeList.getLength(); i++) {

                        NodeList currNodeList = nodeList.item(i).getChildNodes();
                        String nodeName = "";
                        String nodeValue = "";
                        String displayName = null;
                        String userId = null;
                        for (int j = 0; j < currNodeList.getLength(); j++) {
                            nodeName = currNodeList.item(j).getNodeName();
                            nodeValue = currNodeList.item(j).getTextContent();

                            // the display name is held in the node after the "DisplayName" entity name
                            if (nodeName.equalsIgnoreCase("Entityname")
                                    && nodeValue.equalsIgnoreCase("DisplayName")) {
                                nodeValue = currNodeList.item(++j)
                                        .getTextContent();
                                displayName = nodeValue;
                            } else if (nodeName.equalsIgnoreCase("UserID")) {
                                userId = nodeValue;
                            }

                        }

                        // Users without a display name are dropped; a user whose UserID node is
                        // missing is still kept with a null id.
                        if (displayName != null) {
                            arrUserList.add(new UserListData(userId, displayName));
                        }

                    }

                    // Any parse error is printed and the users collected before it are returned.
                    in.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
        return arrUserList;

    }

    private String getRandomUserName() {
        // The name is "user" followed by the random number, e.g. 42 gives "user42".
        return "user" + MathUtils.getRandomNumber(10000);
    }

    private void configUI() {

        // The header image is sized to the shared top-bar height so it lines up with the other
        // screens.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivHeader.getLayoutParams();
        params.height = PapyrusConst.layoutHeights.getTopBarHeight();
        ivHeader.setLayoutParams(params);

        GlideUtils glideUtils = new GlideUtils();
        glideUtils.setHomeScreenBG(
                mContext,
                HomeComponentProperties.getInstance().getBgImagePath(),
                new ImageView(mContext));
        glideUtils
                .setHomeScreenHeader(
                        mContext,
                        HomeComponentProperties.getInstance()
                                .getHeaderImagePath(), ivHeader, null);

        Utils.setTypeFace((TextView) findViewById(R.id.tvTopLable),
                mContext, "fonts/Raleway-Medium.otf");

        Utils.setTypeFace((TextView) findViewById(R.id.tv_or), mContext,
                "fonts/Raleway-Medium.otf");

        Utils.setTypeFace((TextView) findViewById(R.id.tvNewUser),
                mContext, "fonts/Raleway-SemiBold.otf");
        Utils.setTypeFace(btnSignUp, mContext, "fonts/Raleway-SemiBold.otf");

        Utils.setTypeFace((TextView) findViewById(R.id.tv_skip_text), mContext,
                "fonts/Raleway-Medium.otf");
        Utils.setTypeFace(tvSkip, mContext, "fonts/Raleway-SemiBold.otf");
        Utils.setTypeFace((TextView) findViewById(R.id.tv_papertrell_text),
                mContext, "fonts/Raleway-Medium.otf");

        Utils.setTypeFace(btnFB, mContext, "fonts/Raleway-SemiBold.otf");
        Utils.setTypeFace(btnTwitter, mContext,
                "fonts/Raleway-SemiBold.otf");
        Utils.setTypeFace(tvSignIn, mContext, "fonts/Raleway-SemiBold.otf");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    private void setTextLinks() {

        SpannableString contentUnderline = new SpannableString(
                "Sign In");
        // The span covers the whole string, 0 to 7, so all of "Sign In" is underlined.
        contentUnderline.setSpan(new UnderlineSpan(), 0,
                contentUnderline.length(), 0);
        tvSignIn.setText(contentUnderline);
    }

    @SuppressLint("NewApi")
    private void onSkip() {
        // The name is trimmed, so a field holding only spaces counts as empty and nothing below
        // runs except the offline check.
        currUserName = etDisplayName.getText().toString().trim();

        // Offline, the screen closes without trying to log in or register.
        if (!Utils.checkNetworkStatus(mContext)) {
            finishActivity();
        } else {

            if (!currUserName.equals("")) {
                // An unchanged name (case is ignored) that came from the server logs in as that
                // existing user.
                if (!isNewDisplayName
                        && oldDisplayname.equalsIgnoreCase(currUserName)) {
                    if (selectedUserData != null && oldDisplayname
                            .equalsIgnoreCase(currUserName)) {
                        showDialog(mContext.getResources().getString(
                                R.string.str_please_wait), "");
                        registeringUser = true;
                        // USER_ID is set before the login starts; LoginUserAsynch clears it again
                        // if the login fails.
                        MBConst.USER_ID = selectedUserData.userID;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new LoginUserAsynch().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    selectedUserData.userID);
                        }

                        else {
                            new LoginUserAsynch()
                                    .execute(selectedUserData.userID);
                        }
                    }

                } else {
                    // A changed or generated name starts registration: a generated name registers
                    // at once, while a changed server name first asks through showAlert because
                    // likes and comments are tied to the old name.
                    registeringUser = true;
                    if (isNewDisplayName) {
                        registerUser(currUserName);
                    } else {
                        showAlert();
                    }

                }

            }

            // Reached when no login or registration was started, e.g. the name matched but no
            // server user was stored; the action then runs only when IS_STATS_ACCESS_TOKEN is
            // false, otherwise the screen closes.
            if (!currUserName.equals("") && !registeringUser) {
                if (!MBConst.IS_STATS_ACCESS_TOKEN
                        && (doActionAfterSignIn != -1 || doActionAfterSignIn != 2)) {
                    showDialog(mContext.getResources().getString(
                            R.string.str_please_wait), "");
                    doAction();
                }

                else {
                    finishActivity();
                }

            }

        }

    }

    /**
     * Logs in with the stored user id and this device's id, turns the returned token into an
     * access token, and stores the session in MBConst and shared preferences.
     */
    private class LoginUserAsynch extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... param) {
            InputStream in = SocialLayer.loginWithUserID(param[0],
                    PapyrusConst.DEVICE_UNITQUE_ID);

            if (in == null) {
                return false;
            }

            String[] arrNodeValues = XMLUtils.getDocNodeValue(in, new String[] {
                    "Token", "UserId" }, false);
            // A null stream, a missing or empty Token, or an empty access token each return false,
            // which leads to finishActivity.
            if (arrNodeValues[0] == null || arrNodeValues[0].equals("")) {
                return false;
            }

            String accessToken = MBlurbUtils.getAccessToken(arrNodeValues[0],
                    PapyrusConst.DEVICE_UNITQUE_ID, mContext);
            if (accessToken == null || accessToken.equals("")) {
                return false;
            }

            // The saved credential is the device id followed by ":''".
            MBConst.MB_USERNAME_PASSWORD = PapyrusConst.DEVICE_UNITQUE_ID + ":''";
            MBConst.ACCESS_TOKEN = accessToken;
            MBlurbUtils.updateUserSharedpref(mContext,
                    MBConst.MB_USERNAME_PASSWORD);
            // Clearing this flag makes a later onSkip on this screen take the doAction path
            // instead of closing.
            MBConst.IS_STATS_ACCESS_TOKEN = false;
            if (MBComponent.baseLibraryActivity != null) {
                MBlurbUtils.updateAccessToken();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the pending action runs; on failure the user id set in onSkip is cleared
            // before closing.
            if (result) {
                doAction();
            }

            else {
                MBConst.USER_ID = "";
                finishActivity();
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void doAction() {
        // Codes -1 and 2 close the screen at once; every other code runs DoActionAsynch, whose
        // listener closes the screen when it is done.
        if (doActionAfterSignIn == -1
                || doActionAfterSignIn == 2)
            finishActivity();

        else {

            String[] params = null;
            if (doActionAfterSignIn == 2) {

                params = new String[] { commentExtra, contextName };

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new DoActionAsynch(mContext, instanceId, doActionAfterSignIn,
                        actionListener, contextName, isEveryOne,
                        instanceParentId, commentId).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, params);
            }

            else {
                new DoActionAsynch(mContext, instanceId, doActionAfterSignIn,
                        actionListener, contextName, isEveryOne,
                        instanceParentId, commentId).execute(params);
            }

        }

    }

    /**
     * Every callback ends the same way: mark the result OK and close, so the caller can tell the
     * action completed.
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
        public void onCommentPosted(boolean isNew) {
            setResult(RESULT_OK);
            finishActivity();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing the dialog made in init keeps it from outliving the window.
        if (pdDialog != null) {
            pdDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If a login finished on another screen while this one was paused, the pending action runs
        // as soon as the user returns.
        if (MBConst.IS_LOGGED_IN) {
            showDialog(mContext.getResources().getString(
                    R.string.str_please_wait), "");
            doAction();
        } else {
            try {
                // onFBIDRequestError sets "-1", so a Facebook session left valid after a failed id
                // request is logged out here when online.
                if (MBConst.FB_USER_ID.equals("-1")) {
                    if (mFaceBook.isSessionValid()
                            && Utils.checkNetworkStatus(mContext)) {
                        Utils.Logd("facebookLogout", "facebookLogout");
                        btnFB.logout();
                        mFaceBook.logout(mContext);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finishActivity() {

        // RESULT_OK is reported only once a login or registration was started; other exits keep
        // the default result.
        if (registeringUser)

        {
            setResult(RESULT_OK);
        }
        hideDialog();
        finish();
    }

    private void showRegisterPage(boolean showSignUpScreen, int signUpType,
            String displayName) {
        // The options go inside a nested "bundleExtras" bundle; loginType and displayName are
        // added only for the sign-up screen.
        Intent intent = new Intent(mContext, MBRegister.class);
        Bundle extras = new Bundle();
        extras.putBoolean("showScreen", showSignUpScreen);
        if (showSignUpScreen) {
            extras.putInt("loginType", signUpType);
            extras.putString("displayName", displayName);
        }
        intent.putExtra("bundleExtras", extras);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case BTN_TWITTER:
            onTwitterClicked();
            break;
        case BTN_SIGN_UP:
            Bundle extras = new Bundle();
            extras.putString("displayName", etDisplayName.getText().toString()
                    .trim());
            // Sign-up opens the registration screen with the trimmed name and login type -1.
            showRegisterPage(true, -1, extras.getString("displayName"));
            break;

        case BTN_SIGN_IN:

            Bundle extras2 = new Bundle();
            extras2.putString("displayName", etDisplayName.getText().toString()
                    .trim());
            // Sign-in opens the same screen with showScreen false, so no name or login type is
            // sent.
            showRegisterPage(false,
                    -1,
                    "");
            break;

        case BTN_SKIP:
            onSkip();

            break;
        default:
            break;

        }

    }

    private void onTwitterClicked() {
        // The Twitter client is created once and kept for later clicks.
        if (mTwitter == null) {
            mTwitter = new TwitterApp(mContext, getResources().getString(
                    R.string.twitter_api_key), getResources().getString(
                    R.string.twitter_api_key_secret));
            mTwitter.setListener(new TwitterDialogListener(mTwitter, this));
        }

        // Each click resets the token and clears stored Twitter values before one of three paths:
        // a stored Twitter user id skips authorization and completes as type 3, an existing access
        // token only copies its user id, and otherwise authorization starts.
        mTwitter.resetAccessToken();
        MBlurbUtils.clearTwitterValues(mContext);
        if (MBConst.T_USER_ID != null && !MBConst.T_USER_ID.equals("")
                && !MBConst.T_USER_ID.equals("-1")) {
            onTwDialogComplete(null);

        } else if (mTwitter.hasAccessToken()) {
            MBConst.T_USER_ID = mTwitter.getUserID();
        } else {
            mTwitter.authorize();
        }
    }

    @Override
    public void onTwDialogComplete(String value) {
        // Twitter reports as auth type 3 and Facebook as type 2.
        onSocialNetWorkAuthComplete(3);

    }

    @Override
    public void onTwDialogError(String value) {
        Utils.showToast(mContext,
                mContext.getResources()
                        .getString(R.string.str_Twitter_sign_in_failed_err_msg));
    }

    @Override
    public void onFBIDRequestComplete() {
        onSocialNetWorkAuthComplete(2);

    }

    @Override
    public void onFBIDRequestError() {
        hideDialog();
        // Marking the id "-1" makes onResume log out the remaining Facebook session.
        MBConst.FB_USER_ID = "-1";

    }

    @Override
    public void onFBLoginBtnClicked() {

    }

    @Override
    public void onLoginSuccess(Facebook fb) {

        // After Facebook login the "me" request fetches the user's id, with this activity as the
        // listener that IDRequestListener reports back to.
        showDialog(mContext.getResources().getString(
                R.string.str_loader_loading_msg), "");
        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(fb);
        asyncRunner.request("me", new IDRequestListener(mContext, this));

    }

    @Override
    public void onFBLoginFailed(String error) {
        hideDialog();
    }

    @Override
    public String getCurrentUserName() {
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
        // The current book id serves as the app id.
        return PapyrusConst.CURRENT_BOOK_ID;
    }
}
