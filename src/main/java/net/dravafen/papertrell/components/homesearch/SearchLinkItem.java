/*
 * Holds the plain public fields of one search link, filled while the search XML is parsed.
 */
package net.dravafen.papertrell.components.homesearch;

/**
 * One link of a search phrase: the component it opens, the selector handed to it as
 * queryString, and the component's name shown in the list.
 */
public class SearchLinkItem {

	public String path;
	public String selector;
	public String componenetId;
	public String componentName;
}
