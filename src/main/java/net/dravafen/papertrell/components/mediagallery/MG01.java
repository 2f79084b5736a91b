/*
 * Shows an image-gallery menu: it builds a list of folders from the component's XML and opens a
 * separate image-gallery screen for the one the user picks. After the base activity calls
 * setComponentUI, the code draws the header and background, parses the folder list, and then
 * decides whether to skip the list. It skips the list and opens the gallery directly when the
 * launch bundle names a valid group, or when there is exactly one folder and it has content. The
 * chosen folder is kept in the static currentList before any gallery start, because the intent
 * carries only the images and an item index.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.ContentParser;
import net.dravafen.papertrell.baselibrary.MenuItem;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.MapUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class MG01 extends MGBaseActivity {

    /**
     * Static, so it is readable without an instance of this screen; it is set to the chosen folder
     * before every gallery start.
     */
    public static MenuItem currentList = null;
    private static final String MG01_ITEM_INDEX = "itemIndex";
    private static final String MG01_GROUP_INDEX = "groupIndex";
    private PTextView txtHeader;

    /**
     * Set in createFolders when the list can be skipped; setComponentUI reads it right after to
     * decide whether to open the gallery.
     */
    private Boolean showImageGallery = false;

    private ArrayList<MenuItem> folderList = new ArrayList<MenuItem>();
    private ImageView ivHeaderBG;
    private ImageView ivheaderShadow;

    private FrameLayout flHeaderContent;
    private GlideLib glideLib;
    private ContentParser contentParser;
    private ListView lvContent;
    private ImageView ivBackgroud;

    private Bundle extra;
    /**
     * Both indexes stay -1 unless a launch bundle supplies values that pass the range checks in
     * createFolders.
     */
    private int groupIndex = -1;
    private int itemIndex = -1;
    /**
     * Rows marked isGroup act as section headers and ignore taps; a folder with an empty
     * contentlist shows a toast instead of opening an empty gallery.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
            MenuItem menulist = (MenuItem) list.getAdapter().getItem(pos);

            if (!menulist.isGroup) {
                if (menulist.contentlist.size() <= 0) {
                    Utils.showToast(mContext, mContext.getResources().getString(R.string.no_images_message));
                } else {
                    currentList = menulist;
                    trackEvent(menulist.caption);
                    startImageGallery();
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance closes itself rather than rebuilding, so the screen is only ever
        // built from a fresh launch.
        if (savedInstanceState != null) {
            finish();
        } else {
            setContentView(R.layout.mg01);
            Utils.setHardWareFlags(getWindow());
            init();
            setLayoutParams();
            setListViewAnimation();
        }
    }

    private void init() {
        flHeaderContent = (FrameLayout) findViewById(R.id.flHeaderContent);
        lvContent = (ListView) findViewById(R.id.lvContent);
        lvContent.setOnItemClickListener(onItemClick);
        lvContent.setVerticalScrollBarEnabled(false);
        // The empty view appears whenever the adapter has no rows, which is how the "no images"
        // message is shown for the empty-list case in createFolders.
        lvContent.setEmptyView(setEmptyView(lvContent, mContext.getResources().getString(R.string.no_images_message)));
        ivBackgroud = (ImageView) findViewById(R.id.ivBG);
        ivHeaderBG = (ImageView) findViewById(R.id.ivHeaderBG);
        ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
        txtHeader= (PTextView) findViewById(R.id.txtHeader);
        GlideUtils glideUtils =new GlideUtils();
        glideUtils.setheadershadowImg(mContext, ivheaderShadow);
        contentParser = new ContentParser();
        extra = new Bundle();
    }

    private void setLayoutParams() {
        // The header height comes from the shared layout constants, so this screen's top bar
        // matches the other screens.
        RelativeLayout.LayoutParams headerParam = (RelativeLayout.LayoutParams) flHeaderContent.getLayoutParams();
        headerParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        flHeaderContent.setLayoutParams(headerParam);
    }

    private void renderHeader (){

        Bundle bundle =new Bundle();
        GlideUtils glideUtils =new GlideUtils();
        glideUtils.setHeaderImage(mContext, headerBG, ivHeaderBG, null);
    }

    private void setListViewAnimation() {
        // Each row fades in from alpha 0 to 1 while sliding down from one own height above its
        // place.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(GetAnimation.getAlphaAnimation(0, 1, 250));
        set.addAnimation(GetAnimation.getTranslateAnim(0.0f, 0.0f, -1.0f, 0.0f, 250, Animation.RELATIVE_TO_SELF));
        // The 0.4 delay is a fraction of the animation's duration, so row starts are staggered;
        // for a 250 ms set that is 100 ms between rows.
        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.4f);
        // Setting the interpolator after building the controller still takes effect, because the
        // controller holds this same set.
        set.setInterpolator(new LinearInterpolator());
        lvContent.setLayoutAnimation(controller);
    }


    private void renderBackground() {
        lvContent.setSelector(getSelectedItemDrawable());
        GlideUtils glideUtils =new GlideUtils();
        glideUtils.setBackgroundImage(mContext, galleryBackground, ivBackgroud, extra);
        DisplayUtils.setCurrentScreenDimension(mContext);
        int displayWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH;
        // The header text is fitted into the display width less 150 pixels; on a 1080-pixel-wide
        // screen that leaves 930.
        int tvWidth = displayWidth - 150;

        txtHeader.setVisibility(showHeaderText ? View.VISIBLE : View.INVISIBLE);
        if (showHeaderText) {
            TextUtils.setTVValue(txtHeader, headerText, tvWidth);
            // If headerTextColor cannot be parsed, white is used.
            txtHeader.setTextColor(TextUtils.parseStringToColor(headerTextColor, "#ffffff"));
        } else {
            txtHeader.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setMenuTVWidth runs only when rotation is enabled, since otherwise the width cannot
        // change.
        if (PapyrusConst.ALLOW_SCREEN_ROTATION)
            setMenuTVWidth();
    }

    private void createFolders()
    {

        Utils.Logd("exp ","logxmlexp "+exp);
        // Folders come from the "groups" node under the component's XML path; a null result leaves
        // the list unset.
        folderList = contentParser.parseImageGallery(exp + "/groups", componentData.getXmlParser());

        if (folderList != null) {

            // checking for extras from activity bundle for passing group and item index to showImageGallery
            Bundle mBundle = getIntent().getBundleExtra("BundleExtra");
            // A launch can request a folder in two ways: a serialized map under "hashMapExtra", or
            // a "key=value" style string under "ActionParameters". When both are present, the
            // action parameters are read second and overwrite the indexes.
            if (mBundle != null) {
                HashMap<String, Object> mapExtras = (HashMap<String, Object>) mBundle.getSerializable("hashMapExtra");
                if (mapExtras != null) {
                    if (mapExtras.containsKey(MG01_GROUP_INDEX))
                        groupIndex = Integer.valueOf(mapExtras.get(MG01_GROUP_INDEX).toString());
                    if (mapExtras.containsKey(MG01_ITEM_INDEX))
                        itemIndex = Integer.valueOf(mapExtras.get(MG01_ITEM_INDEX).toString());

                    // The group must be a real index, and the item must be below that group's
                    // content size. For example, with 3 folders, groupIndex 1 and itemIndex 4, it
                    // passes only if folder 1 has at least 5 items. A missing item index of -1
                    // always passes this test.
                    if (groupIndex >= 0 && groupIndex < folderList.size()) {
                        if (itemIndex < folderList.get(groupIndex).contentlist.size()) {
                            currentList = folderList.get(groupIndex);
                            showImageGallery = true;
                        } else {
                            groupIndex = -1;
                            itemIndex = -1;
                        }
                    } else {
                        groupIndex = -1;
                        itemIndex = -1;
                    }
                }
                // Missing keys default to "-1", which fails the group range check and leaves the
                // list shown.
                String actionParameters = mBundle.getString("ActionParameters");
                if (actionParameters != null) {
                    HashMap<String, String> mapActionParams = (HashMap) MapUtils.convertToMap(actionParameters);
                    groupIndex = Integer.valueOf(Utils.getKeyValue(mapActionParams, MG01_GROUP_INDEX, "-1"));
                    itemIndex = Integer.valueOf(Utils.getKeyValue(mapActionParams, MG01_ITEM_INDEX, "-1"));
                    if (groupIndex >= 0 && groupIndex < folderList.size()) {
                        if (itemIndex < folderList.get(groupIndex).contentlist.size()) {
                            currentList = folderList.get(groupIndex);
                            showImageGallery = true;
                        } else {
                            groupIndex = -1;
                            itemIndex = -1;
                        }
                    } else {
                        groupIndex = -1;
                        itemIndex = -1;
                    }
                }
            }
            // Fallback when no folder was requested: exactly one folder with content opens
            // directly. More than one folder fills the list. Otherwise, including a single empty
            // folder, an empty adapter makes the empty view show the no-images message.
            if (!showImageGallery) {
                if (folderList.size() == 1 && folderList.get(0).contentlist.size() > 0) {
                    showImageGallery = true;
                    currentList = folderList.get(0);
                } else if (folderList.size() > 1) {
                    lvContent.setAdapter(new MG01ListAdapter(mContext, R.layout.mg01listitem, folderList));
                }
                else if(folderList.size()>= 0)
                {
                    lvContent.setAdapter(new MG01ListAdapter(mContext, R.layout.mg01listitem, new ArrayList<MenuItem>()));
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void trackEvent(String action)
    {
        Map<String, String> args = new HashMap<String, String>();
        // The event is keyed by this component's instanceId, with the tapped folder's caption as
        // the value.
        args.put(instanceId, action);
        Utils.Logv(instanceId, "Tracking-MG02 - instanceid");
        PapyrusBaseLibraryActivity.TrackEvent(args, mContext);
    }

    private void startImageGallery() {
        Intent intent = new Intent(mContext, ImageGallery.class);
        intent.putExtra("bgImage", galleryBackground.toString());
        intent.putExtra("headerBG", headerBG.toString());
        // itemIndex is -1 when the gallery is opened by a tap or by the single-folder fallback.
        intent.putExtra("itemIndex", itemIndex);
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setComponentUI() {

        renderHeader();
        renderBackground();
        createFolders();
        // When a direct jump was chosen, this menu closes itself and only the gallery remains on
        // screen.
        if (showImageGallery) {
            finish();
            startImageGallery();
        }
    }

    /**
     * Row adapter used by this screen; here its simple name refers to this inner class, which also
     * reads the activity's fields such as menuItembgColor.
     */
    public class MG01ListAdapter extends ArrayAdapter<MenuItem> {
        private List<MenuItem> folderList;
        private Context mContext;
        private LayoutInflater inflater;
        private int resourceid;
        private AbsListView.LayoutParams mItemParam;
        private int fontSize;
        private Drawable menuitemDrawable;

        public MG01ListAdapter(Context context, int resourceID, List<MenuItem> folder) {
            super(context, resourceID, folder);
            resourceid = resourceID;
            folderList = folder;
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            fontSize = PapyrusConst.layoutHeights.getMenuFontSize();
            mItemParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PapyrusConst.layoutHeights.getMenuComponenentItemHeight());

            if (!buttonBackground.startsWith("#"))
                ;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View gridItemView = null;
            if (convertView == null) {
                gridItemView = (LinearLayout) inflater.inflate(resourceid, null);
            } else {
                gridItemView = convertView;
            }

            // Each row view is locked while it is filled, so its child views are updated as one
            // step.
            synchronized (gridItemView) {
                MenuItem currFolder = folderList.get(position);

                PTextView tvCaption= (PTextView) gridItemView.findViewById(R.id.tvCaption);
                ImageView menuItemBg = (ImageView) gridItemView.findViewById(R.id.ivBackground);
                FrameLayout falternateColor = (FrameLayout) gridItemView.findViewById(R.id.falternateColors);
                // The alternate-colour overlay is hidden on even rows and shown on odd ones: row 0
                // plain, row 1 shaded, row 2 plain.
                falternateColor.setVisibility(position % 2 == 0 ? View.GONE : View.VISIBLE);
                menuItemBg.setBackgroundColor(menuItembgColor);
                menuItemBg.setImageDrawable(menuitemDrawable);

                // Group headers get yellow captions from groupName, and folders get white captions
                // from folderName, both at the menu font size.
                if (currFolder.isGroup) {
                    tvCaption.setText(currFolder.groupName);
                    tvCaption.setTextColor(Color.YELLOW);
                    tvCaption.setTextSize(fontSize);
                } else {
                    tvCaption.setText(currFolder.folderName);
                    tvCaption.setTextColor(Color.WHITE);
                    tvCaption.setTextSize(fontSize);
                }

                gridItemView.setLayoutParams(mItemParam);
                return gridItemView;
            }
        }
    }
}
