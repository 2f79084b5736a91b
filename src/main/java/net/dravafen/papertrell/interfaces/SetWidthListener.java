/*
 * One-method callback that passes a width and a height as ints.
 */
package net.dravafen.papertrell.interfaces;

/**
 * Receives the size a view took after layout.
 */
public interface SetWidthListener {
	void setDimensions(int newWidth, int newHeight);
}
