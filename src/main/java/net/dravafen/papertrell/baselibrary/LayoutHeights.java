/*
 * Works out fixed pixel sizes for bars, list items and icons when the object is built. Each
 * phone-size base value is multiplied by the display density and by 1.3 on tablets, then truncated
 * to int. Font sizes are chosen separately from the tablet and resolution flags and are not scaled
 * by density. Getters just return the stored values.
 */
package net.dravafen.papertrell.baselibrary;

public class LayoutHeights {

	/**
	 * Base sizes for phones, before density and tablet scaling.
	 */
	private static final int TOPBAR_HEIGHT_SMALL = 44;
	private static final int BOTTOMBAR_HEIGHT_SMALL = 84;
	private static final int MENUCOMPONENT_MENU_HEIGHT_SMALL = 60;
	private static final int NORMAL_LIST_ITEM_HEIGHT_SMALL = 48;
	private static final int HOME_APP_MENU_ICON_HEIGHT_SMALL = 46;
	private static final int HS05_MENU_ICON_HEIGHT_SMALL = 60;

	private int topBarHeight;
	private int contentHeight;
	private int bottomBarHeight;
	private int menuComponentItemHeight;
	private int bookNameFontSize;
	private int normalListItemHeight;
	private int menuFontSize;
	private int appBarMenuIconSize;
	private int HS05iconsize;

	public LayoutHeights() {
		setMenuFontSize();
		setBookNameFontSize();

		// Tablets get larger bars and icons
		float ratio = 1.0f;
		// For example, at density 2.0 the top bar is 44 × 2.0 = 88 px on a phone and 1.3 × 44 ×
		// 2.0 = 114.4, truncated to 114, on a tablet.
		if (PapyrusConst.IS_TABLET) {
			ratio = 1.3f;
		}
		setTopBarHeight((int) (ratio * TOPBAR_HEIGHT_SMALL * PapyrusConst.DISPLAY_DENSITY));
		setBottomBarHeight((int) (ratio * BOTTOMBAR_HEIGHT_SMALL * PapyrusConst.DISPLAY_DENSITY));
		setMenuComponentItemHeight((int) (ratio
				* MENUCOMPONENT_MENU_HEIGHT_SMALL * PapyrusConst.DISPLAY_DENSITY));
		setNormalListItemHeight((int) (ratio
				* NORMAL_LIST_ITEM_HEIGHT_SMALL * PapyrusConst.DISPLAY_DENSITY));
		setAppBarIconSize((int) (ratio
				* HOME_APP_MENU_ICON_HEIGHT_SMALL * PapyrusConst.DISPLAY_DENSITY));
		setHS05IconSize((int)(ratio
				* HS05_MENU_ICON_HEIGHT_SMALL * PapyrusConst.DISPLAY_DENSITY));
	}

	private void setTopBarHeight(int topBarHEight) {
		this.topBarHeight = topBarHEight;
	}

	private void setContentHeight(int contentHeight) {
		this.contentHeight = contentHeight;
	}

	private void setBottomBarHeight(int bottomBarHeight) {
		this.bottomBarHeight = bottomBarHeight;

	}

	private void setMenuComponentItemHeight(int menuItemHeight) {
		this.menuComponentItemHeight = menuItemHeight;
	}

	private void setNormalListItemHeight(int height) {
		this.normalListItemHeight = height;
	}

	/**
	 * These are fixed numbers. A tablet with extra-high resolution gets 18, which is smaller than
	 * the 25 used on other tablets. Phones get 15.
	 */
	private void setMenuFontSize() {
		if (PapyrusConst.IS_TABLET) {
			if (PapyrusConst.IS_EXTRA_HIGH_RESOLUTION) {
				menuFontSize = 18;
			} else {
				menuFontSize = 25;
			}
		} else {
			menuFontSize = 15;
		}
	}

	public int getMenuFontSize() {
		return menuFontSize;
	}

	private void setBookNameFontSize() {
		if (PapyrusConst.IS_TABLET) {
			bookNameFontSize = 25;
		} else {
			bookNameFontSize = 17;
		}
	}
	private void setAppBarIconSize(int size) {
		this.appBarMenuIconSize = size;
	}
	private void setHS05IconSize(int size) {
		this.HS05iconsize = size;
	}
	

	public int getTopBarHeight() {
		return topBarHeight;
	}

	public int getContentHeight() {
		return contentHeight;
	}

	public int getBottomBarHeight() {
		return bottomBarHeight;
	}

	public int getMenuComponenentItemHeight() {
		return menuComponentItemHeight;
	}

	public int getBookNameFontSize() {
		return bookNameFontSize;
	}

	public int getNormalListItemHeight() {
		return normalListItemHeight;
	}
	
	public int getAppBarIconSize() {
		return appBarMenuIconSize;
	}
	public int getHS05IconSize() {
		return HS05iconsize;
	}
}
