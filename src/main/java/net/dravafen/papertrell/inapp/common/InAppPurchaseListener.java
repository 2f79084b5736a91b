/*
 * Besides the two results, launchAddAccount returns a boolean answer to whichever store code calls
 * it.
 */
package net.dravafen.papertrell.inapp.common;

/** Callbacks of InAppPurchase.setUp: store set-up finished, purchase finished. */
public interface InAppPurchaseListener {

	void onSetUpComplete(boolean issucess);

	void onPurchaseComplete(InAppPurchaseResult result);

	boolean launchAddAccount();
}
