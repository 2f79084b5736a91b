/*
 * Base activity for menu components. It reads menu settings and menu items from the current
 * component data and hands them to a subclass. onCreate shows a loading dialog and starts a worker
 * thread. That thread parses the component properties into protected fields and posts
 * setComponentUI, then parses the Menu objects into menuList and posts the dialog dismissal and
 * setAdapter. Both posts go to the UI thread in that order, so a subclass draws its chrome before
 * it binds its list. A subclass supplies those two calls plus the key under which each item's icon
 * is stored.
 */
package net.dravafen.papertrell.components.menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

public abstract class MNBaseActivity extends PapyrusBaseLibraryActivity {
    protected String bgImagePath;
    protected String headerBackground;
    protected ProgressDialog pdLoader;
    protected String menuTitle;
    protected String textcolor;
    protected String headerTextColor;
    protected String btnBackground;
    protected String headerText;
    protected String scTemplatePath = null;
    protected String arrowImage = "";
    protected String instanceId;
    protected Context mContext;
    protected int captionVisiblity = View.VISIBLE;
    protected int captionBackground;
    protected int menuItembgColor;
    protected ComponentData componentData;
    protected ArrayList<MenuList> menuList = new ArrayList<MenuList>();
    protected Drawable drSelectedItemColor;


    protected String strCaptionVisibility;
    protected HashMap<String, String> mapPropertyList;
    protected boolean showHeaderText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setHardWareFlags(getWindow());
        DisplayUtils.setScreenConfiguration(this);
        initialize();
        pdLoader = new ProgressDialog(mContext);
        pdLoader.setMessage(getResources().getString(R.string.loader_msg_loading));
        pdLoader.show();

        // Both parses run one after the other on this thread, so all property fields are set
        // before any menu item is parsed.
        new Thread(new Runnable() {

            @Override
            public void run() {
               parseComponentProperties();
               parseMenuItem();
            }
        }).start();
    }

    private void initialize() {
        this.mContext = this;
        this.componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
        // The instance id read from the intent becomes the key of tracked click events.
        this.instanceId = getIntent().getStringExtra("instnaceId");
    }

    private void parseComponentProperties() {
        ArrayList<HashMap<String, String>> propertymaplist = DataProcessor.parseProperties(
                "/sections/section[@name='ComponentProperties']/properties",
                componentData);
        // Only the first property map is used. With none, the fields keep their initial values,
        // and setComponentUI is still posted.
        if (propertymaplist != null && propertymaplist.size() > 0) {
            mapPropertyList = propertymaplist.get(0);
            scTemplatePath = Utils.getKeyValue(mapPropertyList, "Template", "");
            textcolor = Utils.getKeyValue(mapPropertyList, "ButtonTextColor", "#ffffff");
            btnBackground = Utils.getKeyValue(mapPropertyList, "ButtonBackground", "#cccccc");
            arrowImage = Utils.getKeyValue(mapPropertyList, "menuItemArrow", "");
            bgImagePath = Utils.getKeyValue(mapPropertyList, "BgImage", "");
            headerBackground = Utils.getKeyValue(mapPropertyList, "HeaderBackground", "");
            menuTitle = Utils.getKeyValue(mapPropertyList, "MenuTitle", "");
            headerText = Utils.getKeyValue(mapPropertyList, "HeaderText", "");
            headerTextColor = Utils.getKeyValue(mapPropertyList, "HeaderTextColor", "#ffffff");
            // parseBoolean accepts "true" in any letter case, so the default "False" and anything
            // else give false.
            showHeaderText = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "ShowHeaderText", "False"));

            strCaptionVisibility = Utils.getKeyValue(mapPropertyList, "CaptionVisibility", "");
            try {
                // An unparseable CaptionBackground becomes 0, which is fully transparent.
                this.captionBackground = Color.parseColor(Utils.getKeyValue(mapPropertyList, "CaptionBackground", "#00ffffff"));
            } catch (Exception e) {
                this.captionBackground = 0;
            }

            // Only the exact, lower-case value "hidden" hides captions.
            if (strCaptionVisibility.equals("hidden")) {
                captionVisiblity = View.INVISIBLE;
            }

            // A ButtonBackground without "#" is an image path. The colour is then 0, so the loaded
            // image shows without a tint.
            if (btnBackground.startsWith("#")) {
                try {
                    menuItembgColor = Color.parseColor(btnBackground);
                } catch (IllegalArgumentException e) {
                    menuItembgColor = 0;
                }
            } else {
                menuItembgColor = 0;
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setComponentUI();
            }

        });
    }


    /**
     * Builds the list selector from SelectedItemColor. The default is a translucent grey,
     * "#44bbbbbb".
     */
    protected Drawable getSelectedItemDrawable() {

        drSelectedItemColor = ColorUtils.getLVSelector(mContext, Utils.getKeyValue(mapPropertyList,
                "SelectedItemColor", "#44bbbbbb"));
        return drSelectedItemColor;
    }

    private void parseMenuItem() {
        String exp = "/sections/section[@name='Menu']/objects";
        ArrayList<HashMap<String, String>> propertymaplist = DataProcessor.parseProperties(exp,
                componentData);
        String iconImageName = getIconImageKey();
        if (propertymaplist != null) {
            // Each Menu object becomes one MenuList in document order. Order is stored but is not
            // used to sort the list here.
            for (HashMap<String, String> propertymap : propertymaplist) {

                int order = 0;
                try {
                    // A missing Order key makes get return null. The resulting exception is
                    // caught, and the order stays 0, as it does for a non-numeric value.
                    if (!propertymap.get("Order").equals("")) {
                        order = Integer.parseInt(propertymap.get("Order"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean isGenerated = false;
                if (propertymap.containsKey("IsGenerated")) {
                    isGenerated = Boolean.parseBoolean(Utils.getKeyValue(propertymap, "IsGenerated", "False"));
                }

                String dataSrc = Utils.getKeyValue(propertymap, "DataSrc", "");
                String dataId = Utils.getKeyValue(propertymap, "DataID", "");
                // Unlike DataSrc and DataID, these two are read raw, so a missing key leaves them
                // null rather than empty.
                String actionParams = propertymap.get("ActionParameters");
                String internalLink = propertymap.get("InternalLink");

                // The level defaults to 1, and a non-numeric Level also falls back to 1.
                if (propertymap != null && Utils.getKeyValue(propertymap, "Level", "1", true) != null) {
                    int level;
                    try {
                        level = Integer.parseInt(Utils.getKeyValue(propertymap, "Level", "1", true));
                    } catch (NumberFormatException e) {
                        level = 1;
                    }
                    // Caption, icon, action and XmlFile are also read raw and may be null.
                    menuList.add(new MenuList(order, propertymap.get("Caption"),
                            propertymap.get(iconImageName), propertymap.get("Action"), isGenerated, dataSrc, dataId, Utils.getKeyValue(propertymap, "UID", ""), actionParams, internalLink, propertymap.get("XmlFile"), level));
                }
            }
        }

        // The loader is dismissed and the list is bound together on the UI thread, after
        // setComponentUI has been posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pdLoader.dismiss();
                setAdapter();
            }

        });

    }

    @Override
    protected void onDestroy() {
        // A no-op when the loader was never created or has already been dismissed.
        super.onDestroy();

        if (pdLoader != null) {
            pdLoader.dismiss();
        }
    }

    /**
     * Called on the UI thread once the component properties have been parsed.
     */
    protected abstract void setComponentUI();

    /**
     * Called on the UI thread once menuList holds every parsed item.
     */
    protected abstract void setAdapter();

    /**
     * Returns the property name read from each Menu object to fill the item's icon image.
     */
    protected abstract String getIconImageKey();
}
