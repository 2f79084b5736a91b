/*
 * Bridges the umano sliding panel to a listener that sees the slide offset the other way round and
 * only hears about the expanded and collapsed states. setPanelSlideListener wraps the caller's
 * listener in a library listener that converts each event. expandPane and collapsePane only set
 * the target state; the library then reports the change through that wrapper.
 */
package net.dravafen.papertrell.components.homescreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The HS05 app bar panel: the served umano SlidingUpPanelLayout with the calls HS05 makes.
 * PanelSlideListener gets the slide offset from the expanded position: 0 when expanded, 1 when
 * collapsed.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

	public interface PanelSlideListener {
		public void onPanelSlide(View panel, float slideOffset);

		public void onPanelExpanded(View panel);

		public void onPanelCollapsed(View panel);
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
	 * Each call adds one more wrapper through addPanelSlideListener, and earlier listeners stay
	 * registered, so calling it twice delivers every event twice.
	 */
	public void setPanelSlideListener(final PanelSlideListener listener) {
		addPanelSlideListener(new com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// The library's offset is flipped here to match the class comment; for example, a
				// library offset of 0.25 reaches the listener as 0.75.
				listener.onPanelSlide(panel, 1 - slideOffset);
			}

			@Override
			public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
				// Any other new state, such as a drag in progress, reaches neither callback.
				if (newState == PanelState.EXPANDED) {
					listener.onPanelExpanded(panel);
				} else if (newState == PanelState.COLLAPSED) {
					listener.onPanelCollapsed(panel);
				}
			}
		});
	}

	public void expandPane() {
		setPanelState(PanelState.EXPANDED);
	}

	public void collapsePane() {
		setPanelState(PanelState.COLLAPSED);
	}
}
