/*
 * Lays the first child against the right edge and lets a ViewDragHelper drag the second child left
 * by up to the first child's width. mainOffset carries the dragged position through layouts, and
 * the open flag decides where the content rests when no drag runs. open and close go through
 * moveTo, which records the state and tells the SwipeListener only when it changes. moveTo then
 * either animates with the drag helper or lays out again at once. A released drag also ends in
 * moveTo, so a swipe and a call report the same way.
 */
package net.dravafen.papertrell.customviews.swipeLayoutView;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row that slides open to the left: its first child (e.g. a delete button) lies at the right
 * edge under the second child, the row's content, which a swipe moves aside by the first child's
 * width. setLockDrag(true) stops swiping.
 */
public class SwipeRevealLayout extends FrameLayout {

	interface SwipeListener {
		void onOpenChanged(SwipeRevealLayout layout, boolean open);
	}

	private final ViewDragHelper dragHelper;
	private View secondaryView;
	private View mainView;
	/**
	 * Horizontal shift of the content, from minus the first child's width (open) to 0 (closed); it
	 * is reapplied after every layout because FrameLayout's layout puts the child back at its
	 * start.
	 */
	private int mainOffset = 0;
	private boolean lockDrag = false;
	private boolean open = false;
	private SwipeListener swipeListener;

	public SwipeRevealLayout(Context context) {
		this(context, null);
	}

	public SwipeRevealLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Precondition: the layout holds the hidden child first and the content second; both are
		// read once, after inflation.
		secondaryView = getChildAt(0);
		mainView = getChildAt(1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Moved to the right edge whatever place the FrameLayout gave it, keeping its vertical
		// position.
		secondaryView.layout(getWidth() - secondaryView.getMeasuredWidth(), secondaryView.getTop(), getWidth(), secondaryView.getBottom());
		// Outside a drag the content sits where the open state puts it.
		if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
			// During a drag or settle, mainOffset keeps the helper's position, so a layout
			// mid-gesture does not snap the row back.
			mainOffset = open ? -secondaryView.getWidth() : 0;
		}
		mainView.offsetLeftAndRight(mainOffset);
	}

	public void setLockDrag(boolean lockDrag) {
		this.lockDrag = lockDrag;
	}

	void open(boolean animation) {
		moveTo(true, animation);
	}

	public void close(boolean animation) {
		moveTo(false, animation);
	}

	void setSwipeListener(SwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	private void moveTo(boolean open, boolean animation) {
		setOpen(open);
		if (animation) {
			// Example: with a 120 px button, opening settles the content's left at −120, and
			// computeScroll drives each frame of the slide.
			dragHelper.smoothSlideViewTo(mainView, open ? -secondaryView.getWidth() : 0, mainView.getTop());
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			// Any running settle is stopped; the next layout then places the content from the open
			// flag.
			dragHelper.abort();
			requestLayout();
		}
	}

	private void setOpen(boolean open) {
		// Repeated calls with the same state are silent, so the listener hears only real changes.
		if (this.open != open) {
			this.open = open;
			if (swipeListener != null) {
				swipeListener.onOpenChanged(this, open);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With the lock on, the children get every touch and no swipe starts.
		return !lockDrag && dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (lockDrag) {
			return super.onTouchEvent(event);
		}
		dragHelper.processTouchEvent(event);
		// Claims the whole gesture so the helper sees every following event.
		return true;
	}

	@Override
	public void computeScroll() {
		// True while a settle from smoothSlideViewTo still moves; each frame asks for the next
		// one.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only the content can be picked up; touches on the button are left to it.
			return child == mainView && !lockDrag;
		}

		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {
			// The list must not take the gesture over as a scroll once the row is being dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// A nonzero range lets the helper start a horizontal drag even over children that take
			// clicks.
			return secondaryView.getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Example: with a 120 px button, a left of −150 is held at −120 and a left of 30 at 0.
			return Math.max(-secondaryView.getWidth(), Math.min(0, left));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// Keeps the live position, so a layout during the drag does not lose it.
			mainOffset = left;
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// A fling decides; otherwise the row opens when dragged past half of the button.
			boolean toOpen = xvel < 0 || (xvel == 0 && releasedChild.getLeft() < -secondaryView.getWidth() / 2);
			// Example: released with no speed (xvel 0) at left −70 with a 120 px button, the row
			// opens since −70 < −60; any rightward fling closes it.
			moveTo(toOpen, true);
		}
	};
}
