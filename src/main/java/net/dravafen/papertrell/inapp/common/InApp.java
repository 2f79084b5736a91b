/*
 * Four operations a store back end offers: buy, pass on an activity result, fetch product info for
 * a list of ids, and react to the screen resuming.
 */
package net.dravafen.papertrell.inapp.common;

import android.content.Intent;

import java.util.ArrayList;

/** One store's billing, as used by InAppPurchase. */
public interface InApp {

	void purchaseItem(boolean isSubscription);

	void handleActivityResult(int requestCode, int resultCode, Intent data);

	void getProductInfo(ArrayList<String> arrProductIDS, IProductInfo productInfoListener);

	void onResumeInApp();
}
