/*
 * Base activity for media gallery screens: it reads the component's configured properties and
 * hands them to a subclass to build its UI. onCreate sets the screen configuration, grabs the
 * current component data and instance id, then parses properties on a worker thread. When parsing
 * ends it posts setComponentUI to the UI thread, so subclasses can rely on the parsed fields
 * (colors, header settings, flags) being assigned before their UI code runs. Helpers for the
 * selected-item drawable, menu text width and an empty-list overlay read the same shared fields.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.ContentData;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

public abstract class MGBaseActivity extends PapyrusBaseLibraryActivity {


    /**
     * First property map from the ComponentProperties section; it is also read later by
     * getSelectedItemDrawable, so it must be parsed first.
     */
    protected HashMap<String,String> mapPropertyList;

    protected String exp = "";

    protected Context mContext;


    /**
     * Static, so the last parsed ButtonBackground is shared by every instance of any subclass; 0
     * means no valid "#" color was given.
     */
    public static int menuItembgColor = 0;
    protected String galleryBackground;
    protected String headerBG, headerText,headerTextColor;
    protected int menuTextWidth;
    protected Boolean showImageGallery = false;
    protected boolean showHeaderText, enableSwipe;
    // colors in hex values like #ff0000
    protected String buttonBackground = "";
    /**
     * Background defaults to 0 (transparent) and foreground to opaque white until a "#" value is
     * parsed.
     */
    protected int captionBackGround = 0, captionForeColor = 0xffffffff;
    protected Drawable drSelectedItemColor;
    protected String instanceId, strAlbumBg;


    protected ComponentData componentData;
    private FragmentManager fragManager = null;
    protected String strCaptionBg;
    protected String strCaptionForeColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayUtils.setScreenConfiguration(this);

        // initialize must run first because parseComponentProperties reads componentData on the
        // worker thread.
        initialize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                parseComponentProperties();
            }
        }).start();
    }


    private void initialize() {
        mContext = this;
        fragManager = getSupportFragmentManager();
        componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
        instanceId = getIntent().getStringExtra("instnaceId");
    }

    /**
     * Runs off the UI thread; setComponentUI is posted even when no properties were found, in
     * which case the fields keep their initial values.
     */
    private void parseComponentProperties() {
        ArrayList<HashMap<String, String>> propertymaplist =
                DataProcessor.parseProperties("/sections/section[@name='ComponentProperties']/properties", componentData);
        if (propertymaplist != null) {
            // Only the first map of the result is used.
            mapPropertyList = propertymaplist.get(0);
            exp = Utils.getKeyValue(mapPropertyList, "Content", "");
            galleryBackground = Utils.getKeyValue(mapPropertyList,"GalleryBackground","");
            headerBG = Utils.getKeyValue(mapPropertyList,"HeaderBackground","");
            headerText = Utils.getKeyValue(mapPropertyList,"HeaderText","");
            buttonBackground = Utils.getKeyValue(mapPropertyList,"ButtonBackground","#ffffff");
            strCaptionBg = Utils.getKeyValue(mapPropertyList,"CaptionBackground","");
            strCaptionForeColor=Utils.getKeyValue(mapPropertyList,"CaptionForeColor","");
            // Colors are parsed only when the text contains '#'; other values leave the defaults
            // in place.
            if(strCaptionBg!=null&&strCaptionBg.contains("#"))
                captionBackGround=Color.parseColor(strCaptionBg);
            if(strCaptionForeColor!=null&&strCaptionForeColor.contains("#"))
                captionForeColor=Color.parseColor(strCaptionForeColor);
            // A ButtonBackground without a leading '#' resets the shared color to 0 rather than
            // keeping an older value.
            if(buttonBackground.startsWith("#"))
                menuItembgColor = Color.parseColor(buttonBackground);
            else menuItembgColor = 0;
            headerTextColor= Utils.getKeyValue(mapPropertyList,"HeaderTextColor","#ffffff");
            strAlbumBg = Utils.getKeyValue(mapPropertyList, "AlbumArt", null);
            // Writes a static player flag, so this setting affects playback for the whole app, not
            // just this activity.
            PlayerConstants.CONTINUOUS_PLAY=Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "ContinuousPlay","true"));
            showHeaderText=Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "ShowHeaderText","True"));
            // The swipe flag is taken from the EnableDelete property and is off unless it parses
            // as true.
            enableSwipe=Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "EnableDelete","False"));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setComponentUI();
            }
        });
    }

    /**
     * Called on the UI thread once property parsing has finished.
     */
    protected abstract void setComponentUI();

    /**
     * Builds a list selector from SelectedItemColor, falling back to a translucent grey; it needs
     * mapPropertyList, so call it only from setComponentUI or later.
     */
    protected Drawable getSelectedItemDrawable() {
        drSelectedItemColor = ColorUtils.getLVSelector(mContext, Utils.getKeyValue(mapPropertyList, "SelectedItemColor", "#44bbbbbb"));
        return drSelectedItemColor;
    }



    /**
     * Refreshes the screen size first, then leaves 100 px for other menu content, e.g. a 1080 px
     * wide display gives 980.
     */
    protected void setMenuTVWidth() {
        DisplayUtils.setCurrentScreenDimension(mContext);
        menuTextWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH - 100;
    }


    /**
     * Empty hook; subclasses may override it.
     */
    public void updateQuickControl() {

    }

    /**
     * Adds a full-size, centered message over a translucent black background to the list's parent
     * and returns it so the caller can show or hide it; the list must already be attached to a
     * ViewGroup parent.
     */
    protected PTextView setEmptyView(ListView lvContent,String txtEmptyMsg) {
        PTextView tvEmptyMsg = new PTextView(this, null);
        tvEmptyMsg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        tvEmptyMsg.setText(txtEmptyMsg);
        tvEmptyMsg.setTextSize(PapyrusConst.IS_TABLET?24:18);
        tvEmptyMsg.setGravity(Gravity.CENTER);
        tvEmptyMsg.setBackgroundColor(Color.parseColor("#77000000"));
        ((ViewGroup)lvContent.getParent()).addView(tvEmptyMsg);
        return tvEmptyMsg;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Begins a fragment transaction on the activity's manager off the UI thread and reports
     * "EXECUTED"; the post-execute step does nothing.
     */
    public class initQuickControls extends AsyncTask<String, Void, String> {

        String fromPage = "";

        public initQuickControls(String from) {
            this.fromPage = from;
        }

        @Override
        protected String doInBackground(String... strings) {
            fragManager.beginTransaction();
            return "EXECUTED";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Callback for a clicked gallery item, passing the clicked view, its content data and whether
     * the click came from a book.
     */
    public interface MGInterface {
        public void onItemClicked(View v, ContentData contentData, boolean fromBook);
    }
}
