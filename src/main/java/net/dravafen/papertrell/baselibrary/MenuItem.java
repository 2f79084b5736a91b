/*
 * A plain record with public fields. The constructor sets the folder, caption, content list and
 * group flag, and leaves groupName null.
 */
package net.dravafen.papertrell.baselibrary;

import java.util.ArrayList;

/**
 * One folder of a media gallery with its entries, or a group heading when isGroup is set.
 */
public class MenuItem {

	public String folderName;
	public String groupName;
	public String caption;
	public boolean isGroup = false;
	public ArrayList<ContentData> contentlist;

	/**
	 * The folder's name is its caption too.
	 */
	public MenuItem(String folderName, ArrayList<ContentData> contentlist, boolean isGroup) {
		this.folderName = folderName;
		this.caption = folderName;
		// The caller's list is stored as given, without a copy, so later changes the caller makes
		// show through this item.
		this.contentlist = contentlist;
		this.isGroup = isGroup;
	}
}
