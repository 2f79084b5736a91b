/*
 * Holds one comment as plain data: id, text, author display name, creation date kept as a string,
 * and like and reply counts, plus a list of nested SubComment objects that forms a reply tree.
 */
package net.dravafen.papertrell.sociallayer;

import java.util.ArrayList;

public class SubComment{
	
	String Commentid,CommentText,DisplayName,CreatedDate;
	/**
	 * CommentCount is stored as given and is not derived from the size of subComments.
	 */
	int LikeCount,CommentCount;
	ArrayList<SubComment> subComments = new ArrayList<SubComment>();

	public SubComment(String Commentid,String CommentText,String DisplayName,String CreatedDate,int LikeCount,int CommentCount,ArrayList<SubComment> subComments){
		this.Commentid = Commentid;
		this.CommentText = CommentText;
		this.DisplayName = DisplayName;
		this.CreatedDate = CreatedDate;
		this.LikeCount = LikeCount;
		this.CommentCount = CommentCount;
		// Replaces the initializer list with the caller's list, which may be null. There is no
		// accessor for it outside the package.
		this.subComments = subComments;
	}

	public void setCommentid(String id){
		Commentid = id;
	}

	public String getCommentid(){
		return Commentid;
	}

	public void setCommentText(String commenttext){
		CommentText = commenttext;
	}

	public String getCommentText(){
		return CommentText;
	}

	public void setDisplayName(String displayname){
		DisplayName = displayname;
	}

	public String getDisplayName(){
		return DisplayName;
	}

	public void setCreatedDate(String createddate){
		CreatedDate = createddate;
	}

	public String getCreatedDate(){
		return CreatedDate;
	}

	public void setLikeCount(int likecount){
		LikeCount = likecount;
	}

	public int getLikeCount(){
		return LikeCount;
	}

	public void setCommentCount(int commentcount){
		CommentCount = commentcount;
	}

	public int getCommentCount(){
		return CommentCount;
	}
	

}
