/*
 * Shows a list of pages as tabs, each running FF03TabContent inside a TabHost through a
 * LocalActivityManager, under a header, with an arrow that marks the selected tab. onCreate reads
 * the intent extras, finds the views and builds the slide animations, reads header and tab styling
 * from the component's "content" properties, parses the page list from the content file, adds one
 * tab per page and opens the start page. A tab change runs through the change listener to
 * analytics tracking and gotoTab, which slides the outgoing and incoming views, restyles the tab
 * indicators and moves the arrow. Selection state is kept in prevSelectedIndex, prevView,
 * currentTabIndex and prevArrLeft. Tab width is the display width split evenly among the tabs and
 * is recomputed on rotation.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.EnumForcedOrientations;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.AndroidBug5497Workaround;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class FF03 extends PapyrusBaseLibraryActivity {

    /**
     * Duration in ms of every tab slide and arrow move. onCreate sets it to 570 on tablets and 480
     * otherwise before init or setArrowLeft builds any animation, so no animation here ever uses
     * the initial 600.
     */
    private static int ANIM_DURATION = 600;

    private LinearLayout llTabBar;
    private LinearLayout llTabsContainer;

    private TabWidget tabWidget;
    private TabHost tabHost;
    /**
     * Hosts the per-tab FF03TabContent activities. TabHost.setup needs it, and onCreate forwards
     * dispatchCreate to it before any tab is added.
     */
    private LocalActivityManager mlam;

    private String contentFile = null;

    private final int HEADER_HEIGHT_RATIO = 44;
    private final int CONTENT_HEIGHT_RATIO = 320;
    private final int FOOTER_HEIGHT_RATIO = 0;
    private final int RATIO_CALCULATED_FOR = 480;

    private final int TABS_MARGIN = 1;
    /**
     * Pixel width of each tab indicator, recomputed as displayWidth / noOfTabs. setArrowLeft also
     * uses it to centre the arrow.
     */
    private int TAB_WIDTH = 150;
    public static Context mContext = null;
    private FrameLayout fTabcontent;

    /**
     * Index of the highlighted tab, or -1 while none is highlighted. gotoTab compares against it
     * to choose the slide direction, and setSelectedTab dims that tab.
     */
    private int prevSelectedIndex = -1;

    /**
     * Last selected tab, kept so onConfigurationChanged can re-place the arrow. It stays -1 until
     * the first selection.
     */
    private int currentTabIndex = -1;

    private Intent intent;
    /**
     * Logs the tab's tag, which addTab sets to the running tab count ("1" for the first tab), then
     * animates to the new index.
     */
    private TabHost.OnTabChangeListener onTabChabnge = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            int index = tabHost.getCurrentTab();
            trackEvent(tabId);
            gotoTab(index);
        }
    };
    /**
     * Content view of the tab shown before. It is null until the first gotoTab, so the first
     * switch never slides an outgoing view.
     */
    private View prevView = null;

    private EnumForcedOrientations fOrientations = null;
    private String forcedOrientations;
    private ComponentData componentData;
    private ImageView ivArrow;

    private AnimationSet prevGoLeftAnim;
    private AnimationSet currFromLeftAnim;
    private AnimationSet prevGoRightAnim;
    private AnimationSet currFromRightAnim;

    /**
     * Static, so it outlives the activity. parseTabContent overwrites it on each create, and a
     * negative value makes onCreate ask FFUtils for the start page.
     */
    public static int firstPageIndex = -1;

    private FreeFlowHeader ffHeader;

    private int displayWidth;

    private int noOfTabs = 0;

    private String ActiveBtnBg = null;
    private String InActiveBtnBg = null;
    private String componentInstanceID = null;

    private int headerTextColor;
    private String headerText;
    private boolean showHeaderText;
    private int headerTextVisiblity;

    private boolean showText = true;

    private AccelerateInterpolator interpolator = new AccelerateInterpolator();

    /**
     * X offset where the arrow's last animation ended. The next animation starts there, so the
     * arrow glides from tab to tab.
     */
    private int prevArrLeft = 0;

    /**
     * One map per page from the content file. Its order fixes both the tab order and the tab
     * indices.
     */
    private ArrayList<HashMap<String, String>> arrPageList = new ArrayList<>();
    private int activeBtnBgColor;
    private int inactiveBtnBgColor;
    private ImageView ivheaderShadow;
    private GlideLib glideLib;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any instance created with saved state is closed rather than rebuilt.
        if (savedInstanceState != null) {
            this.finish();
            return;
        }

        setContentView(R.layout.ff03);

        // Must run before init, which bakes this duration into the four slide animations.
        ANIM_DURATION = PapyrusConst.IS_TABLET ? 570 : 480;

        DisplayUtils.setScreenConfiguration(this);
        Utils.setHardWareFlags(this.getWindow());
        // Order matters here. setExtraParams reads contentFile from the intent, init finds the
        // views that setCurrentScreenDimensions sizes, and renderHeader falls back to the
        // ContentFile property before parseTabContent reads that file.
        setExtraParams();
        init();
        setCurrentScreenDimensions();
        mlam.dispatchCreate(savedInstanceState);
        renderHeader();
        parseTabContent();

        if (arrPageList.size() > 0)
            createTabs();

        // The non-empty check keeps setCurrentTab and gotoTab from running when there are no tabs.
        if (arrPageList != null && arrPageList.size() > 0) {
            // parseTabContent derives this from the content file's 1-based start page: a stored 3
            // gives 2, while a stored 0 gives -1 and falls through to FFUtils.getFirstPageIndex
            // with the intent's navigate-to index.
            if (firstPageIndex < 0)
                firstPageIndex = FFUtils.getFirstPageIndex(extraParamsData.getNavigateToIndex(), arrPageList, extraParamsData.getFilePath());

            FFUtils.setMblurbDetails(mContext, ffHeader, firstPageIndex, arrPageList, instanceId, true);
            tabHost.setCurrentTab(firstPageIndex);
            // With prevSelectedIndex at 0 and a start index such as 2, gotoTab takes the
            // higher-index branch and slides the start page in from the left.
            if (firstPageIndex != 0)
                prevSelectedIndex = 0; // so that the first tab gets deselected when moving to the start tab
            gotoTab(firstPageIndex);


        }
    }

    private String instanceId;

    private void init() {
        // renderHeader and parseTabContent later read their properties and XML from this shared
        // component data.
        componentData = PapyrusConst.CURRENT_COMPONENT_DATA;

        FF03.pageScrolled = false;
        mContext = this;
        componentInstanceID = componentData.getInstanceID();
        // parseTabContent may replace this with an instance id found in the content file.
        instanceId = getIntent().getStringExtra("instnaceId");

        tabWidget = (TabWidget) findViewById(android.R.id.tabs);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        mlam = new LocalActivityManager(this, false);
        tabHost.setup(mlam);
        fTabcontent = (FrameLayout) findViewById(android.R.id.tabcontent);

        llTabBar = (LinearLayout) findViewById(R.id.llTabBar);
        llTabsContainer = (LinearLayout) findViewById(R.id.llTabsContainer);
        ivArrow = (ImageView) findViewById(R.id.ivArrow);
        ffHeader = (FreeFlowHeader) findViewById(R.id.llHeader);
        ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);

        Drawable arrowDrawable = getResources().getDrawable(R.drawable.tab_arrow);
        RelativeLayout.LayoutParams tabBarParam = (RelativeLayout.LayoutParams) llTabBar.getLayoutParams();
        tabBarParam.setMargins(0, arrowDrawable.getIntrinsicHeight() - 2, 0, 0);
        llTabBar.setLayoutParams(tabBarParam);

        // Kept so setLayoutParams can add the arrow's height to the tab container's top padding.
        arrowHeight = (arrowDrawable.getIntrinsicHeight());

        // Four reusable slide sets, measured in parent widths, where -1 means one full width to
        // the left. The outgoing view leaves to one side and the incoming view enters from the
        // other.
        prevGoLeftAnim = new AnimationSet(true);
        prevGoLeftAnim.addAnimation(getTabSlideAnimation(0.0f, -1.0f));

        currFromLeftAnim = new AnimationSet(true);
        currFromLeftAnim.addAnimation(getTabSlideAnimation(-1.0f, 0.0f));

        prevGoRightAnim = new AnimationSet(true);
        prevGoRightAnim.addAnimation(getTabSlideAnimation(0.0f, 1.0f));

        currFromRightAnim = new AnimationSet(true);
        currFromRightAnim.addAnimation(getTabSlideAnimation(1.0f, 0.0f));

        GlideUtils glideUtils = new GlideUtils();
        glideUtils.setheadershadowImg(mContext, ivheaderShadow);

        AndroidBug5497Workaround.assistActivity(this);
    }

    /**
     * Slides horizontally only, in fractions of the parent width. For example, (1, 0) starts one
     * parent width to the right and ends in place, and the vertical offset stays 0.
     */
    private Animation getTabSlideAnimation(float fromX, float toX) {
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(ANIM_DURATION);
        inFromRight.setInterpolator(interpolator);

        return inFromRight;
    }

    private void setExtraParams() {
        // The BundleExtra caption becomes the header text, but renderHeader replaces it when the
        // intent carries no content file.
        Bundle bundleCaption = getIntent().getBundleExtra("BundleExtra");
        if (bundleCaption != null)
            headerText = (String) bundleCaption.get("Caption");

        extraParamsData = FFUtils.getExtraParams(getIntent());
        contentFile = extraParamsData.getContentFile();
    }

    private void gotoTab(final int index) {
        /**
         * Animate the moving view
         */
        View currentView = this.tabHost.getCurrentView();
        FFUtils.setMblurbDetails(mContext, ffHeader, index, arrPageList, instanceId, false);
        // A higher index brings the new view in from the left and pushes the old one right, while
        // a lower or equal index does the reverse. On a first call with index 0 and previous -1,
        // nothing animates: index 0 skips the incoming slide and prevView is still null.
        if (index > prevSelectedIndex) {

            if (index != 0)
                currentView.setAnimation(currFromLeftAnim);

            if (prevView != null) {
                prevView.setAnimation(prevGoRightAnim);
                prevView.startAnimation(prevGoRightAnim);

            }

            if (index != 0)
                currentView.startAnimation(currFromLeftAnim);
        } else {
            currentView.setAnimation(currFromRightAnim);

            if (prevView != null) {
                prevView.setAnimation(prevGoLeftAnim);
                prevView.startAnimation(prevGoLeftAnim);
            }

            currentView.startAnimation(currFromRightAnim);
        }

        // Remembered so the next switch can slide this view out.
        prevView = currentView;
        setSelectedTab(index);
    }


    private void trackEvent(String action) {
        /** Track event for the analytics **/
        Map<String, String> args = new HashMap<String, String>();
        // The page instance id is the key and the tab tag is the value, so each event records
        // which tab was opened in this instance.
        args.put(instanceId, action);

        TrackEvent(args, mContext);
    }

    private int arrowHeight;


    private void setCurrentScreenDimensions() {

        DisplayUtils.setCurrentScreenDimension(FF03.this.mContext);
        displayWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH;

        int tabWidgetHeight;
        // Tab row height in raw pixels, set directly on the layout params: 95 on tablets or
        // extra-high-resolution screens, 65 otherwise.
        if (PapyrusConst.IS_TABLET || PapyrusConst.IS_EXTRA_HIGH_RESOLUTION) {
            tabWidgetHeight = 95;
        } else
            tabWidgetHeight = 65;

        tabWidget.getLayoutParams().height = tabWidgetHeight;
    }

    private void setTabWidth() {
        // Integer division splits the display evenly, e.g. 1080 / 4 = 270. noOfTabs must be above
        // 0, and any remainder pixels go unused.
        TAB_WIDTH = displayWidth / noOfTabs;
    }

    private void setSelectedTab(int index) {
        // The new tab is highlighted first and the old one dimmed after; a previous index of -1
        // means there is nothing to dim.
        changeTabUI(index, true);
        if (prevSelectedIndex >= 0) {
            changeTabUI(prevSelectedIndex, false);
        }

        prevSelectedIndex = index;

        setArrowLeft(index);
        currentTabIndex = index;
    }

    private void changeTabUI(int index, boolean flag) {

        // These colours apply only when the property held a '#' value. Otherwise the image path is
        // set, and it takes precedence.
        int tabBgColor = flag ? activeBtnBgColor : inactiveBtnBgColor;
        String btnBg = flag ? ActiveBtnBg : InActiveBtnBg;

        final ImageView iv = (ImageView) this.tabHost.getTabWidget().getChildAt(index).findViewById(R.id.ivTabBg);
        PTextView tvCaption = (PTextView) this.tabHost.getTabWidget().getChildAt(index).findViewById(R.id.tvTabTitle);

        // An image background is loaded at screen width and applied only if the bitmap arrives
        // unrecycled; a failed load leaves the indicator unchanged.
        if (btnBg != null) {
            File filebtnBg = new File(btnBg);
            int displayWidth = PapyrusConst.SCREEN_WIDTH;
            GlideLib glideLib = new GlideLib(mContext, filebtnBg, displayWidth, null);

            glideLib.loadImageInto(iv, new GlideListener() {

                @Override
                public void onLoadingStarted() {
                }

                @Override
                public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, final ImageView iv) {
                }

                @Override
                public void onLoadingComplete(Bitmap bmpBg, int loadedImageWidth, int loadedImageHeight) {
                    if (bmpBg != null && !bmpBg.isRecycled())
                        iv.setImageBitmap(bmpBg);
                }
            });
        } else
            iv.setBackgroundColor(tabBgColor);

        tvCaption.setTextColor(flag ? btnForeColor : btnForeColorInactive);
    }

    private int btnForeColor;
    private int btnForeColorInactive;
    private ExtraParamsData extraParamsData = null;
    private boolean isSkip = false;

    private void setArrowLeft(int index) {
        // Centre of the target tab: with TAB_WIDTH 270 and index 2, this gives 540 + 135 = 675 px.
        int arrowLeft = (TAB_WIDTH * index) + (TAB_WIDTH / 2);
        Animation arrowAnim = new TranslateAnimation(this.prevArrLeft, arrowLeft, 0.0f, 0.0f);
        prevArrLeft = arrowLeft;
        arrowAnim.setDuration(ANIM_DURATION);
        // A TranslateAnimation moves only the drawing, so fillAfter keeps the arrow shown at its
        // new spot, and prevArrLeft records that spot as the next start.
        arrowAnim.setFillAfter(true);
        arrowAnim.setInterpolator(interpolator);
        ivArrow.setAnimation(arrowAnim);
        ivArrow.startAnimation(arrowAnim);
    }

    private void setLayoutParams() {
        llTabsContainer.setVisibility(View.VISIBLE);

        // Places the tabs below the top bar plus the arrow's height.
        llTabsContainer.setPadding(0, PapyrusConst.layoutHeights.getTopBarHeight() + arrowHeight, 0, 0);
    }

    private void renderHeader() {
        // Only the first properties entry of the content section is used. If there is none, the
        // header and tab styling keep their field defaults.
        String xPathProperties = "/sections/section[@name='content']/properties";
        ArrayList<HashMap<String, String>> propertymaplist = DataProcessor.parseProperties(xPathProperties, componentData);

        HashMap<String, String> mapPropertyList;
        if (propertymaplist != null && propertymaplist.size() > 0) {
            mapPropertyList = propertymaplist.get(0);

            String headerimage = mapPropertyList.get("HeaderBackground");

            if (headerimage != null && !headerimage.trim().equals("")) {
                ffHeader.setHeaderImage(headerimage);
            }

            // A content file from the intent wins. The property's file and HeaderText are used
            // only when the intent has none, so otherwise the intent's Caption stays as the header
            // text.
            if (contentFile == null) {
                contentFile = mapPropertyList.get("ContentFile");
                headerText = Utils.getKeyValue(mapPropertyList, "HeaderText", "");
            }

            String activeBtnBg = Utils.getKeyValue(mapPropertyList, "ActiveTabButtonBackground", "#44cccccc");
            // A value containing '#' is a colour such as "#44cccccc", with alpha first. Any other
            // value is taken as a background image path for changeTabUI.
            if (activeBtnBg.contains("#"))
                activeBtnBgColor = Color.parseColor(activeBtnBg);
            else
                ActiveBtnBg = activeBtnBg;

            String inactiveBtnBg = Utils.getKeyValue(mapPropertyList, "InactiveTabButtonBackground", "#44110000");
            if (inactiveBtnBg.contains("#"))
                inactiveBtnBgColor = Color.parseColor(inactiveBtnBg);
            else
                InActiveBtnBg = inactiveBtnBg;

            showText = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "ShowText", "True"));

            String strForeColor = Utils.getKeyValue(mapPropertyList, "TabButtonForeColor", "#000000");
            // An empty property still falls back to black, since Color.parseColor fails on "".
            if (strForeColor.equals(""))
                strForeColor = "#000000";
            btnForeColor = Color.parseColor(strForeColor);

            String strForeColorInactive = Utils.getKeyValue(mapPropertyList, "InactiveTabButtonForeColor", "#ffffff");
            if (strForeColorInactive.equals(""))
                strForeColorInactive = "#ffffff";
            btnForeColorInactive = Color.parseColor(strForeColorInactive);

            headerTextColor = TextUtils.parseStringToColor(Utils.getKeyValue(mapPropertyList, "HeaderTextColor", "#ffffff"), "#ffffff");

            showHeaderText = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "ShowHeaderText", "False"));

            forcedOrientations = Utils.getKeyValue(mapPropertyList, "ForcedOrientations", "");

            // Called from onCreate on the UI thread, so the Runnable runs at once. It applies the
            // orientation named in ForcedOrientations, or the default screen configuration when
            // that is empty, and then sets the header text and its visibility.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!forcedOrientations.equals(null) && !forcedOrientations.equals("")) {
                        fOrientations = EnumForcedOrientations.getEnum(forcedOrientations);
                        DisplayUtils.setScreenForcedOrientations(fOrientations, (Activity) mContext);
                    } else {
                        DisplayUtils.setScreenConfiguration((Activity) mContext);
                    }

                    headerTextVisiblity = showHeaderText ? View.VISIBLE : View.GONE;
                    ffHeader.setHeaderText(headerText, headerTextColor, headerTextVisiblity);
                }
            });

        }

        /** clear webviews registered by earlier tab contents **/
        FF03TabContent.mapWebviews.clear();
        // Through this listener the header gets the current tab's WebView by tab index, and can
        // close the activity.
        ffHeader.setHeaderListener(new FreeFlowHeader.FreeFlowHeaderListener() {

            @Override
            public WebView getWebView() {
                int index = tabHost.getCurrentTab();
                WebView webview = FF03TabContent.getWebview(index);
                return webview;
            }


            @Override
            public void finishActivity() {
                ((Activity) mContext).finish();
            }
        });
    }

    private void createTabs() {

        if (arrPageList != null) {
            for (int i = 0; i < arrPageList.size(); i++) {
                HashMap<String, String> mapCurrentPage = arrPageList.get(i);

                // Incremented before addTab, so the index passed is i and the tab's tag is i + 1.
                noOfTabs += 1;
                intent = new Intent().setClass(this, FF03TabContent.class);
                intent.putExtra("contentFile", contentFile);
                intent.putExtra("content", mapCurrentPage);
                intent.putExtra("componentInstanceID", componentInstanceID);
                // The first element of getCurrPageDetails is sent as the page's own instance id,
                // separate from the component's id.
                intent.putExtra("instanceID", FFUtils.getCurrPageDetails(mapCurrentPage, instanceId)[0]);

                Bundle bundle = new Bundle();
                bundle.putSerializable("hashMapExtra", extraParamsData.getMapExtras());
                intent.putExtra("BundleExtra", bundle);

                intent.putExtra("pageIndex", i);
                String tabName;
                // Pages with no "type" entry are titled by "name", and typed pages by "TabName".
                if (mapCurrentPage.get("type") == null) {
                    tabName = mapCurrentPage.get("name");
                } else {
                    tabName = mapCurrentPage.get("TabName");
                }
                this.addTab(tabName, intent, noOfTabs - 1);
            }
        }

        Utils.Logv("noOfTabs", "noOfTabs" + noOfTabs);
        // With one tab or fewer, the bar is hidden and the content is padded only for the top bar.
        if (noOfTabs <= 1) {
            Utils.Logv("noOfTabs1", "noOfTabs" + noOfTabs);
            hideTab();
        } else {
            setLayoutParams();
        }

        Utils.Logd("noOfTabs :: " + noOfTabs, "logxx");
        // Widths are set only after all tabs exist, because setTabSpace resizes every indicator in
        // the widget.
        setTabWidth();
        setTabSpace();

        // Registered last, so adding the tabs does not trigger tracking or slide animations.
        tabHost.setOnTabChangedListener(onTabChabnge);
    }

    private void hideTab() {
        llTabsContainer.setVisibility(View.GONE);
        fTabcontent.setPadding(0, PapyrusConst.layoutHeights.getTopBarHeight(), 0, 0);
    }

    private void setTabSpace() {
        int tabChildrenCount = tabWidget.getChildCount();
        for (int i = 0; i < tabChildrenCount; i++) {
            View currentView = tabWidget.getChildAt(i);
            LinearLayout.LayoutParams currentLayout = (LinearLayout.LayoutParams) currentView.getLayoutParams();
            // Every indicator gets the shared width plus a 1 px left margin.
            currentLayout.width = TAB_WIDTH;

            currentLayout.setMargins(TABS_MARGIN, 0, 0, 0);
        }

        tabWidget.requestLayout();
    }

    private void addTab(String title, Intent intent, int tabIndex) {
        LayoutInflater inflator = LayoutInflater.from(this);
        View tabIndicator = inflator.inflate(R.layout.ff03tabs, null);
        PTextView tv = (PTextView) tabIndicator.findViewById(R.id.tvTabTitle);
        tv.setText(title);
        // INVISIBLE hides the title but keeps its space in the indicator.
        tv.setVisibility(showText ? View.VISIBLE : View.INVISIBLE);
        tabIndicator.setId(tabIndex);
        // The tag is the running tab count as text, which the change listener later logs.
        TabHost.TabSpec spec = tabHost.newTabSpec("" + noOfTabs).setIndicator(tabIndicator).setContent(intent);
        tabHost.addTab(spec);
        // Must follow tabHost.addTab, because changeTabUI finds the indicator by index. Only tab 0
        // starts in the active style.
        changeTabUI(tabIndex, tabIndex == 0);
    }


    private void parseTabContent() {
        Object[] objPageDetails = FFUtils.getArrayPagesList(contentFile, this.componentData.getXmlParser());
        // Element 0 holds the page list, element 1 an optional instance id that overrides the
        // intent's, and element 2 a 1-based start page.
        arrPageList = (ArrayList<HashMap<String, String>>) objPageDetails[0];

        if (objPageDetails[1] != null)
            this.instanceId = (String) objPageDetails[1];
        FF03.firstPageIndex = ((Integer) objPageDetails[2]).intValue() - 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.ffHeader != null) {
            ffHeader.onDestroy();
        }

        System.gc();

    }

    public static boolean pageScrolled = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared web client at the application context each time this activity resumes.
        CustomWebClient.getInstance().setContext(mContext.getApplicationContext());
        if (this.ffHeader != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ffHeader.onResume();
                }
            }, 50);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when rotation is allowed. It recomputes tab widths for the new display width,
        // and the arrow slides from its old offset to the re-centred one.
        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
            setCurrentScreenDimensions();
            ffHeader.onConfigurationChanged();
            if (noOfTabs > 0) {
                setTabWidth();
                setTabSpace();
                if (currentTabIndex != -1) {
                    setArrowLeft(currentTabIndex);
                }
            }
        }
    }

}
