/*
 * Tracks one open id and the layout showing it; bind is called each time a row is bound to an
 * item, and each row's listener updates the shared fields.
 */
package net.dravafen.papertrell.customviews.swipeLayoutView;

/**
 * Keeps which list row is open by item id, so that a recycled SwipeRevealLayout shows the state of
 * the item it is bound to. Only one row is open at a time: opening one closes the other.
 */
public class ViewBinderHelper {

	private String openId;
	private SwipeRevealLayout openLayout;

	public void bind(SwipeRevealLayout layout, final String id) {
		// Cleared first, so the open or close done while binding does not reach the listener of
		// the previous item.
		layout.setSwipeListener(null);
		if (id.equals(openId)) {
			layout.open(false);
			openLayout = layout;
		} else {
			layout.close(false);
			// A recycled layout that showed the open item no longer does, so it must not be closed
			// later in that item's name.
			if (layout == openLayout) {
				openLayout = null;
			}
		}
		layout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
			@Override
			public void onOpenChanged(SwipeRevealLayout swipeLayout, boolean open) {
				if (open) {
					// Closing the other row runs that row's own listener, which clears the old
					// entry before this one is stored.
					if (openLayout != null && openLayout != swipeLayout) {
						openLayout.close(true);
					}
					openId = id;
					openLayout = swipeLayout;
				} else if (id.equals(openId)) {
					openId = null;
					openLayout = null;
				}
			}
		});
	}
}
