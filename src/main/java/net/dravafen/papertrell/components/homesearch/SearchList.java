/*
 * Holds the plain public fields of one search phrase, filled while the search XML is parsed.
 */
package net.dravafen.papertrell.components.homesearch;

import java.util.ArrayList;

/**
 * One search phrase and the links it leads to. searchLinkItemsAdded tells whether the links'
 * component names have been looked up.
 */
public class SearchList {

	public String phraseName;
	public ArrayList<SearchLinkItem> searchLinks;
	public boolean searchLinkItemsAdded = false;
}
