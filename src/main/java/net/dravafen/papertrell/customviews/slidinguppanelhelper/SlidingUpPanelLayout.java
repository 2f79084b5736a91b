/*
 * Subclasses the sothree SlidingUpPanelLayout so that callers can use a listener with one callback
 * per settled state. setPanelSlideListener adapts that listener to the library's own. Slide
 * offsets pass through unchanged. Each state change is routed by its new state to the matching
 * callback. The PanelState constants are the library's enum values themselves, so reference
 * comparisons against them hold.
 */
package net.dravafen.papertrell.customviews.slidinguppanelhelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The MG03 player panel: the served umano SlidingUpPanelLayout, with a listener that is told of
 * each state the panel settles in. The slide offset runs from 0 (collapsed) to 1 (expanded).
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

	/**
	 * The umano panel states under this class's name, so that callers can import them from here
	 * and compare them with getPanelState().
	 */
	public static final class PanelState {
		/**
		 * Each constant is the library enum value itself, not a copy, so == with getPanelState()
		 * works.
		 */
		public static final com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState EXPANDED = com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED;
		public static final com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState COLLAPSED = com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED;
		public static final com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState ANCHORED = com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.ANCHORED;
		public static final com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState HIDDEN = com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.HIDDEN;
	}

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelExpanded(View panel);

		void onPanelCollapsed(View panel);

		void onPanelAnchored(View panel);

		void onPanelHidden(View panel);
	}

	public SlidingUpPanelLayout(Context context) {
		super(context);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each call registers a new adapter through addPanelSlideListener; adapters added earlier are
	 * not removed here.
	 */
	public void setPanelSlideListener(final PanelSlideListener listener) {
		addPanelSlideListener(new com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// Offsets pass through unchanged while the panel moves.
				listener.onPanelSlide(panel, slideOffset);
			}

			@Override
			public void onPanelStateChanged(View panel, com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState previousState,
					com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState newState) {
				// Only the new state is looked at, and previousState is ignored; any state not
				// listed here, such as the library's DRAGGING, reaches no callback.
				if (newState == PanelState.EXPANDED) {
					listener.onPanelExpanded(panel);
				} else if (newState == PanelState.COLLAPSED) {
					listener.onPanelCollapsed(panel);
				} else if (newState == PanelState.ANCHORED) {
					listener.onPanelAnchored(panel);
				} else if (newState == PanelState.HIDDEN) {
					listener.onPanelHidden(panel);
				}
			}
		});
	}
}
