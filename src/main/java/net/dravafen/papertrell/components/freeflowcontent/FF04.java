/*
 * Shows a list of content pages, each in a swipeable web view inside a ViewPager, with a seek bar,
 * previous and next buttons, and a header that shows the current page's text. onCreate runs a
 * fixed sequence: it binds the views, reads the launch extras, attaches the listeners, parses the
 * header properties and loads the page list, and only then builds the pager adapter and picks the
 * start page. The page position is tracked twice. pageNo is the raw pager position, which in
 * looping mode runs far past the list length, and currIndex is that position modulo the page
 * count, used for the seek bar and header. Buttons, seek bar drags and pager swipes all end in
 * loadPage or the page-change listener, which keep both values and the header in step.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.EnumForcedOrientations;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.SwipeWebView;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.AndroidBug5497Workaround;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class FF04 extends PapyrusBaseLibraryActivity{

    private ViewPager viewPager;
    private SeekBar seekBar;

    private Context mContext;
    private ImageButton btnPrev;
    private ImageButton btnNext;
    private ImageButton btnpagePrev;
    private ImageButton btnpageNext;
    private ImageView ivheaderShadow;
    private Drawable dr_slide_point_normal;
    private Drawable dr_slide_point_touch;
    private RelativeLayout llSettings;

    private PTextView t_switchPageLabel;

    private FreeFlowHeader ffHeader;
    private ComponentData componentData;
    private boolean randomizeStart = false;
    private ExtraParamsData extraParamsData = null;

    /**
     * Binds the layout views and loads the seek-bar thumb drawables, so it must run after
     * setContentView, because every lookup goes through findViewById. The showBar call here has no
     * effect, since canShowBar stays false until onCreate finds more than one page.
     */
    @SuppressLint("NewApi")
    private void init() {
        mContext = this;
        componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
        componentInstanceID = componentData.getInstanceID();
        // The instance id from the launch intent is only a starting value; renderPages replaces it
        // when the content file supplies one.
        instanceId = getIntent().getStringExtra("instnaceId");
        viewPager = (ViewPager) findViewById(R.id.viewSwitcher);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        btnPrev = (ImageButton) findViewById(R.id.btnPrev);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnpagePrev = (ImageButton) findViewById(R.id.btnpagePrev);
        btnpageNext = (ImageButton) findViewById(R.id.btnpageNext);
        ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
        t_switchPageLabel = (PTextView) findViewById(R.id.btnPageLabel);

        // Both next buttons get BTN_NEXT_ID and both previous buttons get BTN_PREV_ID, replacing
        // their layout ids, so the one click listener tells them apart only by direction.
        btnNext.setId(BTN_NEXT_ID);
        btnPrev.setId(BTN_PREV_ID);
        btnpageNext.setId(BTN_NEXT_ID);
        btnpagePrev.setId(BTN_PREV_ID);
        // The touch drawable is swapped in while the seek bar thumb is being dragged, and the
        // normal one is restored when the drag ends.
        dr_slide_point_normal = getResources().getDrawable(R.drawable.slide_point);
        dr_slide_point_touch = getResources().getDrawable(R.drawable.slide_point_ontouch);
        llSettings = (RelativeLayout) findViewById(R.id.llSettings);
        ffHeader = (FreeFlowHeader) findViewById(R.id.llHeader);
        showBar();

        GlideUtils glideUtils = new GlideUtils();
        glideUtils.setheadershadowImg(mContext, ivheaderShadow);

        t_switchPageLabel.setText("1");
        t_switchPageLabel.setText("");

        Animation in = AnimationUtils.loadAnimation(mContext,
                android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(mContext,
                android.R.anim.fade_out);

        in.setDuration(100);
        out.setDuration(100);

        AndroidBug5497Workaround.assistActivity(this);
    }

    /**
     * Each entry is a map of one page's attributes; the list stays empty until renderPages fills
     * it from the content file.
     */
    private ArrayList<HashMap<String, String>> arrPageList = new ArrayList<HashMap<String, String>>();
    /**
     * Looping is on by default; renderHeader overwrites it from the Loop property, and onCreate
     * turns it off when there is only one page.
     */
    private boolean isLooping = true;

    /**
     * Raw ViewPager position, which in looping mode ranges over the adapter's size*100 items;
     * currIndex holds its remainder modulo the page count.
     */
    private int pageNo;
    int indexNo;
    private int currIndex = 0;

    /**
     * These values are used as view ids, so they must stay distinct for the switch in
     * onClickListener to tell the buttons apart.
     */
    private static final int BTN_NEXT_ID = 0;
    private static final int BTN_PREV_ID = 1;
    private static final int GALLERY_ID = 2;

    private SwipeWebView prevWebView = null;

    private String contentFile;
    private boolean canShowBar;
    /**
     * -1 means no start page has been chosen; renderPages sets this from the content file, and
     * onCreate asks FFUtils when it is still negative.
     */
    private int firstPageIndex = -1;
    private int headerTextVisiblity;
    private int headerTextColor;
    private String headerText;
    private EnumForcedOrientations fOrientations;
    private String forcedOrientations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity recreated with saved state is finished instead of rebuilt, so the setup
        // below never runs against restored state.
        if (savedInstanceState != null) {
            finish();
        } else {
            setContentView(R.layout.ff04);
            DisplayUtils.setScreenConfiguration(this);
            init();
            // setExtraParams must run before renderHeader, which takes ContentFile from the
            // properties only when the extras gave none, and both must run before renderPages,
            // which reads contentFile.
            setExtraParams();
            initListener();
            renderHeader();
            renderBackground();
            renderPages();
            // Keeps up to two pages on each side of the current one alive, so neighbouring pages
            // keep their loaded web views while swiping.
            viewPager.setOffscreenPageLimit(2);
            if (arrPageList != null && arrPageList.size() > 0) {
                // The adapter receives the same list object, so its edits to the page maps are
                // visible here, and it gets the value isLooping holds at this moment.
                FF04PagerAdapter adapter = new FF04PagerAdapter(mContext,
                        arrPageList, extraParamsData, wvScrollListener,
                        isLooping, instanceId, contentFile,
                        componentInstanceID);
                viewPager.setAdapter(adapter);

                // start in the middle of the looped range so paging works in both directions
                if (isLooping) {
                    // The subtraction removes nothing, because size*50 is already a multiple of
                    // size. With 4 pages, pageNo becomes 200, half of the adapter's 400 items, and
                    // 200 % 4 is 0, the first page.
                    pageNo = (arrPageList.size() * 50)
                            - ((arrPageList.size() * 50) % arrPageList.size());
                } else {
                    pageNo = 0;
                }
                seekBar.setMax(arrPageList.size() - 1);
                // With a single page the bar stays hidden, because showBar and hideBar do nothing
                // while canShowBar is false.
                if (arrPageList.size() <= 1) {
                    canShowBar = false;
                    isLooping = false;
                } else {
                    canShowBar = true;
                    llSettings.setVisibility(View.VISIBLE);
                    showBar();
                }
                // Only a start index below zero from renderPages falls through to FFUtils, which
                // is given the navigation target and the file path.
                if (firstPageIndex < 0) {
                    firstPageIndex = FFUtils.getFirstPageIndex(
                            extraParamsData.getNavigateToIndex(), arrPageList,
                            extraParamsData.getFilePath());
                }

                // A random start applies only when the screen was not opened by navigation, so a
                // navigation target is not overridden.
                if (randomizeStart && !extraParamsData.isFromNavigation()) {
                    // Math.random()*N lies in [0, N), so the cast gives 0 through N-1.
                    firstPageIndex = (int) (Math.random()
                            * arrPageList.size());
                }
                FFUtils.setMblurbDetails(mContext, ffHeader, firstPageIndex,
                        arrPageList, instanceId, true);

                // Adding the index to the looping base keeps the remainder equal to it: with 4
                // pages and start index 2, pageNo 200 becomes 202, and 202 % 4 is 2. When the
                // index is still -1, no page is loaded here.
                if (firstPageIndex != -1) {
                    seekBar.setProgress(firstPageIndex);
                    pageNo = firstPageIndex + pageNo;
                    loadPage(pageNo);
                    setSeekProgress(firstPageIndex);
                }
            }
        }
    }

    /**
     * Steps one position back. In looping mode there is no lower clamp, since the start 50 cycles
     * into the range leaves room in both directions; without looping it stops at 0. Passing false
     * only moves the counter.
     */
    private void gotoPrevPage(boolean loadPage) {
        Utils.Logd("swipe gotoPrevPage", "swipe gotoPrevPage :" + currIndex + ": isLooping:" + isLooping);
        pageNo--;
        if (!isLooping && pageNo < 0) {
            pageNo = 0;
        }
        if (loadPage) {
            loadPage(pageNo);
        }
    }

    /**
     * Steps one position forward, clamped to the last page only when not looping.
     */
    private void gotoNextPage(boolean loadPage) {
        Utils.Logd("swipe gotoNextPage", "swipe gotoNextPage :" + currIndex + ": isLooping:" + isLooping);
        pageNo++;
        if (!isLooping && pageNo >= arrPageList.size()) {
            pageNo = arrPageList.size() - 1;
        }
        if (loadPage) {
            loadPage(pageNo);
        }
    }

    /**
     * Derives currIndex from the raw position, refreshes the header and seek bar, then moves the
     * pager without animation. When the item actually changes, the pager's onPageSelected callback
     * repeats the same updates.
     */
    private void loadPage(int pageNo) {
        currIndex = pageNo % arrPageList.size();
        Utils.Logd("swipe loadPage", "swipe loadPage pageIndex:" + currIndex + ": isLooping:" + isLooping);
        FFUtils.setMblurbDetails(mContext, ffHeader, currIndex, arrPageList,
                instanceId, false);
        setSeekProgress(currIndex);
        if (prevWebView != null) {
        }
        viewPager.setCurrentItem(pageNo, false);
    }

    /**
     * Reads the launch extras once; contentFile may be null after this and is then filled by
     * renderHeader.
     */
    private void setExtraParams() {
        extraParamsData = FFUtils.getExtraParams(getIntent());
        contentFile = extraParamsData.getContentFile();
    }

    private String instanceId;

    private String componentInstanceID;

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume gives the shared web client instance the application context rather than
        // this activity.
        CustomWebClient.getInstance().setContext(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web client's audio and lets the header clean up before the activity goes
        // away.
        CustomWebClient.releaseAudio();
        if (ffHeader != null) {
            ffHeader.onDestroy();
        }
        if (prevWebView != null) {
            prevWebView.loadUrl("");
        }
    }

    /**
     * Every page's web view gets this listener from the adapter: a single tap toggles the control
     * bar, and scrolling up hides it if it is showing.
     */
    private SwipeWebView.WebViewScrollListener wvScrollListener = new SwipeWebView.WebViewScrollListener() {

        @Override
        public void onSingleTap() {
            isSliderVisible = !isSliderVisible;
            if (isSliderVisible) {
                showBar();
            } else {
                hideBar();
            }
        }

        @Override
        public void onScrollup() {
            if (isSliderVisible) {
                hideBar();
            }
        }
    };

    private void initListener() {
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        btnNext.setOnClickListener(onClickListener);
        btnPrev.setOnClickListener(onClickListener);
        btnpageNext.setOnClickListener(onClickListener);
        btnpagePrev.setOnClickListener(onClickListener);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Runs for swipes as well as programmatic moves; it recomputes the page index from the raw
     * position, so a looping position like 202 maps back to page 2 of 4.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            pageNo = position;
            int pageIndex = pageNo % arrPageList.size();
            currIndex = pageIndex;
            setSeekProgress(pageIndex);
            Utils.Logd("swipe loadPage", "swipe loadPage pageIndex:" + currIndex + ": isLooping:" + isLooping);
            FFUtils.setMblurbDetails(mContext, ffHeader, pageIndex, arrPageList,
                    instanceId, false);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Dispatch is by the ids assigned in init, so both next buttons behave alike, as do
            // both previous buttons.
            switch (view.getId()) {
            case BTN_NEXT_ID:
                gotoNextPage(true);
                break;
            case BTN_PREV_ID:
                gotoPrevPage(true);
                break;
            case GALLERY_ID:
                isSliderVisible = !isSliderVisible;
                if (isSliderVisible) {
                    showBar();
                } else {
                    hideBar();
                }
                break;
            default:
                break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // During a drag only the label and header text follow the thumb; the page itself is
            // loaded once the drag ends.
            if (fromUser) {
                setSeekProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (PapyrusConst.DEVICE_API_LEVEL >= 11) {
                seekBar.setThumb(dr_slide_point_touch);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (PapyrusConst.DEVICE_API_LEVEL >= 11) {
                seekBar.setThumb(dr_slide_point_normal);
            }
            // Shifts the raw position by the distance between the chosen page and the current one,
            // so the pager stays in the same loop cycle: with 4 pages, pageNo 202 (page 2) and the
            // thumb dropped on 0, pageNo becomes 200.
            if (seekBar.getProgress() > currIndex) {
                pageNo = pageNo + (seekBar.getProgress() - currIndex);
            }

            if (seekBar.getProgress() < currIndex) {
                pageNo = pageNo - (currIndex - seekBar.getProgress());
            }
            loadPage(pageNo);
        }

    };

    /**
     * Set by showBar and hideBar and flipped by taps, so it records whether the control bar is
     * meant to be shown.
     */
    private boolean isSliderVisible = false;
    /**
     * Each animation is created on first use and reused for every later show or hide.
     */
    private TranslateAnimation taShowBar = null, taHideBar = null;

    /**
     * Reacts to bar animations by type; only hiding the bar and fading out the label have effects,
     * and both take effect when the animation starts.
     */
    private class AnimListener implements Animation.AnimationListener {

        private int animType;

        public static final int ANIM_HIDE_BAR = 0;
        public static final int ANIM_FADE_OUT_LABEL = 1;
        public static final int ANIM_SHOW_GALLERY = 2;
        public static final int ANIM_SHOW_COVERFLOW = 3;

        public AnimListener(int animType) {
            this.animType = animType;
        }

        @Override
        public void onAnimationStart(Animation anim) {
            if (animType == ANIM_HIDE_BAR) {
                llSettings.setVisibility(View.INVISIBLE);
                llSettings.setEnabled(false);
            } else if (animType == ANIM_FADE_OUT_LABEL) {
                t_switchPageLabel.setVisibility(View.INVISIBLE);
            } else if (animType == ANIM_SHOW_GALLERY) {

            } else if (animType == ANIM_SHOW_COVERFLOW) {

            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationEnd(Animation anim) {

        }
    }

    /**
     * Does nothing unless there is more than one page. The settings bar is hidden and disabled as
     * soon as the slide-out starts, and the seek bar and the main arrow buttons are disabled.
     */
    private void hideBar() {
        if (canShowBar) {
            Utils.Logd("barHide", "barHide");
            isSliderVisible = false;
            if (taHideBar == null) {
                taHideBar = GetAnimation.getTranslateAnim(0, 0, 0, 1f, 300,
                        1);
                taHideBar.setFillAfter(true);
            }
            // A fresh listener is attached on each call, so the reused animation always carries
            // the hide behaviour.
            taHideBar.setAnimationListener(new AnimListener(
                    AnimListener.ANIM_HIDE_BAR));
            llSettings.setAnimation(taHideBar);
            llSettings.startAnimation(taHideBar);

            seekBar.setEnabled(false);
            seekBar.setClickable(false);
            btnNext.setEnabled(false);
            btnNext.setClickable(false);
            btnPrev.setEnabled(false);
            btnPrev.setClickable(false);
            llSettings.setEnabled(false);
            llSettings.setClickable(false);
        }
    }

    /**
     * Counterpart of hideBar: the bar is made visible before the slide-in starts, so the animation
     * is drawn, and the controls are re-enabled.
     */
    private void showBar() {
        if (canShowBar) {
            Utils.Logd("barShow", "barShow");
            isSliderVisible = true;
            llSettings.setVisibility(View.VISIBLE);
            if (taShowBar == null) {
                taShowBar = GetAnimation.getTranslateAnim(0f, 0f, 1f, 0f,
                        300, 1);
                taShowBar.setFillAfter(true);
            }
            llSettings.setAnimation(taShowBar);
            llSettings.startAnimation(taShowBar);
            seekBar.setEnabled(true);
            seekBar.setClickable(true);
            btnNext.setEnabled(true);
            btnNext.setClickable(true);
            btnPrev.setEnabled(true);
            btnPrev.setClickable(true);
            llSettings.setEnabled(true);
            llSettings.setClickable(true);
        }
    }

    /**
     * Ignores indexes outside the page list, so a raw pager position must be reduced modulo the
     * size before it reaches here. The second entry of the page details becomes both the header
     * text and the page label.
     */
    private void setSeekProgress(int progress) {
        if (progress >= 0 && progress < arrPageList.size()) {
            seekBar.setProgress(progress);
            String[] arrPageDetails = FFUtils.getCurrPageDetails(arrPageList
                    .get(progress), instanceId);
            ffHeader.setHeaderText(arrPageDetails[1], headerTextColor, headerTextVisiblity);
            t_switchPageLabel.setText(arrPageDetails[1]);
        }
    }

    private void renderBackground() {
    }

    /**
     * The returned array holds the page list, an optional instance id and a start page number,
     * which is reduced by one here, so a stored 0 yields -1, meaning no start page.
     */
    private void renderPages() {
        Object[] objPageDetails = FFUtils.getArrayPagesList(contentFile,
                componentData.getXmlParser());
        arrPageList = (ArrayList<HashMap<String, String>>) objPageDetails[0];
        if (objPageDetails[1] != null) {
            instanceId = (String) objPageDetails[1];
        }
        firstPageIndex = (Integer) objPageDetails[2] - 1;
        ffHeader.setHeaderListener(new FreeFlowHeader.FreeFlowHeaderListener() {

            @Override
            public WebView getWebView() {
                // Finds the current page by the "pager_" tag the adapter gives each web view, so
                // the two tag formats must match; findViewWithTag returns null when no attached
                // view has that tag.
                return (WebView) viewPager.findViewWithTag("pager_"
                        + viewPager.getCurrentItem());
            }

            @Override
            public void finishActivity() {
                ((Activity) mContext).finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void renderHeader() {
        // Only the first property map of the content section is used; when there is none, every
        // header setting keeps its field default.
        ArrayList<HashMap<String, String>> propertymaplist = DataProcessor.parseProperties("/sections/section[@name='content']/properties",componentData);
        String headerimage="";
        if (propertymaplist!=null && propertymaplist.size()>0)
        {
            HashMap<String, String> mapPropertyList = propertymaplist.get(0);
            headerimage = Utils.getKeyValue(mapPropertyList, "HeaderBackground","");
            headerText = Utils.getKeyValue(mapPropertyList, "HeaderText", "");
            // Boolean.parseBoolean ignores case, so the default "True" turns looping on, and any
            // text other than "true" in any case, such as "yes", turns it off.
            isLooping = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "Loop", "True"));
            if(!headerimage.equals("")) {
                Bundle bundle = new Bundle();
                ffHeader
                        .setHeaderImage(headerimage);
            }
            randomizeStart = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "RandomizeStart", "False"));

            boolean showHeaderText = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "ShowHeaderText", "False"));
            headerTextVisiblity = showHeaderText ? View.VISIBLE : View.GONE;
            headerTextColor = TextUtils.parseStringToColor(Utils.getKeyValue(mapPropertyList, "HeaderTextColor", "#ffffff"), "#ffffff");



            forcedOrientations=Utils.getKeyValue(mapPropertyList,"ForcedOrientations","");

            // onCreate runs on the UI thread, so this Runnable runs at once, before renderPages.
            // An empty ForcedOrientations value keeps the normal screen configuration instead of a
            // forced one.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (!forcedOrientations
                            .equals(null)
                            && !forcedOrientations
                            .equals("")) {
                        fOrientations = EnumForcedOrientations
                                .getEnum(forcedOrientations);
                        DisplayUtils
                                .setScreenForcedOrientations(
                                        fOrientations,
                                        (Activity) mContext);
                    } else {

                        DisplayUtils
                                .setScreenConfiguration((Activity) mContext);
                    }
                    ffHeader.setHeaderText(headerText, headerTextColor, headerTextVisiblity);
                }

            });
            // The properties supply the content file only when the launch extras did not.
            if (contentFile == null) {
                if (mapPropertyList.get("ContentFile") != null) {
                    contentFile = mapPropertyList.get("ContentFile");
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes to the header so it can update itself.
        ffHeader.onConfigurationChanged();
    }

}
