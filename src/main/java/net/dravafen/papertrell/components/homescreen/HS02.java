/*
 * Home screen activity that shows menu items as a horizontal Gallery of background images, each
 * with an optional overlay and caption, between a themed header and an animated app bar footer.
 * onCreate shows a loading dialog, takes the component data handed over through a static field,
 * sizes the header and footer from a ratio helper and wires the listeners. The overridden create
 * hooks then fill in the theme, the gallery and the footer, and the footer hook closes the dialog.
 * When there is more than one item, up to three images first slide into place in a temporary
 * frame, then the gallery fades in. On rotation the layout sizes are recomputed from the screen
 * dimensions.
 */
package net.dravafen.papertrell.components.homescreen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.HolderItemViews;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.LayoutHeightRatio;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.homescreen.utils.CustomMblurbButton;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class HS02 extends HSBaseActivity implements MenuItemListener, GlideListener {

	/**
	 * Height units for header, content and footer, measured against RATIO_CALCULATED_FOR; all four
	 * go to LayoutHeightRatio together, on create and on every reset.
	 */
	private final int HEADER_HEIGHT_RATIO = 44;

	private final int CONTENT_HEIGHT_RATIO = 310;

	private final int FOOTER_HEIGHT_RATIO = 84;

	private final int RATIO_CALCULATED_FOR = 480;

	private LinearLayout llAppBarItemContainer;

	private HorizontalScrollView svAppBarItem;

	private ImageView ivBackground;

	private ImageButton btnBack;

	private ImageView ivheaderShadow;

	private PTextView txtBookName;

	private ImageView ivAppbarBg;

	private CustomMblurbButton btnMblurb;

	private FrameLayout flAnimationContent;

	private Gallery gvMenuItems;

	private ImageView imgHeaderBg;
	
	private FrameLayout llBottomBar;

	private LayoutHeightRatio layoutHeightRatio;

	private ComponentData componentData;

	private String instanceId;

	/**
	 * Shared size and margins for gallery images and their animated copies; rebuilt by
	 * resetLayoutParams and null until that first runs.
	 */
	private FrameLayout.LayoutParams mFParamImage;

	private LinearLayout.LayoutParams mParamImage;

	private ProgressDialog pdLoader;

	/**
	 * Measured width of the built app bar items, compared with displayWidth to pick the bar's
	 * gravity.
	 */
	private int appBarItemsWidth;

	private boolean sampling = false;

	/**
	 * Set by setCurrentScreenDimensions, which must run before init because init builds the ratio
	 * helper from displayHeight.
	 */
	private int displayWidth, displayHeight;

	private AppBarMenuItem appBarMenuItem;

	/**
	 * True from animateMainView until onHomeMainAnimEnd; a configuration change uses it to cut the
	 * intro animation short.
	 */
	private boolean isAnimating = false;
	
	private HomeComponentProperties homeComponentProperties = null;

	private ArrayList<Bitmap> imageList = new ArrayList<Bitmap>();
	
	private ArrayList<Bitmap> overLayList= new ArrayList<Bitmap>();


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A restored instance finishes at once instead of rebuilding its screen.
		if(savedInstanceState != null){
			Utils.Logd("nook","nook hs02 oncreate finish");
			finish();
		}
		else{
		setContentView(R.layout.hs02);

		pdLoader = ProgressDialog.show(this, "",
				getResources().getString(R.string.loader_message_loading),
				true);

		// Clearing the dim flag keeps the screen behind the loader undimmed.
		pdLoader.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setCurrentScreenDimensions();
		init();
		// btnMblurb is only looked up in init, so this call must come after it.
		btnMblurb.initMblurbBtn(instanceId);

		if(!BookShelfTheme.ENABLE_MBLURB)
			btnMblurb.setVisibility(View.GONE);
		else
			btnMblurb.setVisibility(View.VISIBLE);

		// The footer stays hidden until createAppBarItemsUI reveals it with an animation.
		llBottomBar.setVisibility(RelativeLayout.INVISIBLE);
		initListener();
		// Needs both the ratio helper and the views that init sets up.
		initLayoutParams();
		}
	}


	private void init(){

		// The data is moved out of the static field and the field cleared, so this activity
		// becomes its only holder.
		componentData = PapyrusConst.CURRENT_COMPONENT_DATA;

		PapyrusConst.CURRENT_COMPONENT_DATA = null;

		instanceId = getIntent().getStringExtra("instnaceId");

		layoutHeightRatio = new LayoutHeightRatio(HEADER_HEIGHT_RATIO,
				CONTENT_HEIGHT_RATIO, FOOTER_HEIGHT_RATIO, displayHeight , RATIO_CALCULATED_FOR);

		// The ratio helper's top and bottom bar heights are replaced by the absolute heights from
		// PapyrusConst.layoutHeights; only the content height keeps the ratio value.
		layoutHeightRatio.setTopBarHeight((int)PapyrusConst.layoutHeights.getTopBarHeight());

		layoutHeightRatio.setBottomBarHeight((int)PapyrusConst.layoutHeights.getBottomBarHeight());

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		gvMenuItems = (Gallery)findViewById(R.id.gvContentHS02);
		imgHeaderBg = (ImageView)findViewById(R.id.img_header_bg);
		llBottomBar = (FrameLayout) findViewById(R.id.llBottomBar);
		llAppBarItemContainer = (LinearLayout)findViewById(R.id.llBarItemContainer);
		svAppBarItem = (HorizontalScrollView) findViewById(R.id.svBarItemSCroller);
		svAppBarItem.setHorizontalScrollBarEnabled(false);
		txtBookName = (PTextView) findViewById(R.id.txtBookName);
		ivAppbarBg = (ImageView)findViewById(R.id.appbar_bg);
		btnMblurb = (CustomMblurbButton) findViewById(R.id.btnMblurb);
		flAnimationContent = (FrameLayout) findViewById(R.id.flAnimationContent);
		ivBackground = (ImageView) findViewById(R.id.ivBackGround);
		ivheaderShadow = (ImageView)findViewById(R.id.ivheaderShadow);
		GlideUtils glideUtils = new GlideUtils();
		glideUtils.setheadershadowImg(mContext, ivheaderShadow);
		
		
		
		txtBookName.setTextSize((float)PapyrusConst.layoutHeights.getBookNameFontSize()); 
	}

	private void initListener(){

		gvMenuItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				onClickChapter(position);

			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});

	}


	private void initLayoutParams(){

		// Footer height and header image height both come from the ratio helper, so they match the
		// values used for the gallery's top padding.
		RelativeLayout.LayoutParams bottomParam = (RelativeLayout.LayoutParams) llBottomBar.getLayoutParams();

		bottomParam.height = layoutHeightRatio.getBottomBarHeight();

		FrameLayout.LayoutParams mParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeightRatio.getTopBarHeight());
		
		mParam.height = layoutHeightRatio.getTopBarHeight();
		imgHeaderBg.setLayoutParams(mParam);
		
		llBottomBar.setLayoutParams(bottomParam);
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
		
		homeComponentProperties = HomeComponentProperties.getInstance();
		
		// Visibility must be set before setHeaderText, which fills the title only while the view
		// is visible.
		txtBookName.setVisibility(homeComponentProperties.getHeadertextVisibility());
		
		setHeaderText();
		txtBookName.setTextColor(homeComponentProperties.getHeaderTextColor());

		setHeaderBackgroundImage(imgHeaderBg);
		setBackGroundImage(ivBackground);

		setFooterBackgroundImage(ivAppbarBg);
		// The button background is chosen from how bright the header text colour is.
		setMblurbBtnBG();

	}


	@Override
	protected void createMainItemsUI() {

		//GridPadding
		gvMenuItems.setPadding(0,getGVPaddingTop(),0, 0);
		Utils.Logv("menuList.size() " + menuList.size(), "log1" );
		// The intro animation runs only with two or more items; with one, the gallery is never
		// hidden and shows straight away.
		if(menuList.size() > 1){
			animateMainView();
		}

		gvMenuItems.setAdapter(new ImageAdapter(thisContext,
				R.layout.hs02_menu_item, menuList));

	}

	@Override
	protected void createAppBarItemsUI() {
		// The loader is closed here, so this hook marks the end of loading.
		pdLoader.dismiss();

		// Item height is 4 pixels less than the bottom bar; captions are shown when the caption
		// visibility value is 0, the value of View.VISIBLE.
		appBarMenuItem = new AppBarMenuItem(this, llAppBarItemContainer, appBarList, this, layoutHeightRatio.getBottomBarHeight() -4, (homeComponentProperties.getAppBarCaptionVisiblity() == 0)?true:false); 


		// Read after the items are built, so setAppbarGravity below sees their real width.
		appBarItemsWidth = appBarMenuItem.getItemViewWidth();

		setAppbarGravity();

		// With no app bar items the footer is never revealed and stays INVISIBLE.
		if(appBarList.size() > 0){

			AnimationSet set = new AnimationSet(true);
			set.addAnimation(GetAnimation.getAlphaAnimation(
					0.0f, 1.0f, 400));
			set.setAnimationListener(new FooterSlideUpListener(svAppBarItem));


			set.addAnimation(GetAnimation.getTranslateAnim(0.0f, 0.0f, 1.5f, 0.0f, 900, 1));

			// Posted to the bar's queue so the reveal and the standalone start-up run after the
			// current pass, not inside this hook.
			llBottomBar.post(new Runnable() {

				@Override
				public void run() {
					llBottomBar.setVisibility(RelativeLayout.VISIBLE);
					llBottomBar.setAnimation(set);
					llBottomBar.startAnimation(set);

					// start-up standalone components
					Utils.startStandaloneComponent(mContext);

				}
			});

		}

	}

	private void animateMainView(){

		// At most three images take part, however long the menu is.
		final int totalImageToAnimate = Math.min(menuList.size(), 3);

		isAnimating = true;

		Bundle imageExtra = new Bundle();
		imageExtra.putInt("maxWidth", PapyrusConst.IS_TABLET ? 1000 : 700);

		// Refreshes mFParamImage so the copies below use sizes for the current orientation.
		resetLayoutParams(getCurrentOrientation());

		// Only width, height and side margins are copied; the top margin goes into the container
		// padding below.
		FrameLayout.LayoutParams animateIVParam = new FrameLayout.LayoutParams(mFParamImage.width, mFParamImage.height);

		animateIVParam.leftMargin = mFParamImage.leftMargin;
		animateIVParam.rightMargin = mFParamImage.rightMargin;
		gvMenuItems.setVisibility(RelativeLayout.INVISIBLE);

		for(int i = 0 ; i < totalImageToAnimate; i ++ ){

			final ImageView iv = new ImageView(thisContext);

			String sdCard = FileUtils.getSDCardPathOf(menuList.get(i).bgImage);
			File file = new File(sdCard);
			
			GlideLib glideLib = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, null);

			// The activity is the load listener, and its callbacks do nothing.
			glideLib.loadImageInto(iv, this);

			final int count = i;

			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setLayoutParams(animateIVParam);
			flAnimationContent.addView(iv);

			if(i > -1){
				// Start delays use integer division before the float multiply: with three images,
				// index 1 waits 2/1*250 = 500 and index 2 waits 2/2*250 = 250, while index 0
				// starts at once; with two images, index 1 waits 250.
				iv.postDelayed(new Runnable() {

					@Override
					public void run() {

						// Horizontal shift is count times the image width plus both margins once:
						// width 400 with margins 5 gives 0, 410 and 810 for counts 0, 1 and 2;
						// fill-after keeps each image where it ends.
						Animation a = GetAnimation.getTranslateAnim(0.0f, (count == 0)?0:count * mFParamImage.width + mFParamImage.leftMargin + mFParamImage.rightMargin, 0.0f, 0.0f, 1000, Animation.ABSOLUTE);

						a.setFillAfter(true);
						iv.setAnimation(a);
						iv.startAnimation(a);


						// Only the animation of the highest index gets the listener that fades the
						// gallery in.
						if(count == totalImageToAnimate-1){
							a.setAnimationListener(mainItemAnimListener);
						}
					}
				}, (count == 0)?0:(int)((totalImageToAnimate - 1)/i * 250.0f));

			}

		}

		// On screens wider than 650 the frame shifts left by half the side margins, 5+5 giving -5.
		int offsetX = (PapyrusConst.SCREEN_WIDTH > 650)?  -((mFParamImage.leftMargin + mFParamImage.rightMargin)/2) : 0;

		// Centres one image across the width and lines it up with the gallery's top padding plus
		// the image's top margin; width 1080 with an image width of 918 gives (1080-918)/2 - 5 =
		// 76 on a wide screen.
		flAnimationContent.setPadding(( displayWidth - mFParamImage.width) / 2 + offsetX,gvMenuItems.getPaddingTop() + mFParamImage.topMargin, 0, 0); 

	}


	private int getGVPaddingTop(){

		// Halves the height left over after both bars and the content: 1920 - (180+100) - 1240 =
		// 400, so the padding is 200.
		int gvPaddingTop = (displayHeight - (layoutHeightRatio.getBottomBarHeight() + layoutHeightRatio.getTopBarHeight()) - layoutHeightRatio.getContentHeight())/2;
		return gvPaddingTop;

	}

	/**
	 * Gallery adapter; getView reads items from the outer menuList, not from the list handed to
	 * super.
	 */
	public class ImageAdapter extends ArrayAdapter<MenuList> implements GlideListener{

		private LayoutInflater inflater;
		private int resourceid;
		private String captionFG ="#ffffff";
		private String captionBG ="#00ffffff";

		public ImageAdapter(Context context, int viewResourceId,
				List<MenuList> objects) {
			super(context, viewResourceId, objects);

			// The imageExtra initializer further down runs straight after super, before this line,
			// so the bundle already exists here; its width limit is passed to every image load.
			imageExtra.putInt("maxWidth", PapyrusConst.IS_TABLET ? 900 : 600);

			inflater = (LayoutInflater) thisContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			resourceid = viewResourceId;

			resetLayoutParams(getCurrentOrientation());

			// Theme colours replace the default caption colours.
			captionFG = homeComponentProperties.getButtonTextColor();
			captionBG = homeComponentProperties.getMainSectionCaptionbackground();
			Utils.Logd("Screen width "+PapyrusConst.SCREEN_WIDTH, "logw");

		}

		private Bundle imageExtra = new Bundle();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MenuList item = menuList.get(position);

			HolderItemViews viewHolder;

			// Caption styling and the holder's shape are decided only when a view is inflated,
			// from the item that caused it; a recycled view keeps them.
			if(convertView == null){

				convertView = inflater.inflate(resourceid, null);

				ImageView imgBg = (ImageView)convertView.findViewById(R.id.ivCotnentItem);

				ImageView imgOverLay = (ImageView)convertView.findViewById(R.id.ivOverLayItem);

				PTextView tvCaption = (PTextView)convertView.findViewById(R.id.tvCaption);
				tvCaption.setTextSize(22);

				// The caption shows only when the caption visibility value is 0 and the trimmed
				// caption is not empty.
				if(homeComponentProperties.getMainCaptionVisiblity() == 0 && !item.caption.trim().equals("")){

					tvCaption.setTextColor(TextUtils.parseStringToColor(captionFG, "#ff000000"));
					if(captionBG != null){
						// mutate gives this view its own drawable, so the colour change does not
						// reach other views that share it; an empty colour string becomes
						// transparent white before parsing.
						GradientDrawable sd = (GradientDrawable) tvCaption.getBackground().mutate();
						captionBG = (captionBG.isEmpty())?"#00ffffff":captionBG;
						sd.setColor(Color.parseColor(captionBG));
						sd.invalidateSelf();

					}
					else
						tvCaption.setBackgroundColor(TextUtils.parseStringToColor(captionBG, "#00ffffff"));

					tvCaption.setVisibility(RelativeLayout.VISIBLE);
				}
				else
					tvCaption.setVisibility(RelativeLayout.GONE);

				// The holder gets the overlay view only when the overlay path is not empty.
				if(item.overLay != null && !item.overLay.equals(""))
					viewHolder = new HolderItemViews(imgBg, imgOverLay, tvCaption);
				else
					viewHolder = new HolderItemViews(imgBg, tvCaption);

				convertView.setTag(viewHolder);

			}else{
				viewHolder = (HolderItemViews) convertView.getTag();
			}

			try{

				// Each image loads only if its file exists; any exception here is logged and the
				// view is still sized and returned.
				if(item.bgImage !=null){
					File file = new File(FileUtils.getSDCardPathOf(item.bgImage));
					if(file.exists()){
						GlideLib glideLibBG = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, imageExtra);
						glideLibBG.loadImageInto(viewHolder.getIvOne(), new GlideListener() {

							@Override
							public void onLoadingStarted() {}

							@Override
							public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {
								e.printStackTrace();

							}

							@Override
							public void onLoadingComplete(Bitmap bitmap, int width, int height){}

						});
					}
				}

				if(item.overLay != null){
					String overLayPath = FileUtils.getSDCardPathOf(item.overLay);
					File overLayFile = new File(overLayPath);
					if(overLayFile.exists()){
						GlideLib glideLib = new GlideLib(mContext, overLayFile, PapyrusConst.SCREEN_WIDTH, imageExtra);
						glideLib.loadImageInto(viewHolder.getIvTwo(), new GlideListener() {

							@Override
							public void onLoadingStarted() {}

							@Override
							public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {}

							@Override
							public void onLoadingComplete(Bitmap bitmap, int width, int height){}

						});
					}
				}

			}catch(Exception e){ e.printStackTrace(); }

			// Applied on every bind, so a notifyDataSetChanged after rotation picks up the rebuilt
			// size.
			viewHolder.getIvOne().setLayoutParams(mFParamImage);

			// The caption is limited to the image width.
			TextUtils.setTVValue(viewHolder.gettvCaption(), item.caption, mFParamImage.width );

			return convertView;
		}

		@Override
		public void onLoadingStarted() {}

		@Override
		public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {
			e.printStackTrace();
		}

		@Override
		public void onLoadingComplete(Bitmap bitmap, int width, int height){}

	}

	@Override
	public void onLoadingStarted() {}

	@Override
	public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {}


	@Override
	public void onLoadingComplete(final Bitmap bitmap , int width, int height){}

	private void onClickChapter(int _position){

		// Every field passed to openComponent comes from the clicked item.
		openComponent(mContext, menuList.get(_position).caption, menuList.get(_position).action, menuList.get(_position).actionParams, menuList.get(_position).internalLink, menuList.get(_position).xmlFile) ;

	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		Utils.Logd("nook","nook hs02 ondestroy");
		Utils.onHSDestroy();
		FrameLayout parentLayout = (FrameLayout)findViewById(R.id.flHS02parent);
		// Drops this activity's references to its views, layout params and context, then asks for
		// garbage collection.
		pdLoader = null;
		thisContext = null;
		ivBackground = null;
		txtBookName = null;
		ivAppbarBg = null;
		gvMenuItems = null;
		imgHeaderBg = null;
		layoutHeightRatio = null;
		llBottomBar = null;
		llAppBarItemContainer = null;
		svAppBarItem = null;
		mParamImage = null;
		mFParamImage = null;
		System.gc();
		Runtime.getRuntime().gc();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Overrides the default exit transition with the app's own pair of animations.
		this.overridePendingTransition (R.animator.next_activity_in_2, R.animator.current_activity_out_2);

	}

	@Override
	protected void onPause() {
		super.onPause();
		Utils.GarbageCollect();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Sizes are recomputed only when rotation is allowed; dimensions come first because
		// resetLayoutParams and setAppbarGravity both read them.
		if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
			Utils.Logd("config changed : " + newConfig.orientation, "loghs02");
			setCurrentScreenDimensions();
			resetLayoutParams(newConfig.orientation);
			resetOnConfigChanged();
			setAppbarGravity();
		}

		// A running intro animation ends at once: its images are removed and the gallery shown.
		if(isAnimating){
			onHomeMainAnimEnd();
		}

	}

	private Animation.AnimationListener mainItemAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) { }

		@Override
		public void onAnimationRepeat(Animation animation) {	}

		// Fades the temporary frame out and the gallery in together; cleanup waits for the
		// fade-out to finish.
		@Override
		public void onAnimationEnd(Animation animation) {
			//FadeOutAnim
			AlphaAnimation aplhaAnimation = GetAnimation.getAlphaAnimation(1.0f, 0.0f, 500);
			
			animation.setFillAfter(true);
			flAnimationContent.setAnimation(aplhaAnimation);
			flAnimationContent.startAnimation(aplhaAnimation);

			//FadeInAnim
			AlphaAnimation fadeIn = GetAnimation.getAlphaAnimation(0.0f, 1.0f, 500);
			animation.setFillAfter(true);
			gvMenuItems.setAnimation(fadeIn); 
			gvMenuItems.startAnimation(fadeIn);


			aplhaAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) { }

				@Override
				public void onAnimationRepeat(Animation animation) {	}

				@Override
				public void onAnimationEnd(Animation animation) {
					onHomeMainAnimEnd();

				}
			});

		}
	};

	/**
	 * Safe to call twice, as a rotation and the fade-out listener may both do: clearing an empty
	 * frame and showing a visible gallery change nothing.
	 */
	private void onHomeMainAnimEnd(){
		flAnimationContent.removeAllViews();
		isAnimating = false;
		gvMenuItems.setVisibility(RelativeLayout.VISIBLE);
		System.gc();
	}

	private void setCurrentScreenDimensions(){

		// Live display metrics are used when rotation is allowed; otherwise the fixed screen
		// constants.
		if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			displayWidth = dm.widthPixels;
			displayHeight = dm.heightPixels;
		} else {
			displayWidth = PapyrusConst.SCREEN_WIDTH;
			displayHeight = PapyrusConst.SCREEN_HEIGHT;
		}

	}

	private int getCurrentOrientation(){
		return this.getResources().getConfiguration().orientation;
	}

	private void resetLayoutParams(int orientation){

		// Does nothing until init has created the ratio helper.
		if(layoutHeightRatio != null) {
			layoutHeightRatio.resetRatio(HEADER_HEIGHT_RATIO,CONTENT_HEIGHT_RATIO,FOOTER_HEIGHT_RATIO,displayHeight, RATIO_CALCULATED_FOR);
			layoutHeightRatio.setBottomBarHeight((int)PapyrusConst.layoutHeights.getBottomBarHeight());
			layoutHeightRatio.setTopBarHeight((int)PapyrusConst.layoutHeights.getTopBarHeight());
			int imageViewWidth, imageViewHeight;
			float heightPercent = 0.6f;

			if(orientation == Configuration.ORIENTATION_LANDSCAPE) {

				heightPercent = 0.85f;
				imageViewWidth = (int) (displayWidth * 0.4f);

			}
			else {
				heightPercent = 1.0f;

				imageViewWidth = (int) (displayWidth * 0.85f);

			}

			// Works out to content height times heightPercent: a content height of 1000 gives 850
			// in landscape and 1000 in portrait; width is 40% of the screen in landscape and 85%
			// in portrait.
			imageViewHeight = (int) (layoutHeightRatio.getContentHeight() - (layoutHeightRatio.getContentHeight() - layoutHeightRatio.getContentHeight() * heightPercent));

			mParamImage = new LinearLayout.LayoutParams(imageViewWidth, imageViewHeight);
			mFParamImage = new FrameLayout.LayoutParams(imageViewWidth, imageViewHeight);

			mFParamImage.leftMargin = mFParamImage.rightMargin = mFParamImage.topMargin = 5;
		}
	}

	private void setAppbarGravity(){
		FrameLayout.LayoutParams svParams = (FrameLayout.LayoutParams) llAppBarItemContainer.getLayoutParams();

		// Items wider than the screen are left-aligned; narrower ones are centred.
		if(appBarItemsWidth > displayWidth)
			svParams.gravity = Gravity.LEFT;
		else
			svParams.gravity = Gravity.CENTER_HORIZONTAL;

		llAppBarItemContainer.setLayoutParams(svParams);
	}

	private void setHeaderText(){

		// The title gets the display width minus 200 as its width limit.
		if(txtBookName.getVisibility() == View.VISIBLE && 
				homeComponentProperties != null && homeComponentProperties.getHeadertextVisibility() == View.VISIBLE)
			TextUtils.setTVValue(txtBookName, homeComponentProperties.getHeaderTitle(), displayWidth - 200);
	}

	private void setMblurbBtnBG(){

		final int brightness = ColorUtils.getBrightness(homeComponentProperties.getHeaderTextColor());
		// Header text with brightness over 130 gets the normal logo; darker text gets the hover
		// logo.
		if(brightness > 130)
			btnMblurb.setBackgroundDrawable(getResources().getDrawable(R.drawable.papertrell_logo_normal));
		else
			btnMblurb.setBackgroundDrawable(getResources().getDrawable(R.drawable.papertrell_logo_hover));

	}

	private void resetOnConfigChanged(){
		// Rebinding applies the rebuilt image size, and the top padding is recomputed from the new
		// heights.
		if (this.gvMenuItems.getAdapter() != null) {
			((BaseAdapter) gvMenuItems.getAdapter()).notifyDataSetChanged();
			//GridPadding
			this.gvMenuItems.setPadding(0, getGVPaddingTop(), 0, 0);
		}


		setHeaderText();
	}

	/**
	 * App bar clicks take the same openComponent path as gallery item clicks.
	 */
	@Override
	public void onItemClicked(String action, String caption,
			String actionparams, String internalLink, String xmlFile) {

		openComponent(mContext, caption, action, actionparams, internalLink, xmlFile) ;

	}

}
