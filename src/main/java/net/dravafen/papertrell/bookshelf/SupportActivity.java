/*
 * A help screen that gathers a user's issue report, attaches diagnostic files and posts both to a
 * support service. A report can start from the native send button or, when a web view is present,
 * from an HTML form whose fields reach the activity through a JavaScript bridge. Both paths pass a
 * key/value map to createFormData, which builds a JSON-style string with device details, and then
 * to sendLogAsEmail. On a worker thread, sendLogAsEmail collects logs, a preferences dump and
 * database copies, zips them with AES encryption, uploads them and reports the server's message on
 * the UI thread. The progress views serve as a busy flag shared by both paths, and the preferences
 * dump is written when the screen loads, before any send reads it.
 */
package net.dravafen.papertrell.bookshelf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;
import net.dravafen.papertrell.async.GetStoreShelfSettingsAsync;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.DatabaseHelper;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PButton;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.CustomLog;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.MapUtils;
import net.dravafen.papertrell.utils.PermissionUtil;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

/**
 * The activity handles its own clicks: init replaces the send button's layout id with BTN_SEND so
 * that onClick can switch on it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SupportActivity extends PapyrusBaseLibraryActivity implements View.OnClickListener {

    FrameLayout fltopbar;
    ImageView ivHeaderBG, ivBackground;
    LinearLayout llProgress;
    ProgressBar pdDialog;
    PTextView tvCommentSubHeader, tvRecentSubHeader;
    PTextView tvCommentHeader, tvRecentHeader, tvEmailHeader;
    EditText etComments, etRecentChanges, etEmail;
    PButton btnSend;
    PTextView tvHeader;
    WebView wvFreeFlowContentView;
    /**
     * Kept as a field, so it persists across submissions while the activity lives; createFormData
     * adds text before and after it on each call.
     */
    String emailBody = "";
    String emailId = "";
    Context mContext;

    /**
     * Used as a runtime view id for the send button and as the case label in onClick, so the two
     * must stay equal.
     */
    private final int BTN_SEND = 1;
    /**
     * Shown as the rationale when storage access is requested, and again in the snackbar after a
     * denial.
     */
    String permDescription = "We need access to your storage to have a better insight about your issue.";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance closes itself instead of rebuilding the form, so typed text is not
        // carried over after process recreation.
        if (savedInstanceState != null) {
            finish();
        } else {
            overridePendingTransition(R.animator.next_activity_in_1, R.animator.current_activity_out_1);
            setContentView(R.layout.activity_support);
            if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Setting the status bar colour needs API 21; older devices only get the
                // translucent flag below.
                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().setStatusBarColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
                }
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            mContext = this;
            // init must run before configUI, which uses views it binds. The web settings are
            // applied before loadWebView so the bridge and client are in place before the page
            // loads.
            init();
            configUI();
            setWebSettings();
            loadWebView();

            startListingFiles();
        }
    }

    private void startListingFiles() {
        // Log collection starts only when the helper returns false. A request made under code 10
        // comes back through onRequestPermissionsResult, which calls this method again on a grant.
        if (!PermissionUtil.askForPermissionIfNeeded(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, permDescription, 10)) {
            CustomLog.createCustomLogFile();
            CustomLog.startListingFiles(mContext);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays
        if (permsRequestCode == 10 && grantResults.length > 0) {
            // Only the first result is read because a single permission is requested. A grant
            // retries log setup, and a denial shows the rationale with the same request code.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startListingFiles();
            } else {
                PermissionUtil.showSnackBar(mContext, permissions[0], permDescription, permsRequestCode);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Has the View-taking signature that a layout onClick attribute needs, and delegates so that
     * both back paths use the same exit animation.
     */
    public void onBackPressed(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
        // The transition is overridden right after finish so that it replaces the default closing
        // animation.
        overridePendingTransition(R.animator.next_activity_in_2, R.animator.current_activity_out_2);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the system dimension by name. A lookup that finds nothing returns 0, so the
        // method then returns 0 and no padding is added.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void init() {
        if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
            findViewById(R.id.clParent).setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
            // With the translucent status flag set in onCreate, content can draw under the status
            // bar; the top padding moves it below, and the themed background fills the gap.
            findViewById(R.id.clParent).setPadding(0, getStatusBarHeight(), 0, 0);
        }

        tvHeader = (PTextView) findViewById(R.id.tvHeader);

        fltopbar = (FrameLayout) findViewById(R.id.flTopBar);
        ivHeaderBG = (ImageView) findViewById(R.id.img_header_bg);

        ivBackground = (ImageView) findViewById(R.id.ivBackground);

        tvCommentHeader = (PTextView) findViewById(R.id.tvCommentHeader);
        tvCommentHeader.setTypeFace(10);

        tvCommentSubHeader = (PTextView) findViewById(R.id.tvCommentSubHeader);

        tvRecentHeader = (PTextView) findViewById(R.id.tvRecentHeader);
        tvRecentHeader.setTypeFace(10);

        tvRecentSubHeader = (PTextView) findViewById(R.id.tvRecentSubHeader);

        etComments = (EditText) findViewById(R.id.etComments);
        etRecentChanges = (EditText) findViewById(R.id.etRecentChanges);
        etEmail = (EditText) findViewById(R.id.etEmail);
        tvEmailHeader = (PTextView) findViewById(R.id.tvEmailHeader);

        tvEmailHeader.setTypeFace(10);

        btnSend = (PButton) findViewById(R.id.btnSend);
        // Overrides the id from the layout so that onClick's BTN_SEND case matches this button.
        btnSend.setId(BTN_SEND);
        btnSend.setOnClickListener(this);
        btnSend.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);

        // A user logged in with email never sees the email field, and onClick then skips email
        // validation and leaves Email out of the map.
        if (MBlurbUtils.isLoggedInWithEmail(mContext)) {
            tvEmailHeader.setVisibility(View.GONE);
            etEmail.setVisibility(View.GONE);
        }

        llProgress = (LinearLayout) findViewById(R.id.llProgress);
        pdDialog = (ProgressBar) findViewById(R.id.pddialog);

        // Both progress views start hidden. Their visibility is later read as a "submission in
        // progress" flag.
        llProgress.setVisibility(View.GONE);
        pdDialog.setVisibility(View.GONE);
        setColors();
    }

    private void setColors() {
        if (btnSend.getBackground() instanceof GradientDrawable) {
            // mutate gives this view its own copy of the drawable, so recolouring it does not
            // change other views that share the same background resource. Backgrounds that are not
            // GradientDrawable keep their layout styling.
            GradientDrawable btnDrawable = (GradientDrawable) btnSend.getBackground().mutate();
            if (btnDrawable != null) {
                btnDrawable.setColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
                btnDrawable.invalidateSelf();
            }
        }

        if (etComments.getBackground() instanceof GradientDrawable) {
            GradientDrawable edtcoment = (GradientDrawable) etComments.getBackground().mutate();
            if (edtcoment != null) {
                edtcoment.setStroke(1, BookShelfTheme.BOOKSHELF_THEME_COLOUR);
                edtcoment.invalidateSelf();
            }
        }

        if (etRecentChanges.getBackground() instanceof GradientDrawable) {
            GradientDrawable edtRecentchanges = (GradientDrawable) etRecentChanges.getBackground().mutate();
            if (edtRecentchanges != null) {
                edtRecentchanges.setStroke(1, BookShelfTheme.BOOKSHELF_THEME_COLOUR);
                edtRecentchanges.invalidateSelf();
            }
        }

        if (etEmail.getBackground() instanceof GradientDrawable) {
            GradientDrawable emailbackground = (GradientDrawable) etEmail.getBackground().mutate();

            if (emailbackground != null) {
                emailbackground.setStroke(1, BookShelfTheme.BOOKSHELF_THEME_COLOUR);
                emailbackground.invalidateSelf();
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    private void setWebSettings() {
        // Everything here is skipped unless the web view field holds a view.
        if (wvFreeFlowContentView != null) {

            Utils.fixJellyBeanWebviewIssues(wvFreeFlowContentView);

            final WebSettings webSettings = wvFreeFlowContentView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            if (PapyrusConst.DEVICE_API_LEVEL < 18) {
                webSettings.setPluginState(WebSettings.PluginState.ON);
            }

            webSettings.setJavaScriptEnabled(true);
            // Exposes FormDataInterface to page scripts as window.HTMLOUT, which is the name the
            // injected script calls.
            wvFreeFlowContentView.addJavascriptInterface(new FormDataInterface(), "HTMLOUT");
            webSettings.setAllowFileAccess(true);
            wvFreeFlowContentView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link loads inside the same view, with the progress views shown until
                    // onPageFinished hides them.
                    pdDialog.setVisibility(View.VISIBLE);
                    llProgress.setVisibility(View.VISIBLE);
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The script is injected after each page finishes, because its listeners must
                    // attach to the forms of the document that has just loaded.
                    view.loadUrl("javascript:(function() { " + jsInjectCode + "})()");
                    pdDialog.setVisibility(View.GONE);
                    llProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    private void loadWebView() {
        if (wvFreeFlowContentView != null) {
            wvFreeFlowContentView.loadUrl("file:///android_asset/support.html");
        }
        // Both preference sets go into one cache file. It is opened in append mode, so the second
        // name follows the first, and text from earlier screen openings stays in front.
        saveSharedPreferencesToFile(getSharedPreferencesDumpFile(), "SharedPreference");
        saveSharedPreferencesToFile(getSharedPreferencesDumpFile(), "papertrell.pref.custombookshelf");
    }

    private File getSharedPreferencesDumpFile() {
        // Lives in the app cache directory; sendLogAsEmail adds this path to the zip.
        return new File(getCacheDir(), "SharedPrefernce.txt");
    }

    private void configUI() {
        tvHeader.setText(getResources().getText(R.string.bs_slide_menu_item_help));
        tvHeader.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);

        ImageView ivHeaderInnerView = (ImageView) findViewById(R.id.ivHeaderInnerView);
        FrameLayout.LayoutParams headerParam;
        headerParam = (FrameLayout.LayoutParams) ivHeaderInnerView.getLayoutParams();
        // The height is the top bar height less 3dp in pixels. For example, a 168 px bar at
        // density 3 gives 168 − 9 = 159. The view is hidden right after.
        headerParam.height = (int) (PapyrusConst.layoutHeights.getTopBarHeight() - (3f * PapyrusConst.DISPLAY_DENSITY));
        ivHeaderInnerView.setVisibility(View.GONE);

        fltopbar.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();

        if (BookShelfTheme.SHELF_BACKGROUND != null) {

            // A value starting with '#' is parsed as a colour. Any other value is treated as a
            // path relative to the bookshelf base directory and loaded as an image sized to the
            // screen width.
            if (BookShelfTheme.SHELF_BACKGROUND.startsWith("#")) {
                ivBackground.setBackgroundColor(Color.parseColor(BookShelfTheme.SHELF_BACKGROUND));
            } else {
                String sdcard = PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + BookShelfTheme.SHELF_BACKGROUND;
                File file = new File(sdcard);
                GlideLib glideLib = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, null);
                glideLib.loadImageInto(ivBackground, new GlideListener() {
                    @Override
                    public void onLoadingStarted() {
                    }

                    @Override
                    public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {
                    }

                    @Override
                    public void onLoadingComplete(Bitmap bitmap, int width, int height) {
                        // A missing or recycled bitmap is ignored, so the background colour or
                        // layout default stays visible.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            ivBackground.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }

        BookShelfTheme.SetHeader(ivHeaderBG, ivHeaderInnerView);
    }

    private class FormDataInterface {
        @JavascriptInterface
        public void processFormData(String formData) {
            if (Utils.checkNetworkAndShowToast(mContext, true)) {

                // A visible progress bar means a send is already running, so a second submission
                // is refused with a toast.
                if (pdDialog != null && pdDialog.getVisibility() == View.VISIBLE) {
                    Utils.showToast(mContext, "Your complaint/feedback is being submitted. Please wait.");
                    return;
                }

                // formData has the shape "method=get&name=value&…" built by jsInjectCode. Keys
                // that createFormData does not recognise, such as method, are ignored there.
                Map<String, String> map = MapUtils.convertToMap(formData);
                sendLogAsEmail(createFormData(map));
            }
        }
    }

    /**
     * parseForm joins the name=value pairs of every input and textarea in the first form of the
     * document, leaving out submit, reset and button types. It then passes the string to
     * HTMLOUT.processFormData. The function is attached to every form's submit event and to the
     * clicks of inputs whose type is button.
     */
    private static final String jsInjectCode =
            "function parseForm(event) {" +
                    "    var form = this;" +
                    "    if (this.tagName.toLowerCase() != 'form')" +
                    "        form = this.form;" +
                    "    var data = '';" +
                    "    if (!form.method)  form.method = 'get';" +
                    "    data += 'method=' + form.method;" +
                    "    var inputs = document.forms[0].getElementsByTagName('input');" +
                    "    for (var i = 0; i < inputs.length; i++) {" +
                    "         var field = inputs[i];" +
                    "         if (field.type != 'submit' && field.type != 'reset' && field.type != 'button')" +
                    "             data += '&' + field.name + '=' + field.value;" +
                    "    }" +
                    "    var inputs = document.forms[0].getElementsByTagName('textarea');" +
                    "    for (var i = 0; i < inputs.length; i++) {" +
                    "         var field = inputs[i];" +
                    "         if (field.type != 'submit' && field.type != 'reset' && field.type != 'button')" +
                    "              data += '&' + field.name + '=' + field.value;" +
                    "    }" +
                    "    window." + "HTMLOUT" + ".processFormData(data);" +
                    "}" +
                    "for (var form_idx = 0; form_idx < document.forms.length; ++form_idx)" +
                    "    document.forms[form_idx].addEventListener('submit', parseForm, false);" +
                    "var inputs = document.getElementsByTagName('input');" +
                    "for (var i = 0; i < inputs.length; i++) {" +
                    "    if (inputs[i].getAttribute('type') == 'button')" +
                    "        inputs[i].addEventListener('click', parseForm, false);" +
                    "}";

    private String createFormData(Map<String, String> map) {
        // The object starts with the Type field, so every length > 1 check below is true and each
        // later field gets a leading comma.
        String userTextJson = "{";
        userTextJson += "\"Type\" : \"Support\"";

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Matches "commenttext" and "Steps_to_recreate" exactly and "Email" ignoring case.
            // Comments and RecentChanges are percent-encoded, and Email is inserted as given.
            if (!TextUtils.isEmpty(key) && key.equals("commenttext")) {

                // The comment is put before whatever the body already holds, while steps are added
                // after it. HashMap order is not fixed, so this keeps the comment first. For
                // example, if steps "Open book" come first, the body becomes "\nSteps to recreate
                // :- \n\n Open book\n\n ", and comment "Crash" then yields "Crash\nSteps…".
                emailBody = value + emailBody + "\n\n ";

                if (userTextJson.length() > 1) {
                    userTextJson += ",";
                }

                // Uri.encode turns "App crash" into "App%20crash", so quotes or newlines in user
                // text cannot break the string.
                userTextJson += "\"Comments\":\"" + Uri.encode(value) + "\"";

            } else if (!TextUtils.isEmpty(key) && key.equals("Steps_to_recreate")) {

                emailBody += "\nSteps to recreate :- \n\n ";
                emailBody = emailBody + value + "\n\n ";

                if (userTextJson.length() > 1) {
                    userTextJson += ",";
                }
                userTextJson += "\"RecentChanges\":\"" + Uri.encode(value) + "\"";

            } else if (!TextUtils.isEmpty(key) && key.equalsIgnoreCase("Email")) {

                if (userTextJson.length() > 1) {
                    userTextJson += ",";
                }
                userTextJson += "\"Email\":\"" + value + "\"";
            }
        }

        if (userTextJson.length() > 1) {
            userTextJson += ",";
        }

        // "\\n" puts a backslash-n escape into the text, which a JSON parser reads as a line break
        // inside the DeviceInfo value.
        userTextJson += "\"DeviceInfo\":\"" + "\\n" +
                "Manufacturer - " + Build.MANUFACTURER + "\\n" +
                "Device Model - " + Build.MODEL + "\\n" +
                "ID - " + Build.ID + "\\n" +
                "Display - " + Build.DISPLAY + "\\n " +
                "Build.VERSION.SDK_INT - " + Build.VERSION.SDK_INT + "\\n " +
                "Build.VERSION.RELEASE - " + Build.VERSION.RELEASE + "\\n " +
                "Build.VERSION.INCREMENTAL - " + Build.VERSION.INCREMENTAL + "\\n " +
                "Build.VERSION.HOST - " + Build.HOST + "\\n " +
                "Build.VERSION.BRAND - " + Build.BRAND + "\\n " +
                "Total Device Ram - " + Utils.getTotalRam(mContext) + "\\n " +
                "Total Internal Storage - " + Utils.getTotalInternalMemorySize() + "\\n " +
                "Available Internal Storage - " + Utils.getAvailableInternalMemorySize() + "\\n " +
                "Total External Storage - " + Utils.getTotalExternalMemorySize() + "\\n " +
                "Available External Storage - " + Utils.getAvailableExternalMemorySize() + "\\n " +
                "Build.VERSION.HOST - " + Build.HOST + "\"";

        return userTextJson + "}";
    }

    public void sendLogAsEmail(final String userTextJson) {
        // Runs off the UI thread because it copies files, zips and performs a blocking network
        // post; it returns immediately.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomLog.startListingFiles(mContext);

                ArrayList<String> _file = new ArrayList<>();
                final String subject = "I'm having some trouble with my "
                        + mContext.getString(R.string.app_name);

                if (Utils.doExecuteOnExecutor()) {
                    // The settings task goes to the thread-pool executor when
                    // Utils.doExecuteOnExecutor allows it, and otherwise uses plain execute.
                    new GetStoreShelfSettingsAsync(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new GetStoreShelfSettingsAsync(mContext).execute();
                }

                File oldFile = new File(Environment.getExternalStorageDirectory() + "/TrellLog.txt");
                if (oldFile.exists() || oldFile.canRead()) {
                    _file.add(Environment.getExternalStorageDirectory() + "/TrellLog.txt");
                }

                _file.add(getSharedPreferencesDumpFile().getAbsolutePath());
                exportDbToSdCard();

                List<String> downloadedBooks = getDownloadedBooks();
                if (downloadedBooks != null && downloadedBooks.size() > 0) {
                    // Each downloaded book's extras database is copied next to itself under a name
                    // prefixed by the book id. For book "B12", that gives
                    // ".../B12/B12PapertrellExtras.sqlite". A copy that fails is left out of the
                    // zip.
                    for (String bookId : downloadedBooks) {
                        File src = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + bookId + File.separator + "PapertrellExtras.sqlite");
                        File dst = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + bookId + File.separator + bookId + "PapertrellExtras.sqlite");
                        if (src.exists()) {
                            try {
                                copy(src, dst);
                                _file.add(PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + bookId + File.separator + bookId + "PapertrellExtras.sqlite");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (new File(FileUtils.getSDCardPathWithoutChecksumOf("PapyrusDb_backup.db")).exists()) {
                    _file.add(FileUtils.getSDCardPathWithoutChecksumOf("PapyrusDb_backup.db"));
                }

                // Zipping must come before deleteLogs, which removes the custom log file and the
                // per-book copies listed above.
                zipContentsWithPwd(_file, Environment.getExternalStorageDirectory() + "/TrellLog.zip");
                deleteLogs(downloadedBooks);
                Utils.getFileUri(mContext, Environment.getExternalStorageDirectory() + "/TrellLog.txt");

                HashMap<String, String> formData = new HashMap<>();
                formData.put("UserTextJson", userTextJson);

                // Errors while zipping are swallowed, so the archive is attached only if it was
                // actually written.
                if (new File(Environment.getExternalStorageDirectory() + "/TrellLog.zip").exists()) {
                    formData.put("file", Environment.getExternalStorageDirectory() + "/TrellLog.zip");
                }

                // May return null; the UI block below treats that as a failed send.
                final InputStream is = SocialLayer.postSupportForm(formData, MBConst.ACCESS_TOKEN);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enables the send button that onClick disabled and hides the progress
                        // views, which clears the busy flag read by FormDataInterface.
                        if (pdDialog != null) {
                            llProgress.setVisibility(View.GONE);
                            pdDialog.setVisibility(View.GONE);
                            btnSend.setClickable(true);

                            String[] arrNodeValues = {"StatusCode", "Status", "Message"};
                            String[] arrResult = null;
                            String name = "Failed to submit your request. Check your network connection and try again.";

                            if (is != null) {
                                arrResult = XMLUtils.getDocNodeValue(is, arrNodeValues, false);
                                if (arrResult != null) {
                                    // Success is judged by getting all three node values back. The
                                    // third, Message, is then shown and the form is cleared;
                                    // otherwise the network failure text stays.
                                    if (arrResult.length == arrNodeValues.length) {
                                        name = arrResult[2];
                                        etComments.setText("");
                                        etEmail.setText("");
                                        etRecentChanges.setText("");
                                    } else{
                                        name = "Failed to submit your request. Check your network connection and try again.";
                                    }
                                }
                            }

                            Toast.makeText(mContext, name, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void exportDbToSdCard() {
        DatabaseHelper.exportDbToPath(mContext);
    }

    public void copy(File src, File dst) throws IOException {
        // Writing opens the destination without append, so an older copy is overwritten.
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // Copies in 1024-byte chunks until read reports no more data.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    private void zipContentsWithPwd(ArrayList<String> _files, String _zipFile) {
        try {
            // Any older archive is removed first so that addFiles builds a fresh zip instead of
            // adding to previous entries.
            if (new File(_zipFile).exists()) {
                new File(_zipFile).delete();
            }

            ArrayList<File> filesToAdd = new ArrayList<>();
            ZipFile zipFile = new ZipFile(_zipFile);
            ZipParameters parameters = new ZipParameters();
            // Entries are deflated and encrypted with AES at 256-bit key strength under the
            // password set below.
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // set compression method to deflate compression
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);  // set compression level. Higher the compression level higher the compression ratio. like 9 is more compression and 1 is lower compression

            // Set the encryption flag to true
            parameters.setEncryptFiles(true);

            // Set the encryption method to AES Zip Encryption
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);

            // Set AES encryption key strength
            parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
            parameters.setPassword("<zip-password>");

            // Paths that no longer exist are skipped, so missing optional files do not stop the
            // archive.
            for (int i = 0; i < _files.size(); i++) {
                if (new File(_files.get(i)).exists()) {
                    filesToAdd.add(new File(_files.get(i)));
                }
            }

            zipFile.addFiles(filesToAdd, parameters);
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the entries of the named shared preferences to the given file.
     */
    private boolean saveSharedPreferencesToFile(File dst, String name) {
        boolean res = false;
        ObjectOutputStream output = null;
        try {
            output = new ObjectOutputStream(new FileOutputStream(dst, true));
            SharedPreferences pref = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            Map<String, ?> entries = pref.getAll();

            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();
                // Each entry is written as "\nkey : - value\n" in UTF-8, where byte 10 is a
                // newline. Values go through string concatenation, so a null becomes "null".
                String value = key + " : - " + v;
                output.write(10);
                output.write(value.getBytes("UTF-8"));
                output.write(10);
            }
            // Set only after every entry has been written; any IOException leaves the result
            // false.
            res = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.flush();
                    output.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return res;
    }

    private List<String> getDownloadedBooks() {
        List<String> _bookIds = null;
        try {
            // Reads ids from the inherited books view model. Any exception gives null, which every
            // caller in this class checks for.
            _bookIds = booksViewModel.getBookIdByStatus(2);
        } catch (Exception e) {

        }
        return _bookIds;
    }

    private void deleteLogs(List<String> downloadedBooks) {
        // Only the custom log and the per-book copies are removed; each book's own
        // PapertrellExtras.sqlite stays untouched.
        CustomLog.deleteCustomLogFile();

        if (downloadedBooks != null && downloadedBooks.size() > 0) {
            for (String bookId : downloadedBooks) {
                File bckUpDb = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + bookId + File.separator + bookId + "PapertrellExtras.sqlite");
                if (bckUpDb.exists()) {
                    bckUpDb.delete();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case BTN_SEND: {
                boolean isUserAlredyLoggedWithEmail = MBlurbUtils.isLoggedInWithEmail(mContext);
                // An empty comment blocks sending and turns the hint red. Otherwise a network
                // check runs, and it shows its own toast when offline.
                if (TextUtils.isEmpty(etComments.getText())) {
                    etComments.setHint("Please enter your issue/suggestions here.");
                    etComments.setHintTextColor(Color.RED);
                } else if (Utils.checkNetworkAndShowToast(mContext, true)) {
                    String aValidationStatus = Utils.loginValidation(etEmail.getText().toString().trim());
                    // Any validation status except the two rejection messages counts as valid. A
                    // user logged in with email skips this check.
                    if (isUserAlredyLoggedWithEmail || (!(aValidationStatus.equalsIgnoreCase("Email cannot be empty")) &&
                            !(aValidationStatus.equalsIgnoreCase("Email is invalid")))) {
                        llProgress.setVisibility(View.VISIBLE);
                        pdDialog.setVisibility(View.VISIBLE);
                        // The button stays unclickable until the UI callback in sendLogAsEmail
                        // re-enables it, so repeated taps cannot start parallel sends.
                        btnSend.setClickable(false);
                        Map<String, String> map = new HashMap<>();
                        map.put("commenttext", etComments.getText().toString());
                        map.put("Steps_to_recreate", etRecentChanges.getText().toString());
                        if (!isUserAlredyLoggedWithEmail) {
                            map.put("Email", etEmail.getText().toString());
                        }
                        sendLogAsEmail(createFormData(map));
                    } else {
                        Utils.showToast(mContext,aValidationStatus);
                    }
                }
                break;
            }
        }
    }
}
