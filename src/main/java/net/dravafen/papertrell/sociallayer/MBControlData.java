/*
 * Plain holder pairing a control type with two drawable resource ids and an optional view. The
 * three-argument constructor leaves ivHolder null, so code that sets icons through it must check
 * for null first.
 */
package net.dravafen.papertrell.sociallayer;

import android.widget.ImageView;

/**
 * A like (0), love (1) or comment (2) control: its normal and user-active icons and, in the
 * comments screen, the ImageView showing them.
 */
public class MBControlData {

	public int controlType;
	public int iconDrawable;
	public int iconUserActiveDrawable;
	public ImageView ivHolder;

	public MBControlData(int controlType, int iconDrawable, int iconUserActiveDrawable) {
		this(controlType, iconDrawable, iconUserActiveDrawable, null);
	}

	public MBControlData(int controlType, int iconDrawable, int iconUserActiveDrawable, ImageView ivHolder) {
		this.controlType = controlType;
		this.iconDrawable = iconDrawable;
		this.iconUserActiveDrawable = iconUserActiveDrawable;
		this.ivHolder = ivHolder;
	}
}
