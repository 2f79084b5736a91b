/*
 * Shows a menu screen with a header bar, an optional title, a background image and a list of menu
 * entries that fade and slide in one after another. The view fields are looked up in init and used
 * by the header, background and adapter hooks that this class overrides from MNBaseActivity. The
 * list data, colours, paths and context come from inherited fields such as menuList and mContext.
 * A tap either opens the free-flow content screen with a StructureContentData built from the
 * entry, or starts the entry's own action with its parameters.
 */
package net.dravafen.papertrell.components.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.StructureContentData;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class MN02 extends MNBaseActivity {

    private ListView lvContent;
    private ImageView ivHeaderBG;
    private ImageView ivBG;
    private PTextView tvTitle;
    private FrameLayout flTitleContainer;
    private ImageView ivheaderShadow;
    /**
     * One bundle is reused for every generated-item tap, so each tap overwrites the same
     * "structureContentExtra" key before the next screen starts.
     */
    private Bundle bundleStructured = new Bundle();

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mn02);
        // A non-null saved state means the activity is being recreated, and it closes instead of
        // rebuilding. So init and the list animation run only on a fresh launch.
        if (savedInstanceState != null) {
            finish();
        } else {
            init();
            Utils.Logd("mn02 starting " , "logmn02");
            setListViewAnimation();
        }
    }

    private void init() {
        lvContent = (ListView) findViewById(R.id.lvContent);
        ivHeaderBG = (ImageView) findViewById(R.id.ivHeaderBG);
        ivBG = (ImageView) findViewById(R.id.ivBG);
        ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
        tvTitle = (PTextView) findViewById(R.id.tvTitle);
        flTitleContainer = (FrameLayout) findViewById(R.id.flTitleContainer);
        GlideUtils glideUtils = new GlideUtils();
        glideUtils.setheadershadowImg(mContext, ivheaderShadow);
        // The null check lets the layout work without a list; the same guard appears wherever
        // lvContent is used.
        if (lvContent != null) {
            lvContent.setOnItemClickListener(onItemClick);
        }
        RelativeLayout.LayoutParams mHeaderparam = (RelativeLayout.LayoutParams) flTitleContainer
                .getLayoutParams();
        // LayoutHeights is created here if missing. ListItemAdapter later reads
        // PapyrusConst.layoutHeights without a null check, so it relies on this having run first.
        if (PapyrusConst.layoutHeights == null)
            PapyrusConst.layoutHeights = new LayoutHeights();
        // The title container is forced to the shared top-bar height, whatever height the layout
        // file gives it.
        mHeaderparam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        flTitleContainer.setLayoutParams(mHeaderparam);
    }

    private void setListViewAnimation() {
        // Passing true makes the children share the set's interpolator. The linear interpolator
        // set further down still applies, because the controller holds this same set object.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(GetAnimation.getAlphaAnimation(0f, 1, 250));
        set.addAnimation(GetAnimation.getTranslateAnim(0, 0, -1.0f, 0.0f, 250, 1));
        // The delay is a fraction of the animation's duration. With 250 ms children, each row
        // starts 0.4 × 250 = 100 ms after the one before it, so the third row begins at 200 ms.
        LayoutAnimationController controller = new LayoutAnimationController(
                set, 0.4f);
        set.setInterpolator(new LinearInterpolator());
        if (lvContent != null) {
            lvContent.setLayoutAnimation(controller);
        }
    }

    private void renderHeader() {
        try {
            Bundle bundleExtra = new Bundle();
            GlideUtils glideUtils = new GlideUtils();
            glideUtils.setHeaderImage(mContext, headerBackground, ivHeaderBG, null);
            DisplayUtils.setCurrentScreenDimension(mContext);
            int displayWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH;
            // The title gets the screen width minus 150 px. For example, a 1080 px screen leaves
            // 930 px for the text.
            int tvWidth = displayWidth - 150;
            if (showHeaderText) {
                TextUtils.setTVValue(tvTitle, menuTitle, tvWidth);
                tvTitle.setTextColor(TextUtils.parseStringToColor(headerTextColor, "#ffffff"));
            } else {
                // INVISIBLE rather than GONE keeps the title's space, so the header layout does
                // not shift.
                tvTitle.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Utils.Logd("ttitile", e.getMessage());
        }

    }

    private void renderBackgroud() {
        // The screen size is refreshed first so the "maxWidth" passed to the image loader matches
        // the current width.
        DisplayUtils.setCurrentScreenDimension(this);

         Bundle budnle = new Bundle();
        budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH);
        GlideUtils glideUtils = new GlideUtils();
        glideUtils.setBackgroundImage(mContext, bgImagePath, ivBG, budnle);
        // The selector is replaced only when the base class supplies a drawable; otherwise the
        // list keeps its default selector.
        if (lvContent != null && getSelectedItemDrawable() != null)
            lvContent.setSelector(getSelectedItemDrawable());

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
        }

    }

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parents, View view, int position, long id) {
            MenuList menulist = (MenuList) parents.getAdapter().getItem(position);
            Utils.Logd("time beforeClick","time beforeClick : "+System.currentTimeMillis());
            // Generated entries open FF01 by class name. The structured-content id is the entry's
            // guID with "_sc_" appended, and it is paired with the shared template path.
            if (menulist.isGenerated) {
                bundleStructured.putSerializable("structureContentExtra",
                        new StructureContentData(menulist.dataId,
                                menulist.guID + "_sc_",
                                menulist.caption,
                                scTemplatePath, menulist.dataSrc));

                PapyrusBaseLibraryActivity.startActivityWithClassName(mContext,
                        "net.dravafen.papertrell.components.freeflowcontent.FF01", bundleStructured);
            } else {
                // This branch reads caption, link and XML file from menuList by position, but
                // action and parameters from the adapter item. Both come from the same list
                // because setAdapter builds the adapter from menuList.
                trackEvent(menuList.get(position).caption);
                Bundle bundle = new Bundle();
                bundle.putString("ActionParameters", menulist.actionParams);
                bundle.putString("Caption", menuList.get(position).caption);
                bundle.putString("Caption", menuList.get(position).caption);
                bundle.putString("InternalLink", menuList.get(position).internalLink);
                bundle.putString("XmlFile", menuList.get(position).xmlFile);
                PapyrusBaseLibraryActivity.startComponent(mContext, menulist.action , bundle, false);
            }
            Utils.Logd("time afterClick","time afterClick : "+System.currentTimeMillis());
        }
    };

    private void trackEvent(String toast) {
        Map<String, String> args = new HashMap<>();
        // The map has a single entry: the component's instanceId is the key and the tapped caption
        // is the value.
        args.put(instanceId, toast);
        TrackEvent(args, mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A collection is requested each time the screen is paused.
        Utils.GarbageCollect();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views, context and data are dropped so the finished activity holds nothing. The null
        // checks on lvContent elsewhere tolerate calls after this point.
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
        // The base class receives this key name when it looks up the icon image.
        return "IconImage";
    }

    @Override
    protected void setComponentUI() {
        // The header is rendered before the background; both rely on the views found in init.
        renderHeader();
        renderBackgroud();
    }

    @Override
    protected void setAdapter() {
        if (lvContent != null) {
            lvContent.setAdapter(new ListItemAdapter(mContext, R.layout.mn02listviewitems,
                    menuList));
            // The shared component data is cleared only once an adapter is actually set. If there
            // is no list, it is kept.
            PapyrusConst.CURRENT_COMPONENT_DATA=null;
        }
    }

    /**
     * Builds one row per MenuList entry and reuses recycled rows through a view holder stored in
     * the row's tag.
     */
    class ListItemAdapter extends ArrayAdapter<MenuList> {
        private int resourceid, fontSize, itemHeight,
                captionTextColor, tabArrowImageHeight, mobArrowImageHeight;
        private List<MenuList> mMenuList;
        private LayoutInflater inflater;
        private Drawable itemBgDrawable;
        private Drawable arrowImageDrawable;
        private RelativeLayout.LayoutParams ivBGParam;

        ListItemAdapter(Context context, int viewResourceId,
                        List<MenuList> menuList) {
            super(context, viewResourceId, menuList);
            Bundle bundleExtra = new Bundle();
            if (btnBackground != null && btnBackground.startsWith("#")) {

            } else {

            }
            resourceid = viewResourceId;
            mMenuList = menuList;
            inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This reads the layout heights without a null check, so it depends on init having
            // created them.
            fontSize = PapyrusConst.layoutHeights.getMenuFontSize();
            try {
                // A null or malformed textcolor falls back to black.
                captionTextColor = Color.parseColor(textcolor);
            } catch (Exception e) {
                captionTextColor = Color.BLACK;
            }
            initValues();
        }

        private void initValues() {
            itemHeight = PapyrusConst.layoutHeights.getMenuComponenentItemHeight();
            // These are density-scaled arrow sizes. At a density of 2.0, the 20 dp tablet arrow
            // becomes 40 px and the 15 dp phone arrow becomes 30 px.
            tabArrowImageHeight = (int) (20 * PapyrusConst.DISPLAY_DENSITY);
            mobArrowImageHeight = (int) (15 * PapyrusConst.DISPLAY_DENSITY);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cv = convertView;
            MenuItemViewHolder viewHolder;
            MenuList mList = mMenuList.get(position);
            // Inflation, sizing and colouring happen only for new rows. Recycled rows keep those
            // settings, and only their caption and stripe are updated below.
            if (cv == null) {
                cv = (RelativeLayout) inflater.inflate(resourceid, null);
                viewHolder = new MenuItemViewHolder();
                ImageView ivBg = ((ImageView) cv.findViewById(R.id.ivBackground));
                viewHolder.tvCaption = ((PTextView) cv.findViewById(R.id.tvCaption));
                viewHolder.falternateColors = ((FrameLayout) cv.findViewById(R.id.falternateColors));
                ivBGParam = (RelativeLayout.LayoutParams) ivBg
                        .getLayoutParams();
                // The same params object sets the height of both the background image and the
                // alternate-colour overlay, so both match the configured item height.
                ivBGParam.height = itemHeight;
                ivBg.setLayoutParams(ivBGParam);
                viewHolder.falternateColors.setLayoutParams(ivBGParam);
                viewHolder.tvCaption.setTypeFace(0);
                ((ImageView) cv.findViewById(R.id.ivArrow)).setImageDrawable(arrowImageDrawable);
                if (PapyrusConst.IS_TABLET) {
                    ((ImageView) cv.findViewById(R.id.ivArrow)).getLayoutParams().height = tabArrowImageHeight;
                    ((ImageView) cv.findViewById(R.id.ivArrow)).getLayoutParams().width = tabArrowImageHeight;
                } else {
                    ((ImageView) cv.findViewById(R.id.ivArrow)).getLayoutParams().height = mobArrowImageHeight;
                    ((ImageView) cv.findViewById(R.id.ivArrow)).getLayoutParams().width = mobArrowImageHeight;
                }
                viewHolder.tvCaption.setTextColor(captionTextColor);
                viewHolder.tvCaption.setTextSize(fontSize);
                ivBg.setBackgroundColor(menuItembgColor);
                ivBg.setImageDrawable(itemBgDrawable);
                cv.setTag(viewHolder);
            } else {
                viewHolder = (MenuItemViewHolder) cv.getTag();
            }
            viewHolder.tvCaption.setText(mList.caption.toString());
            // Odd positions show the overlay and even positions hide it, giving alternating
            // stripes: row 0 plain, row 1 shaded, row 2 plain.
            viewHolder.falternateColors
                    .setVisibility(position % 2 == 0 ? View.GONE : View.VISIBLE);
            return cv;
        }
    }
}
