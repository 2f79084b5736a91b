/*
 * Draws a play/pause icon as two filled quadrilaterals whose corners are blended by progress: 0
 * gives the two halves of a right-pointing triangle and 1 gives two bars. Play and Pause set the
 * playing flag at once and start a 200 ms animator from the current progress to 1 or 0, redrawing
 * on each update. Each morph starts from wherever the last one stands, so a change mid-animation
 * reverses smoothly instead of jumping.
 */
package net.dravafen.papertrell.customviews;

import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A play / pause button drawn in one colour: it shows a triangle while paused and two bars while
 * playing, and morphs from one to the other when the state changes.
 */
public class PlayPauseView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	/**
	 * Set before the morph finishes, so isPlay reports the target state even while the drawing
	 * still shows the old one.
	 */
	private boolean playing = false;
	// 0 draws the triangle (paused), 1 the bars (playing).
	private float progress = 0f;
	private ValueAnimator animator;

	public PlayPauseView(Context context) {
		this(context, null);
	}

	public PlayPauseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Shows the playing state; listener, if any, hears the morph's animation events.
	 */
	public void Play(AnimatorListener listener) {
		playing = true;
		animateTo(1f, listener);
	}

	public void Pause() {
		playing = false;
		animateTo(0f, null);
	}

	public boolean isPlay() {
		return playing;
	}

	public void setBtnColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	private void animateTo(float target, AnimatorListener listener) {
		if (animator != null) {
			// Cancelling first keeps two animators from writing progress in turn.
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(progress, target);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		if (listener != null) {
			animator.addListener(listener);
		}
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The icon is a centred square whose side is 60% of the shorter inner side.
		float size = Math.min(width, height) * 0.6f;
		float x0 = getPaddingLeft() + (width - size) / 2;
		float y0 = getPaddingTop() + (height - size) / 2;
		float middle = x0 + size / 2;
		float bar = size / 3;
		// The left half of the triangle turns into the left bar, the right half (narrowing to the
		// tip) into the right bar.
		path.reset();
		// Example with size 90 at progress 0: the left shape runs from x0 to x0+45, its left edge
		// full height and its right edge inset 22.5 at each end; at progress 1 it runs from x0 to
		// x0+30 with no insets.
		addQuad(x0, 0, lerp(middle, x0 + bar), lerp(size / 4, 0), y0, size);
		// At progress 0 the right edge at x0+size has inset size/2, so both ends meet in the
		// triangle's tip, and the left edge matches the left shape's right edge; at 1 it is the
		// bar from x0+size−bar to the right edge.
		addQuad(lerp(middle, x0 + size - bar), lerp(size / 4, 0), x0 + size, lerp(size / 2, 0), y0, size);
		canvas.drawPath(path, paint);
	}

	private float lerp(float paused, float playing) {
		// Linear blend by progress: 0 gives paused, 1 gives playing and 0.5 the midpoint.
		return paused + (playing - paused) * progress;
	}

	/**
	 * Adds a quadrilateral between top and top + size with its left edge at leftX and its right
	 * edge at rightX, each edge shortened at both ends by its inset.
	 */
	private void addQuad(float leftX, float leftInset, float rightX, float rightInset, float top, float size) {
		path.moveTo(leftX, top + leftInset);
		path.lineTo(rightX, top + rightInset);
		path.lineTo(rightX, top + size - rightInset);
		path.lineTo(leftX, top + size - leftInset);
		path.close();
	}
}
