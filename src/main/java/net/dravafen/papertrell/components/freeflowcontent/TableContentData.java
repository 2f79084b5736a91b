/*
 * Holds one list entry, either a contents item (title and source) or a bookmark (title, text,
 * time, location, component id and percent), depending on which constructor is used; fields the
 * chosen constructor does not set stay null.
 */
package net.dravafen.papertrell.components.freeflowcontent;

public class TableContentData {

	public String title;
	public String src;
	public String bookmarktitle;
	public String bookmarktext;
	public String bookmarktime;
	public String bookmarklocation;
	public String bookmarkcomponentId;
	public Float bookmarkpercent;

	public TableContentData(String title, String src) {
		this.title = title;
		this.src = src;
	}

	public TableContentData(String bookmarktitle, String bookmarktext,
			String bookmarktimems, String bookmarklocation,
			String bookmarkcomponentId, Float bookmarkpercent) {
		this.bookmarktitle = bookmarktitle;
		this.bookmarktext = bookmarktext;
		this.bookmarktime = bookmarktimems;
		this.bookmarklocation = bookmarklocation;
		this.bookmarkcomponentId = bookmarkcomponentId;
		this.bookmarkpercent = bookmarkpercent;
	}
}
