/*
 * Holds an angle in radians, which setDegreesAngle sets and drags change. From that angle it draws
 * the ticks on the near half of the wheel, each placed by the sine of its offset from the angle. A
 * drag across half the view's width turns the wheel by one radian. The listener gets the new angle
 * after each move, while setDegreesAngle only redraws.
 */
package net.dravafen.papertrell.customviews.horizontalwheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel seen from its edge: tick marks every 10 degrees that move sideways as the wheel turns,
 * with a fixed marker in the middle. A drag turns it so that the middle ticks follow the finger;
 * the angle has no limits. Only turns by touch are reported to the listener.
 */
public class HorizontalWheelView extends View {

	public interface Listener {
		void onRotationChanged(double radians);
	}

	private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double radiansAngle = 0;
	/**
	 * Finger x of the previous event; each move is measured from it, so the turn adds up across
	 * moves.
	 */
	private float lastX;
	private Listener listener;

	public HorizontalWheelView(Context context) {
		this(context, null);
	}

	public HorizontalWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		tickPaint.setColor(Color.WHITE);
		tickPaint.setStrokeWidth(density);
		markerPaint.setColor(Color.RED);
		markerPaint.setStrokeWidth(2 * density);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public double getDegreesAngle() {
		return Math.toDegrees(radiansAngle);
	}

	public void setDegreesAngle(double degrees) {
		radiansAngle = Math.toRadians(degrees);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				// Keeps the parent from taking over the drag as its own scroll once the gesture
				// has started here.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			// Example: on a 400 px wide view, a 100 px move to the right lowers the angle by
			// 100/200 = 0.5 rad, about 28.6°.
			case MotionEvent.ACTION_MOVE:
				// Moving the finger right turns the near side of the wheel right, so the angle
				// goes down.
				radiansAngle -= (event.getX() - lastX) / (getWidth() / 2f);
				lastX = event.getX();
				invalidate();
				if (listener != null) {
					listener.onRotationChanged(radiansAngle);
				}
				return true;
			default:
				// Up and cancel go to the View default, and the angle stays where the last move
				// left it.
				return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();
		double step = Math.toRadians(10);
		// The tick nearest below the angle, then every tick on the visible half of the wheel.
		double first = Math.floor((radiansAngle - Math.PI / 2) / step) * step;
		// Example: at angle 0.05 rad the first tick is floor((0.05 − 1.571)/0.1745)·0.1745 =
		// −9·0.1745 ≈ −1.571, and ticks run up to 1.621; the check below drops any tick beyond a
		// quarter turn.
		for (double tick = first; tick <= radiansAngle + Math.PI / 2; tick += step) {
			double offset = tick - radiansAngle;
			if (Math.abs(offset) <= Math.PI / 2) {
				// A tick at offset 0 lands at the centre, and one a quarter turn away lands at an
				// edge.
				float x = centerX + (float) (Math.sin(offset) * centerX);
				// Ticks near the edge are seen at a slant, so they are drawn shorter.
				float shrink = (float) (1 - Math.cos(offset)) * (bottom - top) / 4;
				// Shrink is 0 at the centre and a quarter of the height at either edge, so edge
				// ticks keep half the height.
				canvas.drawLine(x, top + shrink, x, bottom - shrink, tickPaint);
			}
		}
		// Drawn last so the marker lies over any tick at the centre.
		canvas.drawLine(centerX, top, centerX, bottom, markerPaint);
	}
}
