/*
 * Holds one menu or app-bar entry's image, caption, colours and action data, and orders entries by
 * ascending order for sorting.
 */
package net.dravafen.papertrell.components.homescreen;

import android.graphics.drawable.Drawable;

public class MenuList implements  Comparable<MenuList> {
	public String bgImage;
	public String caption;
	public String action;
	public String captionBackground;
	public String textColor;
	public int order;
	public String actionParams = null;
	public String xmlFile;
	public String internalLink;
	public Drawable image;
	public String overLay;

	
	/**
	 * Used for app-bar items, so overLay stays null.
	 */
	public MenuList(
			int order,
			String caption,
			String bgimage,
			String captionBg,
			String textcolor,
			String action,
			String actionParams,
			String internalLink,
			String xmlFile) {
		this.order = order;
		this.caption = caption;
		this.bgImage=bgimage;
		this.captionBackground = captionBg;
		this.textColor = textcolor;
		this.action = action;
		this.actionParams = actionParams;
		this.internalLink = internalLink;
		this.xmlFile = xmlFile;
	}
	/**
	 * Used for main menu items, and it also carries an overlay image name.
	 */
	public MenuList(
			int order,
			String caption,
			String bgimage,
			String captionBg,
			String textcolor,
			String action,
			String actionParams,
			String internalLink,
			String xmlFile,String overLay) {
		this.order = order;
		this.caption = caption;
		this.bgImage=bgimage;
		this.captionBackground = captionBg;
		this.textColor = textcolor;
		this.action = action;
		this.actionParams = actionParams;
		this.internalLink = internalLink;
		this.xmlFile = xmlFile;
		this.overLay = overLay;
		
	}
	
	/**
	 * Sets no order, so it stays 0, and leaves the colours and overlay null.
	 */
	public MenuList(String bgImage, String action, String caption,
			String actionParams, String internalLink,String xmlFile) {
		this.bgImage = bgImage;
		this.action = action;
		this.caption = caption;
		this.actionParams = actionParams;
		this.internalLink = internalLink;
		this.xmlFile = xmlFile;
	}

	@Override
	public int compareTo(MenuList _menulist) {
		// Returns -1, 0 or 1 by comparing the ints directly, so large order values cannot overflow
		// as a subtraction could.
		return  _menulist.order > order ? -1 : (_menulist.order == order ? 0 : 1);
	}
}
