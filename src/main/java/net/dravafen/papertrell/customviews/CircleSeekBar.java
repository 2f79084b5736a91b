/*
 * A circular seek control: onDraw paints a full unreached ring, then lays the reached arc over it
 * from the top, and onTouchEvent turns a touch angle into a whole value. Both use the ring
 * geometry from getRadius and the padded view centre, so the touch band matches the drawn ring.
 * setCurProcess clamps every value to 0..maxProcess and redraws; the listener hears only of
 * changes made by touch.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.dravafen.papertrell.baselibrary.R;

/**
 * A ring seek bar: the part from the top clockwise to the current value is drawn in the reached
 * colour, the rest in the unreached colour. Dragging along the ring sets whole values and tells the
 * listener; a disabled bar (android:enabled="false") only shows its value. Touches away from the
 * ring pass to the views below, so rings can be nested.
 * XML: maxProcess, curProcess, reachedColor, unreachedColor, wheelWidth.
 */
public class CircleSeekBar extends View {

	public interface OnSeekBarChangeListener {
		void onChanged(CircleSeekBar seekBar, float curValue);
	}

	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ringBounds = new RectF();
	private float wheelWidth;
	private int maxProcess;
	private float curProcess;
	private OnSeekBarChangeListener listener;

	public CircleSeekBar(Context context) {
		this(context, null);
	}

	public CircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleSeekBar);
		maxProcess = a.getInt(R.styleable.CircleSeekBar_maxProcess, 100);
		curProcess = a.getInt(R.styleable.CircleSeekBar_curProcess, 0);
		reachedPaint.setColor(a.getColor(R.styleable.CircleSeekBar_reachedColor, 0xffffffff));
		unreachedPaint.setColor(a.getColor(R.styleable.CircleSeekBar_unreachedColor, 0x33ffffff));
		// The default ring thickness is 8 dp converted to pixels.
		wheelWidth = a.getDimension(R.styleable.CircleSeekBar_wheelWidth, 8 * context.getResources().getDisplayMetrics().density);
		a.recycle();
		reachedPaint.setStyle(Paint.Style.STROKE);
		reachedPaint.setStrokeWidth(wheelWidth);
		reachedPaint.setStrokeCap(Paint.Cap.ROUND);
		unreachedPaint.setStyle(Paint.Style.STROKE);
		unreachedPaint.setStrokeWidth(wheelWidth);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	public float getCurProcess() {
		return curProcess;
	}

	public void setCurProcess(float curProcess) {
		// This does not call the listener, so values set from code don't echo back into onChanged.
		this.curProcess = Math.max(0, Math.min(maxProcess, curProcess));
		invalidate();
	}

	public void setMaxProcess(int maxProcess) {
		this.maxProcess = maxProcess;
		invalidate();
	}

	private float getRadius() {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Half the wheel width comes off each side, so the stroke, which is centred on the radius,
		// stays inside the padded square.
		return (Math.min(width, height) - wheelWidth) / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// Returning false lets a disabled bar's touches fall through to the views behind it.
			return false;
		}
		float dx = event.getX() - (getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f);
		float dy = event.getY() - (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Presses more than 1.5 wheel widths from the ring line are refused, and returning
				// false lets an inner or outer ring take the gesture.
				if (Math.abs(Math.hypot(dx, dy) - getRadius()) > wheelWidth * 1.5f) {
					return false;
				}
				// Keeps a scrolling parent from taking over a drag that started on the ring.
				getParent().requestDisallowInterceptTouchEvent(true);
				// fall through: a touch on the ring sets the value at once
			case MotionEvent.ACTION_MOVE:
				// Clockwise angle from the top, 0 to 360.
				double degrees = (Math.toDegrees(Math.atan2(dx, -dy)) + 360) % 360;
				// Example: a touch straight to the right gives atan2(dx, 0) = 90 degrees, so with
				// maxProcess 100 the value is 25.
				float value = Math.round(degrees / 360 * maxProcess);
				// Crossing the top does not jump between the ends of the scale.
				if (curProcess > maxProcess * 0.75f && value < maxProcess * 0.25f) {
					// Example with max 100: dragging clockwise from 90 past the top gives 2, which
					// is held at 100 instead; the reverse move, from 10 to 98, is held at 0.
					value = maxProcess;
				} else if (curProcess < maxProcess * 0.25f && value > maxProcess * 0.75f) {
					value = 0;
				}
				// Equal values are skipped, so the listener fires only on real changes.
				if (value != curProcess) {
					setCurProcess(value);
					if (listener != null) {
						listener.onChanged(this, curProcess);
					}
				}
				return true;
			default:
				return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = getRadius();
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		ringBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		canvas.drawCircle(centerX, centerY, radius, unreachedPaint);
		// A zero maximum draws no reached arc instead of dividing by zero.
		float sweep = maxProcess > 0 ? 360f * curProcess / maxProcess : 0;
		canvas.drawArc(ringBounds, -90, sweep, false, reachedPaint);
	}
}
