/*
 * Wraps three maps from the parser and answers lookups on them. A missing map or key becomes ""
 * for details and null for activities, so callers must check only activity results for null.
 */
package net.dravafen.papertrell.bookshelfparser;

import java.util.HashMap;

/**
 * The details of one title: its own elements, the elements under Shared, and its activities by
 * name ("Rating" holds Value, Count and UserRating; others hold only Value).
 */
public class TitleDetailData {

	private HashMap<String, String> mapDetails;
	private HashMap<String, String> mapShared;
	private HashMap<String, String[]> mapTitleActivities;

	public TitleDetailData(HashMap<String, String> mapDetails, HashMap<String, String> mapShared,
			HashMap<String, String[]> mapTitleActivities) {
		this.mapDetails = mapDetails;
		this.mapShared = mapShared;
		this.mapTitleActivities = mapTitleActivities;
	}

	/**
	 * The text of a title element, or "" when it is missing.
	 */
	public String getDetail(String key) {
		// A null map and an absent key both end in the empty string, so this method never returns
		// null.
		String value = (mapDetails != null) ? mapDetails.get(key) : null;
		return (value != null) ? value : "";
	}

	/**
	 * The values of a title activity, or null when the title has no such activity.
	 */
	public String[] getTitleActivity(String name) {
		// Both a null activity map and an unknown name give null.
		return (mapTitleActivities != null) ? mapTitleActivities.get(name) : null;
	}
}
