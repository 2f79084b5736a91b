/*
 * Shows a menu screen: a header image with an optional title, a background image, and a scrolling
 * list with one row per menu entry. onCreate inflates the layout, finds the views and sets the row
 * entry animation. The overridden hooks setComponentUI and setAdapter then draw the header and
 * background and bind menuList to ListItemAdapter. Each row loads its background, arrow and icon
 * through GlideLib, and odd rows show a shading overlay. A tap either opens generated structured
 * content in FF01, or records a tracking event and starts the component named by the entry's
 * action.
 */
package net.dravafen.papertrell.components.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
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

/**
 * Implements GlideListener with empty callbacks, so finished or failed image loads change nothing
 * on this screen.
 */
public class MN01 extends MNBaseActivity implements GlideListener {

    private ListView lvContent;
    private ImageView ivHeaderBG,  ivBG,ivheaderShadow;
    private PTextView tvTitle;
    private FrameLayout flTitleContainer;
    /**
     * Reused across clicks; putSerializable overwrites the same key, so each launch carries only
     * the most recently tapped entry.
     */
    private Bundle bundleStructured = new Bundle();
    private int menuTextWidth;
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mn01);
        // A restored instance closes itself instead of rebuilding its views and data.
        if (savedInstanceState != null) {
            finish();
        } else {
            Utils.Logd("mn01 starting ","logmn01");
            init();
            setListViewAnimation();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without rotation support the width computed at adapter creation is kept.
        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
            setMenuTVWidth();
        }
    }


    private void setMenuTVWidth() {
        DisplayUtils.setCurrentScreenDimension(mContext);
        // Screen width minus one item height (the square icon's side) minus 100 px; for example
        // 1080 - 120 - 100 = 860.
        menuTextWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH - PapyrusConst.layoutHeights.getMenuComponenentItemHeight() - 100;
    }

    private void init() {

        lvContent = (ListView) findViewById(R.id.lvContent);
        ivHeaderBG = (ImageView) findViewById(R.id.ivHeaderBG);
        ivBG = (ImageView) findViewById(R.id.ivBG);
        ivheaderShadow=(ImageView) findViewById(R.id.ivheaderShadow);
        tvTitle = (PTextView) findViewById(R.id.tvTitle);
        flTitleContainer = (FrameLayout) findViewById(R.id.flTitleContainer);
        GlideUtils glideUtils=new GlideUtils();
        // The header shadow is loaded once here, independent of the header image set later in
        // renderHeader.
        glideUtils.setheadershadowImg(mContext,ivheaderShadow);
        lvContent.setOnItemClickListener(onItemClick);



        // The cast needs the container's parent to be a RelativeLayout. The height is forced to
        // the shared top bar height.
        RelativeLayout.LayoutParams mHeaderparam = (RelativeLayout.LayoutParams) flTitleContainer.getLayoutParams();
        mHeaderparam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        flTitleContainer.setLayoutParams(mHeaderparam);

    }

    private void setListViewAnimation() {
        // The set shares one interpolator across its animations. Each row fades from 0 to 1 and
        // moves over 250 ms. The 0.4f delay starts each next row 100 ms (0.4 × 250) after the
        // previous one.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(GetAnimation.getAlphaAnimation(0, 1, 250));
        set.addAnimation(GetAnimation.getTranslateAnim(0, 0, -1, 0, 250, Animation.RESTART));
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.4f);
        set.setInterpolator(new LinearInterpolator());
        lvContent.setLayoutAnimation(controller);
    }

    private void renderHeader() {

        Bundle imageExtra=new Bundle();
        GlideUtils glideUtils=new GlideUtils();
        // The header image is loaded with an empty extras bundle.
        glideUtils.setHeaderImage(mContext, headerBackground, ivHeaderBG,imageExtra);
        // This also refreshes CURRENT_DISPLAY_WIDTH, which renderBackgroud reads right after.
        DisplayUtils.setCurrentScreenDimension(mContext);
        int displayWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH;
        int headerWidth = displayWidth - 150;

        if (showHeaderText) {
            tvTitle.setText(menuTitle);
            tvTitle.setTextColor(TextUtils.parseStringToColor(headerTextColor, "#ffffff"));
        } else {
            // INVISIBLE rather than GONE keeps the title's space, so the header layout does not
            // shift.
            tvTitle.setVisibility(View.INVISIBLE);

        }

    }

    private void renderBackgroud()
    {
        Bundle budnle=new Bundle();
        // The background image is capped at the display width measured in renderHeader.
        budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH);
        GlideUtils glideUtils=new GlideUtils();
        glideUtils.setBackgroundImage(mContext,bgImagePath,ivBG,budnle);
        // The pressed-row highlight comes from getSelectedItemDrawable.
        lvContent.setSelector(getSelectedItemDrawable());
    }





    @Override
    protected String getIconImageKey() {
        return "IconImage";
    }

    @Override
    protected void setComponentUI() {
        // Order matters: renderHeader updates the screen dimensions that renderBackgroud reads.
        renderHeader();
        renderBackgroud();
    }

    @Override
    protected void setAdapter() {
        lvContent.setAdapter(new ListItemAdapter(mContext, R.layout.mn01listviewitems, menuList));
        // The shared component data is cleared once the list is bound to the adapter.
        PapyrusConst.CURRENT_COMPONENT_DATA = null;

    }

    /**
     * Builds each row's look once per inflated view and rebinds caption, overlay and icon on every
     * call.
     */
    class ListItemAdapter extends ArrayAdapter<MenuList> implements GlideListener {

        private List<MenuList> mMenuList;
        private LayoutInflater inflater;
        private int resourceid;

        RelativeLayout.LayoutParams ivBGParam, iconParam,captionParam;
        private int itemHeight;
        private int tabArrowImageHeight, mobArrowImageHeight;
        private int captionTextColor;
        private int fontSize;
        private Drawable itemBgDrawable;
        private GlideLib glideLib;
        /**
         * Icon loads are capped at 150 px wide.
         */
        private Bundle iconImageExtra = new Bundle();

        private String arrowImage;


        ListItemAdapter(Context context, int viewResourceId, List<MenuList> mMenuList) {

            super(context, viewResourceId, mMenuList);
            iconImageExtra.putInt("maxWidth", 150);
            Bundle arrowExtra = new Bundle();
            // Resolves the outer activity's arrowImage to a storage path once, for all rows.
            arrowImage = FileUtils.getSDCardPathOf(MN01.this.arrowImage);

            if (!btnBackground.startsWith("#")) {
            }
            // Recomputes menuTextWidth each time an adapter is created.
            setMenuTVWidth();
            resourceid = viewResourceId;
            this.mMenuList = mMenuList;
            inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            fontSize = PapyrusConst.layoutHeights.getMenuFontSize();
            try {
                // An unparseable or null textcolor falls back to black.
                captionTextColor = Color.parseColor(textcolor);
            } catch (Exception e) {
                captionTextColor = Color.BLACK;
            }

            initParams();
        }

        private void initParams() {
            itemHeight = PapyrusConst.layoutHeights.getMenuComponenentItemHeight();
            tabArrowImageHeight = (int) (20 * PapyrusConst.DISPLAY_DENSITY);
            mobArrowImageHeight = (int) (15 * PapyrusConst.DISPLAY_DENSITY);

            // The icon is a square whose side equals the item height.
            int iconDimention =  (int) (itemHeight * 1.0f);

            iconParam = new RelativeLayout.LayoutParams(iconDimention, iconDimention);

            captionParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MenuItemViewHolder viewHolder;
            MenuList mList = mMenuList.get(position);

            // Only freshly inflated rows get the one-time setup; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {

                // With a null parent the root's XML layout params are not applied, so the row
                // height is set explicitly below.
                convertView = (RelativeLayout) inflater.inflate(resourceid, null);

                viewHolder = new MenuItemViewHolder();

                ImageView ivBg = (ImageView) convertView.findViewById(R.id.ivBackground);
                viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                viewHolder.tvCaption = (PTextView) convertView.findViewById(R.id.tvCaption);
                viewHolder.falternateColors=(FrameLayout) convertView.findViewById(R.id.falternateColors);


                // The same params object is given to the alternate-colour overlay, so both span
                // exactly itemHeight.
                ivBGParam = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
                ivBGParam.height =itemHeight;
                ivBg.setLayoutParams(ivBGParam);
                viewHolder.falternateColors.setLayoutParams(ivBGParam);

                viewHolder.tvCaption.setTypeFace(Typeface.NORMAL);
                viewHolder.tvCaption.setTextSize(fontSize);
                viewHolder.tvCaption.setTextColor(captionTextColor);


                ivBg.setBackgroundColor(menuItembgColor);

                // A value starting with "#" means a plain colour. Anything else is treated as an
                // image file path and loaded over the row.
                if (btnBackground.startsWith("#")) {
                     ivBg.setBackgroundColor(menuItembgColor);
                } else {
                    File file=new File(FileUtils.getSDCardPathOf(btnBackground));
                    GlideLib glideLib = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, null);
                    glideLib.loadImageInto(ivBg, this);
                }


                ImageView imgArrow = (ImageView) convertView.findViewById(R.id.ivArrow);

                File arrow=new File(arrowImage);
                GlideLib glideLib = new GlideLib(mContext, arrow, PapyrusConst.SCREEN_WIDTH, null);
                glideLib.loadImageInto(imgArrow, this);
                // The arrow is 20 dp on tablets and 15 dp on phones; at density 2.0 that is 40 px
                // or 30 px.
                if (PapyrusConst.IS_TABLET) {
                    ((ImageView) convertView.findViewById(R.id.ivArrow)).getLayoutParams().height = tabArrowImageHeight;
                    ((ImageView) convertView.findViewById(R.id.ivArrow)).getLayoutParams().width = tabArrowImageHeight;

                } else {
                    ((ImageView) convertView.findViewById(R.id.ivArrow)).getLayoutParams().height = mobArrowImageHeight;
                    ((ImageView) convertView.findViewById(R.id.ivArrow)).getLayoutParams().width = mobArrowImageHeight;
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MenuItemViewHolder) convertView.getTag();

            }

            DisplayUtils.setCurrentScreenDimension(mContext);
            // Set on every bind, because a recycled view still shows the previous row's caption.
            viewHolder.tvCaption.setText(mList.caption.toString());
            // Even positions hide the overlay and odd ones show it: row 0 plain, row 1 shaded, row
            // 2 plain.
            viewHolder.falternateColors.setVisibility(position % 2 == 0 ? View.GONE : View.VISIBLE);
            // All rows share one square params instance.
            viewHolder.ivIcon.setLayoutParams(iconParam);

            GlideLib glideLib =new GlideLib(mContext);
            // The icon path is resolved and loaded on every bind, so a recycled row gets its own
            // icon.
            glideLib.setTitleImgUrl(FileUtils.getContentPath(mContext,mList.iconImage));
            glideLib.loadImageInto(viewHolder.ivIcon, this);


            return convertView;
        }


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

    //region list view click event

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Reads the entry from the adapter, which holds the same list as menuList.
            MenuList menulist = (MenuList) parent.getAdapter().getItem(position);

            // For generated entries, the id passed to StructureContentData is the entry's guID
            // with "_sc_" appended, along with its data id, caption, template path and data
            // source.
            if (menulist.isGenerated) {

                bundleStructured.putSerializable("structureContentExtra", new StructureContentData(menulist.dataId, (menulist.guID + "_sc_"),
                        menulist.caption,scTemplatePath,menulist.dataSrc));
                PapyrusBaseLibraryActivity.startActivityWithClassName(mContext, "net.dravafen.papertrell.components.freeflowcontent.FF01",bundleStructured);
            } else {
                // Non-generated entries index menuList by position directly, matching the
                // adapter's order.
                trackEvent(menuList.get(position).caption);
                Bundle bundle = new Bundle();
                bundle.putString("ActionParameters", menulist.actionParams);
                bundle.putString("Caption", menuList.get(position).caption);
                bundle.putString("InternalLink", menuList.get(position).internalLink);
                bundle.putString("XmlFile", menuList.get(position).xmlFile);
                PapyrusBaseLibraryActivity.startComponent(mContext, menulist.action, bundle,false);
            }
        }
    };

    private void trackEvent(String action) {
        Map<String, String> args = new HashMap<>();
        // Records one key-value pair: the component's instanceId mapped to the tapped caption.
        args.put(instanceId, action);
        TrackEvent(args, mContext);
    }

    //endregion

    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {

    }

    @Override
    public void onLoadingComplete(Bitmap loadedImage, int height, int weight) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // References are released once the activity is destroyed.
        lvContent = null;
        ivHeaderBG = null;
        ivBG = null;
        tvTitle = null;
        flTitleContainer = null;
        mContext = null;
        System.gc();
        Runtime.getRuntime().gc();
    }
}
