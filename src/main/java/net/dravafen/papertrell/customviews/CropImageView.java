/*
 * Lets the user pick a rectangle of a bitmap shown with FIT_CENTER. onDraw recomputes imageRect,
 * the image's place in view coordinates, and seeds frameRect from it whenever the frame is empty.
 * onTouchEvent picks a corner or the body on press, and moveFrame applies each drag step inside
 * imageRect. getCroppedBitmap maps the frame back to bitmap pixels by the view-to-bitmap scale.
 * frameRect is emptied on a new bitmap or a size change, so the next draw resets it to the whole
 * image.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted to the view with a crop frame that can be moved, or resized by its
 * corners. getCroppedBitmap returns the part of the bitmap inside the frame.
 */
public class CropImageView extends ImageView {

	public enum ShowMode {
		SHOW_ALWAYS, SHOW_ON_TOUCH
	}

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_MOVE = 1;
	private static final int TOUCH_LEFT_TOP = 2;
	private static final int TOUCH_RIGHT_TOP = 3;
	private static final int TOUCH_LEFT_BOTTOM = 4;
	private static final int TOUCH_RIGHT_BOTTOM = 5;

	private Paint overlayPaint, framePaint;
	/**
	 * Where the fitted image lies in view pixels, rebuilt on every draw; the frame is kept within
	 * it.
	 */
	private RectF imageRect = new RectF();
	/**
	 * The crop frame in view pixels; empty means it is not yet placed.
	 */
	private RectF frameRect = new RectF();
	private float handleSize;
	private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
	private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
	/**
	 * Drives moveFrame, and whether handles and guides show in SHOW_ON_TOUCH mode; it is
	 * TOUCH_NONE between gestures.
	 */
	private int touchArea = TOUCH_NONE;
	private float lastX, lastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// onDraw maps the bitmap through the image matrix, which this scale type sets to a centred
		// fit.
		setScaleType(ScaleType.FIT_CENTER);
		overlayPaint = new Paint();
		overlayPaint.setColor(Color.parseColor("#aa000000"));
		framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		setHandleSizeInDp(14);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A new bitmap starts with the frame over the whole image again.
		frameRect.setEmpty();
	}

	public void setHandleSizeInDp(int handleSizeInDp) {
		handleSize = handleSizeInDp * getResources().getDisplayMetrics().density;
		invalidate();
	}

	public void setHandleShowMode(ShowMode mode) {
		handleShowMode = mode;
		invalidate();
	}

	public void setGuideShowMode(ShowMode mode) {
		guideShowMode = mode;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fitted image moves when the view resizes, so the old frame would no longer line up;
		// emptying it makes onDraw reset it.
		frameRect.setEmpty();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// The image rectangle in view coordinates, as FIT_CENTER placed it.
		imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// Example: a 1000x500 bitmap in a 400x400 area is scaled by 0.4 to 400x200 and sits 100 px
		// down.
		getImageMatrix().mapRect(imageRect);
		// The image matrix works inside the padding, so the padding is added to reach view
		// coordinates.
		imageRect.offset(getPaddingLeft(), getPaddingTop());
		if (frameRect.isEmpty()) {
			frameRect.set(imageRect);
		}

		// Four rectangles darken the image outside the frame: above, below, then left and right of
		// it between the frame's top and bottom, so no area is shaded twice.
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frameRect.top, overlayPaint);
		canvas.drawRect(imageRect.left, frameRect.bottom, imageRect.right, imageRect.bottom, overlayPaint);
		canvas.drawRect(imageRect.left, frameRect.top, frameRect.left, frameRect.bottom, overlayPaint);
		canvas.drawRect(frameRect.right, frameRect.top, imageRect.right, frameRect.bottom, overlayPaint);

		// framePaint is shared with the filled handles, so its style is set back to stroke on each
		// draw.
		framePaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(frameRect, framePaint);

		boolean touching = touchArea != TOUCH_NONE;
		if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
			// Rule-of-thirds lines inside the frame.
			float w = frameRect.width() / 3, h = frameRect.height() / 3;
			for (int i = 1; i < 3; i++) {
				canvas.drawLine(frameRect.left + i * w, frameRect.top, frameRect.left + i * w, frameRect.bottom, framePaint);
				canvas.drawLine(frameRect.left, frameRect.top + i * h, frameRect.right, frameRect.top + i * h, framePaint);
			}
		}
		if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
			framePaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(frameRect.left, frameRect.top, handleSize, framePaint);
			canvas.drawCircle(frameRect.right, frameRect.top, handleSize, framePaint);
			canvas.drawCircle(frameRect.left, frameRect.bottom, handleSize, framePaint);
			canvas.drawCircle(frameRect.right, frameRect.bottom, handleSize, framePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press within twice the handle size of a corner resizes from that corner; inside
			// the frame it moves the frame.
			float reach = handleSize * 2;
			// Corners are tested before the body, so a press near a corner inside the frame
			// resizes rather than moves.
			if (near(x, y, frameRect.left, frameRect.top, reach)) {
				touchArea = TOUCH_LEFT_TOP;
			} else if (near(x, y, frameRect.right, frameRect.top, reach)) {
				touchArea = TOUCH_RIGHT_TOP;
			} else if (near(x, y, frameRect.left, frameRect.bottom, reach)) {
				touchArea = TOUCH_LEFT_BOTTOM;
			} else if (near(x, y, frameRect.right, frameRect.bottom, reach)) {
				touchArea = TOUCH_RIGHT_BOTTOM;
			} else if (frameRect.contains(x, y)) {
				touchArea = TOUCH_MOVE;
			} else {
				touchArea = TOUCH_NONE;
				// Presses outside the frame are refused, so the gesture can go to other views and
				// this view gets no move events for it.
				return false;
			}
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			moveFrame(x - lastX, y - lastY);
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchArea = TOUCH_NONE;
			invalidate();
			return true;
		}
		return false;
	}

	private boolean near(float x, float y, float px, float py, float reach) {
		return Math.abs(x - px) <= reach && Math.abs(y - py) <= reach;
	}

	private void moveFrame(float dx, float dy) {
		// The frame can't shrink below four handle sizes on either side, so the corners stay
		// apart.
		float minSize = handleSize * 4;
		switch (touchArea) {
		case TOUCH_MOVE:
			// The frame keeps its size and stays inside the image.
			dx = Math.max(imageRect.left - frameRect.left, Math.min(imageRect.right - frameRect.right, dx));
			dy = Math.max(imageRect.top - frameRect.top, Math.min(imageRect.bottom - frameRect.bottom, dy));
			frameRect.offset(dx, dy);
			break;
		case TOUCH_LEFT_TOP:
			// Each edge is held between the image border and minSize from the opposite edge; the
			// border check is applied last, so it wins when both can't hold.
			frameRect.left = Math.max(imageRect.left, Math.min(frameRect.right - minSize, frameRect.left + dx));
			frameRect.top = Math.max(imageRect.top, Math.min(frameRect.bottom - minSize, frameRect.top + dy));
			break;
		case TOUCH_RIGHT_TOP:
			frameRect.right = Math.min(imageRect.right, Math.max(frameRect.left + minSize, frameRect.right + dx));
			frameRect.top = Math.max(imageRect.top, Math.min(frameRect.bottom - minSize, frameRect.top + dy));
			break;
		case TOUCH_LEFT_BOTTOM:
			frameRect.left = Math.max(imageRect.left, Math.min(frameRect.right - minSize, frameRect.left + dx));
			frameRect.bottom = Math.min(imageRect.bottom, Math.max(frameRect.top + minSize, frameRect.bottom + dy));
			break;
		case TOUCH_RIGHT_BOTTOM:
			frameRect.right = Math.min(imageRect.right, Math.max(frameRect.left + minSize, frameRect.right + dx));
			frameRect.bottom = Math.min(imageRect.bottom, Math.max(frameRect.top + minSize, frameRect.bottom + dy));
			break;
		}
	}

	/**
	 * Returns the part of the bitmap under the frame, in the bitmap's own pixels, or null when no
	 * bitmap is set. Before the view is drawn the frame covers the whole bitmap.
	 */
	public Bitmap getCroppedBitmap() {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap source = ((BitmapDrawable) drawable).getBitmap();
		// Defaults to the whole bitmap, which is used while either rectangle is still empty.
		int left = 0, top = 0, width = source.getWidth(), height = source.getHeight();
		if (!frameRect.isEmpty() && !imageRect.isEmpty()) {
			// One scale serves both axes because FIT_CENTER keeps the aspect ratio; a 1000 px
			// bitmap shown 400 px wide gives 2.5, so a frame 40 px in from the image's left starts
			// at bitmap x 100.
			float scale = source.getWidth() / imageRect.width();
			left = Math.max(0, Math.round((frameRect.left - imageRect.left) * scale));
			top = Math.max(0, Math.round((frameRect.top - imageRect.top) * scale));
			// Rounding can push the size one pixel past the bitmap's edge, so it is clipped to
			// what remains and kept at least one pixel.
			width = Math.max(1, Math.min(source.getWidth() - left, Math.round(frameRect.width() * scale)));
			height = Math.max(1, Math.min(source.getHeight() - top, Math.round(frameRect.height() * scale)));
		}
		Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
		// For the whole area createBitmap can return the shown bitmap itself, which the caller
		// recycles after saving, so a copy is returned instead.
		return cropped == source ? source.copy(source.getConfig(), false) : cropped;
	}
}
