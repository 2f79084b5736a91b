/*
 * Reads a book's pages from the content file into a list and shows one page at a time in the web
 * view. The reader moves between pages by swipe, seek bar, contents list or bookmark. onCreate
 * runs init, reads the extras, then calls renderHeader, initDB and renderPages in that order, and
 * opens a start page only when the list has pages. Every move goes through loadPage, which sets
 * the current index and the scroll fraction it wants. onPageFinishLoading applies that fraction
 * and marks the page loaded, after which getPercent reads the real scroll position. The position
 * is saved as the last read on each page load and on pause, and bookmarks go into a table kept per
 * component.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.EnumForcedOrientations;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.AddNewView;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EPUB reader: shows the pages (chapter files) of the content file one at a time in an
 * FF05Webview, with a page seek bar, a table of contents and bookmarks (FF05TableContent), and
 * keeps the reading position as the last read. A position is a percentage of the whole book:
 * page index plus the scrolled fraction of that page, over the page count.
 */
public class FF05 extends PapyrusBaseLibraryActivity implements FreeFlowClients.FreeFlowListener {

    /** Bookmarks database and table of the open FF05; FF05TableContent reads and deletes through them. */
    public static DBProcessor dbProcessor;
    /**
     * Built by initDB from the component instance id. It is overwritten, like dbProcessor, each
     * time an FF05 is created.
     */
    public static String FF05_TABLE_NAME;

    /**
     * Request code that onActivityResult checks to pick out the contents screen's result.
     */
    private static final int REQUEST_TABLE_CONTENT = 51;
    /**
     * Ids given to the two bar buttons in init, so the single click listener can tell them apart
     * by getId.
     */
    private static final int BTN_CONTENTS_ID = 1;
    private static final int BTN_BOOKMARK_ID = 2;
    /**
     * onFling ignores any fling shorter than this many pixels or slower than this many pixels per
     * second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Share of the screen width given to the seek bar; for example, 864 pixels on a display 1080
     * pixels wide.
     */
    private static final int SEEK_WIDTH_PERCENT = 80;

    private ComponentData componentData;
    private String componentInstanceID, instanceId, contentFile, headerImage = "", headerText = "";
    private int headerTextColor, headerTextVisibility = View.INVISIBLE;
    private ExtraParamsData extraParamsData;
    /**
     * One map per page, holding at least its url. Indexes into this list are the page indexes used
     * by the seek bar, by currIndex and by the percent math.
     */
    private ArrayList<HashMap<String, String>> arrPageList = new ArrayList<HashMap<String, String>>();
    /**
     * Page named by the ObjInstanceId, or -1. openStartPage replaces any value out of range with
     * the index that FFUtils picks.
     */
    private int firstPageIndex = -1;
    /**
     * Index of the page on screen, or -1 until the first loadPage. storeLastRead and onFling do
     * nothing while it is -1.
     */
    private int currIndex = -1;
    /**
     * From FFUtils.getCurrPageDetails. Element 0 is used as the page's component id and element 1
     * as its title.
     */
    private String[] currPageDetails;
    /**
     * Scroll fraction that loadPage asked for. It stands in for the real position until the page
     * has loaded.
     */
    private float pendingFraction;
    /**
     * Cleared by loadPage and set by onPageFinishLoading. It decides whether getPercent reads the
     * web view's scroll.
     */
    private boolean isPageLoaded;
    /**
     * Only the first loadPage passes the navigation extras and calls initMblurb; later loads call
     * setMblurbDetails.
     */
    private boolean isFirstLoad = true;

    private FF05Webview wvContent;
    private FreeFlowHeader ffHeader;
    private View llBar;
    private PTextView tvPageLabel;
    private SeekView seekView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Like the other FF screens, a recreated activity closes instead of restoring.
        if (savedInstanceState != null) {
            finish();
        } else {
            setContentView(R.layout.ff05_reader);
            Utils.setHardWareFlags(getWindow());
            DisplayUtils.setScreenConfiguration(this);
            init();
            // Read after init and before renderHeader, so that renderHeader can see a content file
            // given by the action parameters.
            extraParamsData = FFUtils.getExtraParams(getIntent());
            contentFile = extraParamsData.getContentFile();
            renderHeader();
            initDB();
            renderPages();
            // With no pages, the seek bar is never set up and no page opens, so currIndex stays
            // -1.
            if (arrPageList.size() > 0) {
                DisplayUtils.setCurrentScreenDimension(mContext);
                seekView.initSeekBar(DisplayUtils.CURRENT_DISPLAY_WIDTH * SEEK_WIDTH_PERCENT / 100,
                        arrPageList.size(), seekListener);
                openStartPage();
            }
        }
    }

    private void init() {
        mContext = this;
        componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
        componentInstanceID = componentData.getInstanceID();
        instanceId = getIntent().getStringExtra("instnaceId");
        wvContent = (FF05Webview) findViewById(R.id.wvFF05Content);
        ffHeader = (FreeFlowHeader) findViewById(R.id.llHeader);
        llBar = findViewById(R.id.llFF05Bar);
        tvPageLabel = (PTextView) findViewById(R.id.tvFF05PageLabel);
        seekView = (SeekView) findViewById(R.id.seekFF05Pages);
        View btnContents = findViewById(R.id.btnFF05Contents);
        View btnBookmark = findViewById(R.id.btnFF05Bookmark);
        // The views get new ids so that the switch in onClickListener can match them against the
        // two constants.
        btnContents.setId(BTN_CONTENTS_ID);
        btnBookmark.setId(BTN_BOOKMARK_ID);
        btnContents.setOnClickListener(onClickListener);
        btnBookmark.setOnClickListener(onClickListener);

        new GlideUtils().setheadershadowImg(mContext, (ImageView) findViewById(R.id.ivheaderShadow));

        Utils.fixJellyBeanWebviewIssues(wvContent);
        WebSettings settings = wvContent.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // FF05Webview passes every touch to both of these, so both must be set.
        wvContent.seOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false, so the touch is not reported as handled.
                return false;
            }
        });
        wvContent.setGestureDetector(new GestureDetector(mContext, gestureListener));
        // This client covers the whole web view; loadPage later makes another for each page,
        // carrying that page's instance id.
        new FreeFlowClients(wvContent, null, true, false, this, mContext, getWindow(), instanceId);

        ffHeader.setHeaderListener(new FreeFlowHeader.FreeFlowHeaderListener() {
            @Override
            public WebView getWebView() {
                return wvContent;
            }

            @Override
            public void finishActivity() {
                ((Activity) mContext).finish();
            }
        });
    }

    private void renderHeader() {
        ArrayList<HashMap<String, String>> propertymaplist = DataProcessor.parseProperties(
                "/sections/section[@name='content']/properties", componentData);
        if (propertymaplist != null && propertymaplist.size() > 0) {
            HashMap<String, String> mapPropertyList = propertymaplist.get(0);
            headerImage = Utils.getKeyValue(mapPropertyList, "HeaderBackground", "");
            headerText = Utils.getKeyValue(mapPropertyList, "HeaderText", "");
            headerTextColor = TextUtils.parseStringToColor(Utils.getKeyValue(mapPropertyList, "HeaderTextColor", "#ffffff"), "#ffffff");
            // Boolean.parseBoolean ignores case, so both "True" and "true" show the text and any
            // other value hides it.
            boolean showHeaderText = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "ShowHeaderText", "False"));
            headerTextVisibility = showHeaderText ? View.VISIBLE : View.INVISIBLE;
            String forcedOrientations = Utils.getKeyValue(mapPropertyList, "ForcedOrientations", "");
            if (!forcedOrientations.equals("")) {
                DisplayUtils.setScreenForcedOrientations(EnumForcedOrientations.getEnum(forcedOrientations), this);
            }
            // A content file from the action parameters wins over the property.
            if (contentFile == null) {
                contentFile = mapPropertyList.get("ContentFile");
            }
        }
        ffHeader.setHeaderImage(headerImage);
        ffHeader.setHeaderText(headerText, headerTextColor, headerTextVisibility);
    }

    /**
     * Opens the book's extras database and this component's bookmark table, e.g. "FF05_ab12" for
     * instance id "ab-12".
     */
    private void initDB() {
        dbProcessor = new DBProcessor(mContext, DBProcessor.DB_PAPERTRELL_EXTRA);
        FF05_TABLE_NAME = "FF05_" + (componentInstanceID != null ? componentInstanceID.replaceAll("\\W", "") : "");
        // The table is created only when no table of that name exists, so earlier bookmarks
        // survive a reopen. Percent is the book-wide position that goToPercent restores.
        dbProcessor.executeDBManagement("CREATE TABLE IF NOT EXISTS '" + FF05_TABLE_NAME
                + "'('Location' TEXT NOT NULL,'ChapterTitle' TEXT,'BookmarkText' TEXT,"
                + "'ComponentId' TEXT,'Percent' REAL,'DateTime' REAL)");
    }

    private void renderPages() {
        // Element 0 is the page list. Element 1 is an instance id that replaces the one from the
        // intent when it is present. Element 2 is an Integer page number.
        Object[] objPageDetails = FFUtils.getArrayPagesList(contentFile, componentData.getXmlParser());
        arrPageList = (ArrayList<HashMap<String, String>>) objPageDetails[0];
        if (objPageDetails[1] != null) {
            instanceId = (String) objPageDetails[1];
        }
        // The ObjInstanceId suffix is one-based; 0 (none) gives -1.
        firstPageIndex = (Integer) objPageDetails[2] - 1;
    }

    /**
     * A page asked for by the navigation extras or the ObjInstanceId wins; otherwise the last read
     * position of this book is restored when it lies in these pages; otherwise the first page.
     */
    private void openStartPage() {
        // Any navigation request means the last read position is not restored.
        boolean navigated = firstPageIndex >= 0 || extraParamsData.getNavigateToIndex() >= 0
                || extraParamsData.getFilePath() != null;
        // The stored location has the form url#percent, for example "page3.html#37.5", so the part
        // before # is looked up among these pages. A matching book id is not enough if that page
        // is no longer in the list.
        if (!navigated && Utils.getlastFFReadDetails(mContext, "bookId", "").equalsIgnoreCase(PapyrusConst.CURRENT_BOOK_ID)
                && indexOfPage(Utils.getlastFFReadDetails(mContext, "location", "").split("#")[0]) >= 0) {
            goToPercent(Float.parseFloat(Utils.getlastFFReadDetails(mContext, "percent", "0")));
            return;
        }
        // This also covers an ObjInstanceId that points past the last page.
        if (firstPageIndex < 0 || firstPageIndex >= arrPageList.size()) {
            firstPageIndex = FFUtils.getFirstPageIndex(extraParamsData.getNavigateToIndex(), arrPageList,
                    extraParamsData.getFilePath());
        }
        loadPage(firstPageIndex, 0);
    }

    /**
     * Case is ignored, so a url saved before loadPage lower-cased its first letter still matches.
     * Returns -1 when no page matches.
     */
    private int indexOfPage(String url) {
        for (int i = 0; i < arrPageList.size(); i++) {
            if (url.equalsIgnoreCase(arrPageList.get(i).get("url"))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the page at index and, once it has loaded, scrolls it to fraction (0 to 1) of its
     * height.
     */
    private void loadPage(int index, float fraction) {
        // State is set before loading so that getPercent and storeLastRead below see this page and
        // the fraction asked for.
        currIndex = index;
        pendingFraction = fraction;
        isPageLoaded = false;
        HashMap<String, String> mapPageDetails = arrPageList.get(index);
        currPageDetails = FFUtils.getCurrPageDetails(mapPageDetails, instanceId);
        // Each page gets its own client so the links it makes carry the page's instance id.
        new FreeFlowClients(wvContent, null, false, true, this, mContext, getWindow(), currPageDetails[0]);
        String url = mapPageDetails.get("url");
        if (url != null && url.length() > 0) {
            // lower-case the first character to match the actual file path
            url = url.substring(0, 1).toLowerCase() + url.substring(1);
            // The url is written back into the page map, so getLocation and getInternalLink later
            // return the lower-cased url.
            mapPageDetails.put("url", url);
        }
        // The navigation extras (Highlight, selector, ...) apply to the first page only.
        FFUtils.loadFileInWebView(wvContent, FileUtils.getFFHtmlFilePath(mContext, mapPageDetails),
                isFirstLoad ? extraParamsData.getMapExtras() : null);
        if (isFirstLoad) {
            ffHeader.initMblurb(currPageDetails[0], currPageDetails[1]);
        } else {
            ffHeader.setMblurbDetails(currPageDetails[0], currPageDetails[1]);
        }
        isFirstLoad = false;
        tvPageLabel.setText(currPageDetails[1]);
        // The seek bar's progress is the page index.
        seekView.setSeekProgress(index);
        // This runs before the page loads, so the saved percent comes from pendingFraction; for
        // example, page 1 at fraction 0.5 of 4 pages saves 37.5.
        storeLastRead();
    }

    private void goToPercent(float percent) {
        // The inverse of getPercent. 37.5 percent of 4 pages gives position 1.5, which is page 1
        // at half its height. 100 percent gives position 4, which is clamped to page 3 with
        // fraction 1.
        float position = percent * arrPageList.size() / 100;
        int index = Math.max(0, Math.min(arrPageList.size() - 1, (int) position));
        loadPage(index, Math.max(0, Math.min(1, position - index)));
    }

    /** The reading position as a percentage of the whole book. */
    private float getPercent() {
        // Until the page has loaded, the position asked for is the position.
        float fraction = pendingFraction;
        if (isPageLoaded) {
            // Scrollable height in pixels. For example, content 2000 high at scale 1 in a view 800
            // high leaves 1200, so a scrollY of 600 gives fraction 0.5. A page no taller than the
            // view gives 0.
            int scrollRange = (int) (wvContent.getContentHeight() * wvContent.getScale()) - wvContent.getHeight();
            fraction = scrollRange > 0 ? Math.min(1, (float) wvContent.getScrollY() / scrollRange) : 0;
        }
        // Page index plus fraction, over the page count, times 100; for example, page 2 at 0.25 of
        // 4 pages gives 56.25.
        return (currIndex + fraction) * 100 / arrPageList.size();
    }

    private String getLocation(float percent) {
        // Gives the form url#percent; openStartPage reads back only the url part.
        return arrPageList.get(currIndex).get("url") + "#" + percent;
    }

    private void storeLastRead() {
        // Skipped until a page has loaded, as when the content file has no pages.
        if (currIndex >= 0) {
            float percent = getPercent();
            Utils.storelastFFReadDetails(mContext, PapyrusConst.CURRENT_BOOK_ID, PapyrusConst.CURRENT_BOOK_NAME,
                    currPageDetails[0], true, getLocation(percent), String.valueOf(percent));
        }
    }

    private void addBookmark() {
        new AddNewView(mContext, headerTextVisibility == View.VISIBLE, headerText,
                getString(R.string.add_bookmark), "", headerImage, new AddNewView.AddNewListener() {

                    @Override
                    public boolean onBtnDoneClick(String txtEntered) {
                        // Empty text is refused with a toast and a false result, and nothing is
                        // stored.
                        if (txtEntered.equals("")) {
                            Utils.showToast(mContext, getString(R.string.title_cannot_be_empty));
                            return false;
                        }
                        // The position is taken when Done is pressed, not when the dialog opened.
                        float percent = getPercent();
                        ContentValues values = new ContentValues();
                        values.put("Location", getLocation(percent));
                        values.put("ChapterTitle", currPageDetails[1]);
                        // The list shows this text as HTML, so it is escaped to show as typed.
                        values.put("BookmarkText", android.text.TextUtils.htmlEncode(txtEntered));
                        values.put("ComponentId", currPageDetails[0]);
                        values.put("Percent", percent);
                        // Milliseconds since the epoch, stored in the REAL column.
                        values.put("DateTime", System.currentTimeMillis());
                        dbProcessor.insert(FF05_TABLE_NAME, null, values);
                        return true;
                    }

                    @Override
                    public void onBtnCancelClick() {
                    }
                }).show();
    }

    private void showTableContent() {
        JSONArray contents = new JSONArray();
        try {
            for (HashMap<String, String> mapPageDetails : arrPageList) {
                // Titles come from the same getCurrPageDetails call that loadPage uses, so the
                // list matches the page labels. src is what onActivityResult looks up with
                // indexOfPage.
                String title = FFUtils.getCurrPageDetails(mapPageDetails, instanceId)[1];
                contents.put(new JSONObject().put("title", title != null ? title : "")
                        .put("src", mapPageDetails.get("url")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(mContext, FF05TableContent.class);
        intent.putExtra("contentjsonmessage", contents.toString());
        // Gives the current screen brightness, or 22 when the setting is missing, passed on as a
        // float.
        intent.putExtra("curBrightnessValue", (float) Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 22));
        startActivityForResult(intent, REQUEST_TABLE_CONTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TABLE_CONTENT && resultCode == RESULT_OK && data != null) {
            // A contents entry returns its src; a bookmark returns its percent instead.
            String src = data.getStringExtra("src");
            if (src != null) {
                int index = indexOfPage(src);
                // A src that is not in the page list is ignored.
                if (index >= 0) {
                    loadPage(index, 0);
                }
            } else {
                // With no bookmark percent, the extra defaults to 0, which is the top of the first
                // page.
                goToPercent(data.getFloatExtra("bookmarkpercent", 0));
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case BTN_CONTENTS_ID:
                showTableContent();
                break;
            case BTN_BOOKMARK_ID:
                addBookmark();
                break;
            }
        }
    };

    private SeekView.SeekBarListener seekListener = new SeekView.SeekBarListener() {
        @Override
        public void onProgressChanged(int progress) {
            // While dragging only the label follows; the page loads when the drag ends.
            tvPageLabel.setText(FFUtils.getCurrPageDetails(arrPageList.get(progress), instanceId)[1]);
        }

        @Override
        public void onStopProgress(int progress) {
            // progress is used directly as a page index, since the seek bar was set up with the
            // page count.
            loadPage(progress, 0);
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Each confirmed single tap toggles the bar, hiding it with GONE so it takes no space.
            llBar.setVisibility(llBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings before any page is shown are ignored.
            if (e1 == null || e2 == null || currIndex < 0) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            // A page turn needs at least 120 pixels of mostly horizontal travel at 200 pixels per
            // second or more.
            if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY
                    || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                return false;
            }
            // A swipe to the left turns to the next page, to the right to the previous one, unless
            // the (zoomed) page itself can still scroll that way.
            int direction = dx < 0 ? 1 : -1;
            int index = currIndex + direction;
            // At the first or last page the swipe does nothing.
            if (!wvContent.canScrollHorizontally(direction) && index >= 0 && index < arrPageList.size()) {
                loadPage(index, 0);
            }
            // Returns false in every case, so the fling is never reported as handled.
            return false;
        }
    };

    @Override
    public void onPageFinishLoading(WebView wv, String url) {
        // A fraction of 0 needs no scroll, because a new page opens at its top.
        if (pendingFraction > 0) {
            // Uses the same range as getPercent, scroll height less view height, so the saved and
            // restored positions agree.
            Utils.callJavascript(wv, "javascript:window.scrollTo(0,(document.body.scrollHeight-window.innerHeight)*"
                    + pendingFraction + ")");
        }
        // From here on, getPercent measures the real scroll position.
        isPageLoaded = true;
    }

    @Override
    public String getInternalLink(FreeFlowClients.FreeFlowListener listener) {
        // Reads the current page, so it relies on loadPage having run.
        return FFUtils.getInternalLink(false, componentInstanceID, currPageDetails[0],
                arrPageList.get(currIndex).get("url"));
    }

    @Override
    public String getContextName() {
        // Before the first page loads, the header text names the context.
        return currPageDetails != null ? currPageDetails[1] : headerText;
    }

    @Override
    public void onOverrideUrl(String url) {
        Bundle extras = new Bundle();
        extras.putString("browserUrl", url);
        startActivityWithClassName(mContext, "net.dravafen.papertrell.components.commoncomponents.webbrowser.ExternalBrowser", extras);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ffHeader != null) {
            ffHeader.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position, read from the real scroll once the page has loaded.
        storeLastRead();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // for stopping audio on back button press
        CustomWebClient.releaseAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CustomWebClient.releaseAudio();
        if (ffHeader != null) {
            ffHeader.onDestroy();
        }
        if (wvContent != null) {
            wvContent.loadUrl("");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (PapyrusConst.ALLOW_SCREEN_ROTATION && ffHeader != null) {
            ffHeader.onConfigurationChanged();
            // currIndex is 0 or more only after onCreate set up the seek bar, so this resizes only
            // a bar that exists.
            if (currIndex >= 0) {
                DisplayUtils.setCurrentScreenDimension(mContext);
                // Keeps the bar at 80 percent of the new screen width.
                seekView.onConfigChanged(DisplayUtils.CURRENT_DISPLAY_WIDTH * SEEK_WIDTH_PERCENT / 100);
            }
        }
    }
}
