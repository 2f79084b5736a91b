/*
 * One callback hands over the titles in a LinkedHashMap, which keeps insertion order, plus a
 * String-to-String map and a Boolean flag that may be null.
 */
package net.dravafen.papertrell.interfaces;

import java.util.HashMap;
import java.util.LinkedHashMap;

import net.dravafen.papertrell.bookshelfparser.TitleObject;

/**
 * Receives the user's recent titles once they have been fetched.
 */
public interface UserActivityListener {
	void onUserActivitiesFetched(LinkedHashMap<String, TitleObject> mapTitles,
			HashMap<String, String> titleList, Boolean ifSampleExist);
}
