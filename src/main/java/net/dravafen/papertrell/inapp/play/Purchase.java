/*
 * Keeps the item type and the raw purchase JSON, and reads the SKU, developer payload and token
 * out of that JSON once, in the constructor.
 */
package net.dravafen.papertrell.inapp.play;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the billing service reports it; the original JSON holds orderId and purchaseToken. */
public class Purchase {

	private String mItemType;
	private String mSku;
	private String mDeveloperPayload;
	private String mToken;
	private String mOriginalJson;

	public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		// Malformed JSON throws JSONException here, before any field but the type and raw text is
		// set, so the caller never gets a half-built object.
		JSONObject o = new JSONObject(mOriginalJson);
		// optString gives an empty string instead of throwing when a key is missing, so a purchase
		// without productId is still built.
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
