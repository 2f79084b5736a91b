/*
 * A base activity that signs a user in through Twitter (login type 3) or Facebook (login type 2),
 * or registers a device user. When social auth completes, onSocialNetWorkAuthComplete starts a
 * profile image download and an ExecuteSocialNetworkSignIn task. The task's result either finishes
 * the activity, asks for an email through EditDialog and retries, or shows a confirmation alert
 * that leads to the register screen. Subclasses supply the network clients, the app id, the
 * current user name and what to do after finishing or registering. One ProgressDialog, created in
 * onCreate, is shown before the background work and hidden when a sign-in result arrives.
 */
package net.dravafen.papertrell.sociallayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.facebook.android.Facebook;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.fbshare.SessionStore;
import net.dravafen.papertrell.twitter.TwitterApp;
import net.dravafen.papertrell.twitter.TwitterSession;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

public abstract class MBBaseRegister extends Activity {
    /**
     * These alert types are passed to showAlert and decide what its Yes button does: register the
     * current user or open the sign-in page.
     */
    private static final int ALERT_REGISTER_USER = 1;
    private static final int ALERT_SIGN_IN_USER = 2;

    private Context mContext;
    protected ProgressDialog pdDialog;

    public String classToStartAfterSuccess = null;
    /**
     * The builder is reused across calls. It is set non-cancelable once, and its title, buttons
     * and message are replaced on every showAlert call.
     */
    private AlertDialog.Builder alert_box = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // pdDialog is created only here, so showDialog and hideDialog work only after onCreate has
        // run.
        pdDialog = new ProgressDialog(mContext);
        pdDialog.setCancelable(false);
    }

    /**
     * Any exception from setting the text or showing the dialog is printed and swallowed, so a
     * failed progress display never stops the caller.
     */
    protected void showDialog(final String msg, final String Title) {
        try {
            pdDialog.setTitle(Title);
            pdDialog.setMessage(msg);
            pdDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dismiss is posted to the UI thread, so this method can be called from any thread.
     */
    protected void hideDialog() {
        runOnUiThread(new Runnable() {

            public void run() {
                pdDialog.dismiss();
            }

        });
    }

    protected class UserListData {
        public String userID;
        public String displayName;

        public UserListData(String userID, String displayName) {
            this.userID = userID;
            this.displayName = displayName;
        }
    }

    /**
     * The execute parameters are ignored; all inputs come from the constructor. The result array
     * holds the success flag as text at [0], a message at [1] and a server code at [2].
     */
    protected class ExecuteSocialNetworkSignIn extends AsyncTask<String, Void, String[]> {
        private String socialNetworkType;
        private String userID;
        private String displayName;
        private String appId;
        private String deviceId;
        private int loginType;
        private String emailID;
        private boolean isprevioususer;

        public ExecuteSocialNetworkSignIn(String userID, String displayName, String socialNetworkType, String accesstoken, String deviceId, String appId, int loginType, String emailId) {
            this.userID = userID;
            this.displayName = displayName;
            this.socialNetworkType = socialNetworkType;
            this.emailID = emailId;
            this.loginType = loginType;
            this.deviceId = deviceId;
            this.appId = appId;

        }

        /**
         * Any exception leaves the result null. onPostExecute then only hides the progress dialog
         * and shows no message.
         */
        @Override
        protected String[] doInBackground(String... params) {
            String[] loginResult = null;
            try {
                loginResult = MBlurbUtils.loginUsingSocialNetwork(mContext, userID, displayName, socialNetworkType, deviceId, appId, emailID);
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
                // parseBoolean returns true only for "true", ignoring case, so null or any other
                // text counts as a failure.
                boolean isSuccess = Boolean.parseBoolean(result[0]);
                // A standalone app always counts as the previous user, so its earlier data is
                // never cleared here. Otherwise the user counts as previous only if the stored
                // "Previous_user_details" equals MB_USERNAME_PASSWORD.
                if (PapyrusConst.IS_STANDALONE_APP) {
                    isprevioususer = true;
                } else {
                    isprevioususer = MBConst.MB_USERNAME_PASSWORD.equals(Utils.getDetails(mContext, "Previous_user_details", ""));
                }
                if (isSuccess) {
                    // The earlier user's shelf data is cleared only when a library activity exists
                    // and the signed-in user is not the previous one.
                    if (MBComponent.baseLibraryActivity != null && !isprevioususer) {
                        Utils.clearPrevUserData(BookShelfTheme.arrShelfBundleApps, MBComponent.baseLibraryActivity);
                    }
                    MBlurbUtils.storeLoginType(mContext, loginType);
                    finishActivity();
                } else {
                    String msg = result[1];
                    String value = result[2];
                    String titlemsg = getResources().getString(R.string.bs_login_landing_set_email_title);
                    // The failure branch reads result[2], so a failed result must carry at least
                    // three elements. The code "setemailaddress", matched ignoring case, means the
                    // account needs an email before sign-in can finish.
                    if (value.equalsIgnoreCase("setemailaddress")) {
                        showEnterEmailAlert(titlemsg, msg, loginType);
                    } else if (msg != null && !msg.equals("")) {
                        showAlert(ALERT_SIGN_IN_USER, msg, emailID, loginType);
                    } else {
                        Utils.showToast(mContext, mContext.getResources().getString(R.string.str_unable_to_sign_in));
                    }
                }
            }
        }
    }

    /**
     * The Done callback returns true to close the dialog once a retry has started, and false to
     * keep it open for correction. loginValidation returning an empty string means the text passed
     * validation.
     */
    private void showEnterEmailAlert(final String title, String msg, final int loginType) {
        new EditDialog(mContext, title, msg, mContext.getResources().getString(R.string.str_email_Id), new EditDialog.EditDialogListener() {

            @SuppressLint("NewApi")
            public boolean onBtnDoneClick(String textEntered) {
                String loginValidationResult = Utils.loginValidation(textEntered);
                // A standalone app signs in with its own book id; otherwise the shelf id is used.
                String appID = "";
                if (PapyrusConst.IS_STANDALONE_APP) {
                    appID = PapyrusConst.CURRENT_BOOK_ID;
                } else {
                    appID = PapyrusConst.BOOK_SHELF_ID;
                }
                ExecuteSocialNetworkSignIn executor = null;
                boolean bolresult = false;
                if (loginValidationResult.equals("")) {
                    if (loginType == 3) {
                        // The email is kept both in the static field and in persistent session
                        // storage before the retry, so later sign-ins can reuse it.
                        MBConst.T_EMAIL_ID = textEntered;
                        new TwitterSession(mContext).storeEmailID(textEntered);
                        executor = new ExecuteSocialNetworkSignIn(MBConst.T_USER_ID, MBConst.T_USER_NAME, "twitter", MBConst.ACCESS_TOKEN, DisplayUtils.getDeviceUniqueId(mContext), appID, 3, textEntered);
                    } else if (loginType == 2) {
                        MBConst.FB_EMAIL_ID = textEntered;
                        SessionStore.saveData(mContext, "fb_email_id", MBConst.FB_EMAIL_ID);

                        executor = new ExecuteSocialNetworkSignIn(MBConst.FB_USER_ID, MBConst.FB_USER_NAME, "facebook", MBConst.ACCESS_TOKEN, DisplayUtils.getDeviceUniqueId(mContext), appID, 2, textEntered);

                    }
                    // The progress dialog shown here is hidden by the retried task's
                    // onPostExecute.
                    showDialog(mContext.getResources().getString(R.string.str_loader_loading_msg), "");
                    // On executors that allow it, the thread pool lets this task run in parallel
                    // with other AsyncTasks instead of queuing behind them.
                    if (Utils.doExecuteOnExecutor()) {
                        executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        executor.execute();
                    }
                    bolresult = true;
                } else {
                    Utils.showToast(mContext, loginValidationResult);
                    bolresult = false;
                }
                return bolresult;
            }

            // Cancelling drops the half-finished social login. For Twitter it resets the access
            // token and stored values; for Facebook it clears the stored values and the session.
            public void onBtnCancelClick(String textEntered) {
                if (loginType == 3) {
                    getTwitter().resetAccessToken();
                    MBlurbUtils.clearTwitterValues(mContext);
                } else if (loginType == 2) {
                    MBlurbUtils.clearFaceBookValues(mContext);
                    SessionStore.clear(mContext);

                }
            }

        }).show();
    }

    public void showAlert(final int alertType, String msg, final String emailToFill, final int loginType) {
        if (alert_box == null) {
            alert_box = new AlertDialog.Builder(mContext);
            alert_box.setCancelable(false);
        }
        alert_box.setTitle(mContext.getResources().getString(R.string.str_alert_confirm_title));
        alert_box.setPositiveButton(mContext.getResources().getString(R.string.str_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // For ALERT_REGISTER_USER, Yes registers the name the subclass reports. For
                // ALERT_SIGN_IN_USER, it opens the sign-in page (showScreen false) with the email
                // pre-filled.
                if (alertType == ALERT_REGISTER_USER) {
                    String userName = getCurrentUserName();
                    registerUser(userName);
                } else if (alertType == ALERT_SIGN_IN_USER) {
                    showRegisterPage(false, loginType, emailToFill);
                }

            }
        });
        alert_box.setNegativeButton(mContext.getResources().getString(R.string.str_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                //logout FB if "no" is clicked.
                if (loginType == 2) {
                    try {
                        getFaceBook().logout(mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (loginType == 3) { //logout twitter if "no" is clicked.
                    getTwitter().resetAccessToken();
                    MBlurbUtils.clearTwitterValues(mContext);
                }

            }
        });

        alert_box.setMessage(msg);
        alert_box.show();
    }

    public abstract void doAction();

    public abstract TwitterApp getTwitter();

    public abstract Facebook getFaceBook();

    public abstract void finishActivity();

    public abstract String getCurrentUserName();

    public abstract String getAppID();

    /**
     * The target activity is chosen by comparing the curr_app_type resource with
     * app_type_book_shelf. loginType is added only when the sign-up screen is requested, and all
     * extras travel inside one bundle under "bundleExtras".
     */
    private void showRegisterPage(boolean showSignUpScreen, int signUpType, String emailToFill) {
        Context context = mContext;
        Intent intent = null;
        if (context.getResources().getString(R.string.curr_app_type).equals(context.getResources().getString(R.string.app_type_book_shelf))) {
            intent = new Intent(mContext, BookShelfRegister.class);
        } else {
            intent = new Intent(mContext, MBRegister.class);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("showScreen", showSignUpScreen);
        if (showSignUpScreen == true) {
            bundle.putInt("loginType", signUpType);
        }
        bundle.putString("signInUserName", emailToFill);
        intent.putExtra("bundleExtras", bundle);
        startActivity(intent);
    }

    /**
     * The user id and name are read from the MBConst fields that the auth flow filled in. The
     * profile image is saved concurrently and sign-in does not wait for it.
     */
    @SuppressLint("NewApi")
    public void onSocialNetWorkAuthComplete(int loginType) {
        ExecuteSocialNetworkSignIn executor = null;

        if (loginType == 3) {
            AsyncTaskExecutor.executeConcurrently(new StoreProfileImageAsynch("profileTwitter.jpg", MBConst.T_USER_ID, loginType));
            executor = new ExecuteSocialNetworkSignIn(MBConst.T_USER_ID, MBConst.T_USER_NAME, "twitter", MBConst.ACCESS_TOKEN, DisplayUtils.getDeviceUniqueId(mContext), getAppID(), loginType, "");
        } else if (loginType == 2) {
            AsyncTaskExecutor.executeConcurrently(new StoreProfileImageAsynch("profileFacebook.jpg", MBConst.FB_USER_ID, loginType));
            String emailId = "";
            // An email of "-1" is treated as no email and is sent as an empty string. The server
            // may then return setemailaddress, which leads to showEnterEmailAlert.
            if ((MBConst.FB_EMAIL_ID != null) && !MBConst.FB_EMAIL_ID.equals("-1")) {
                emailId = MBConst.FB_EMAIL_ID;
            }
            executor = new ExecuteSocialNetworkSignIn(MBConst.FB_USER_ID, MBConst.FB_USER_NAME, "facebook", MBConst.ACCESS_TOKEN, DisplayUtils.getDeviceUniqueId(mContext), getAppID(), loginType, emailId);
        }
        if (Utils.doExecuteOnExecutor()) {
            executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            executor.execute();
        }
    }

    /**
     * The version check is done inline here instead of through Utils.doExecuteOnExecutor: from
     * Honeycomb on, the task goes to the thread pool.
     */
    @SuppressLint("NewApi")
    public void registerUser(String displayName) {
        showDialog(mContext.getResources().getString(R.string.str_please_wait), "");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new RegisterUserAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, displayName);
        } else {
            new RegisterUserAsynch().execute(displayName);
        }

    }

    private class RegisterUserAsynch extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... displayName) {
            try {
                // The user name is built as device id + ":'':" + display name; for a device id
                // "abc" and the name "Ann" it becomes "abc:'':Ann". Exceptions are swallowed, so
                // doAction runs whether or not registration succeeded.
                MBlurbUtils.registerAndSetAccessToken(mContext, PapyrusConst.DEVICE_UNITQUE_ID + ":'':" + displayName[0], displayName[0], PapyrusConst.DEVICE_UNITQUE_ID, "", "", false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // doAction runs on the UI thread once the background registration has ended.
            doAction();
        }

    }

    /**
     * This task runs without being waited on. The file name keeps the Twitter and Facebook images
     * apart, for example "profileTwitter.jpg".
     */
    private class StoreProfileImageAsynch extends AsyncTask<Void, Void, Void> {
        private String profileImageName;
        private String userId;
        private int loginType;

        public StoreProfileImageAsynch(String profileImageName, String userId, int loginType) {
            this.profileImageName = profileImageName;
            this.userId = userId;
            this.loginType = loginType;
        }

        @Override
        protected Void doInBackground(Void... param) {
            MBlurbUtils.getAndStoreProfileImage(profileImageName, userId, loginType, mContext);
            return null;
        }

    }

}
