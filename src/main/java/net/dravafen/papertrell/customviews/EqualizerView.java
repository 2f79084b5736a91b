/*
 * Draws three bars whose heights come from a phase that a looping ValueAnimator sweeps from 0 to 1
 * every 1200 ms, storing it and redrawing on each update. animateBars starts that loop only when
 * none runs, and stopBars cancels it, drops it and resets the phase. Whether animator is null is
 * what onDraw uses to choose moving or still bars. Leaving the window stops the loop, so no
 * animator keeps invalidating a detached view.
 */
package net.dravafen.papertrell.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Three bars that rise and fall while the row's track plays (animateBars) and stand still at low
 * heights when it is paused (stopBars).
 */
public class EqualizerView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Null while the bars stand still; onDraw tests it to choose the still height.
	 */
	private ValueAnimator animator;
	// Position in the bars' cycle, from 0 to 1.
	private float phase = 0f;

	public EqualizerView(Context context) {
		this(context, null);
	}

	public EqualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	public void setForegroundColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void animateBars() {
		// A second call while running keeps the one loop instead of stacking animators.
		if (animator == null) {
			animator = ValueAnimator.ofFloat(0f, 1f);
			animator.setDuration(1200);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setInterpolator(new LinearInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					phase = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.start();
		}
	}

	public EqualizerView stopBars() {
		if (animator != null) {
			animator.cancel();
			// Dropped rather than kept, so the next animateBars builds a fresh loop and onDraw
			// sees the bars as stopped meanwhile.
			animator = null;
		}
		phase = 0f;
		invalidate();
		// Returns the view so callers can chain further calls.
		return this;
	}

	@Override
	protected void onDetachedFromWindow() {
		stopBars();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float bottom = getPaddingTop() + height;
		// Each bar gets a third of the inner width and fills its middle 60%, leaving 20% on each
		// side.
		float slot = width / 3;
		for (int i = 0; i < 3; i++) {
			// Each bar follows a sine wave of its own speed and start; still bars are at 20%.
			float level = animator == null ? 0.2f
					: 0.2f + 0.8f * (float) Math.abs(Math.sin(Math.PI * (phase * (i + 2) + i / 3.0)));
			float left = getPaddingLeft() + slot * i + slot * 0.2f;
			// Heights rise from the bottom padding; e.g. at phase 0.25 bar 0 has sin(0.5π) = 1, so
			// level 1 and full height, while bar 1 has |sin(1.083π)| ≈ 0.26, so level ≈ 0.41.
			canvas.drawRect(left, bottom - height * level, left + slot * 0.6f, bottom, paint);
		}
	}
}
