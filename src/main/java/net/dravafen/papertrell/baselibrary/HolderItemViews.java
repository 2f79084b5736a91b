/*
 * Holds the views of one cell. One of its two constructors fills it once, and the getters read it
 * back; it does no work of its own.
 */
package net.dravafen.papertrell.baselibrary;

import android.widget.ImageView;

import net.dravafen.papertrell.customviews.PTextView;

/**
 * The views of one menu grid cell, kept as the cell's tag: the image, an optional overlay image
 * (null when the item has none) and the caption.
 */
public class HolderItemViews {

	private ImageView ivOne;
	private ImageView ivTwo;
	private PTextView tvCaption;

	/**
	 * In this two-view form ivTwo stays null, so callers must check getIvTwo before using it.
	 */
	public HolderItemViews(ImageView ivOne, PTextView tvCaption) {
		this.ivOne = ivOne;
		this.tvCaption = tvCaption;
	}

	public HolderItemViews(ImageView ivOne, ImageView ivTwo, PTextView tvCaption) {
		this.ivOne = ivOne;
		this.ivTwo = ivTwo;
		this.tvCaption = tvCaption;
	}

	public ImageView getIvOne() {
		return ivOne;
	}

	public ImageView getIvTwo() {
		return ivTwo;
	}

	public PTextView gettvCaption() {
		return tvCaption;
	}
}
