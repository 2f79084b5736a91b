/*
 * Cubic ease-out: the result is start at time 0 and start plus end at time duration.
 */
package net.dravafen.papertrell.components.microapp.infographic;

public class Cubic {
	public static float easeOut(float time, float start, float end,
			float duration) {
		return end * ((time = time / duration - 1) * time * time + 1) + start;
	}
}
