/*
 * Plain holder of one like or love. It is filled by the constructor and read through public
 * fields, and nothing in it checks or changes the values.
 */
package net.dravafen.papertrell.sociallayer;

/**
 * One like or love of an instance, as listed by MBActionHandler.
 */
public class UserActionData {

	public String contextKey;
	public String dateModified;
	public String displayName;
	public String profileUrl;
	public String contextName;

	public UserActionData(String instanceID, String contextKey, String dateModified, String userID,
			String displayName, String profileUrl, String contextName) {
		this.contextKey = contextKey;
		this.dateModified = dateModified;
		this.displayName = displayName;
		this.profileUrl = profileUrl;
		this.contextName = contextName;
	}
}
