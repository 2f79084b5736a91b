/*
 * Replaces LinearSnapHelper's choice of snap view and its distance so a fling ends with a book
 * flush against the list's padded start. findSnapView picks the book, and
 * calculateDistanceToFinalSnap measures how far to scroll to it. The orientation helpers are
 * created lazily and then reused for every later call.
 */
package net.dravafen.papertrell.bookshelf;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Snaps a shelf row so that its first visible book lines up with the start of the list, instead
 * of the centre.
 */
public class StartSnapHelper extends LinearSnapHelper {

	/**
	 * Created for the first layout manager passed in and reused after that.
	 */
	private OrientationHelper horizontalHelper, verticalHelper;

	@Override
	public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
		int[] out = new int[2];
		// Only the axis the layout manager can scroll gets a distance; the other stays 0.
		out[0] = layoutManager.canScrollHorizontally()
				? distanceToStart(targetView, getHorizontalHelper(layoutManager)) : 0;
		out[1] = layoutManager.canScrollVertically()
				? distanceToStart(targetView, getVerticalHelper(layoutManager)) : 0;
		return out;
	}

	@Override
	public View findSnapView(RecyclerView.LayoutManager layoutManager) {
		if (layoutManager instanceof LinearLayoutManager) {
			// Non-linear layout managers fall back to LinearSnapHelper's centre snapping.
			return getStartView((LinearLayoutManager) layoutManager, layoutManager.canScrollHorizontally()
					? getHorizontalHelper(layoutManager) : getVerticalHelper(layoutManager));
		}
		return super.findSnapView(layoutManager);
	}

	private int distanceToStart(View targetView, OrientationHelper helper) {
		// With 16 px start padding and the book starting at 40 px, the list scrolls 24 px,
		// bringing the book to 16.
		return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
	}

	/**
	 * The first visible book when at least half of it shows, else the next one. At the end of the
	 * row nothing is snapped, so the last book stays fully visible.
	 */
	private View getStartView(LinearLayoutManager layoutManager, OrientationHelper helper) {
		int firstChild = layoutManager.findFirstVisibleItemPosition();
		// An empty or not yet laid out list has no first position, so nothing snaps.
		if (firstChild == RecyclerView.NO_POSITION) {
			return null;
		}
		if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
			return null;
		}
		View child = layoutManager.findViewByPosition(firstChild);
		// For a 100 px book whose end is at 60, 60 ≥ 50, so the list scrolls back and shows it
		// fully. With its end at 30 the list moves on to the next book instead.
		if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2
				&& helper.getDecoratedEnd(child) > 0) {
			return child;
		}
		return layoutManager.findViewByPosition(firstChild + 1);
	}

	private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
		if (horizontalHelper == null) {
			horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
		}
		return horizontalHelper;
	}

	private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
		if (verticalHelper == null) {
			verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
		}
		return verticalHelper;
	}
}
