/*
 * Pairs a group's attribute map with its item maps for one checklist group.
 */
package net.dravafen.papertrell.components.microapp.common;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One checklist group read from XML or JSON: the attributes of the group (null when items are
 * added to an existing group) and the attribute maps of its items.
 */
public class MA04ExternalData {

	/**
	 * Null when the items belong to a group that already exists.
	 */
	public HashMap<String, String> mapGroup;
	public ArrayList<HashMap<String, String>> arrItems;

	public MA04ExternalData(HashMap<String, String> mapGroup, ArrayList<HashMap<String, String>> arrItems) {
		this.mapGroup = mapGroup;
		this.arrItems = arrItems;
	}
}
