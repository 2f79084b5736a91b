/*
 * One-method callback that reports only success or failure and passes no settings data.
 */
package net.dravafen.papertrell.interfaces;

/**
 * Told when the shelf settings download has ended; isResponseValid is true only when a valid
 * response arrived.
 */
public interface GetShelfSettingsListener {
	void onShelfSettingsRetrieved(boolean isResponseValid);
}
