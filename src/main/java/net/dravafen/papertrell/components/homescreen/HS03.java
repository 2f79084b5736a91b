/*
 * Builds a home screen that shows main menu items in a swipeable pager with a page indicator, and
 * app-bar items in a horizontally scrolling footer that fades and slides in. onCreate reads the
 * screen size, binds the views, sizes the header and footer, and opens a loading dialog. The
 * overridden create*UI hooks then style the header and background, fill the pager, and build the
 * footer. createAppBarItemsUI closes the dialog that onCreate opened. Screen rotation recomputes
 * the sizes and reapplies the pager padding, footer gravity and pager layout.
 */
package net.dravafen.papertrell.components.homescreen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.MathUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class HS03 extends HSBaseActivity implements MenuItemListener,
       MenuPagerAdapter.GridItemClickListener{

	public static final int ICON_SIZE_TABLET = 256;

    /**
     * Header, content and footer ratios, measured against a reference height of 480, are passed to
     * LayoutHeightRatio in init together with the real display height.
     */
    private final int HEADER_HEIGHT_RATIO = 44, CONTENT_HEIGHT_RATIO = 320, FOOTER_HEIGHT_RATIO=80;
	private final int RATIO_CALCULATED_FOR = 480;

	private ImageView ivheaderShadow,ivAppBarBG,imgHeader,ivBackground;
	private CustomMblurbButton btnMblurb;
	private PTextView txtBookName;
	private ViewPager mViewPager;
	private CirclePageIndicator indicator;
	private FrameLayout appbar_container;
	private LinearLayout llParent,llBarItemContainer;
	private HorizontalScrollView svBarItemSCroller;
	private MenuPagerAdapter imagesPagerAdapter;

	/**
	 * Total width reported by AppBarMenuItem; setAppbarGravity compares it with displayWidth.
	 */
	private int appBarItemsWidth;
	/**
	 * Top padding of the pager, computed in setCurrentScreenDimensions and applied in
	 * createMainItemsUI and onConfigurationChanged.
	 */
	private int viewPagerPaddingTop;
	private ComponentData componentData;
    private ProgressDialog pdLoader;
	private LayoutHeightRatio lHeightRatio;
    private int headerHeight;
	private int displayHeight, displayWidth;
	private Context thisContext;
	private HomeComponentProperties homeComponentProperties = null;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		setContentView(R.layout.hs03);
        Utils.Logv(instanceId, "Tracking-Home01 - instanceid");
		thisContext = this;
		// This must run before init, because init passes displayHeight to LayoutHeightRatio.
		setCurrentScreenDimensions();
		init();

        // btnMblurb is only bound inside init, so this call must come after it.
        btnMblurb.initMblurbBtn(instanceId);
        if(!BookShelfTheme.ENABLE_MBLURB){
            btnMblurb.setVisibility(View.GONE);
        } else {
            btnMblurb.setVisibility(View.VISIBLE);
        }
		// The footer starts invisible so that showAppBar can reveal it with its animation.
		appbar_container.setVisibility(View.INVISIBLE);
		setLayoutDimensions();
        // The dialog stays open until createAppBarItemsUI dismisses it, so that hook depends on
        // onCreate having run first.
        pdLoader = ProgressDialog.show(this, "",
                getResources().getString(R.string.loader_message_loading), true);
        pdLoader.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private void init() {
		// The component data is read once from shared static state at creation time, so later
		// changes to that state are not seen here.
		componentData  = PapyrusConst.CURRENT_COMPONENT_DATA;
		lHeightRatio = new LayoutHeightRatio(HEADER_HEIGHT_RATIO,
				CONTENT_HEIGHT_RATIO, FOOTER_HEIGHT_RATIO, displayHeight,RATIO_CALCULATED_FOR);

		// The measured bar heights from PapyrusConst replace the ones LayoutHeightRatio would
		// derive from the ratios.
		lHeightRatio.setTopBarHeight(PapyrusConst.layoutHeights.getTopBarHeight());
		lHeightRatio.setBottomBarHeight(PapyrusConst.layoutHeights.getBottomBarHeight());

	    txtBookName = (PTextView)findViewById(R.id.txtBookName);
	    btnMblurb = (CustomMblurbButton)findViewById(R.id.btnMblurb);

		imgHeader = (ImageView) findViewById(R.id.img_header_bg);
		ivAppBarBG = (ImageView) findViewById(R.id.appbar_bg);
		ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);

		appbar_container = (FrameLayout) findViewById(R.id.appbar_container);
		llBarItemContainer = (LinearLayout) findViewById(R.id.llBarItemContainer);
		svBarItemSCroller = (HorizontalScrollView) findViewById(R.id.svBarItemSCroller);
		svBarItemSCroller.setHorizontalFadingEdgeEnabled(false);
		svBarItemSCroller.setHorizontalScrollBarEnabled(false);
		llParent = (LinearLayout) findViewById(R.id.llParent);

		ivBackground =(ImageView)findViewById(R.id.ivBackground);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.showIndexNo(true);
		GlideUtils glideUtils = new GlideUtils();
		glideUtils.setheadershadowImg(mContext,ivheaderShadow);
	}

    private void setLayoutDimensions() {

      // The header image uses the shared top bar height, while the footer below uses lHeightRatio,
      // which init filled with the shared bottom bar height.
      headerHeight = PapyrusConst.layoutHeights.getTopBarHeight();
      FrameLayout.LayoutParams mParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
      imgHeader.setLayoutParams(mParam);

      RelativeLayout.LayoutParams appBarParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      appBarParam.height = lHeightRatio.getBottomBarHeight();
      appbar_container.setLayoutParams(appBarParam);

    }

	private void showAppBar(){
		// With no app-bar items the footer stays invisible and Utils.startStandaloneComponent is
		// never called.
		if(appBarList.size()>0){
			final AnimationSet set = new AnimationSet(true);
			set.addAnimation(GetAnimation.getAlphaAnimation(0, 1, 900));
			set.setAnimationListener(new FooterSlideUpListener(svBarItemSCroller));
			set.addAnimation(GetAnimation.getTranslateAnim(0, 0, 1.5f, 0, 900, Animation.RELATIVE_TO_SELF));

			// The 1100 ms delay runs the 900 ms fade from 0 to 1 and the relative-to-self
			// translation together. The standalone component is started right after the animation
			// begins, not after it ends.
			appbar_container.postDelayed(new Runnable() {
				@Override
				public void run() {
					appbar_container.setVisibility(View.VISIBLE);
					appbar_container.setAnimation(set);
					appbar_container.startAnimation(set);
                    Utils.startStandaloneComponent(mContext);
				}
			},1100);
		}
	}

	@Override
	protected boolean doParseMainItems() {
		return true;
	}

	@Override
	protected boolean doParseAppBarItems() {
		return true;
	}

	@Override
	protected void createComponentUI() {
		// homeComponentProperties is set here, and createMainItemsUI and createAppBarItemsUI read
		// it. Both of them would throw if they ran before this hook.
		homeComponentProperties = HomeComponentProperties
				.getInstance();
		txtBookName.setVisibility(homeComponentProperties.getHeadertextVisibility());
		setHeaderText();
		txtBookName.setTextColor(homeComponentProperties.getHeaderTextColor());
		setHeaderBackgroundImage(imgHeader);
		setBackGroundImage(ivBackground);
		setFooterBackgroundImage(ivAppBarBG);
        setMblurbBtnBG();
	}

	@Override
	protected void createMainItemsUI() {
		// The boolean argument is true in landscape, which is when the width is greater than the
		// height.
		imagesPagerAdapter = new MenuPagerAdapter(thisContext, menuList, this,displayHeight,displayWidth > displayHeight,1,homeComponentProperties.getMainCaptionVisiblity(),0);
		mViewPager.setAdapter(imagesPagerAdapter);
		indicator.setViewPager(mViewPager);
		// The indicator shows only for more than four items. For example, 5 items show it and 4
		// items hide it.
		indicator.setVisibility(menuList.size() > 4 ? View.VISIBLE : View.GONE);
		mViewPager.setPadding(0, viewPagerPaddingTop, 0, 0);

		FrameLayout.LayoutParams indParam = (FrameLayout.LayoutParams) indicator.getLayoutParams();
		// The bottom margin lifts the indicator above the footer. Its height fits exactly two
		// radii plus the vertical padding.
		indParam.bottomMargin = PapyrusConst.layoutHeights.getBottomBarHeight();
		indParam.height = CirclePageIndicator.CIRCLE_PAGER_INDICATOR_RADIUS * 2
				+ indicator.getPaddingTop() + indicator.getPaddingBottom();
		indicator.setLayoutParams(indParam);
	}

	@Override
	protected void createAppBarItemsUI() {
		AppBarMenuItem appBarMenuItem = new AppBarMenuItem(this, llBarItemContainer,
				appBarList, this, lHeightRatio.getBottomBarHeight(),
				homeComponentProperties.getAppBarCaptionVisiblity()  == 0);

		// The width must be read before setAppbarGravity, which compares it against the screen
		// width.
		appBarItemsWidth = appBarMenuItem.getItemViewWidth();
		setAppbarGravity();
		showAppBar();
		pdLoader.dismiss();
	}

	private void setAppbarGravity() {
		FrameLayout.LayoutParams svParams = (FrameLayout.LayoutParams) llBarItemContainer
				.getLayoutParams();
		// A row wider than the screen is left-aligned so scrolling starts at its first item, and a
		// narrower row is centred. For example, 1200 px of items on a 1080 px screen gives LEFT.
		if (appBarItemsWidth > displayWidth)
			svParams.gravity = Gravity.LEFT;
		else
			svParams.gravity = Gravity.CENTER_HORIZONTAL;

		llBarItemContainer.setLayoutParams(svParams);
	}

	@Override
	public void onItemClicked(String action, String caption,
			String actionparams, String internalLink, String xmlFile) {
		openComponent(mContext, caption, action, actionparams, internalLink, xmlFile);
	}

    @Override 

    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

			// With rotation disabled, nothing is recomputed and the layout keeps its startup
			// sizes.
			if(PapyrusConst.ALLOW_SCREEN_ROTATION){
				DisplayUtils.setCurrentScreenDimension(this);
				setCurrentScreenDimensions();
				resetOnConfigChanged();
				// setCurrentScreenDimensions only updates the field, so the new padding has to be
				// pushed to the pager here.
				mViewPager.setPadding(0, viewPagerPaddingTop, 0, 0);
				setAppbarGravity();
				// The adapter is null if the configuration changes before createMainItemsUI has
				// run.
				if(imagesPagerAdapter != null)
					imagesPagerAdapter.onConfigurationChanged(displayHeight, displayWidth > displayHeight, 0);
			}
    }

	private void setHeaderText() {
		// The title is set only when the view is visible and the properties say it should be. Its
		// width is limited to the display width minus 200, for example 880 px on a 1080 px screen.
		if(txtBookName.getVisibility() == View.VISIBLE && homeComponentProperties != null
				&& homeComponentProperties.getHeadertextVisibility() == View.VISIBLE)
			TextUtils.setTVValue(txtBookName, homeComponentProperties.getHeaderTitle(), displayWidth - 200);
	}

    private void setMblurbBtnBG(){
    // A header text colour with brightness above 130 selects the normal logo, and any other colour
    // selects the hover logo.
    if(ColorUtils.getBrightness(homeComponentProperties.getHeaderTextColor()) > 130)
        btnMblurb.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.papertrell_logo_normal));
        else
        btnMblurb.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.papertrell_logo_hover));
    }
	
	private void resetOnConfigChanged() {
	}

	private void setCurrentScreenDimensions() {
		// The size is measured live only when rotation is allowed. Otherwise the fixed size in
		// PapyrusConst is used, and the padding is always computed with the portrait formula.
		if(PapyrusConst.ALLOW_SCREEN_ROTATION){
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			displayWidth = dm.widthPixels;
			displayHeight = dm.heightPixels;
			if (displayWidth > displayHeight) {	
				
				//in landscape
				viewPagerPaddingTop = ((displayHeight 
						- (PapyrusConst.layoutHeights.getTopBarHeight() + PapyrusConst.layoutHeights.getBottomBarHeight()) 
						- 256)/2) - 50;
				
			}else {
				//in portrait
				viewPagerPaddingTop = MathUtils.getRatioOf(
						displayHeight - 400,
						80, 1000);
			}
		} else{
			displayWidth = PapyrusConst.SCREEN_WIDTH;
			displayHeight = PapyrusConst.SCREEN_HEIGHT;
			viewPagerPaddingTop = MathUtils.getRatioOf(
					displayHeight - 400,
					80, 1000);

		}
	}

  @Override
  protected void onDestroy() {
  
    super.onDestroy();
    Utils.onHSDestroy();
    // System.gc only requests a collection, and the runtime may ignore it.
    System.gc();
  }

  @Override
	public void onGridItemClicked(String action, String caption,
								  String actionparams, String internalLink, String xmlFile) {
	// This handles pager-grid clicks the same way onItemClicked handles app-bar menu clicks.
	openComponent(mContext, caption, action, actionparams, internalLink, xmlFile);
	}

	@Override
	public void onLoadingStarted() {

	}

	@Override
	public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imgView) {

	}

	@Override
	public void onLoadingComplete(Bitmap bitmap, int width, int height) {

	}


}
