/*
 * Keeps the last PlaybackParams set on each player and copies their speed into a static field that
 * the tests read back.
 */
package net.dravafen.papertrell.book.media;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Robolectric's MediaPlayer has no playback parameters (its native call answers null): this one keeps the last set. */
@Implements(MediaPlayer.class)
public class MediaPlayerShadow extends ShadowMediaPlayer {
	/**
	 * Shared by all players and only written in setPlaybackParams, so it holds the last speed set
	 * by any player.
	 */
	static float speed = 1f;
	/**
	 * Starts at 1× so that a read before any set returns params.
	 */
	private PlaybackParams params = new PlaybackParams().setSpeed(1f);

	@Implementation
	protected PlaybackParams getPlaybackParams() {
		return params;
	}

	@Implementation
	protected void setPlaybackParams(PlaybackParams params) {
		this.params = params;
		speed = params.getSpeed();
	}
}
