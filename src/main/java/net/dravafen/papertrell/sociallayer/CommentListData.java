/*
 * Immutable value object: the constructor takes all nine fields in a fixed order, and each getter
 * returns one of them unchanged. Ids and dates stay raw strings.
 */
package net.dravafen.papertrell.sociallayer;

/**
 * One comment as listed by MBContentHelper. A top-level comment has the parent id
 * "00000000-0000-0000-0000-000000000000"; createdDate is "yyyy-MM-dd'T'HH:mm:ss" server time.
 */
public class CommentListData {

	private String commentId;
	private String instanceParentId;
	private String contextKey;
	private String contextName;
	private String commentText;
	private String createdDate;
	private String displayName;
	private String profileImageUrl;
	/**
	 * MBContentHelper fills this with Boolean.parseBoolean, so any text other than "true" in any
	 * letter case gives false.
	 */
	private boolean isAuthor;

	/**
	 * All eight String arguments share one type, so swapping two of them still compiles but
	 * mislabels the data. The argument order matches the order in which MBContentHelper reads the
	 * XML elements.
	 */
	public CommentListData(String commentId, String instanceParentId, String contextKey, String contextName,
			String commentText, String createdDate, String displayName, String profileImageUrl, boolean isAuthor) {
		this.commentId = commentId;
		this.instanceParentId = instanceParentId;
		this.contextKey = contextKey;
		this.contextName = contextName;
		this.commentText = commentText;
		this.createdDate = createdDate;
		this.displayName = displayName;
		this.profileImageUrl = profileImageUrl;
		this.isAuthor = isAuthor;
	}

	public String getCommentid() {
		return commentId;
	}

	public String getInstanceParentId() {
		return instanceParentId;
	}

	public String getContextKey() {
		return contextKey;
	}

	public String getContextName() {
		return contextName;
	}

	public String getCommentText() {
		return commentText;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public boolean isAuthorValue() {
		return isAuthor;
	}
}
