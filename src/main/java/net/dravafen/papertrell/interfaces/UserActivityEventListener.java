/*
 * A single no-argument callback; the implementer decides how to close.
 */
package net.dravafen.papertrell.interfaces;

/**
 * Lets a view ask its host activity to close.
 */
public interface UserActivityEventListener {
	void finishActivity();
}
