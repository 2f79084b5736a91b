/*
 * Two HashMaps keyed by SKU collect the details and purchases that the package-private add methods
 * put in. A later add for the same SKU replaces the earlier one, and a SKU never added gives null.
 */
package net.dravafen.papertrell.inapp.play;

import java.util.HashMap;
import java.util.Map;

/** Owned purchases and queried SKU details, by SKU, as returned by IabHelper's inventory query. */
public class Inventory {

	private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
