/*
 * Holds one shelf row, set once through the constructor and read through getters. The item list is
 * kept by reference and handed out unchanged, so changes made to the returned list show up in this
 * object.
 */
package net.dravafen.papertrell.bookshelfparser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One shelf row of the store: its name, caption, type (list, banner ...) and the items it holds,
 * each item a map of its child element names to their text.
 */
public class GroupData {

	private String groupName;
	private String displayText;
	private String groupType;
	private ArrayList<HashMap<String, String>> arrGroupItems;

	public GroupData(String groupName, String displayText, String groupType,
			ArrayList<HashMap<String, String>> arrGroupItems) {
		this.groupName = groupName;
		this.displayText = displayText;
		this.groupType = groupType;
		this.arrGroupItems = arrGroupItems;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getDisplayText() {
		return displayText;
	}

	public String getGroupType() {
		return groupType;
	}

	/**
	 * Returns the stored list itself, which is null if null was passed to the constructor.
	 */
	public ArrayList<HashMap<String, String>> getArrGroupItems() {
		return arrGroupItems;
	}
}
