/*
 * Both callbacks take no arguments; the user's fields are read from MBConst instead.
 */
package net.dravafen.papertrell.fbshare;

/**
 * Told by IDRequestListener whether the signed-in Facebook user could be read.
 */
public interface FacebookListener {

	void onFBIDRequestComplete();

	void onFBIDRequestError();
}
