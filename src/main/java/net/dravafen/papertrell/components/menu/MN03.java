/*
 * Shows a horizontally scrolling gallery menu of items, each with an icon image and a caption, and
 * opens another component when one is tapped. onCreate runs init, the listener setup and the
 * layout setup; header, background and adapter work come in through overrides of the base
 * activity. When there are at least two items, copies of up to three items slide across an overlay
 * frame while the gallery is hidden, then the overlay fades out and the gallery is shown. Item
 * image sizes are held in mParamImage, which is recomputed from orientation and display size and
 * shared by the intro animation and the adapter. Rotation recomputes those sizes and refreshes the
 * adapter.
 */
package net.dravafen.papertrell.components.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.HolderItemViews;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.LayoutHeightRatio;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.StructureContentData;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class MN03 extends MNBaseActivity {
    /**
     * Header, content and footer ratios, measured against the base height in RATIO_CALCULATED_FOR,
     * that are passed with the display height to LayoutHeightRatio.
     */
    private final int HEADER_HEIGHT_RATIO = 44;
    private final int CONTENT_HEIGHT_RATIO = 310;
    private final int FOOTER_HEIGHT_RATIO = 84;
    private final int RATIO_CALCULATED_FOR = 480;
    /**
     * Caption color parsed in renderBackground, falling back to white; getView applies it only
     * when it inflates a new item view.
     */
    private int captionTextColor;
    private ImageView img_header_bg, ivBackGround,ivheaderShadow;
    private Gallery gvContent;
    private PTextView txtTitle;
    /**
     * One bundle kept across clicks, so each tap on a generated item overwrites the
     * "structureContentExtra" entry before launching.
     */
    private Bundle bundleStructured = new Bundle();
    private LinearLayout.LayoutParams mParamImage;
    private int displayHeight, displayWidth;
    private FrameLayout flAnimationContent;
    private LayoutHeightRatio layoutHeightRatio;
    private GlideUtils glideUtils;
    private GlideLib glideLib;
    private LinearLayout.LayoutParams imageParams;

    /**
     * The gallery onItem click event
     */
    private AdapterView.OnItemClickListener onMenuItemClicked = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        	// The event is recorded before the item's type decides which screen opens.
        	trackEvent(menuList.get(position).caption);
            MenuList menulist = (MenuList) parent.getAdapter().getItem(
                    position);

            // Generated items open the free-flow content screen by class name, with a
            // StructureContentData made from the item's id, its guID plus "_sc_", its caption, the
            // template path and its data source.
            if (menulist.isGenerated) {
                bundleStructured.putSerializable(
                        "structureContentExtra",
                        new StructureContentData(menulist.dataId,
                                menulist.guID + "_sc_", menulist.caption,
                                scTemplatePath, menulist.dataSrc));
                PapyrusBaseLibraryActivity
                        .startActivityWithClassName(
                                mContext,
                                "net.dravafen.papertrell.components.freeflowcontent.FF01",
                                bundleStructured);
            } else {
                // Other items pass their action parameters, caption, internal link and XML file to
                // startComponent, which picks the target from the item's action.
                Bundle bundle = new Bundle();
                bundle.putString("ActionParameters",
                        menulist.actionParams);
                bundle.putString("Caption", menulist.caption);
                bundle.putString("InternalLink", menulist.internalLink);
                bundle.putString("XmlFile", menulist.xmlFile);
                PapyrusBaseLibraryActivity.startComponent(mContext,
                        menuList.get(position).action, bundle,
                        false);
            }
        }
    };
    /**
     * canAnimateView becomes false on back press, so delayed slide runnables and the end listener
     * do nothing after leaving; isAnimating lets a configuration change end the intro early.
     */
    private boolean canAnimateView = true, isAnimating = false;
    private ArrayList<Bitmap> imageList = new ArrayList<Bitmap>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mn03);

        mContext = this;
        // A recreated activity closes itself instead of rebuilding its state.
        if (savedInstanceState != null) {
            finish();
        } else {
            /** for making the whole screen dimensions ***/
            setCurrentScreenDimensions();
            // Screen dimensions must be set first, because init builds LayoutHeightRatio from
            // displayHeight.
            init();
            initListener();
            setLayoutParams();
        }

    }

    private void init() {
        // Reads the component data shared through PapyrusConst; setAdapter clears that field
        // later.
        componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
        instanceId = getIntent().getStringExtra("instnaceId");
        layoutHeightRatio = new LayoutHeightRatio(HEADER_HEIGHT_RATIO,
                CONTENT_HEIGHT_RATIO, FOOTER_HEIGHT_RATIO, displayHeight,
                RATIO_CALCULATED_FOR);
        ivBackGround = (ImageView) findViewById(R.id.ivBackGround);
        img_header_bg = (ImageView) findViewById(R.id.img_header_bg);
        ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
        txtTitle = (PTextView) findViewById(R.id.txtTitle);
        glideUtils = new GlideUtils();
        glideUtils.setheadershadowImg(mContext,ivheaderShadow);


        gvContent = (Gallery) findViewById(R.id.gvContent);

        flAnimationContent = (FrameLayout) findViewById(R.id.flAnimationContent);
    }

    /**
     * set initialize the listeners
     */
    private void initListener() {
        gvContent.setOnItemClickListener(onMenuItemClicked);
    }

    /**
     * Builds a one-entry map keyed by this component's instanceId, with the tapped caption as its
     * value, and passes it to TrackEvent.
     */
    private void trackEvent(String cation){
    	Map<String, String> eventMap = new HashMap<String, String>();
		eventMap.put(instanceId, cation);
		TrackEvent(eventMap, mContext);
	}
    /**
     * for making the whole screen dimensions
     */
    private void setCurrentScreenDimensions() {
        DisplayUtils.setCurrentScreenDimension(mContext);
        // Copies the display size that DisplayUtils has just measured; resetLayoutParams later
        // derives image widths from displayWidth.
        displayHeight = DisplayUtils.CURRENT_DISPLAY_HEIGHT;
        displayWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH;

    }

    /**
     * for setting the layout params
     */
    private void setLayoutParams() {
        // The header background takes the shared top bar height.
        img_header_bg.getLayoutParams().height = PapyrusConst.layoutHeights
                .getTopBarHeight();
    }

    @Override
    protected String getIconImageKey() {
        // Key used by the base activity to look up this component's icon image.
        return "Source";
    }

    @Override
    protected void setComponentUI() {
        renderHeader();
        renderBackground();
    }

    @Override
    protected void setAdapter() {
        // The intro animation is set up before the adapter is attached; with one item or none it
        // is skipped.
        setAnimation();
        if (menuList.size() > 0) {
            gvContent.setAdapter(new MenuAdapter(mContext,
                    R.layout.mn03adapteritem, menuList));

        }
        // Clears the shared component data once the menu has been built from it.
        PapyrusConst.CURRENT_COMPONENT_DATA = null;
    }

    /**
     * set the header elements of header like book name and background
     */
    private void renderHeader() {
        // A new GlideUtils is made for each render step, which replaces the instance made in init.
        Bundle imageExtra=new Bundle();
        glideUtils = new GlideUtils();
        glideUtils.setHeaderImage(mContext,headerBackground,img_header_bg,imageExtra);
        if (showHeaderText) {
            // The title width is capped at the display width minus 150 pixels.
            TextUtils.setTVValue(txtTitle, headerText, DisplayUtils.CURRENT_DISPLAY_WIDTH-150);
            txtTitle.setTextColor(TextUtils.parseStringToColor(headerTextColor, "#ffffff"));
        } else {
            txtTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * set the background to the layout
     */
    private void renderBackground() {
        txtTitle.setTextSize(PapyrusConst.layoutHeights.getBookNameFontSize());
        // The background image is capped at a maximum width of 1100 on tablets and 900 otherwise.
        Bundle budnle = new Bundle();
        budnle.putInt("maxWidth", PapyrusConst.IS_TABLET ? 1100 : 900);
        // A null or empty background path falls back to the home component's background image.
        if (bgImagePath == null || bgImagePath.equals("")) {
            bgImagePath = HomeComponentProperties.getInstance()
                    .getBgImagePath();
        }
        glideUtils = new GlideUtils();
        glideUtils.setBackgroundImage(mContext,bgImagePath,ivBackGround,budnle);
        // An unparsable or missing text color leaves captions white instead of failing.
        try {
            this.captionTextColor = Color.parseColor(textcolor);
        } catch (Exception e) {
            this.captionTextColor = Color.WHITE;
        }
    }

    /**
     * call for set the animation
     */
    private void setAnimation() {
        // Only menus with two or more items play the intro; a single item is shown in the gallery
        // with no slide-in.
        if (menuList.size() > 1) {
            animateMainView();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        canAnimateView = false;
    }

    /**
     * play the first three animations
     */
    private void animateMainView() {
        // At most three items take part in the intro: with five items, three copies are made; with
        // two, two.
        final int totalImageToAnimate = Math.min(menuList.size(), 3);
        final ArrayList<ImageView> arrAnimateIVs = new ArrayList<ImageView>();
        isAnimating = true;

        Bundle imageExtra=new Bundle();
        imageExtra.putInt("maxWidth", PapyrusConst.IS_TABLET ? 1000 : 700);
        // Recomputes mParamImage for the current orientation so the copies match the gallery item
        // size.
        resetLayoutParams(getCurrentOrientation());
        LinearLayout.LayoutParams animateIVParam = new LinearLayout.LayoutParams(
                mParamImage.width, mParamImage.height);
        animateIVParam.leftMargin = mParamImage.leftMargin;
        animateIVParam.rightMargin = mParamImage.rightMargin;
        // The gallery stays hidden until onHomeMainAnimEnd shows it again.
        gvContent.setVisibility(View.INVISIBLE);

        for (int count = 0; count < totalImageToAnimate; count++) {
            final int i = count;
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final View mView = inflater.inflate(R.layout.mn03adapteritem, null);
            ImageView iv = (ImageView) mView.findViewById(R.id.ivCotnentItem);


            // Each copy loads its item's icon from the SD card path of iconImage, with a maximum
            // width of 1000 on tablets and 700 otherwise.
            String sdCard = FileUtils.getSDCardPathOf(menuList.get(count).iconImage);
            File file=new File(sdCard);
            GlideLib glideLib=new GlideLib(mContext,file,PapyrusConst.SCREEN_WIDTH,imageExtra);
            glideLib.loadImageInto(iv, new GlideListener() {
                @Override
                public void onLoadingStarted() {

                }

                @Override
                public void onLoadingFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource, ImageView iv) {

                }

                @Override
                public void onLoadingComplete(Bitmap resource, int width, int height) {
                    // A bitmap that is missing or already recycled is not shown.
                    if (resource != null && !resource.isRecycled()) {
                        iv.setImageBitmap(resource);
                        arrAnimateIVs.add(iv);
                    }
                }
            });

            // The copy is added to the overlay frame straight away, whether or not its image has
            // loaded yet.
            arrAnimateIVs.add(iv);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setLayoutParams(animateIVParam);
            flAnimationContent.addView(mView);
            PTextView tv = (PTextView) mView.findViewById(R.id.tvCaption);

            // set default textsize
            tv.setTextSize(20);
            // Item 0 starts at once; for others the delay is ((total - 1) / i) * 250 ms in integer
            // math, so with three items item 1 waits 500 ms and item 2 waits 250 ms.
            if (count > -1)
                mView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Skipped once back has been pressed.
                        if (canAnimateView) {
                            // The second argument grows with the index by one image slot, width
                            // plus both margins; for i = 2 with a 400-pixel image and 5-pixel
                            // margins it is 2 * 400 + 5 + 5 = 810. Each slide lasts 1000 ms.
                            TranslateAnimation transAnim = GetAnimation
                                    .getTranslateAnim(
                                            0,
                                            i == 0 ? 0
                                                    : (i * mParamImage.width
                                                    + mParamImage.leftMargin + mParamImage.rightMargin),
                                            0.0f, 0.0f, 1000, 0);
                            transAnim.setFillAfter(true);
                            mView.setAnimation(transAnim);
                            mView.startAnimation(transAnim);

                            // Only the last copy's animation carries the listener that starts the
                            // fade between overlay and gallery.
                            if (i == totalImageToAnimate - 1)
                                transAnim
                                        .setAnimationListener(mainItemAnimListener);
                        }
                    }
                }, i == 0 ? 0 : (int) (((totalImageToAnimate - 1) / i) * 250));
        }

        if (PapyrusConst.SCREEN_WIDTH > 650) {
            int galleryOffset = -mParamImage.leftMargin / 2;
        } else {
            int galleryOffset = mParamImage.leftMargin / 2;
        }

    }

    /**
     * When the last slide ends, the overlay is given a 500 ms fade from opaque to clear and the
     * gallery a 500 ms fade in. The end of the overlay fade calls onHomeMainAnimEnd.
     */
    private Animation.AnimationListener mainItemAnimListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation finishedAnim) {
        }

        @Override
        public void onAnimationRepeat(Animation finishedAnim) {
        }

        @Override
        public void onAnimationEnd(Animation finishedAnim) {
            if (canAnimateView) {
                AlphaAnimation hideAnim = GetAnimation.getAlphaAnimation(1.0f,
                        0.0f, 500);
                finishedAnim.setFillAfter(true);
                flAnimationContent.setAnimation(hideAnim);

                AlphaAnimation showAnim = GetAnimation.getAlphaAnimation(0.0f,
                        1.0f, 500);
                finishedAnim.setFillAfter(true);
                gvContent.setAnimation(showAnim);

                hideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onHomeMainAnimEnd();
                    }
                });
            }
        }
    };

    /**
     * the animation is removed from the gallery after the three is completed
     * wuth animation
     */
    private void onHomeMainAnimEnd() {
        // Drops the temporary copies, marks the intro as finished and makes the real gallery
        // visible.
        flAnimationContent.removeAllViews();
        isAnimating = false;
        gvContent.setVisibility(View.VISIBLE);
        System.gc();
    }

    /**
     * Rebuilds mParamImage from the content height and display width for the given orientation; it
     * does nothing if layoutHeightRatio is not yet created.
     */
    private void resetLayoutParams(int newConfig) {
        if (layoutHeightRatio != null) {

            // Passes 1 as the footer ratio here, then takes the top and bottom bar heights from
            // the shared layout heights.
            layoutHeightRatio.resetRatio(HEADER_HEIGHT_RATIO,
                    CONTENT_HEIGHT_RATIO, 1, displayHeight, RATIO_CALCULATED_FOR);
            layoutHeightRatio.setBottomBarHeight(PapyrusConst.layoutHeights
                    .getBottomBarHeight());
            layoutHeightRatio.setTopBarHeight(PapyrusConst.layoutHeights
                    .getTopBarHeight());

            final float LANDSCAPE_VIEW_WIDTH_RATIO = .40f;
            final float PORTRAIT_VIEW_WIDTH_RATIO = .85f;
            float heightPercent;
            int imageViewWidth;

            // Landscape uses 40% of the display width and 90% of the content height, e.g. 1280
            // wide gives 512; portrait uses 85% of the width and the full height, e.g. 720 wide
            // gives 612.
            if (newConfig == Configuration.ORIENTATION_LANDSCAPE) {
                heightPercent = .90f;
                imageViewWidth = (int) ((float) this.displayWidth * LANDSCAPE_VIEW_WIDTH_RATIO);
            } else {
                heightPercent = 1f;
                imageViewWidth = (int) ((float) this.displayWidth * PORTRAIT_VIEW_WIDTH_RATIO);
            }

            // The expression reduces to content height times heightPercent, e.g. 600 * 0.90 = 540
            // in landscape.
            int imageViewHeight = (int) (layoutHeightRatio.getContentHeight() - (layoutHeightRatio
                    .getContentHeight() - (layoutHeightRatio.getContentHeight() * heightPercent)));

            mParamImage = new LinearLayout.LayoutParams(imageViewWidth,
                    imageViewHeight);
            // Fixed 5-pixel side margins, which the intro also uses to space its slides.
            mParamImage.leftMargin = 5;
            mParamImage.rightMargin = 5;
        }
    }

    private void resetOnConfigChanged() {
        // Redraws the items with the new mParamImage, since getView applies it on every call.
        if (gvContent.getAdapter() != null) {
            ((BaseAdapter) gvContent.getAdapter()).notifyDataSetChanged();
            gvContent.setPadding(0, 0, 0, 0);
        }
    }

    private int getCurrentOrientation() {
        return this.getResources().getConfiguration().orientation;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Sizes are recomputed only when rotation is allowed.
        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
            Utils.Logd("config changed : " + newConfig.orientation, "loghs02");
            setCurrentScreenDimensions();
            resetLayoutParams(newConfig.orientation);
            resetOnConfigChanged();
        }

        // A rotation during the intro ends it at once and shows the gallery.
        if (isAnimating)
            onHomeMainAnimEnd();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases view and context references when the activity is destroyed.
        ivBackGround = null;
        img_header_bg = null;
        txtTitle = null;
        gvContent = null;
        mContext = null;
        mParamImage = null;

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Adapter for gallery
     */
    class MenuAdapter extends ArrayAdapter<MenuList> {
        /**
         * The adapter reads menuList from the activity in getView rather than the list passed to
         * it, and its icons are capped at 900 on tablets and 600 otherwise.
         */
        private int resourceId;
        private Bundle imageExtra;
        private LayoutInflater inflater;

        public MenuAdapter(Context context, int viewResourceId,
                           List<MenuList> objects) {
            super(context, viewResourceId, objects);
            this.resourceId = viewResourceId;
            imageExtra=new Bundle();
            imageExtra.putInt("maxWidth", PapyrusConst.IS_TABLET ? 900 : 600);
            inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Ensures mParamImage exists for the current orientation before any getView call.
            resetLayoutParams(getCurrentOrientation());
        }

        /**
         * get each  view, convert and set the image for normal and highlight image
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mView = convertView;
            final MenuList mList = menuList.get(position);

            HolderItemViews viewHolder;
            final HolderItemViews views;

            // New views get a HolderItemViews tag; recycled views reuse it, so caption color,
            // size, visibility and background are set only once per view.
            if (mView == null) {

                mView = inflater.inflate(resourceId, null);

                ImageView ivItem = (ImageView) mView.findViewById(R.id.ivCotnentItem);

                PTextView tvCaption = (PTextView) mView.findViewById(R.id.tvCaption);

                viewHolder = new HolderItemViews(ivItem, tvCaption);
                tvCaption.setTextColor(captionTextColor);
                // set default value for text size
                tvCaption.setTextSize(20);
                tvCaption.setPadding(0, 0, 0, 0);
                tvCaption.setVisibility(captionVisiblity);
                tvCaption.setBackgroundColor(captionBackground);
                mView.setTag(viewHolder);
            } else {
                viewHolder = (HolderItemViews) mView.getTag();
            }
                // Items with no icon path skip image loading, and a recycled view keeps whatever
                // image it already has.
                if (mList.iconImage != null && mList.iconImage.length() > 0) {

                    String sdCard = FileUtils.getSDCardPathOf(mList.iconImage);
                    File file = new File(sdCard);
                    GlideLib glideLib = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, imageExtra);
                    views = viewHolder;
                    glideLib.loadImageInto(viewHolder.getIvOne(), new GlideListener() {
                        @Override
                        public void onLoadingStarted() {

                        }

                        @Override
                        public void onLoadingFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource, ImageView iv) {

                        }

                        @Override
                        public void onLoadingComplete(Bitmap resource, int width, int height) {
                            // The loaded bitmap goes to the holder's second image view if it has
                            // one, and only if the bitmap is present and not recycled.
                            if (views.getIvTwo() != null && resource != null && !resource.isRecycled())
                                views.getIvTwo().setImageBitmap(resource);
                        }
                    });
                }
            // Size and caption are set on every call, so recycled views pick up the current item
            // and the current orientation's dimensions.
            viewHolder.getIvOne().setLayoutParams(mParamImage);
            viewHolder.gettvCaption().setText(mList.caption);
            return mView;
        }
    }
}
