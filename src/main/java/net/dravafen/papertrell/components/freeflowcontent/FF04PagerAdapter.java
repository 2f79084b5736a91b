/*
 * Supplies the FF04 pager with one web view per position, each loading the HTML file of one page
 * from the shared page list. In looping mode the adapter reports a hundred times the page count
 * and maps each position back with a modulo, so the pager can be swiped far in either direction
 * from its middle start. Each web view gets a web client whose listener supplies internal links
 * and the page's context name, and scrolls to the selector passed in the extras on the first
 * finished load. Views are tagged "pager_" plus their position, which is how the activity's header
 * finds the current page.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dravafen.papertrell.customviews.SwipeWebView;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

public class FF04PagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * This is the same list object the activity holds, so the URL changes made below show up there
     * too.
     */
    public ArrayList<HashMap<String, String>> arrPages;
    private ExtraParamsData extraParamsData;
    private SwipeWebView.WebViewScrollListener wvScrollListener;
    private boolean isLooping;
    private String instanceID;
    private String contentFile;
    private String componentInstanceID;
    /**
     * This flag is shared by all pages, so only the first page load in this adapter's life scrolls
     * to the selector.
     */
    private boolean pageScrolled = false;
    private HashMap<String, Boolean> mapBookMarkStatus = new HashMap<String, Boolean>();

    public FF04PagerAdapter(Context context,
            List<HashMap<String, String>> objects,
            ExtraParamsData extraParamsData,
            SwipeWebView.WebViewScrollListener wvScrollListener, boolean isLooping,
            String instanceID, String contentFile, String componentInstanceID) {
        mContext = context;
        arrPages = (ArrayList<HashMap<String, String>>) objects;
        this.extraParamsData = extraParamsData;
        this.wvScrollListener = wvScrollListener;
        this.isLooping = isLooping;
        this.instanceID = instanceID;
        this.contentFile = contentFile;
        this.componentInstanceID = componentInstanceID;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions beyond the list wrap around: with 4 pages, position 202 loads page 2.
        HashMap<String, String> mapPageDetails = arrPages.get(position
                % arrPages.size());
        String urlToLoad = mapPageDetails.get("url");
        if (urlToLoad != null) {
            // Lower-cases only the URL's first character and writes it back into the shared map,
            // so later reads of "url", including the internal-link lookups below, see the changed
            // form.
            urlToLoad = urlToLoad.substring(0, 1).toLowerCase()
                    + urlToLoad.substring(1);
            mapPageDetails.put("url", urlToLoad);
        }
        SwipeWebView webView = new SwipeWebView(mContext);
        webView.setClickable(true);
        // FF04's header listener searches for this tag; changing its format breaks that lookup.
        webView.setTag("pager_" + position);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setAllowFileAccess(true);
        ws.setDomStorageEnabled(true);
        Utils.fixJellyBeanWebviewIssues(webView);
        webView.setListener(wvScrollListener);
        final String[] arrpageDetails = FFUtils.getCurrPageDetails(
                mapPageDetails, instanceID);
        webView.setWebViewClient(new CustomWebClient(mContext, true,
                arrpageDetails[0], new CustomWebClient.WebClientListener() {

                    @Override
                    public WebView getWebView() {
                        return webView;
                    }

                    @Override
                    public boolean onCustomOverrideUrl(WebView view, String url) {
                        return false;
                    }

                    @Override
                    public void onCustomPageFinished(WebView view, String url) {
                        if (!pageScrolled && extraParamsData != null
                                && extraParamsData.getMapExtras() != null
                                && extraParamsData.getMapExtras().containsKey(
                                        "selector")) {
                            FFUtils.scrollInWebView(view, extraParamsData
                                    .getMapExtras().get("selector").toString());
                        }
                        pageScrolled = true;
                    }

                    @Override
                    public String getContextName() {
                        return arrpageDetails[1];
                    }

                    @Override
                    public String getInternalLink() {
                        // There are three cases. With no extras, the page URL and the content file
                        // are used. For structured content, the first page detail is used with the
                        // content file. Otherwise the first detail is paired with the page URL in
                        // place of the content file.
                        if (extraParamsData == null) {
                            return FFUtils.getInternalLink(false,
                                    componentInstanceID,
                                    mapPageDetails.get("url"), contentFile);
                        } else {
                            if (extraParamsData.isStructuredContent()) {
                                return FFUtils.getInternalLink(extraParamsData
                                        .isStructuredContent(),
                                        componentInstanceID,
                                        arrpageDetails[0], contentFile);
                            } else {
                                return FFUtils.getInternalLink(false,
                                        componentInstanceID,
                                        arrpageDetails[0],
                                        mapPageDetails.get("url"));
                            }
                        }
                    }
                }));
        // With no extra params data, no extra params map is passed on.
        HashMap<String, Object> mapExtraParams = extraParamsData != null
                ? extraParamsData.getMapExtras() : null;
        String htmlPath = FileUtils.getFFHtmlFilePath(mContext, mapPageDetails);
        FFUtils.loadFileInWebView(webView, htmlPath, mapExtraParams);
        container.addView(webView);
        return webView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object oView) {
        container.removeView((View) oView);
    }

    @Override
    public int getCount() {
        // Looping multiplies the count by 100, so FF04 can start at size*50 with fifty cycles on
        // either side.
        return isLooping ? (arrPages.size() * 100) : arrPages.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // An identity check works because instantiateItem returns the web view itself as the page
        // key.
        return arg0 == arg1;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
