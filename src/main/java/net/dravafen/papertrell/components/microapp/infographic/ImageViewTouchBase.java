/*
 * Draws a bitmap through two matrices. The base matrix fits and centres the rotated bitmap in the
 * view and is rebuilt on each new bitmap and on resize. The supplementary matrix holds the user's
 * zoom and pan. zoomTo, panBy and scrollBy change only the supplementary matrix, and center pulls
 * the result back so the image never leaves a gap. The animated versions step on mHandler every 10
 * ms.
 */
package net.dravafen.papertrell.components.microapp.infographic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.dravafen.papertrell.components.microapp.MA05;

/**
 * ImageView that shows a bitmap fitted to the view (the base matrix) under a user zoom and pan
 * (the supplementary matrix). Scale 1 is the fitted image.
 */
public class ImageViewTouchBase extends ImageView {

	/** Time between the steps of an animated zoom or scroll. */
	private static final int ANIMATION_STEP_MS = 10;

	protected Matrix mBaseMatrix = new Matrix();
	protected Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	/**
	 * Scratch array reused by getScale so no array is allocated on each call.
	 */
	private final float[] mMatrixValues = new float[9];
	protected RotateBitmap mBitmapDisplayed;
	/**
	 * Recomputed for each new bitmap by maxZoom(); zoomTo clamps to it.
	 */
	protected float mMaxZoom = 1F;
	protected Handler mHandler = new Handler();
	/**
	 * Holds a setImageRotateBitmapReset call made before the view had a size, until onLayout runs
	 * it.
	 */
	private Runnable mOnLayoutRunnable;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mOnLayoutRunnable != null) {
			// The field is cleared before running, so a call that still finds no width can queue
			// itself again.
			Runnable r = mOnLayoutRunnable;
			mOnLayoutRunnable = null;
			r.run();
		} else if (changed && mBitmapDisplayed != null) {
			// The view was resized: fit the image to the new size, keeping the user's zoom.
			getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
			setImageMatrix(getImageViewMatrix());
			center(true, true);
		}
	}

	public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
		setImageRotateBitmapReset(new RotateBitmap(bitmap, rotation), reset);
	}

	/**
	 * Shows the bitmap fitted to the view; reset also drops the user's zoom and pan. Before the
	 * view has a size this waits for the first layout.
	 */
	public void setImageRotateBitmapReset(final RotateBitmap bitmap, final boolean reset) {
		// Before the first layout the width is 0 and the fit cannot be computed, so the call is
		// deferred.
		if (getWidth() <= 0) {
			mOnLayoutRunnable = new Runnable() {
				public void run() {
					setImageRotateBitmapReset(bitmap, reset);
				}
			};
			return;
		}
		setImageBitmap(bitmap.getBitmap());
		mBitmapDisplayed = bitmap;
		getProperBaseMatrix(bitmap, mBaseMatrix);
		if (reset) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
		// Computed after the bitmap is set, since it uses the view and bitmap sizes.
		mMaxZoom = maxZoom();
	}

	/**
	 * Called by MA05 once the bitmap and view sizes are known; from then on the hotspots are
	 * drawn (ImageViewTouch.onDraw waits for MA05.ivViewPoint).
	 */
	public void initialize(int bmpwidth, int bmpheight, int ivwidth, int ivheight) {
		MA05.ivViewPoint = new Point(ivwidth, ivheight);
	}

	private void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		// Fits the whole bitmap; for example, a 2000x500 bitmap in a 1000x500 view gets min(0.5,
		// 1) = 0.5 and shows at 1000x250.
		float scale = Math.min(viewWidth / w, viewHeight / h);
		matrix.reset();
		// The rotation comes first, so the scale and centring act on the rotated image.
		matrix.postConcat(bitmap.getRotateMatrix());
		matrix.postScale(scale, scale);
		// Centres the leftover space; in that example the image moves down (500 - 250) / 2 = 125
		// pixels.
		matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
	}

	/**
	 * Four times the fitted size, or four times the bitmap's own pixels when that is larger.
	 */
	private float maxZoom() {
		float fw = (float) mBitmapDisplayed.getWidth() / getWidth();
		float fh = (float) mBitmapDisplayed.getHeight() / getHeight();
		// A 2000-pixel-wide bitmap in a 1000-pixel view gives 4 × 2 = 8. A 500-pixel one gives
		// 0.5, raised to 1, so 4.
		return 4F * Math.max(1F, Math.max(fw, fh));
	}

	public float getMaxZoom() {
		return mMaxZoom;
	}

	/** The matrix the image is drawn with: base then supplementary. */
	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// Only the supplementary matrix is read, so the fitted image is scale 1 whatever the base
		// scale is.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/** Told the new scale after every zoom step. */
	protected void onZoom(float scale) {
	}

	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2F, getHeight() / 2F);
	}

	/** Zooms about the view point (centerX, centerY), at most to getMaxZoom(). */
	public void zoomTo(float scale, float centerX, float centerY) {
		if (mBitmapDisplayed == null) {
			return;
		}
		if (scale > mMaxZoom) {
			scale = mMaxZoom;
		}
		// The target is turned into a factor on the current zoom; going from 2 to 3 posts a scale
		// of 1.5.
		float deltaScale = scale / getScale();
		// Scaling about (centerX, centerY) keeps that view point fixed on screen.
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		onZoom(getScale());
		center(true, true);
	}

	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float oldScale = getScale();
		// The zoom is linear in time; from 1 to 3 over 200 ms it rises 0.01 per ms, so it is 1.5
		// at 50 ms.
		final float incrementPerMs = (scale - oldScale) / durationMs;
		final long startTime = SystemClock.uptimeMillis();
		mHandler.post(new Runnable() {
			public void run() {
				// Clamping to durationMs makes the last step land exactly on the target scale and
				// end the loop.
				float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(oldScale + incrementPerMs * currentMs, centerX, centerY);
				if (currentMs < durationMs) {
					mHandler.postDelayed(this, ANIMATION_STEP_MS);
				}
			}
		});
	}

	/**
	 * Moves the image so that it fills the view along each asked axis where it is larger than the
	 * view, and is centred where it is smaller.
	 */
	public void center(boolean horizontal, boolean vertical) {
		if (mBitmapDisplayed == null) {
			return;
		}
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The bitmap's bounds are mapped into view coordinates through both matrices.
		getImageViewMatrix().mapRect(rect);

		float deltaX = 0, deltaY = 0;
		if (vertical) {
			int viewHeight = getHeight();
			if (rect.height() < viewHeight) {
				// Centres a short image; in a 1000-pixel-tall view, a rect 600 tall at top 100
				// moves by 200 - 100 = 100.
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				// A larger image with a gap above is pulled up to the top edge, and one with a gap
				// below is pushed down to the bottom edge.
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = getWidth();
			if (rect.width() < viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		// One pan applies both corrections together.
		panBy(deltaX, deltaY);
	}

	/** Moves the image by (dx, dy) view pixels, without keeping it inside the view. */
	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/** Moves the image by (x, y) view pixels, then keeps it inside the view. */
	public void scrollBy(float x, float y) {
		panBy(x, y);
		center(true, true);
	}

	/** scrollBy spread over durationMs, fast first (cubic ease-out). */
	public void scrollBy(final float x, final float y, final float durationMs) {
		final long startTime = SystemClock.uptimeMillis();
		mHandler.post(new Runnable() {
			// The amounts already applied are kept, so each step pans only the difference and the
			// total is exactly (x, y).
			float oldX = 0;
			float oldY = 0;

			public void run() {
				float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				// Cubic.easeOut gives the distance covered by currentMs out of the full x over
				// durationMs.
				float newX = Cubic.easeOut(currentMs, 0, x, durationMs);
				float newY = Cubic.easeOut(currentMs, 0, y, durationMs);
				panBy(newX - oldX, newY - oldY);
				oldX = newX;
				oldY = newY;
				if (currentMs < durationMs) {
					mHandler.postDelayed(this, ANIMATION_STEP_MS);
				} else {
					// Once the time is up, the image is pulled back inside the view, as in
					// scrollBy without a duration.
					center(true, true);
				}
			}
		});
	}
}
