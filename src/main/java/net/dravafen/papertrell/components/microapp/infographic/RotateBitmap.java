/*
 * Pairs a bitmap with a display rotation and gives the matrix and the width and height needed to
 * draw it turned. The rotation is reduced modulo 360 once, and getWidth, getHeight and
 * getRotateMatrix all read it, so a quarter or three-quarter turn swaps the two sides.
 */
package net.dravafen.papertrell.components.microapp.infographic;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap with the rotation, in degrees, it is shown at. Width and height are those of the
 * rotated image.
 */
public class RotateBitmap {

	private Bitmap bitmap;
	private int rotation;

	public RotateBitmap(Bitmap bitmap, int rotation) {
		this.bitmap = bitmap;
		// Java's remainder keeps the sign, so -90 stays -90 and 450 becomes 90.
		this.rotation = rotation % 360;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Turns the bitmap about its centre and moves the turned image back to the origin.
	 */
	public Matrix getRotateMatrix() {
		Matrix matrix = new Matrix();
		if (rotation != 0) {
			matrix.preTranslate(-bitmap.getWidth() / 2F, -bitmap.getHeight() / 2F);
			matrix.postRotate(rotation);
			// This uses the turned sizes, so turning a 200x100 bitmap by 90 degrees moves its
			// centre from (100, 50) to (50, 100).
			matrix.postTranslate(getWidth() / 2F, getHeight() / 2F);
		}
		return matrix;
	}

	private boolean isOrientationChanged() {
		return (rotation / 90) % 2 != 0;
	}

	public int getWidth() {
		return isOrientationChanged() ? bitmap.getHeight() : bitmap.getWidth();
	}

	public int getHeight() {
		return isOrientationChanged() ? bitmap.getWidth() : bitmap.getHeight();
	}
}
