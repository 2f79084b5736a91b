/*
 * Shows a single text page inside a WebView, chosen by the integer nodeValue extra. For values 1
 * to 3, a background task reads the matching node from a cached About.xml and shows it. When
 * online it then fetches fresh XML through SocialLayer, shows that and overwrites the cache. For
 * value 4, used from the signup screen, the page is a URL from the intent, loaded with a
 * WebViewClient that routes PDF links through an online viewer and mailto links to an email app.
 * Back steps through web history before closing the activity.
 */
package net.dravafen.papertrell.sociallayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

/**
 * Activity which displays the about, terms, privacy policy or a custom link page.
 */
public class AboutActivity extends Activity
{
    /**
     * Allowed nodeValue extras; init maps 1 to 3 onto XML node names and treats 4 as a URL page.
     */
    public final static int PAGE_TYPE_ABOUT                = 1;
    public final static int PAGE_TYPE_TERMS_AND_CONDITIONS = 2;
    public final static int PAGE_TYPE_PRIVACY_POLICY       = 3;
    public final static int PAGE_TYPE_SIGNUP               = 4;

    /**
     * When true, as set from the fromSignupScreen extra, the XML loading task is not started.
     */
    private boolean isFromSignupScreen = false;

    private ImageView   ivBG;
    private WebView     wvContent;
    private FrameLayout flTopBar;
    private PTextView   tvHeader;
    private ImageView   ivHeaderBG;
    private ProgressBar pddialog;

    private ImageView   ivHeadearInnerView;
    private ImageButton ibBack;

    private Context mContext;
    /**
     * Page selector read from the nodeValue extra; it defaults to 1, so a missing extra shows the
     * About page.
     */
    private int nodevalue;
    private         String internalUrlLink   = "";
    /**
     * Name of the XML element whose text is shown: About, TermsOfService or PrivacyPolicy.
     */
    private         String pageType;
    private String pagetypeDisplayText = "";

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.animator.next_activity_in_1,R.animator.current_activity_out_1);
        this.mContext = AboutActivity.this;
        Utils.setHardWareFlags(getWindow());
        DisplayUtils.setScreenConfiguration(AboutActivity.this);

        setContentView(R.layout.about_activity);
        DisplayUtils.setCurrentScreenDimension(mContext);

        nodevalue                = getIntent().getIntExtra("nodeValue", 1);
        isFromSignupScreen       = getIntent().getBooleanExtra("fromSignupScreen", false);
        // With a visible status bar, the window leaves fullscreen and uses a translucent status
        // bar, coloured with the theme colour on API 21 and later. init also paints the main
        // layout that colour to fill behind it.
        if (PapyrusConst.IS_STATUSBAR_VISIBLE)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 21)
            {
                getWindow().setStatusBarColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        // init must run before configUI because it sets pagetypeDisplayText, which configUI copies
        // into the header.
        init();

        configUI();

        setUI();

        if (!isFromSignupScreen)
        {
            // On API 11 and later the task goes on the thread pool, so it does not wait behind
            // other AsyncTasks on the serial executor.
            if ((android.os.Build.VERSION.SDK_INT) >= 11)
            {
                new GetAboutAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            else
            {
                new GetAboutAsynch().execute();
            }
        }

    }

    /**
     * Initializing Controls
     */
    private void init()
    {
        if (PapyrusConst.IS_STATUSBAR_VISIBLE)
        {
            findViewById(R.id.llMain).setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
        }
        ivHeaderBG = (ImageView) findViewById(R.id.ivheaderbg);
        ivBG = (ImageView) findViewById(R.id.ivbg);
        wvContent = (WebView) findViewById(R.id.wvcontent);
        flTopBar = (FrameLayout) findViewById(R.id.fltopbar);
        tvHeader = (PTextView) findViewById(R.id.tvheadertext);
        tvHeader.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);
        pddialog = (ProgressBar) findViewById(R.id.pddialog);
        ivHeadearInnerView = (ImageView) findViewById(R.id.ivheaderinnerview);
        ibBack = (ImageButton) findViewById(R.id.ibBack);

        ibBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        if (nodevalue == 1)
        {
            pagetypeDisplayText = getResources().getString(R.string.bs_about);
            pageType = "About";
        }
        else if (nodevalue == 2)
        {
            pagetypeDisplayText = getResources().getString(R.string.bs_terms_conditions);
            pageType = "TermsOfService";
        }
        else if (nodevalue == 3)
        {
            pagetypeDisplayText = getResources().getString(R.string.bs_privacy_policy);
            pageType = "PrivacyPolicy";
        }
        else if (nodevalue == PAGE_TYPE_SIGNUP)
        {
            String url = getIntent().getStringExtra("URL");
            pagetypeDisplayText = getIntent().getStringExtra("HeaderText");
            if (pagetypeDisplayText != null)
            {
                tvHeader.setText(pagetypeDisplayText);
            }

            if (url != null && !url.isEmpty())
            {
                loadCustomLink(url);
            }
        }
    }

    /**
     * Configuring UI
     */
    private void configUI()
    {
        // LayoutHeights is created on first use if no earlier screen has set it.
        if (PapyrusConst.layoutHeights == null)
        {
            PapyrusConst.layoutHeights = new LayoutHeights();
        }
        // Header height is the top bar height less 3 dp converted to pixels, truncated to int. For
        // example, a 150 px bar at density 2.0 gives 150 − 6 = 144 px. The same value is applied
        // to both header images and the top bar frame.
        FrameLayout.LayoutParams headerParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (PapyrusConst.layoutHeights.getTopBarHeight() - 3 * PapyrusConst.DISPLAY_DENSITY));
        ivHeaderBG.setLayoutParams(headerParam);
        ivHeadearInnerView.setLayoutParams(headerParam);
        flTopBar.getLayoutParams().height = (int) (PapyrusConst.layoutHeights.getTopBarHeight() - 3 * PapyrusConst.DISPLAY_DENSITY);
        tvHeader.setText(pagetypeDisplayText);

    }

    /**
     *Set UI
     */
    private void setUI()
    {
        BookShelfTheme.SetHeader(ivHeaderBG, null);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed()
    {

        // Back first moves the WebView one page back in its history when it can. It closes the
        // activity, with the exit animation, only once there is nothing to go back to.
        if (wvContent != null && wvContent.isFocusable() && wvContent.canGoBack())
        {
            wvContent.goBack();
        }
        else
        {
            finish();
            overridePendingTransition(R.animator.next_activity_in_2, R.animator.current_activity_out_2);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Load The CustomLink using WebView Control
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void loadCustomLink(String Url)
    {
        // JavaScript, zoom controls and wide-viewport overview scaling are set before the first
        // load so the initial page uses them.
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.getSettings().setSupportZoom(true);
        wvContent.getSettings().setBuiltInZoomControls(true);
        wvContent.getSettings().setDisplayZoomControls(true);
        wvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wvContent.getSettings().setLoadWithOverviewMode(true);
        wvContent.getSettings().setUseWideViewPort(true);

        wvContent.loadUrl(Url);
        wvContent.setWebViewClient(new WebViewClient()
        {
            // Returning true for every link means the WebView never navigates by itself: each link
            // is either reloaded explicitly here, handed to an email app or dropped.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                try
                {
                    internalUrlLink = "";
                    internalUrlLink = request.getUrl().toString();

                    if (internalUrlLink != null)
                    {
                        // Links containing .pdf are opened through the Google Docs viewer. The
                        // wrapped link still contains .pdf, so it comes back through this method
                        // when loaded; the embedded-viewer check stops it being wrapped a second
                        // time.
                        if (internalUrlLink.contains(".pdf"))
                        {
                            if (!internalUrlLink.contains("docs.google.com/gview?embedded"))
                            {
                                internalUrlLink = "https://docs.google.com/gview?embedded=true&url=" + internalUrlLink;
                            }
                            view.loadUrl(internalUrlLink);
                            pddialog.setVisibility(View.VISIBLE);
                        }
                        else if (internalUrlLink.contains("mailto"))
                        {
                            String eMail = internalUrlLink.split("[:?]")[1];

                            // An email app is opened only when Utils.loginValidation returns an
                            // empty string for the address; otherwise the link is ignored.
                            if (Utils.loginValidation(eMail).equalsIgnoreCase(""))
                            {
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + eMail));
                                startActivity(emailIntent);
                            }
                        }
                        else
                        {
                            view.loadUrl(internalUrlLink);
                            pddialog.setVisibility(View.VISIBLE);
                        }

                    }
                }
                catch (Exception e)
                {

                    e.printStackTrace();
                }
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                pddialog.setVisibility(View.GONE);
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
                Utils.showToast(mContext, error.getDescription().toString());
                int errorCode = error.getErrorCode();
                pddialog.setVisibility(View.GONE);

                // After a main frame error the page steps back or the activity closes, so the user
                // isn't left on an error page.
                if (request.isForMainFrame())
                {
                    onBackPressed();
                }

            }
        });
    }

    /**
     * Loads the selected page text off the main thread and hands each parsed result to
     * onProgressUpdate, so cached text can appear before the network reply.
     */
    private class GetAboutAsynch extends AsyncTask<Void, String, String>
    {
        private boolean isLoadingfirst = true;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            InputStream in = null;
            // Cache file for the About XML under the bookshelf base directory; all three page
            // types share it, since the same path is used whichever pageType is selected.
            String aboutContentXMLPath = PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator
                    + "About.xml";

            boolean ifAboutContentXMLExists = FileUtils.fileExists(aboutContentXMLPath);

            if (ifAboutContentXMLExists)
            {
                try
                {
                    in = new FileInputStream(new File(aboutContentXMLPath));
                    isLoadingfirst = false;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            if (Utils.checkNetworkStatus(mContext))
            {
                // When online, the cached copy, if any, is shown first and then replaced by the
                // fresh response; offline, only the cached copy is shown.
                if (in != null)
                {
                    String[] arr = parseXML(in);
                    publishProgress(arr);
                }

                in = SocialLayer.getAboutContent(PapyrusConst.BOOK_SHELF_ID);
                if (in != null)
                {
                    // The response is read into a string once because the stream can be consumed
                    // only once, and the text is needed both for parsing and for rewriting the
                    // cache.
                    String response = Utils.convertStreamToString(in);
                    String[] arr = parseXML(new ByteArrayInputStream(response.getBytes()));
                    publishProgress(arr);

                    FileUtils.writeToSDCard(new ByteArrayInputStream(response.getBytes()), aboutContentXMLPath);
                }

            }
            else
            {
                if (in != null)
                {
                    String[] arr = parseXML(in);
                    publishProgress(arr);
                }
            }
            // No result is returned; onPostExecute only hides the progress bar.
            return null;
        }

        /**
         * Returns the text values XMLUtils finds for the single node named by pageType; only the
         * first element is displayed.
         */
        private String[] parseXML(InputStream in)
        {
            return XMLUtils.getDocNodeValue(in, new String[]
            { pageType }, false);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            pddialog.setVisibility(View.GONE);


        }

        /**
         * Runs on the UI thread, which is why the WebView can be updated here for each published
         * result.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The page text is wrapped in an HTML shell that loads the Raleway font from the app's
            // assets and sets a fully transparent background, so the activity background shows
            // through.
            String htmlToLoad = "<html><head><style>@font-face{font-family:typeRaleway; src : url(\"file:///android_asset/fonts/Raleway-Regular.otf\");}body{font-family:typeRaleway;line-height:1.4em; background-color:rgba(255, 0, 0, 0)}</style></head>"
                    + "<body>" + values[0] + " </body></html>";

            // loadData treats the data as a URL-encoded string, so characters such as # and % in
            // the text are percent-encoded first to keep them from cutting off or corrupting the
            // page.
            String htmlToLoadEncoded = Uri.encode(htmlToLoad);
            wvContent.loadData(htmlToLoadEncoded, "text/html", "UTF-8");
            pddialog.setVisibility(View.GONE);
        }
    }
}
