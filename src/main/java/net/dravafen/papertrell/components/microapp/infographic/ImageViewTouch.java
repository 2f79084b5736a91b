/*
 * Zoomable, pannable image view that draws labelled circular markers over the image and reports
 * which one the user taps. Each marker is a PointData in bitmap pixel coordinates; onDraw maps it
 * through the current image matrix on every frame and stores the drawn bounds in its rectCircle,
 * which getHitPointData then tests taps against. onTouchEvent feeds every event to the pinch
 * detector and, while no pinch is under way, to the gesture detector, whose callbacks handle
 * double-tap zoom, panning, flinging, press colouring and tap selection. initialize must run
 * before addPoint or onDraw, because they divide by the stored bitmap size and use the label paint
 * it creates.
 */
package net.dravafen.papertrell.components.microapp.infographic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import java.util.ArrayList;

import net.dravafen.papertrell.components.microapp.MA05;
import net.dravafen.papertrell.utils.MathUtils;
import net.dravafen.papertrell.utils.Utils;

public class ImageViewTouch extends ImageViewTouchBase {
	/**
	 * Lowest scale that pinch and double-tap zoom may reach.
	 */
	static final float MIN_ZOOM = 0.3f;
	protected ScaleGestureDetector mScaleDetector;
	protected GestureDetector mGestureDetector;
	protected int mTouchSlop;
	/**
	 * Scale reached by the last pinch or double tap; each pinch step multiplies it by that step's
	 * factor.
	 */
	protected float mCurrentScaleFactor;
	/**
	 * Amount added per double tap, reset to a third of the maximum zoom whenever a new bitmap is
	 * set.
	 */
	protected float mScaleFactor;
	/**
	 * Holds 1 while double taps zoom in, and -1 once the maximum is reached so that the next
	 * double tap returns to scale 1.
	 */
	protected int mDoubleTapDirection;
	protected GestureListener mGestureListener;
	protected ScaleListener mScaleListener;
	private ArrayList<PointData> arrPointsData = new ArrayList<PointData>();
	private Rect bounds = new Rect();
	private static final int POINT_NORMAL_COLOR = Color.WHITE;
	/**
	 * Points currently drawn as selected; the list is cleared when a new tap replaces the
	 * selection.
	 */
	private ArrayList<PointData> arrPrevClickedPoints = new ArrayList<PointData>();
	/**
	 * Reused holder for the last tap or release position, so no new object is allocated per event.
	 */
	PointF end;
	/**
	 * Point pressed at the last down event, remembered so resetPointcolour can undo its press
	 * colour on release.
	 */
	private PointData prevTouchPoint;
	private static int NORMAL_POINT_SIZE = 30;
	private static int HIGHLIGHTED_POINT_SIZE = 40;
	private int pointSize;
	private Paint paintLayer;
	int bmpwidth, bmpheight, ivwidth, ivheight;
	public static Point ivViewPoint = null;
	private Matrix mtxPoint = new Matrix();
	/**
	 * Scratch array for the image matrix: indices 0 and 4 hold the x and y scale, and 2 and 5 the
	 * x and y translation.
	 */
	float[] values = new float[9];
	private Context mContext;
	private ImageViewTouchListener touchListener;
	private float displayDensity;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		end = new PointF();
		arrPointsData.clear();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		displayDensity = metrics.density;
	}

	public void setListener(ImageViewTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	protected void init() {
		super.init();
		mTouchSlop = ViewConfiguration.getTouchSlop();
		mGestureListener = new GestureListener();
		mScaleListener = new ScaleListener();
		mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);
		mGestureDetector = new GestureDetector(getContext(), mGestureListener,
				null, true);
		mCurrentScaleFactor = 1f;
		mDoubleTapDirection = 1;
	}

	@Override
	public void setImageRotateBitmapReset(RotateBitmap bitmap,
			boolean reset) {
		super.setImageRotateBitmapReset(bitmap, reset);
		// For example, with a maximum zoom of 3, each double tap adds 1.
		mScaleFactor = getMaxZoom() / 3;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Taps and scrolls are ignored while a pinch is running, so the two gestures don't both
		// act on the same events.
		if (!mScaleDetector.isInProgress())
			mGestureDetector.onTouchEvent(event);

		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP: {
			end.set(event.getX(), event.getY());

			getHitPointData(end);
			// On release, the press colour set in onDown is cleared.
			resetPointcolour();
			break;
		}
		}
		return true;
	}

	/**
	 * Builds a matrix that scales bmp to a pointSize square and moves it near (x, y). Example: a
	 * 60x60 bitmap with pointSize 30 scales by 0.5, so currWidth is 30 and the x offset becomes x
	 * - 0.5 + 30 - 15. The same mtxPoint is reset and returned on every call, so a caller must use
	 * it before calling again.
	 */
	public Matrix translate(Bitmap bmp, float x, float y, float pointSize) {
		mtxPoint.reset();

		// Get bitmap's current width/height.
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		// Calculate the scaling factor.
		float scaleWidth = ((float) pointSize) / width;
		float scaleHeight = ((float) pointSize) / height;

		// Add the scaling factor to the overall matrix.
		mtxPoint.postScale(scaleWidth, scaleHeight);

		float[] mValues = new float[9];
		mtxPoint.getValues(mValues);

		// Calculate the new image dimentions after scaling.
		int currWidth = (int) (mValues[0] * width);
		int currHeight = (int) (mValues[4] * height);

		// Add these parameters to the current matrix.
		mtxPoint.postTranslate(
				x - scaleWidth + width / 2 - (int) (currWidth / 2),
				y - scaleHeight + height / 2 - (int) (currHeight / 2));

		return mtxPoint;
	}

	public void resetPointcolour() {
		if (prevTouchPoint != null) {
			prevTouchPoint.paintCircle.setColor(Color.BLACK);
			prevTouchPoint = null;
			invalidate();
		}
	}

	@Override
	protected void onZoom(float scale) {
		super.onZoom(scale);
		// During a pinch the scale listener sets mCurrentScaleFactor itself, so only zooms from
		// elsewhere overwrite it here.
		if (!mScaleDetector.isInProgress())
			mCurrentScaleFactor = scale;
	}

	/**
	 * Example with maxZoom 3 and a step of 1: scale 1 gives 2, since 1 + 2 <= 3; scale 2 gives 3
	 * and flips the direction to -1; the next tap gives 1 and flips it back.
	 */
	protected float onDoubleTapPost(float scale, float maxZoom) {
		if (mDoubleTapDirection == 1) {
			if ((scale + (mScaleFactor * 2)) <= maxZoom) {
				return scale + mScaleFactor;
			} else {
				mDoubleTapDirection = -1;
				return maxZoom;
			}
		} else {
			mDoubleTapDirection = 1;
			return 1f;
		}
	}

	@Override
	public void initialize(int bmpwidth, int bmpheight, int ivwidth,
			int ivheight) {
		super.initialize(bmpwidth, bmpheight, ivwidth, ivheight);
		this.bmpwidth = bmpwidth;
		this.bmpheight = bmpheight;
		this.ivwidth = ivwidth;
		this.ivheight = ivheight;
		// The shared label paint centres text horizontally on the x it is drawn at; onDraw sets
		// its size and colour for each point.
		paintLayer = initPaint(true, Paint.Style.FILL, Color.BLACK);
		paintLayer.setAntiAlias(true);
		paintLayer.setFilterBitmap(true);
		paintLayer.setDither(true);
		paintLayer.setTextAlign(Align.CENTER);
	}

	private Paint initPaint(boolean antiAlias, Style style, int color) {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(antiAlias);
		mPaint.setStyle(style);
		mPaint.setColor(color);
		return mPaint;
	}

	public void addPoint(PointData pointData) {

		// Maps bitmap coordinates to view coordinates using the sizes from initialize: x 500 on a
		// 1000-wide bitmap in a 400-wide view becomes 200. A zero bitmap size gives infinite or
		// NaN positions.
		float newXpos = (ivwidth * pointData.xPos) / bmpwidth;
		float newYpos = (ivheight * pointData.yPos) / bmpheight;

		pointData.paintStroke = initPaint(true, Paint.Style.STROKE,
				POINT_NORMAL_COLOR);
		pointData.paintStroke.setStrokeWidth(2f);

		Paint paintCircle = initPaint(true, Paint.Style.FILL,
				pointData.normalCirclecolour);
		// This initial square starts at the mapped point; onDraw overwrites it with the drawn
		// bounds, so hit tests match what is on screen.
		RectF rectCircle = new RectF(newXpos, newYpos, newXpos
				+ pointData.pointRadius, newYpos + pointData.pointRadius);

		pointData.paintCircle = paintCircle;
		pointData.rectCircle = rectCircle;

		arrPointsData.add(pointData);
		invalidate();
	}

	public void setTouchPointcolour(PointData pointdata) {
		if (pointdata == null) {
			Utils.Logd("click on touch", "click on touch null");
		} else {
			Utils.Logd("click on touch", "click on touch :" + pointdata.link);
			// Sets the press colour and remembers the point, so the release handled in
			// onTouchEvent can reset it.
			pointdata.paintCircle.setColor(Color.YELLOW);
			prevTouchPoint = pointdata;
			invalidate();
		}
	}

	public void highlightpoint(PointData pointdata, boolean resetPrevPoint) {
		if (pointdata != null) {
			// Unselects every earlier point first, so one tap leaves a single selection. A null
			// point, from a tap on empty space, skips all of this and keeps the old selection.
			if (resetPrevPoint) {
				for (int i = 0; i < arrPrevClickedPoints.size(); i++) {
					arrPrevClickedPoints.get(i).paintCircle
							.setColor(POINT_NORMAL_COLOR);
					arrPrevClickedPoints.get(i).isSelected = false;
				}
				arrPrevClickedPoints.clear();
			}

			pointdata.isSelected = true;
			arrPrevClickedPoints.add(pointdata);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		int size = arrPointsData.size();

		for (int i = 0; i < size; i++) {

			PointData currPointData = arrPointsData.get(i);
			float xPos = currPointData.xPos;
			float yPos = currPointData.yPos;

			// Markers are drawn only once MA05.ivViewPoint has been set.
			if (MA05.ivViewPoint != null) {
				getImageViewMatrix().getValues(values);

				float globalX = values[2];
				float globalY = values[5];

				// Displayed bitmap size in view pixels. The point position scales by the same
				// ratio and is then shifted by the matrix translation; for example, x 500 at scale
				// 0.8 with translation 40 lands at 440.
				int width = (int) (values[0] * bmpwidth);
				int height = (int) (values[4] * bmpheight);
				float newXpos = (width * currPointData.xPos) / bmpwidth;
				float newYpos = (height * currPointData.yPos) / bmpheight;
				newXpos = newXpos + globalX;
				newYpos = newYpos + globalY;

				pointSize = currPointData.isSelected ? HIGHLIGHTED_POINT_SIZE
						: NORMAL_POINT_SIZE;

				// Point size scales with the larger displayed bitmap dimension
				int max = Math.max(width, height);
				// Selected points pass 25 instead of 20 to the ratio helper, so they are drawn
				// larger than unselected ones.
				pointSize = MathUtils.getRatioOf(max,
						(currPointData.isSelected ? 5 : 0) + 20, 1000);

				// The stroke width is derived before the floor below is applied, so it follows the
				// unclamped size.
				currPointData.paintStroke.setStrokeWidth(MathUtils.getRatioOf(
						pointSize, 5, 84));
				// Keeps each marker at least 10 pixels across, however far the image is zoomed
				// out.
				if (pointSize < 10) {
					pointSize = 10;
				}
				// Halving uses integer division, so a size of 25 gives a radius of 12. The square
				// saved here is what getHitPointData tests, so taps in its corners, outside the
				// circle, still count.
				currPointData.rectCircle.set(newXpos - pointSize / 2, newYpos
						- pointSize / 2, newXpos + pointSize / 2, newYpos
						+ pointSize / 2);
				paintLayer.setTextSize(pointSize / 2);

				currPointData.paintCircle.setColor(currPointData.normalCirclecolour);
				paintLayer.setColor(currPointData.normalTextcolor);

				if (currPointData.isSelected) {
					currPointData.paintCircle.setColor(currPointData.highlightedCirclecolour);
					paintLayer.setColor(currPointData.highlightedTextcolor);
				} else {
					paintLayer.setColor(currPointData.normalTextcolor);
				}
				canvas.drawCircle(newXpos, newYpos, pointSize / 2,
						currPointData.paintCircle);
				canvas.drawCircle(newXpos, newYpos, pointSize / 2,
						currPointData.paintStroke);
				paintLayer.getTextBounds(currPointData.key, 0,
						currPointData.key.length(), bounds);
				// The paint already centres the text horizontally; adding half the text height to
				// the baseline centres it vertically on the circle.
				canvas.drawText(currPointData.key, newXpos, newYpos
						+ bounds.height() / 2, paintLayer);
			}
		}
	}

	/**
	 * Returns the first point, in insertion order, whose last drawn square strictly contains the
	 * position. A position on an edge or outside every square gives null.
	 */
	public PointData getHitPointData(PointF end) {
		PointData data = null;
		int size = arrPointsData.size();
		for (int i = 0; i < size; i++) {
			data = arrPointsData.get(i);
			if (end.x > data.rectCircle.left && end.x < data.rectCircle.right
					&& end.y > data.rectCircle.top
					&& end.y < data.rectCircle.bottom) {
				return data;
			}
		}
		return null;
	}

	/**
	 * Receives the point chosen by a confirmed single tap, after that point has been highlighted.
	 */
	public interface ImageViewTouchListener {
		public void onClick(PointData data);
	}

	class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Steps where the finger distance changes by 2 pixels or less are ignored, which
			// filters out jitter.
			float span = detector.getCurrentSpan() - detector.getPreviousSpan();
			float targetScale = mCurrentScaleFactor * detector.getScaleFactor();

			if (Math.abs(span) > 2) {
				targetScale = Math.min(getMaxZoom(),
						Math.max(targetScale, ImageViewTouch.MIN_ZOOM));
				zoomTo(targetScale, detector.getFocusX(), detector.getFocusY());
				mCurrentScaleFactor = Math.min(getMaxZoom(),
						Math.max(targetScale, MIN_ZOOM));
				// After a pinch, the next double tap always zooms in again.
				mDoubleTapDirection = 1;
				invalidate();
				return true;
			}
			return false;
		}
	}

	class GestureListener extends
			GestureDetector.SimpleOnGestureListener {

		private PointF downPoint = new PointF();

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			float scale = getScale();
			float targetScale = scale;
			targetScale = onDoubleTapPost(scale, getMaxZoom());
			// The double-tap target is clamped to the same range as pinching.
			targetScale = Math.min(getMaxZoom(),
					Math.max(targetScale, MIN_ZOOM));
			mCurrentScaleFactor = targetScale;
			zoomTo(targetScale, e.getX(), e.getY(), 200.0f);
			invalidate();
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			end.set(e.getX(), e.getY());

			PointData newData = getHitPointData(end);
			highlightpoint(newData, true);
			if (touchListener != null && newData != null) {
				touchListener.onClick(newData);
			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			downPoint.set(e.getX(), e.getY());
			setTouchPointcolour(getHitPointData(downPoint));
			return super.onDown(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Panning is refused for multi-finger moves, during a pinch, and when the image is at
			// exactly scale 1.
			if (e1 == null || e2 == null)
				return false;
			if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
				return false;
			if (mScaleDetector.isInProgress())
				return false;
			if (getScale() == 1f)
				return false;
			// GestureDetector reports distance as the previous position minus the current one, so
			// it is negated to move the image with the finger.
			scrollBy(-distanceX, -distanceY);
			invalidate();
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
				return false;
			if (mScaleDetector.isInProgress())
				return false;
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			// Only fast flings, above 800 pixels per second on either axis, move the image, and
			// they move it by half the drag; for example, a 200-pixel drag moves it 100.
			if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
				scrollBy(diffX / 2, diffY / 2, 300);
				invalidate();
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
}
