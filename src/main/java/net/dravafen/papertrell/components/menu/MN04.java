/*
 * Shows a menu as a list under a header bar, over a background image, and opens the chosen entry's
 * target component when a row is tapped. The base activity parses the component data on a worker
 * thread and then posts two calls to the UI thread. setComponentUI draws the header and
 * background, and setAdapter binds the parsed menu items. Both run after this onCreate has found
 * the views in init. Level 0 rows are styled as group headers and level 1 rows as indented items.
 * An arrow marks rows that have an action or an internal link, and only those rows respond to a
 * tap.
 */
package net.dravafen.papertrell.components.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class MN04 extends MNBaseActivity {
    private FrameLayout flTitleContainer;
    private GlideLib glideLib;
    private GlideUtils glideUtils;
    private ImageView ivBG;
    private ImageView ivHeaderBG;
    private ImageView ivheaderShadow;

    private ListView lvContent;
    private Bundle bundleStructured = new Bundle();
    private PTextView tvTitle;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mn04);
        // A recreated instance, one that has saved state, is closed instead of being rebuilt. By
        // this point super.onCreate has already shown the loader and started parsing.
        if (savedInstanceState != null) {
            finish();
        } else {
            // init must come before the posted setComponentUI and setAdapter callbacks. Those
            // callbacks are posted from the worker thread and reach the UI thread only after this
            // onCreate returns.
            init();
            setListViewAnimation();
        }
    }

    private void init() {
        this.lvContent = (ListView) findViewById(R.id.lvContent);
        this.ivHeaderBG = (ImageView) findViewById(R.id.ivHeaderBG);
        this.ivBG = (ImageView) findViewById(R.id.ivBG);
        this.ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
        this.tvTitle = (PTextView) findViewById(R.id.tvTitle);
        this.flTitleContainer = (FrameLayout) findViewById(R.id.flTitleContainer);
        this.glideUtils = new GlideUtils();
        glideUtils.setheadershadowImg(mContext, ivheaderShadow);
        this.lvContent.setDividerHeight(1);
        this.lvContent.setOnItemClickListener(onItemClick);
        // Forces the title bar's height to the top bar height held in PapyrusConst.layoutHeights,
        // whatever height the layout gave it.
        RelativeLayout.LayoutParams mHeaderparam = (RelativeLayout.LayoutParams) flTitleContainer.getLayoutParams();
        mHeaderparam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        flTitleContainer.setLayoutParams(mHeaderparam);
    }

    private void setListViewAnimation() {
        // Each row fades from 0 to 1 alpha and slides in by a translate measured relative to its
        // own size, over 250 ms.
        AnimationSet set = new AnimationSet(true);
        Animation animation = GetAnimation.getAlphaAnimation(0.0f, 1.0f, 250);
        set.addAnimation(animation);
        animation = GetAnimation.getTranslateAnim(0.0f, 0.0f, -1.0f, 0.0f, 250, Animation.RELATIVE_TO_SELF);
        set.addAnimation(animation);
        // The 0.40 delay is a fraction of the animation's duration. With 250 ms children, each row
        // starts 100 ms after the one before it.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.40f);
        // Setting the interpolator after the controller is built still takes effect, because the
        // controller holds this same set object.
        set.setInterpolator(new LinearInterpolator());
        this.lvContent.setLayoutAnimation(controller);
    }

    private void renderHeader() {
        Bundle budnle = new Bundle();
        glideUtils = new GlideUtils();
        this.glideUtils.setHeaderImage(mContext, this.headerBackground, this.ivHeaderBG, null);

        // Refreshes the stored screen dimensions before the width is read, so the value reflects
        // the current orientation.
        DisplayUtils.setCurrentScreenDimension(mContext);
        int displayWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH;
        // Leaves 150 px of the screen width for the rest of the bar. For example, a 1080 px wide
        // screen gives the title 930 px.
        int tvWidth = displayWidth - 150;
        if (this.showHeaderText) {
            TextUtils.setTVValue(this.tvTitle, this.menuTitle, tvWidth);
            // Falls back to white when HeaderTextColor cannot be parsed.
            this.tvTitle.setTextColor(TextUtils.parseStringToColor(this.headerTextColor, "#ffffff"));
        } else if (this.tvTitle != null) {
            // INVISIBLE rather than GONE, so the title still takes up its space in the header.
            this.tvTitle.setVisibility(View.INVISIBLE);
        }
    }

    private void renderBackgroud() {
        DisplayUtils.setCurrentScreenDimension(this);

        Bundle budnle = new Bundle();
        // Passes the current screen width to the background loader under "maxWidth".
        budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH);
        glideUtils = new GlideUtils();
        glideUtils.setBackgroundImage(mContext, this.bgImagePath, this.ivBG, budnle);

        // The selector comes from the SelectedItemColor property, with the base class default. It
        // is applied only when a drawable is returned and the list still exists.
        Drawable drawable = getSelectedItemDrawable();

        if (drawable != null) {
            if (lvContent != null) {
                lvContent.setSelector(drawable);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void setAdapter() {
        // menuList is complete here, because the base posts setAdapter only after parseMenuItem
        // has finished filling it.
        lvContent.setAdapter(new ListItemAdapter(mContext, R.layout.mn04listviewitems, menuList));
        // Clears the shared static component data. The base copied it into componentData in
        // initialize, and both parsing passes have already finished with it.
        PapyrusConst.CURRENT_COMPONENT_DATA = null;
    }


    private void trackEvent(String action) {

        Map<String, String> args = new HashMap<String, String>();
        // Sends a single entry keyed by this instance's id. The click handler passes the item
        // caption as the value.
        args.put(instanceId, action);

        TrackEvent(args, mContext);
    }

    /**
     * Binds MenuList items to rows using a view holder. The fixed styling is set once when a row
     * is inflated, and only the per-item parts are redone when a row is recycled.
     */
    class ListItemAdapter extends ArrayAdapter<MenuList> implements GlideListener {

        /**
         * Hold the layout params of the row most recently bound. They are reassigned on every
         * getView call and are not shared state between rows.
         */
        private RelativeLayout.LayoutParams captionParam;
        private int captionTextColor;
        private int grpCaptionLeftMargin;
        private int grpFontSize;
        private int itemCaptionLeftMargin;
        private int itemFontSize;
        private int itemHeight;
        private RelativeLayout.LayoutParams menuItemParam;

        private int mobArrowImageHeight;
        private int tabArrowImageHeight;
        private LayoutInflater inflater;
        private List<MenuList> mMenuList;
        private int resourceid;

        ListItemAdapter(Context context, int viewResourceId, List<MenuList> mMenuList) {
            super(context, viewResourceId, mMenuList);
            Bundle budnle = new Bundle();
            if (btnBackground != null) {
                if (!btnBackground.startsWith("#")) {
                }
            }
            this.mMenuList = mMenuList;
            this.resourceid = viewResourceId;

            inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemFontSize = PapyrusConst.layoutHeights.getMenuFontSize();
            // The group font is the item size plus 2 dp. For example, a 14 item size at density 2
            // gives 18.
            grpFontSize = (int) (itemFontSize + 2 * PapyrusConst.DISPLAY_DENSITY);
            try {
                // Any parse failure, including a missing ButtonTextColor, falls back to black
                // captions.
                this.captionTextColor = Color.parseColor(textcolor);
            } catch (Exception e) {
                this.captionTextColor = Color.BLACK;
            }
            initValues();
        }

        private void initValues() {
            this.itemHeight = PapyrusConst.layoutHeights.getMenuComponenentItemHeight();
            this.grpCaptionLeftMargin = (int) (10 * PapyrusConst.DISPLAY_DENSITY);
            // Item captions are indented 15 dp beyond group captions. At density 2, groups get 20
            // px and items get 50 px.
            this.itemCaptionLeftMargin = (int) (grpCaptionLeftMargin + (15 * PapyrusConst.DISPLAY_DENSITY));

            // Tablets use a 20 dp square arrow and phones a 15 dp one.
            this.tabArrowImageHeight = (int) (20 * PapyrusConst.DISPLAY_DENSITY);
            this.mobArrowImageHeight = (int) (15 * PapyrusConst.DISPLAY_DENSITY);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MenuList mList = mMenuList.get(position);
            MenuItemViewHolder viewHolder;
            // Everything in this branch runs only for newly inflated rows. Recycled rows keep this
            // styling from their first bind.
            if (convertView == null) {
                convertView = (RelativeLayout) inflater.inflate(resourceid, null);
                viewHolder = new MenuItemViewHolder();
                ImageView ivBg = (ImageView) convertView.findViewById(R.id.ivBackground);
                // The same params object, with the menu item height, is given to both the
                // background image and the falternateColors frame, so both match that height.
                menuItemParam = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
                menuItemParam.height = itemHeight;
                ivBg.setLayoutParams(menuItemParam);
                viewHolder.tvCaption = (PTextView) convertView.findViewById(R.id.tvCaption);
                viewHolder.falternateColors = (FrameLayout) convertView.findViewById(R.id.falternateColors);
                viewHolder.falternateColors.setLayoutParams(menuItemParam);
                ImageView arrowImageView = (ImageView) convertView.findViewById(R.id.ivArrow);
                // An arrowImage beginning with "#" is treated as a colour. Anything else is
                // treated as a file on the SD card and loaded with Glide.
                if (MN04.this.arrowImage.startsWith("#")) {
                    arrowImageView.setBackgroundColor(Color.parseColor(MN04.this.arrowImage));
                } else {
                    String sdcard = FileUtils.getSDCardPathOf(arrowImage);
                    File file = new File(sdcard);
                    GlideLib glideLib = new GlideLib(MN04.this.mContext, file, DisplayUtils.CURRENT_DISPLAY_WIDTH,
                        null);
                    glideLib.loadImageInto(arrowImageView, this);
                }
                if (PapyrusConst.IS_TABLET) {
                    ((ImageView) convertView.findViewById(R.id.ivArrow)).getLayoutParams().height = tabArrowImageHeight;
                    ((ImageView) convertView.findViewById(R.id.ivArrow)).getLayoutParams().width = tabArrowImageHeight;
                } else {
                    ((ImageView) convertView.findViewById(R.id.ivArrow)).getLayoutParams().height = mobArrowImageHeight;
                    ((ImageView) convertView.findViewById(R.id.ivArrow)).getLayoutParams().width = mobArrowImageHeight;
                }
                viewHolder.tvCaption.setTextColor(this.captionTextColor);
                // The parsed colour is applied first. When btnBackground is an image path,
                // menuItembgColor is 0 and the loaded image is drawn over it.
                ivBg.setBackgroundColor(menuItembgColor);
                if (btnBackground.startsWith("#")) {
                    ivBg.setBackgroundColor(menuItembgColor);
                } else {
                    String sdcard = FileUtils.getSDCardPathOf(btnBackground);
                    File file = new File(sdcard);
                    GlideLib glideLib = new GlideLib(MN04.this.mContext, file, DisplayUtils.CURRENT_DISPLAY_WIDTH,
                        null);
                    glideLib.loadImageInto(ivBg, this);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MenuItemViewHolder) convertView.getTag();
            }

            // From here on, every bind redoes the caption, indent, size, typeface and separator,
            // because recycled rows may have come from the other level.
            viewHolder.tvCaption.setText(mList.caption.toString());
            this.captionParam = (RelativeLayout.LayoutParams) viewHolder.tvCaption.getLayoutParams();

            // Levels other than 0 and 1 set none of these, so such a row keeps whatever margin,
            // size, typeface and separator its recycled view last had.
            if (mList.level == 0) {
                this.captionParam.leftMargin = this.grpCaptionLeftMargin;
                viewHolder.tvCaption.setTextSize(grpFontSize);
                viewHolder.tvCaption.setTypeFace(6);
                viewHolder.falternateColors.setVisibility(View.VISIBLE);
            } else if (mList.level == 1) {
                this.captionParam.leftMargin = this.itemCaptionLeftMargin;
                viewHolder.tvCaption.setTextSize(this.itemFontSize);
                viewHolder.tvCaption.setTypeFace(5);
                viewHolder.falternateColors.setVisibility(View.GONE);
            }

            viewHolder.tvCaption.setLayoutParams(this.captionParam);


            // Shows the arrow only when the row has a non-empty action or internal link. The click
            // listener uses the same test to decide whether a tap does anything.
            if (mList.action != null && !mList.action.equals("")
		|| mList.internalLink != null && !mList.internalLink.equals("")) {
                ((ImageView) convertView.findViewById(R.id.ivArrow)).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) convertView.findViewById(R.id.ivArrow)).setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Image load events are ignored. The adapter passes itself to Glide only because
         * loadImageInto needs a listener.
         */
        @Override
        public void onLoadingStarted() {

        }

        @Override
        public void onLoadingFailed(GlideException e, Object o, Target target, boolean b, ImageView i) {

        }

        @Override
        public void onLoadingComplete(Bitmap bitmap, int width, int height) {

        }

    }

    /**
     * A tap on an item with neither an action nor an internal link does nothing.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapt, View v, int pos, long arg3) {
            MenuList menulist = (MenuList) adapt.getAdapter().getItem(pos);
            boolean isListItemClickNotNeeded = false;
            if ((menulist.action == null || menulist.action.equals(""))
                    && (menulist.internalLink == null || menulist.internalLink.equals(""))) {
                isListItemClickNotNeeded = true;
            }
            if (!isListItemClickNotNeeded) {
                Utils.Logd("time beforeClick", "time beforeClick : " + System.currentTimeMillis());
                // Generated entries open the FF01 free-flow component. It receives structured
                // content built from the item's data id, its UID with "_sc_" appended, its
                // caption, the template path and its data source.
                if (menulist.isGenerated) {
                    // bundleStructured is a single field reused across taps, so each tap
                    // overwrites the previous "structureContentExtra" value.
                    bundleStructured.putSerializable("structureContentExtra",
                            new StructureContentData(menulist.dataId, menulist.guID + "_sc_", menulist.caption, scTemplatePath, menulist.dataSrc));
                    PapyrusBaseLibraryActivity.startActivityWithClassName(mContext,
                            "net.dravafen.papertrell.components.freeflowcontent.FF01", bundleStructured);
                } else {
                    // Other entries are tracked and then started through startComponent, which
                    // receives the item's action plus its parameters, caption, internal link and
                    // XML file in the bundle.
                    trackEvent(menuList.get(pos).caption);
                    Bundle bundle = new Bundle();
                    bundle.putString("ActionParameters", menulist.actionParams);
                    bundle.putString("Caption", menuList.get(pos).caption);
                    bundle.putString("Caption", menuList.get(pos).caption);
                    bundle.putString("InternalLink", menuList.get(pos).internalLink);
                    bundle.putString("XmlFile", menuList.get(pos).xmlFile);
                    PapyrusBaseLibraryActivity.startComponent(mContext, menulist.action, bundle, false);
                }

                Utils.Logd("time afterClick", "time afterClick : " + System.currentTimeMillis());
            }
        }
    };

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
    protected void onDestroy() {
        // Dismisses the loader and drops references to views, data and the menu list, then
        // requests garbage collection.
        super.onDestroy();

        if (pdLoader != null) {
            pdLoader.dismiss();
        }
        pdLoader = null;
        lvContent = null;
        ivHeaderBG = null;
        ivBG = null;
        tvTitle = null;
        flTitleContainer = null;
        mContext = null;
        menuList = null;
        componentData = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected String getIconImageKey() {
        // Tells the base parser which property of each Menu object holds that item's icon.
        return "IconImage";
    }

    @Override
    protected void setComponentUI() {
        // The header is drawn before the background and list selector.
        renderHeader();
        renderBackgroud();
    }
}
