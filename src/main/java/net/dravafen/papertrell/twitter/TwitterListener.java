/*
 * Two callbacks, one for each sign-in outcome, each given a text value.
 */
package net.dravafen.papertrell.twitter;

/**
 * A screen waiting for a Twitter sign-in.
 */
public interface TwitterListener {

	void onTwDialogComplete(String value);

	void onTwDialogError(String value);
}
