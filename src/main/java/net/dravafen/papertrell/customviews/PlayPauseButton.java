/*
 * Wraps PlayPauseView with a stored flag: setPlayed only records the wanted state, and nothing
 * changes on screen until startAnimation morphs to it.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The play / pause button of the quick controls: setPlayed chooses the state and startAnimation
 * morphs the drawing to it.
 */
public class PlayPauseButton extends PlayPauseView {

	private boolean played = false;

	public PlayPauseButton(Context context) {
		super(context);
	}

	public PlayPauseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		setBtnColor(color);
	}

	public void setPlayed(boolean played) {
		this.played = played;
	}

	public void startAnimation() {
		if (played) {
			// No listener is passed, so no animation events reach the caller.
			Play(null);
		} else {
			Pause();
		}
	}
}
