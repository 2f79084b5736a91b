/*
 * Parses one SKU's JSON in the constructor, keeping the raw text for toString and reading only
 * productId and price. A missing key gives an empty string, and malformed JSON throws
 * JSONException.
 */
package net.dravafen.papertrell.inapp.play;

import org.json.JSONException;
import org.json.JSONObject;

/** Store listing of one SKU; toString gives the raw JSON (price_amount_micros, price_currency_code). */
public class SkuDetails {

	private String mSku;
	private String mPrice;
	private String mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(mJson);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String toString() {
		return mJson;
	}
}
