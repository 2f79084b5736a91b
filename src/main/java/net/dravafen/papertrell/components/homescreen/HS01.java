/*
 * Builds a home screen activity with a header, a paged grid of main menu items with a page
 * indicator, and a horizontally scrolling app bar that slides in at the bottom. onCreate measures
 * the screen, finds the views, sizes the header, app bar, indicator and pager, and then shows a
 * loading dialog. The inherited create...UI callbacks then apply styling, attach the pager adapter
 * and build the app bar. The last of these dismisses the dialog and animates the bar in. Shared
 * fields such as displayHeight, viewPagerPaddingTop and the three layout params must be set in
 * that order, because later steps read them. On rotation the sizes are recomputed and passed to
 * the pager adapter.
 */
package net.dravafen.papertrell.components.homescreen;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.LayoutHeightRatio;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.homescreen.utils.CustomMblurbButton;
import net.dravafen.papertrell.components.homescreen.utils.MenuPagerAdapter;
import net.dravafen.papertrell.customviews.CirclePageIndicator;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.MathUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * Acts as the listener for app bar items (onItemClicked), pager grid items (onGridItemClicked) and
 * Glide load events.
 */
public class HS01 extends HSBaseActivity implements MenuItemListener, MenuPagerAdapter.GridItemClickListener, GlideListener {
    /**
     * Relative heights of header, content and footer, expressed against a reference of
     * RATIO_CALCULATED_FOR and handed to LayoutHeightRatio with the real displayHeight in init and
     * resetOnConfigChanged.
     */
    private final int HEADER_HEIGHT_RATIO = 44;
    private final int CONTENT_HEIGHT_RATIO = 320;
    private final int FOOTER_HEIGHT_RATIO = 80;
    private final int RATIO_CALCULATED_FOR = 480;


    /**
     * Stays null until createComponentUI runs; createMainItemsUI and createAppBarItemsUI
     * dereference it without a check, so they rely on that call coming first.
     */
    private HomeComponentProperties homeComponentProperties = null;

    /**
     * galleryHeight is the pager height minus its top padding, which is the space handed to
     * MenuPagerAdapter; displayHeight comes from setCurrentScreenDimensions.
     */
    private int galleryHeight, displayHeight;
    private PTextView txtBookName;
    private CustomMblurbButton btnMblurb;
    private ImageView ivBackground, ivAppBarBG, imgHeader, ivheaderShadow;

    private FrameLayout appbar_container;
    private LinearLayout llParent, llBarItemContainer;


    private ViewPager mViewPager;
    private CirclePageIndicator indicator;
    private MenuPagerAdapter imagesPagerAdapter;
    private HorizontalScrollView svBarItemSCroller;

    private ComponentData componentData;
    private LayoutHeightRatio lHeightRatio;
    /**
     * Kept as fields because setGalleryParam subtracts the heights of headerParam, appBarParam and
     * indParam when sizing the content area.
     */
    private FrameLayout.LayoutParams headerParam;
    private RelativeLayout.LayoutParams appBarParam;
    private LinearLayout.LayoutParams indParam;
    private int headerHeight;
    /**
     * appBarItemsWidth is the total width reported by AppBarMenuItem, compared with displayWidth
     * to choose the app bar gravity.
     */
    private int appBarItemsWidth, displayWidth;

    /**
     * Shown at the end of onCreate and dismissed in createAppBarItemsUI once the app bar is built.
     */
    private ProgressDialog pdLoader;

    /**
     * Top padding of the view pager, recomputed from displayHeight on each
     * setCurrentScreenDimensions call.
     */
    private int viewPagerPaddingTop;

    /**
     * This method is used to call ony time to initialize all the objects and
     * layouts
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // When the activity is recreated with saved state it finishes instead of rebuilding, so
        // the steps below run only on a fresh start.
        if (savedInstance != null) {
            finish();
        } else {
            setContentView(R.layout.homescreen01);

            // Must run first: init passes displayHeight to LayoutHeightRatio, and
            // setLayoutDimensions needs viewPagerPaddingTop.
            setCurrentScreenDimensions();
            init();
            btnMblurb.initMblurbBtn(instanceId);
            if (!BookShelfTheme.ENABLE_MBLURB)
                btnMblurb.setVisibility(View.GONE);
            else
                btnMblurb.setVisibility(View.VISIBLE);
            // Hidden until showAppBar makes it visible with its slide-in animation.
            appbar_container.setVisibility(View.INVISIBLE);
            // Needs the views found in init; it sizes the header, app bar and indicator before
            // setGalleryParam reads their heights.
            setLayoutDimensions();
            pdLoader = ProgressDialog.show(this, "", getResources()
                    .getString(R.string.loader_message_loading), true);
            // Clearing FLAG_DIM_BEHIND keeps the home screen behind the spinner from being
            // darkened.
            final Window window = pdLoader.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            pdLoader.show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    // --------------------------------------------------------------------------

    /**
     * This method is used to call initialize all the layout and object
     */
    private void init() {

        componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
        // Built from the header, content and footer ratios and displayHeight; the explicit bar
        // heights set next come from PapyrusConst.layoutHeights.
        lHeightRatio = new LayoutHeightRatio(HEADER_HEIGHT_RATIO,
                CONTENT_HEIGHT_RATIO, FOOTER_HEIGHT_RATIO, displayHeight,
                RATIO_CALCULATED_FOR);

        lHeightRatio.setTopBarHeight(PapyrusConst.layoutHeights.getTopBarHeight());
        lHeightRatio.setBottomBarHeight(PapyrusConst.layoutHeights.getBottomBarHeight());

        txtBookName = (PTextView) findViewById(R.id.txtBookName);
        btnMblurb = (CustomMblurbButton) findViewById(R.id.btnMblurb);

        ivAppBarBG = (ImageView) findViewById(R.id.appbar_bg);
        imgHeader = (ImageView) findViewById(R.id.img_header_bg);
        ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
        appbar_container = (FrameLayout) findViewById(R.id.appbar_container);
        llBarItemContainer = (LinearLayout) findViewById(R.id.llBarItemContainer);
        svBarItemSCroller = (HorizontalScrollView) findViewById(R.id.svBarItemSCroller);
        svBarItemSCroller.setHorizontalFadingEdgeEnabled(false);
        svBarItemSCroller.setHorizontalScrollBarEnabled(false);
        llParent = (LinearLayout) findViewById(R.id.llParent);

        ivBackground = (ImageView) findViewById(R.id.ivBackground);

        // Initializing Gallery view
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        indicator.showIndexNo(true);


        GlideUtils glideUtils = new GlideUtils();
        glideUtils.setheadershadowImg(mContext, ivheaderShadow);
    }

    // --------------------------------------------------------------------------

    /**
     * This method is used to call all the layouts with chnage their
     * dimensions and its default padding
     */
    private void setLayoutDimensions() {

        headerHeight = PapyrusConst.layoutHeights.getTopBarHeight();
        // The header image height is the shared top bar height.
        headerParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headerHeight);
        imgHeader.setLayoutParams(headerParam);

        appBarParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The app bar height comes from lHeightRatio, whose bottom bar height was set in init.
        appBarParam.height = (lHeightRatio.getBottomBarHeight());
        appbar_container.setLayoutParams(appBarParam);

        // The cast requires the indicator's parent in the layout to be a LinearLayout; otherwise
        // it throws ClassCastException.
        indParam = (android.widget.LinearLayout.LayoutParams) indicator.getLayoutParams();
        indParam.bottomMargin = PapyrusConst.layoutHeights.getBottomBarHeight();
        // Height fits one indicator circle plus vertical padding: with a radius of 6 and 4 px
        // padding top and bottom it is 6*2+4+4 = 20.
        indParam.height = (CirclePageIndicator.CIRCLE_PAGER_INDICATOR_RADIUS * 2) + indicator.getPaddingTop() + indicator.getPaddingBottom();
        indicator.setLayoutParams(indParam);

        // Runs last here because it reads headerParam, appBarParam and indParam, which are set
        // above.
        setGalleryParam();

    }

    // --------------------------------------------------------------------------

    /**
     * This Method is used to call animation set to application bar
     */
    private void showAppBar() {
        // With an empty app bar list nothing is animated, the container stays INVISIBLE and
        // startStandaloneComponent is not called.
        if (appBarList.size() > 0) {
            // Combines a 900 ms fade-in with a translate animation of the same length;
            // FooterSlideUpListener receives the scroller so it can react to the animation events.
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(GetAnimation.getAlphaAnimation(0, 1f, 900));
            set.setAnimationListener(new FooterSlideUpListener(
                    svBarItemSCroller));
            set.addAnimation(GetAnimation.getTranslateAnim(0, 0,
                    1.5f, 0, 900, Animation.ZORDER_TOP));
            // Waits 1100 ms before the bar appears and the standalone component is started.
            appbar_container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appbar_container.setVisibility(View.VISIBLE);
                    appbar_container.setAnimation(set);
                    appbar_container.startAnimation(set);

                    Utils.startStandaloneComponent(mContext);
                }
            }, 1100);
        }
    }

    // --------------------------------------------------------------------------

    /**
     * This method is used to startup the parseMainItemListMenu Items with
     * Boolean method result
     */
    @Override
    protected boolean doParseMainItems() {
        // Always returns true, as does doParseAppBarItems.
        return true;
    }

    // --------------------------------------------------------------------------

    /**
     * This method is used to startup the parseMainItemListMenu Items with
     * Boolean method result
     */

    @Override
    protected boolean doParseAppBarItems() {

        return true;
    }

    // --------------------------------------------------------------------------

    /**
     * This method is used to create basic visual effects to layouts.
     */
    @Override
    protected void createComponentUI() {

        // setHeaderText and setMblurbBtnBG below read this instance, so it is fetched first.
        homeComponentProperties = HomeComponentProperties.getInstance();

        // Visibility is applied before setHeaderText, which only fills in the text when the view
        // is visible.
        txtBookName.setVisibility(homeComponentProperties.getHeadertextVisibility());

        setHeaderText();
        setHeaderBackgroundImage(imgHeader);
        setBackGroundImage(ivBackground);
        setFooterBackgroundImage(ivAppBarBG);
        setMblurbBtnBG();

    }

    // --------------------------------------------------------------------------

    /**
     * This method is used to create the application list data Image views
     */

    @Override
    protected void createMainItemsUI() {
        // Passes displayHeight and the galleryHeight computed in setGalleryParam, plus the main
        // caption visibility.
        imagesPagerAdapter = new MenuPagerAdapter(thisContext,
                menuList,
                this,
                displayHeight,
                false, 0, homeComponentProperties.getMainCaptionVisiblity(), galleryHeight);

        mViewPager.setAdapter(imagesPagerAdapter);
        indicator.setViewPager(mViewPager);


        // The indicator stays visible only when there are more than 9 items, or more than 6 on a
        // screen at most 480 px tall; for example, 8 items on an 800 px screen leave the flag
        // false, and the indicator is set to GONE.
        boolean needToHidePageIndicator = false;
        if (menuList.size() > 6 && PapyrusConst.SCREEN_HEIGHT <= 480) {
            needToHidePageIndicator = true;
        }

        if (menuList.size() > 9) {
            needToHidePageIndicator = true;
        }

        if (!needToHidePageIndicator) {
            indicator.setVisibility(View.GONE);
        }

        // Applies the top padding from setCurrentScreenDimensions; galleryHeight already excludes
        // it.
        mViewPager.setPadding(0, viewPagerPaddingTop, 0, 0);
    }

    // --------------------------------------------------------------------------

    /**
     * This method is used to create the  Application bar list data
     */

    @Override
    protected void createAppBarItemsUI() {

        // AppBarMenuItem fills llBarItemContainer with the app bar entries at the bottom bar
        // height, showing captions only when the app bar caption visibility is VISIBLE.
        AppBarMenuItem appBarMenuItem = new AppBarMenuItem(this,
                llBarItemContainer, appBarList, this, lHeightRatio.getBottomBarHeight(),

                (homeComponentProperties.getAppBarCaptionVisiblity() == View.VISIBLE));
        // Total width of the created items, used right after by setAppbarGravity.
        appBarItemsWidth = appBarMenuItem.getItemViewWidth();

        setAppbarGravity();
        showAppBar();
        // The dialog from onCreate is dismissed only after the bar is built and its animation
        // scheduled.
        pdLoader.dismiss();

    }

    // --------------------------------------------------------------------------

    /**
     * This method is used to set application bar gravity position like Left or
     * Center
     */
    private void setAppbarGravity() {
        // The cast holds because the container sits inside a HorizontalScrollView, which is a
        // FrameLayout.
        FrameLayout.LayoutParams svParams = (FrameLayout.LayoutParams) llBarItemContainer.getLayoutParams();

        // When wider than the screen, the row is left-aligned so it scrolls from its first item;
        // otherwise it is centered. For example, 900 px of items on a 720 px screen gives LEFT,
        // and 600 px gives CENTER_HORIZONTAL.
        if (appBarItemsWidth > displayWidth) {
            svParams.gravity = Gravity.LEFT;
        } else {
            svParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
        llBarItemContainer.setLayoutParams(svParams);
    }

    // --------------------------------------------------------------------------

    @Override
    public void onItemClicked(String action, String caption, String actionparams, String internalLink, String xmlFile) {
        // The listener arguments arrive as action, caption, but openComponent takes caption before
        // action, so they are swapped here; onGridItemClicked does the same.
        openComponent(mContext, caption, action, actionparams, internalLink, xmlFile);
    }

    // --------------------------------------------------------------------------

    private void setGalleryParam() {
        // Refreshes DisplayUtils.CURRENT_DISPLAY_HEIGHT first; the content height uses that value,
        // not displayHeight.
        DisplayUtils.setCurrentScreenDimension(this);
        // Example: a 1280 px display with an 80 px header and a 160 px app bar gives contentHeight
        // 1040; a 20 px indicator leaves a 1020 px pager, and with 70 px top padding galleryHeight
        // becomes 950.
        int contentHeight = DisplayUtils.CURRENT_DISPLAY_HEIGHT
                - (headerParam.height + appBarParam.height);

        // The llbg background spans the whole content area, including the indicator.
        findViewById(R.id.llbg).getLayoutParams().height = contentHeight;
        galleryHeight = contentHeight - indParam.height;

        mViewPager.getLayoutParams().height = galleryHeight;

        galleryHeight -= viewPagerPaddingTop;
    }

    // --------------------------------------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Ignored unless rotation is allowed; then the dimensions are refreshed before
        // setGalleryParam so the padding matches the new height.
        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
            setCurrentScreenDimensions();
            setGalleryParam();
            resetOnConfigChanged();

            mViewPager.setPadding(0, viewPagerPaddingTop, 0, 0);


            setAppbarGravity();

            // The adapter is null if the rotation arrives before createMainItemsUI; the second
            // argument is true in landscape, when width exceeds height.
            if (imagesPagerAdapter != null) {
                imagesPagerAdapter.onConfigurationChanged(displayHeight, displayWidth > displayHeight, galleryHeight);
            }
        }
    }

    // --------------------------------------------------------------------------

    private void setHeaderText() {

        // Fills in the title only if the view is shown and the properties exist; the width passed
        // is displayWidth minus 200, for example 520 on a 720 px screen.
        if (txtBookName.getVisibility() == View.VISIBLE
                && homeComponentProperties != null
                && homeComponentProperties.getHeadertextVisibility() == View.VISIBLE) {
            TextUtils.setTVValue(txtBookName,
                    homeComponentProperties.getHeaderTitle(), displayWidth - 200);

            txtBookName.setTextColor(homeComponentProperties.getHeaderTextColor());
        }


    }

    private void setMblurbBtnBG() {

        // Picks the normal logo when the brightness of the header text color is above 130, and the
        // hover logo otherwise.
        if (ColorUtils.getBrightness(homeComponentProperties.getHeaderTextColor()) > 130) {
            btnMblurb.setBackgroundDrawable(getResources().getDrawable(R.drawable.papertrell_logo_normal));
        } else {

            btnMblurb.setBackgroundDrawable(getResources().getDrawable(R.drawable.papertrell_logo_hover));
        }
    }


    private void resetOnConfigChanged() {
        // lHeightRatio is null until init runs; this recomputes the ratio for the new
        // displayHeight, reapplies the shared bar heights as init does, and redraws the header
        // text for the new width.
        if (lHeightRatio != null) {
            lHeightRatio.resetRatio(HEADER_HEIGHT_RATIO, CONTENT_HEIGHT_RATIO,
                    FOOTER_HEIGHT_RATIO, displayHeight, RATIO_CALCULATED_FOR);

            lHeightRatio.setBottomBarHeight(PapyrusConst.layoutHeights.getBottomBarHeight());
            lHeightRatio.setTopBarHeight(PapyrusConst.layoutHeights.getTopBarHeight());

            setHeaderText();

        }
    }

    // --------------------------------------------------------------------------

    private void setCurrentScreenDimensions() {
        // With rotation allowed the live display metrics are read; otherwise the fixed screen
        // constants from PapyrusConst are used.
        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            displayWidth = dm.widthPixels;
            displayHeight = dm.heightPixels;
        } else {
            displayWidth = PapyrusConst.SCREEN_WIDTH;
            displayHeight = PapyrusConst.SCREEN_HEIGHT;
        }

        Utils.Logv("HS01", "displayHeight : " + displayHeight);
        viewPagerPaddingTop = MathUtils.getRatioOf(displayHeight - 400, 80, 1000);
    }

    // --------------------------------------------------------------------------

    @Override
    protected void onPause() {
        super.onPause();
    }

    // --------------------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
    }

    // --------------------------------------------------------------------------

    @Override
    protected void onDestroy() {
        // Utils.onHSDestroy runs after the base class teardown; System.gc only requests a
        // collection.
        super.onDestroy();
        Utils.onHSDestroy();
        System.gc();
    }

    @Override
    public void onGridItemClicked(String action, String caption, String actionparams, String internalLink, String xmlFile) {
        openComponent(mContext, caption, action, actionparams, internalLink, xmlFile);
    }

    /**
     * No action is taken on Glide load events.
     */
    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFailed(GlideException failReason, Object view, Target<Bitmap> target, boolean animate, ImageView iv) {

    }

    @Override
    public void onLoadingComplete(Bitmap loadedImage, int width, int height) {

    }

}
