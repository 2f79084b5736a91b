/*
 * Lists the links of the phrase last tapped in HomeSearchActivity and opens the tapped link's
 * component, passing its selector as "queryString". It reuses the search screen's layout with the
 * search box hidden, and styles the background and header the same way. The links are read once,
 * during onCreate, from HomeSearchActivity's static currentSearchList. If that field is null, the
 * screen shows an empty list instead. Each row shows a link's componentName, which
 * HomeSearchActivity fills in before opening this screen.
 */
package net.dravafen.papertrell.components.homesearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.homescreen.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;

public class HomeSearchSubItems extends PapyrusBaseLibraryActivity implements GlideListener {

    private ListView lvitems;
    private ImageView ivBG, ivHeaderBG;
    private PTextView tvCaption;
    private Context mContext;
    private GlideLib glideLib;
    private ArrayList<SearchLinkItem> currentSearchList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the main search layout, so the same view ids exist; only the search box is
        // removed, in init.
        this.setContentView(R.layout.homesearchlayout);
        DisplayUtils.setScreenConfiguration(this);
        init();
        configUI();

        // The reference is taken once, so later reassignment of the static field does not change
        // what this screen shows.
        currentSearchList = HomeSearchActivity.currentSearchList;
        // A null hand-off, for example when this screen is started directly, falls back to an
        // empty list so the adapter and click handler still work.
        if (currentSearchList == null) {
            currentSearchList = new ArrayList<SearchLinkItem>();
        }

        SubListItemAdapter sublistITemAdapter = new SubListItemAdapter(mContext, R.layout.homesearchlistitem, currentSearchList);
        lvitems.setAdapter(sublistITemAdapter);
    }

    private void init() {
        mContext = this;
        lvitems = (ListView) findViewById(R.id.lvIndexitems);
        EditText etsearch = (EditText) findViewById(R.id.etsearch);
        // GONE removes the box from the layout entirely, so the list moves up under the header.
        etsearch.setVisibility(View.GONE);
        ivBG = (ImageView) findViewById(R.id.ivBG);
        ivHeaderBG = (ImageView) findViewById(R.id.ivHeaderBG);
        tvCaption = (PTextView) findViewById(R.id.tvCaption);

        lvitems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // Indexes the same list the adapter was given, so list positions and link
                // positions always match.
                SearchLinkItem linkItem = currentSearchList.get(pos);
                Bundle extras = new Bundle();
                extras.putString("queryString", linkItem.selector);
                PapyrusBaseLibraryActivity.startComponenetWithInstanceID(mContext, linkItem.componenetId, extras);
            }
        });
    }

    /**
     * Sets header title & background image
     */
    private void configUI() {
        GlideLib glideLib;
        // A '#' prefix means a colour string; any other value is a file path loaded by Glide at
        // screen width.
        if (HomeComponentProperties.getInstance().getBgImagePath().startsWith("#")) {
            ivBG.setBackgroundColor(Color.parseColor(HomeComponentProperties.getInstance().getBgImagePath()));
        } else {
            File ivBgfile = new File(FileUtils.getSDCardPathOf(HomeComponentProperties.getInstance().getBgImagePath()));
            glideLib = new GlideLib(mContext, ivBgfile, PapyrusConst.SCREEN_WIDTH, null);
            glideLib.loadImageInto(ivBG, this);
        }

        if (HomeComponentProperties.getInstance().getHeaderImagePath().startsWith("#")) {
            ivHeaderBG.setBackgroundColor(Color.parseColor(HomeComponentProperties.getInstance().getHeaderImagePath()));
        } else {
            File ivHeaderfile = new File(FileUtils.getSDCardPathOf(HomeComponentProperties.getInstance().getHeaderImagePath()));
            glideLib = new GlideLib(mContext, ivHeaderfile, PapyrusConst.SCREEN_WIDTH, null);
            glideLib.loadImageInto(ivHeaderBG,this);
        }

        if (HomeComponentProperties.getInstance().getHeaderTitle() != null) {
            tvCaption.setText(HomeComponentProperties.getInstance().getHeaderTitle().toString());
        }

        tvCaption.setTextSize(PapyrusConst.layoutHeights.getBookNameFontSize());
        tvCaption.setTextColor(HomeComponentProperties.getInstance().getHeaderTextColor());

        // The header height is applied here with the rest of the styling, and set to the shared
        // top-bar height.
        FrameLayout flHeaderContent = (FrameLayout) findViewById(R.id.flHeaderContent);
        LinearLayout.LayoutParams headerParam = (android.widget.LinearLayout.LayoutParams) flHeaderContent
                .getLayoutParams();
        headerParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        flHeaderContent.setLayoutParams(headerParam);
    }

    /**
     * Renders one SearchLinkItem per row with its componentName and fixed white text; rows are
     * recycled through convertView.
     */
    public class SubListItemAdapter extends ArrayAdapter<SearchLinkItem> {
        private List<SearchLinkItem> mSearchList = new ArrayList<SearchLinkItem>();
        private LayoutInflater mInflator;
        private int resourceid;

        public SubListItemAdapter(Context context, int resourceId, List<SearchLinkItem> objects) {
            super(context, resourceId, objects);
            resourceid = resourceId;
            mSearchList = objects;
            mInflator = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SearchLinkItem currentLinkItem = mSearchList.get(position);
            if (convertView == null) {
                convertView = (LinearLayout) mInflator.inflate(resourceid, null);

            }
            PTextView tvCaption = (PTextView) convertView.findViewById(R.id.tvCaptioin);
            tvCaption.setTextColor(Color.WHITE);
            // componentName is null for links whose names were never loaded, which can happen when
            // the list did not come through the main screen's tap handler.
            tvCaption.setText(currentLinkItem.componentName);
            return convertView;
        }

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

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
