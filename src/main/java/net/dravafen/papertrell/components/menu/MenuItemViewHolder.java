/*
 * Holds a menu row's icon, caption and background views so they are found once per row.
 */
package net.dravafen.papertrell.components.menu;

import android.widget.FrameLayout;
import android.widget.ImageView;

import net.dravafen.papertrell.customviews.PTextView;

/**
 * The views of one menu list row, kept as the row's tag.
 */
public class MenuItemViewHolder {

	public ImageView ivIcon;
	public PTextView tvCaption;
	public FrameLayout falternateColors;
}
