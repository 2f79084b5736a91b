/*
 * A SlidingPaneLayout whose touch handling is switched on and off from outside, so that swipes on
 * the store content do not drag the pane.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The store's slide menu pane. It can be dragged only while setCanScroll(true), which the slide
 * menu sets while the menu is open, so a closed menu opens only through its button.
 */
public class CustomSlidingPanel extends SlidingPaneLayout {

	/**
	 * Starts false, so the pane ignores drags until setCanScroll(true) is called.
	 */
	private boolean canScroll = false;

	public CustomSlidingPanel(Context context) {
		super(context);
	}

	public CustomSlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSlidingPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When canScroll is false, super is never called, so SlidingPaneLayout sees none of the
		// gesture and the events go to the child views.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
