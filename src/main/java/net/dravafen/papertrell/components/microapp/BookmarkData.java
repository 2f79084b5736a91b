/*
 * Carries one bookmark row between the table and the screens as plain public String fields.
 */
package net.dravafen.papertrell.components.microapp;

/**
 * One row of the MA06 bookmark table. Flags are kept as the text stored in the table, for
 * example "true".
 */
public class BookmarkData {

	public String uID;
	public String componentID;
	public String bookmarkTitle;
	public String bookmarkSubTitle;
	public String papertrellInternalLink;
	/**
	 * isGroup, canDelete and canEdit hold the table's text, so compare them as strings, for
	 * example with "true".
	 */
	public String isGroup;
	public String groupID;
	public String canDelete;
	public String canEdit;
	public String bookmarkDateTime;

	/**
	 * Every argument is a String, so swapped arguments compile without error; the order must match
	 * the field list.
	 */
	public BookmarkData(String uID, String componentID, String bookmarkTitle, String bookmarkSubTitle,
			String papertrellInternalLink, String isGroup, String groupID, String canDelete, String canEdit,
			String bookmarkDateTime) {
		this.uID = uID;
		this.componentID = componentID;
		this.bookmarkTitle = bookmarkTitle;
		this.bookmarkSubTitle = bookmarkSubTitle;
		this.papertrellInternalLink = papertrellInternalLink;
		this.isGroup = isGroup;
		this.groupID = groupID;
		this.canDelete = canDelete;
		this.canEdit = canEdit;
		this.bookmarkDateTime = bookmarkDateTime;
	}
}
