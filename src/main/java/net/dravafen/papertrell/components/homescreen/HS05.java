/*
 * An Android home-screen activity that shows a banner (an image or a solid colour, with a title
 * and an optional subtitle) above a grid of main items, plus a second grid of app-bar items inside
 * a sliding-up panel. createComponentUI reads the shared properties and styles the banner and both
 * grids. createMainItemsUI fills the main list. createAppBarItemsUI fills the app-bar list and
 * then calls createUI, which builds both adapters, so the main list must already be filled when
 * createAppBarItemsUI runs. When there are app-bar items, the panel opens and then collapses after
 * 900 ms. As the panel slides, a listener rotates the arrow and dims the overlay, and
 * isSlidingPanelVisible records the panel state for the back key.
 */
package net.dravafen.papertrell.components.homescreen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.homescreen.utils.CustomMblurbButton;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * <b>
 * Class to Design new Homescreen5
 * <br><br>
 * What does it do?
 * </b>
 * <br>
 * This class inflates a Grid View and a Sliding up panel above it.
 */
public class HS05 extends HSBaseActivity {

  /**
   * Ids assigned to views at runtime so that onButtonClicked can tell them apart with getId; init
   * gives flBottomBar BTN_OPEN_ID.
   */
  private static final int BTN_OPEN_ID = 1;
  private static final int BTN_CLOSE_ID = 2;
  private static final int BTN_SEARCH_ID = 3;

  private GridView gvAppbar;
  private GridView gvContent;
  private ImageView ivBanner;
  private LinearLayout appBarOpen;
  private CustomMblurbButton btnMblurb;
  /**
   * Read from the ShowMSIconImage and ShowABIconImage properties in parseCommonProperties and
   * passed into every HS05Data built for the matching grid.
   */
  public boolean showMSIconImage;
  public boolean showABIconImage;

  private HS05Adapter HS05AdapterAppBar;
  private HS05Adapter HS05AdapterMainSection;

  /**
   * These lists start empty, are filled by parseMainSectionItems and parseAppBarItems, and are
   * handed to the adapters in createUI.
   */
  private ArrayList<HS05Data> arrMainSectionData = new ArrayList<>();
  private ArrayList<HS05Data> arrAppbarData = new ArrayList<>();

  private AlphaAnimation fadeIn;
  private AlphaAnimation fadeOut;

  private PTextView tvBannerTitle, tvBannerSubTitle;

  private String title;
  private String subtitle;
  private String mainbuttonbg;
  private String appbbarbuttonbg;
  private String titleImage;
  private String mainselectedcolor;
  private String appbarselectedcolor;
  private String itembackgroundstyle;
  private String instanceId;

  /**
   * createUI sets maxOpacity to 127 and sets each per-item step to 127 divided by the item count,
   * capped at 16; for example, 5 items gives 25, which is capped to 16, and 10 items gives 12.
   */
  private int maxOpacity;
  private int mainSectionIncrOpacity = 0;
  private int appBarSectionIncrOpacity = 0;

  private int titlecolor;
  private int subtitlecolor;
  private int mainBgColor;
  private int appBgColor;
  private int appBarColor;

  /**
   * Set by openAppbar and closeAppbar and by the panel's expand and collapse callbacks;
   * onBackPressed reads it to decide whether back closes the panel or leaves the screen.
   */
  private boolean isSlidingPanelVisible = false;

  private ComponentData componentData;
  private HomeComponentProperties homeComponentProperties = null;

  private Context mContext;

  private FrameLayout flBanner;

  private FrameLayout flBottomBar;
  private SlidingUpPanelLayout slidingPanel;

  private ImageView ivOpen;
  private ImageView ivLightBox;

  private Drawable openImage;

  /**
   * Half the intrinsic height and width of the appbar_open drawable, used as the pivot so the
   * arrow rotates about its centre.
   */
  private int openImgHeight;
  private int openImgWidth;

  /**
   * createUI posts this 900 ms after expanding the panel, so the app bar is shown briefly and then
   * collapses.
   */
  private Runnable closingPanelDelay = new Runnable() {
    public void run() {
      closeAppbar();
    }
  };

  private Matrix mtxArrow = new Matrix();

  private SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
      // slideOffset 0 (collapsed) gives a rotation of 180 degrees, and 1 (expanded) gives 0; at
      // 0.5 the arrow is turned 90 degrees about its centre.
      mtxArrow.setRotate((1 - slideOffset) * 180, openImgWidth, openImgHeight);
      ivOpen.setImageMatrix(mtxArrow);

      // to change the opacity of imageview while sliding the appBar
      int newColor = Color.argb((int)((1 - slideOffset) * 150), 0, 0, 0);
      // The alpha is (1 - slideOffset) * 150 out of 255, so the overlay is darkest (150) when
      // collapsed and fully clear when expanded.
      ivLightBox.setBackgroundColor(newColor);

      ivOpen.invalidate();
    }

    @Override
    public void onPanelExpanded(View panel) {
      isSlidingPanelVisible = true;
    }

    @Override
    public void onPanelCollapsed(View panel) {
      isSlidingPanelVisible = false;
    }
  };

  private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
    public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
      // The item is taken from the adapter of whichever grid was clicked, so one listener serves
      // both gvContent and gvAppbar.
      HS05Data menulist = (HS05Data)list.getAdapter().getItem(pos);
      openComponent(
          mContext, menulist.getCaption(), menulist.getAction(),
          menulist.getActionParameters(), menulist.getInternalLink(), null);
    }
  };

  private View.OnClickListener onButtonClicked = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        // A tap on the bottom bar only shows the dim overlay and fades it in over 600 ms; this
        // branch does not move the panel itself.
        case BTN_OPEN_ID:
          ivLightBox.setVisibility(View.VISIBLE);
          ivLightBox.setAnimation(fadeIn);
          ivLightBox.startAnimation(fadeIn);
          break;
        case BTN_CLOSE_ID:
          closeAppbar();
          break;

        default:
          break;
      }
    }
  };

  /**
   * White is kept when MainSectionButtonTextColor does not start with "#".
   */
  private int mainItemTextColor = Color.WHITE;
  private int appBarItemTextColor = Color.WHITE;
  private GlideLib glideLib;
  private GlideUtils glideUtils;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.hs05);

    // When the activity is recreated from saved state, it finishes instead of rebuilding its
    // views.
    if (savedInstanceState != null) {
      finish();
    } else {
      // mContext must be set before init and before the property callbacks, which pass it to
      // adapters, Glide and ColorUtils.
      this.mContext = this;

      init();

      ivOpen.setImageDrawable(openImage);

      // These match the pivot used in onPanelSlide, so the starting rotation and the rotation
      // while sliding agree.
      openImgHeight =
          (getResources()
              .getDrawable(R.drawable.appbar_open))
              .getIntrinsicHeight() / 2;
      openImgWidth =
          (getResources()
              .getDrawable(R.drawable.appbar_open))
              .getIntrinsicWidth() / 2;

      // A 180-degree start matches onPanelSlide at offset 0, which is the collapsed state.
      mtxArrow.setRotate(180, openImgWidth, openImgHeight);
      ivOpen.setImageMatrix(mtxArrow);
      ivOpen.invalidate();

      // Sets one column in portrait and two in any other orientation.
      setColumnNo();
    }
  }

  private void createUI() {

    maxOpacity = 127;

    // The size check avoids dividing by zero; an empty list leaves the step at 0.
    if (arrMainSectionData != null && arrMainSectionData.size() > 0) {
      mainSectionIncrOpacity = maxOpacity / arrMainSectionData.size();

      if (mainSectionIncrOpacity > 16) {
        mainSectionIncrOpacity = 16;
      }
    }

    if (arrAppbarData != null && arrAppbarData.size() > 0) {
      appBarSectionIncrOpacity = maxOpacity / arrAppbarData.size();

      if (appBarSectionIncrOpacity > 16) {
        appBarSectionIncrOpacity = 16;
      }
    }
    Utils.Logd("cascading ",
        "cascading :incrementOpacity:" + mainSectionIncrOpacity + " size:"
            + arrMainSectionData.size() + " maxOpacity:" + maxOpacity);

    // Both adapters share the item layout and the background style; they differ in data, button
    // background, text colour and opacity step.
    HS05AdapterMainSection =
        new HS05Adapter(
            mContext, R.layout.hs05_menu_item, arrMainSectionData, itembackgroundstyle,
            mainbuttonbg, mainItemTextColor, mainSectionIncrOpacity);
    HS05AdapterAppBar =
        new HS05Adapter(
            mContext, R.layout.hs05_menu_item, arrAppbarData, itembackgroundstyle,
            appbbarbuttonbg, appBarItemTextColor, appBarSectionIncrOpacity);

    gvContent.setAdapter(HS05AdapterMainSection);
    gvAppbar.setAdapter(HS05AdapterAppBar);

    // Listeners are attached only here, after the adapters exist.
    setBannerHeight();
    initListener();
    // With no app-bar items, the bar that opens the panel is hidden; otherwise the bottom bar
    // becomes the drag handle and the panel is opened and then closed after 900 ms.
    if (arrAppbarData.size() == 0) {
     appBarOpen.setVisibility(View.GONE);
    } else {
      slidingPanel.setDragView(flBottomBar);
      openAppbar();
      // new Handler() binds to the looper of the current thread, so closeAppbar runs on that same
      // thread.
      Handler mHandler = new Handler();
      mHandler.postDelayed(closingPanelDelay, 900);
    }
  }

  @Override
  protected boolean doParseMainItems() {
    return false;
  }

  @Override
  protected boolean doParseAppBarItems() {
    return false;
  }

  @Override
  protected void createComponentUI() {
    // Properties are parsed before configUI because configUI reads the title, colours and image
    // that parseCommonProperties sets.
    homeComponentProperties = HomeComponentProperties.getInstance();
    parseCommonProperties();
    configUI();
    setMblurbBtnBG();
  }

  @Override
  protected void createMainItemsUI() {
    parseMainSectionItems();
  }

  @Override
  protected void createAppBarItemsUI() {
    // createUI must follow the parsing because it sizes the opacity steps and builds the adapters
    // from both lists.
    parseAppBarItems();
    createUI();
  }

  private void configUI() {
    btnMblurb.initMblurbBtn(instanceId);

    if (!BookShelfTheme.ENABLE_MBLURB) {
      btnMblurb.setVisibility(View.GONE);
    } else {
      btnMblurb.setVisibility(View.VISIBLE);
    }

    tvBannerTitle.setText(title);
    tvBannerTitle.setTextColor(titlecolor);

    // The title size is fixed at 30 and is not taken from the properties.
    tvBannerTitle.setTextSize(30);

    // The subtitle is hidden when it is null or empty, so its colour is applied only when it is
    // shown.
    if (subtitle == null || subtitle.equals("")) {
      tvBannerSubTitle.setVisibility(View.GONE);
    } else {
      tvBannerSubTitle.setVisibility(View.VISIBLE);
      tvBannerSubTitle.setText(subtitle);
      tvBannerSubTitle.setTextColor(subtitlecolor);
    }
    // The global title-visibility flag decides whether the title shows, even though its text and
    // colour are already set.
    if (homeComponentProperties.getTitleNameTextVisibility()) {
      tvBannerTitle.setVisibility(View.VISIBLE);
    } else {
      tvBannerTitle.setVisibility(View.GONE);
    }

    // A value starting with "#" is used as a colour; any other value is treated as a storage path,
    // and if that file is missing the global background image path is used instead.
    if (titleImage == null) {
      ivBanner.setBackgroundColor(Color.parseColor("#999999"));
    } else {
      if (titleImage.startsWith("#")) {
        ivBanner.setBackgroundColor(Color.parseColor(titleImage));
      } else {
        File file = new File(FileUtils.getSDCardPathOf(titleImage));
        if (!file.exists()) {
          file =
              new File(FileUtils.getSDCardPathOf(HomeComponentProperties.getInstance().getBgImagePath()));
        }
        GlideLib glideLib = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, null);
        // This activity is passed as the listener, so the empty onLoading callbacks at the end
        // receive the load events.
        glideLib.loadImageInto(ivBanner, this);
      }
    }

    gvAppbar.setBackgroundColor(appBgColor);
    gvContent.setBackgroundColor(mainBgColor);

    // Selectors are built from colour strings, which fall back to a translucent grey, #44bbbbbb,
    // when empty or missing.
    gvContent.setSelector(ColorUtils.getLVSelector(mContext, mainselectedcolor));
    gvAppbar.setSelector(ColorUtils.getLVSelector(mContext, appbarselectedcolor));

    flBottomBar.setBackgroundColor(appBarColor);

    glideUtils = new GlideUtils();
    glideUtils.setHomeScreenBG(mContext, HomeComponentProperties.getInstance().getBgImagePath(), new ImageView(mContext));
  }

  private void setMblurbBtnBG() {
    // Header text brighter than 130 gets the normal logo; darker text gets the hover logo.
    if (ColorUtils.getBrightness(homeComponentProperties.getHeaderTextColor()) > 130) {
      btnMblurb.setBackgroundDrawable(getResources().getDrawable(R.drawable.papertrell_logo_normal));
    } else {
      btnMblurb.setBackgroundDrawable(getResources().getDrawable(R.drawable.papertrell_logo_hover));
    }
  }

  @Override
  public void onBackPressed() {
    // Back collapses an open panel first; only a second press reaches the default behaviour.
    if (isSlidingPanelVisible) {
      closeAppbar();
    } else {
      super.onBackPressed();
    }

  }

  private void init() {
    componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
    ivOpen = (ImageView)findViewById(R.id.ivOpen);

    appBarOpen = (LinearLayout) findViewById(R.id.flBottomContent);
    flBanner = (FrameLayout) findViewById(R.id.flBannerContent);
    ivLightBox = (ImageView) findViewById(R.id.ivLightBox);
    btnMblurb = (CustomMblurbButton) findViewById(R.id.btnMblurb);
    gvAppbar = (GridView) findViewById(R.id.gvAppbar);
    gvContent = (GridView) findViewById(R.id.gvContent);

    ivBanner = (ImageView) findViewById(R.id.ivBanner);
    tvBannerTitle = (PTextView) findViewById(R.id.tvBannerTitle);
    tvBannerSubTitle = (PTextView) findViewById(R.id.tvBannerSubTitle);

    slidingPanel = (SlidingUpPanelLayout)findViewById(R.id.slidingPanel);
    flBottomBar = (FrameLayout)findViewById(R.id.flBottomBar);

    // The cast requires flBottomBar to sit in a LinearLayout. Its height is 1.2 times the arrow
    // drawable's height, so a 50 px drawable gives a 60 px bar.
    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)flBottomBar.getLayoutParams();
    param.height =
        (int)((getResources().getDrawable(R.drawable.appbar_open)).getIntrinsicHeight() * 1.2);
    flBottomBar.setLayoutParams(param);

    openImage =
        getResources().getDrawable(R.drawable.appbar_open);

    // This id is what routes taps on the bottom bar to the BTN_OPEN_ID branch of onButtonClicked.
    flBottomBar.setId(BTN_OPEN_ID);

    // Both fades last 600 ms and decelerate.
    fadeIn = GetAnimation.getAlphaAnimation(0.0f, 1.0f, 600);
    fadeIn.setInterpolator(new DecelerateInterpolator());
    fadeOut = GetAnimation.getAlphaAnimation(1.0f, 0.0f, 600);
    fadeOut.setInterpolator(new DecelerateInterpolator());

    gvAppbar.setScrollbarFadingEnabled(true);
    gvContent.setScrollbarFadingEnabled(true);

  }

  private void initListener() {
    flBottomBar.setOnClickListener(onButtonClicked);
    gvContent.setOnItemClickListener(onItemClick);
    gvAppbar.setOnItemClickListener(onItemClick);

    slidingPanel.setPanelSlideListener(panelSlideListener);
  }

  private void trackEvent(String action) {
    Map<String, String> args = new HashMap<String, String>();
    // The event map has a single entry, keyed by instanceId, whose value is the action.
    args.put(instanceId, action);
    TrackEvent(args, mContext);
  }

  private void openAppbar() {
    // The flag is set at once rather than waiting for onPanelExpanded, so a back press during the
    // animation already closes the panel.
    slidingPanel.expandPane();
    isSlidingPanelVisible = true;
  }

  private void closeAppbar() {
    slidingPanel.collapsePane();
    isSlidingPanelVisible = false;
  }

  private void parseCommonProperties() {

    // mapComponentProperties comes from the base class and holds this component's key-value
    // settings.
    HashMap<String, String> mapMainProperties = this.mapComponentProperties;
    // MainSectionButtonTextColor
    String mainsectionbtnTextColor =
        Utils.getKeyValue(mapMainProperties, "MainSectionButtonTextColor", "#ffffff");
    // Only a value starting with "#" is parsed; any other value leaves the white default.
    if (mainsectionbtnTextColor.startsWith("#")) {
      mainItemTextColor = TextUtils.parseStringToColor(mainsectionbtnTextColor, "#ffffff");
    }

    // AppBarTextColor
    appBarItemTextColor =
        TextUtils.parseStringToColor(Utils.getKeyValue(mapMainProperties, "AppBarTextColor",
            "#ffffff"), "#ffffff");
    // MainSectionBackgroundColor
    mainBgColor =
        TextUtils.parseStringToColor(Utils.getKeyValue(mapMainProperties, "MainSectionBackgroundColor",
            "#ff0000"), "#ff0000");
    // Backgrounds and title colours fall back to red both when the key is missing and, through
    // parseStringToColor's second argument, when the value fails to parse.
    appBgColor =
        TextUtils.parseStringToColor(Utils.getKeyValue(mapMainProperties, "AppBarBackgroundColor", "#ff0000"),
            "#ff0000");
    titleImage = Utils.getKeyValue(mapMainProperties, "TitleImage", "");
    title = Utils.getKeyValue(mapMainProperties, "Title", "");
    subtitle = Utils.getKeyValue(mapMainProperties, "SubTitle", "");
    titlecolor =
        TextUtils.parseStringToColor(Utils.getKeyValue(mapMainProperties, "TitleNameTextColor", "#ff0000"),
            "#ff0000");
    subtitlecolor =
        TextUtils.parseStringToColor(Utils.getKeyValue(mapMainProperties, "SubTitleTextColor", "#ff0000"),
            "#ff0000");
    mainbuttonbg = Utils.getKeyValue(mapMainProperties, "MainSectionButtonBackground", "#ff0000");
    appbbarbuttonbg = Utils.getKeyValue(mapMainProperties, "AppBarButtonBackground", "#ff0000");
    mainselectedcolor =
        Utils.getKeyValue(mapMainProperties, "MainSectionSelectedItemColor", "#44bbbbbb");
    appbarselectedcolor =
        Utils.getKeyValue(mapMainProperties, "AppBarSelectedItemColor", "#44bbbbbb");
    itembackgroundstyle =
        Utils.getKeyValue(mapMainProperties, "ItemBackgroundStyle", "Gradient");
    appBarColor =
        TextUtils.parseStringToColor(Utils.getKeyValue(mapMainProperties, "AppBarColor", "#ffffff"),
            "#ffffff");
    // Boolean.parseBoolean returns true only for "true" in any letter case; any other text turns
    // icons off.
    showMSIconImage =
        Boolean.parseBoolean(Utils.getKeyValue(mapMainProperties, "ShowMSIconImage", "true", true));

    showABIconImage =
        Boolean.parseBoolean(Utils.getKeyValue(mapMainProperties, "ShowABIconImage", "true", true));
    // An empty colour string would give no usable selector, so it is reset to the same translucent
    // grey default.
    if (mainselectedcolor.equals("")) {
      mainselectedcolor = "#44bbbbbb";
    }
    if (appbarselectedcolor.equals("")) {
      appbarselectedcolor = "#44bbbbbb";
    }
  }

  private void parseMainSectionItems() {
    ArrayList<HashMap<String, String>> propertymaplist = this.propertyMapMainItems;
    if (propertymaplist != null) {
      for (HashMap<String, String> propertymap : propertymaplist) {
        // ActionParameters and InternalLink are read with a plain get, so they can be null, while
        // the other fields default to "".
        String actionParams = propertymap.get("ActionParameters");
        String internalLink = propertymap.get("InternalLink");
        arrMainSectionData.add(new HS05Data(Utils.getKeyValue(propertymap, "Caption", ""),
            Utils.getKeyValue(propertymap, "SubCaption", ""), Utils.getKeyValue(propertymap, "IconImage", ""),
            Utils.getKeyValue(propertymap, "Action", ""), actionParams, internalLink,
            Utils.getKeyValue(propertymap, "UID", ""), showMSIconImage));
      }
    }
  }

  private void parseAppBarItems() {
    ArrayList<HashMap<String, String>> propertymaplist = this.propertyMapAppBarItems;
    if (propertymaplist != null) {
      // The open bar is shown only when items exist; createUI hides it again if the list ends up
      // empty.
      if (propertymaplist.size() > 0) {
        appBarOpen.setVisibility(View.VISIBLE);
      }
      for (HashMap<String, String> propertymap : propertymaplist) {
        String actionParams = propertymap.get("ActionParameters");
        String internalLink = propertymap.get("InternalLink");
        arrAppbarData.add(new HS05Data(Utils.getKeyValue(propertymap, "Caption", ""),
            Utils.getKeyValue(propertymap, "SubCaption", ""), Utils.getKeyValue(propertymap, "IconImage", ""),
            Utils.getKeyValue(propertymap, "Action", ""), actionParams, internalLink,
            Utils.getKeyValue(propertymap, "UID", ""), showABIconImage));
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // When rotation is allowed, the banner height, the column count and each adapter's alternate
    // colours are recomputed, and the grids are redrawn.
    if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
      setBannerHeight();
      setColumnNo();

      if (HS05AdapterMainSection != null) {
        HS05AdapterMainSection.setAlternateColor();
        HS05AdapterMainSection.notifyDataSetChanged();
      }

      if (HS05AdapterAppBar != null) {
        HS05AdapterAppBar.setAlternateColor();
        HS05AdapterAppBar.notifyDataSetChanged();
      }
    }
  }

  private void setBannerHeight() {
    DisplayUtils.setCurrentScreenDimension(this.mContext);

    flBanner = (FrameLayout) findViewById(R.id.flBannerContent);
    // A landscape screen gives a banner 60% of the display height, and portrait gives 40%; for
    // example, 1920 high in portrait gives 768, and 1080 high in landscape gives 648.
    if (DisplayUtils.CURRENT_DISPLAY_HEIGHT < DisplayUtils.CURRENT_DISPLAY_WIDTH) {
      int percentage = 60;
      flBanner.getLayoutParams().height =
          (int)(DisplayUtils.CURRENT_DISPLAY_HEIGHT * (percentage / 100f));
    } else {
      int percentage = 40;
      flBanner.getLayoutParams().height =
          (int)(DisplayUtils.CURRENT_DISPLAY_HEIGHT * (percentage / 100f));
    }
  }

  private void setColumnNo() {
    int columnCount = 1;
    // Any orientation other than portrait, including undefined, gets two columns.
    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
      columnCount = 2;
    }

    gvContent.setNumColumns(columnCount);
    gvAppbar.setNumColumns(columnCount);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Utils.onHSDestroy runs first, then the grid and context references are dropped; System.gc
    // only requests a collection.
    Utils.onHSDestroy();
    gvContent = null;
    gvAppbar = null;
    mContext = null;
    System.gc();
  }

  /**
   * The Glide listener callbacks are required by the listener, but this screen takes no action on
   * them.
   */
  @Override
  public void onLoadingStarted() {

  }

  @Override
  public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {

  }

  @Override
  public void onLoadingComplete(Bitmap bitmap, int width, int height) {

  }
}
