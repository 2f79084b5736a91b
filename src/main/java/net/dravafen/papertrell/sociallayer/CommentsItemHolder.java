/*
 * Keeps references to one row's views so the adapter can reach them from the row's tag instead of
 * searching the layout again. Every field is public and set once in the constructor.
 */
package net.dravafen.papertrell.sociallayer;

import android.view.View;
import android.widget.ImageView;

import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.RoundedImageView;

/**
 * The views of one comment_item_view row, kept as the row's tag by CommentsAdapter.
 */
public class CommentsItemHolder {

	/**
	 * Nothing here reassigns these fields; callers change what the views show, not which views are
	 * held.
	 */
	public RoundedImageView ivAvatar;
	public PTextView tvComment;
	public PTextView tvTimePosted;
	public PTextView tvCommentedOn;
	public PTextView tvReply;
	public PTextView tvAuthor;
	public ImageView ivArrowReply;

	/**
	 * userProfile is not kept; the row shows the avatar in ivAvatar.
	 */
	public CommentsItemHolder(RoundedImageView ivAvatar, View userProfile, PTextView tvComment,
			PTextView tvTimePosted, PTextView tvCommentedOn, PTextView tvReply, PTextView tvAuthor,
			ImageView ivArrowReply) {
		this.ivAvatar = ivAvatar;
		this.tvComment = tvComment;
		this.tvTimePosted = tvTimePosted;
		this.tvCommentedOn = tvCommentedOn;
		this.tvReply = tvReply;
		this.tvAuthor = tvAuthor;
		this.ivArrowReply = ivArrowReply;
	}
}
