/*
 * Keeps one shared set of home-screen appearance settings that other code reads through
 * getInstance. setHomeComponentProperties fills it from a string-keyed property map: it turns text
 * flags into View.VISIBLE or View.GONE, turns the header text colour into a colour int, and picks
 * a logo drawable from that colour's brightness. Other values are stored as raw strings. Getters
 * return whatever the last map load or path setter stored, so they should be read after
 * setHomeComponentProperties has run.
 */
package net.dravafen.papertrell.baselibrary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import java.util.HashMap;

import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.Utils;

public class HomeComponentProperties {

	/**
	 * Created eagerly when the class loads, so every getInstance call returns this same object and
	 * its settings are shared everywhere.
	 */
	private static HomeComponentProperties instance = new HomeComponentProperties();
	private String headerBG;
	private String bgImagePath;
	private String buttonTextColor;
	private String headerTitle;
	private int headertextVisibility;
	private String mainSectionCaptionBGColor;
	private String appbarCaptionBGColor;
	private String AppbarPath;
	private String infoImagePath;
	private int headerTextColor;
	private Bitmap bmpHomeScreenBG;

	private Bitmap bmpHeaderBG;
	private int mBlurbBtnBackground;
	private int captionVisiblity;
	private int appBarCaptionVisiblity;
	private boolean showTitleNameText = false;
	private String firstTimePopup =null;
	private String startUpComponentUrl = null;

	/**
	 * The empty strings only last until the first map load, because a missing key in HashMap.get
	 * puts null into these fields.
	 */
	private HomeComponentProperties() {
		headerBG = "";
		bgImagePath = "";
		buttonTextColor = "";
		headerTitle = "";
		mainSectionCaptionBGColor = "";
	}

	public static HomeComponentProperties getInstance() {
		return instance;
	}

	/**
	 * Fields are overwritten on each call, except firstTimePopup and startUpComponentUrl, which
	 * keep their earlier value when their keys are absent.
	 */
	public void setHomeComponentProperties(
			HashMap<String, String> mapProperty) {
		
		infoImagePath=mapProperty.get("InfoImage");

		headerBG = mapProperty.get("HeaderBackground");

		String showHeader = mapProperty.get("ShowHeaderText");
		// A missing flag becomes "false" so the equalsIgnoreCase calls cannot throw. Only
		// "visible" or "true", in any case, gives VISIBLE: "TRUE" shows the header text, "yes"
		// hides it.
		if(showHeader == null)
			showHeader = "false";
		headertextVisibility = (showHeader.equalsIgnoreCase("visible") || showHeader
				.equalsIgnoreCase("true")) ? View.VISIBLE : View.GONE;

		headerTitle = mapProperty.get("HeaderText");
		// parseBoolean returns false for null or any text other than "true" in any case.
		showTitleNameText = Boolean.parseBoolean(mapProperty.get("ShowTitleNameText"));

		// Missing or non-hex header text colours fall back to white
		String headerTextColor = mapProperty.get("HeaderTextColor");
		// A value that starts with '#' but is not a valid colour, such as "#zz", still reaches
		// Color.parseColor, which throws IllegalArgumentException.
		if ((headerTextColor == null) || !headerTextColor.startsWith("#")) {
			this.headerTextColor = Color.parseColor("#ffffff");
		} else {
			this.headerTextColor = Color.parseColor(headerTextColor);
		}

		// The same visible/true test as the header flag decides the main caption visibility.
		String currCaptionvisibility = Utils.getKeyValue(mapProperty,
				"CaptionVisibility", "visible");
		captionVisiblity = (currCaptionvisibility.equalsIgnoreCase("visible") || currCaptionvisibility
				.equalsIgnoreCase("true")) ? View.VISIBLE : View.GONE;

		bgImagePath = mapProperty.get("BgImage");
		AppbarPath = mapProperty.get("AppbarBackground");
		String appCaptionVisibility = Utils.getKeyValue(mapProperty,
				"AppBarCaptionVisibility", "visible");
		appBarCaptionVisiblity = (appCaptionVisibility.equalsIgnoreCase("visible") || appCaptionVisibility.equalsIgnoreCase("true")) ? View.VISIBLE : View.GONE;
		mainSectionCaptionBGColor = mapProperty
				.get("MainsectionCaptionBackground");
		appbarCaptionBGColor = mapProperty
				.get("AppbarCaptionBackground");
		// ButtonTextColor takes priority; MainSectionButtonTextColor is used only when
		// ButtonTextColor is missing or maps to null.
		if(mapProperty.get("ButtonTextColor") == null)
			buttonTextColor = mapProperty.get("MainSectionButtonTextColor");
		else
			buttonTextColor = mapProperty.get("ButtonTextColor");

		// This uses the already resolved header text colour, so it must stay after that
		// assignment. A brightness of exactly 130 still selects the hover drawable.
		if(ColorUtils.getBrightness(this.headerTextColor) > 130)
			mBlurbBtnBackground = R.drawable.papertrell_logo_normal;
		else
			mBlurbBtnBackground = R.drawable.papertrell_logo_hover;
		
		if(mapProperty.containsKey("FirstTimePopup")) {
			firstTimePopup = mapProperty.get("FirstTimePopup").toString();
		}
		
		// Both conditions must hold: the StartUpComponent key must be present and
		// StartUpInternalLink must be non-null. The URL comes from StartUpInternalLink.
		if(mapProperty.containsKey("StartUpComponent") && mapProperty.get("StartUpInternalLink") != null) {
			startUpComponentUrl = mapProperty.get("StartUpInternalLink").toString();
		}
		
	}

	public int getMBbtnbackground() {
		return mBlurbBtnBackground;
	}
	
	public String getMainSectionCaptionbackground() {
		return mainSectionCaptionBGColor;
	}

	public String getAppBarCaptionBG() {
		return appbarCaptionBGColor;
	}

	public int getHeadertextVisibility() {
		return headertextVisibility;
	}

    public String getAppbarPath(){
        return AppbarPath;
    }

	public String getHeaderImagePath() {
		return headerBG;
	}

	public String getBgImagePath() {
		return bgImagePath;
	}

	public String getButtonTextColor() {
		return buttonTextColor;
	}
	public String getHeaderTitle() {
		return headerTitle;
	}

	public int getHeaderTextColor() {
		return headerTextColor;
	}
	
	public Bitmap getBmpHomeScreenBG() {
		return bmpHomeScreenBG;
	}

	public int getMainCaptionVisiblity() {
		return captionVisiblity;
	}

	public int getAppBarCaptionVisiblity() {
		return appBarCaptionVisiblity;
	}

	/**
	 * Replaces the path from the last map load until setHomeComponentProperties runs again.
	 */
	public void setBgImagePath(String imgUrl) {
		bgImagePath = imgUrl;
	}

	public void setHeaderImagePath(String imgUrl) {
		headerBG = imgUrl;
	}
	
	public boolean getTitleNameTextVisibility(){
		return showTitleNameText;
	}
	
	public String getFirstTimePopup() {
		return firstTimePopup;
	}
	
	public String getStartUpComponentUrl() {
		return startUpComponentUrl;
	}

}
