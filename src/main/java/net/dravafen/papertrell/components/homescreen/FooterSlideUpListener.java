/*
 * Scrolls a horizontal scroll view around a slide-up animation: when the animation starts it jumps
 * to the far right, and 900 ms after the animation ends it scrolls back to the left edge.
 */
package net.dravafen.papertrell.components.homescreen;

import android.view.View;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;

public class FooterSlideUpListener implements Animation.AnimationListener {

	private HorizontalScrollView sv;

	public FooterSlideUpListener(HorizontalScrollView sv) {
		this.sv = sv;
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		sv.postDelayed(new Runnable() {
			@Override
			public void run() {
				sv.fullScroll(View.FOCUS_LEFT);
			}
		}, 900);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		sv.fullScroll(View.FOCUS_RIGHT);
	}
}
