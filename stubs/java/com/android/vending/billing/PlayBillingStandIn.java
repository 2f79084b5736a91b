/*
 * Unlike Play's billing service, which an app binds to, every call here is a synchronized static
 * method over class-wide state. Approvals and owned items therefore carry over between tests until
 * reset() runs.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for Google Play's billing service (the in-app billing v3 service a device's Play Store app
 * provides). Google Play billing is not rebuilt; this stand-in answers as a store where nothing is paid:
 * it owns nothing and returns no purchases, lists SKU details only for SKUs a test registered with
 * addSkuDetails, and refuses every purchase screen (user cancelled) unless a test has called
 * approveNextPurchase() just before. Its answers are not signed. An approved purchase is owned until it
 * is consumed; reset() forgets registrations, approvals and owned items.
 */
public final class PlayBillingStandIn {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
	public static final String DETAILS_LIST = "DETAILS_LIST";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

	// "<type>:<sku>" -> SKU details JSON, registered by tests
	private static final Map<String, String> skuDetails = new LinkedHashMap<String, String>();
	// purchase token -> {type, purchase JSON}, only purchases a test approved and nothing consumed yet
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private static boolean approveNext = false;
	private static int orderCount = 0;

	private PlayBillingStandIn() {
	}

	/** Test set-up: Play lists this SKU ("inapp" or "subs") at this price. */
	public static synchronized void addSkuDetails(String type, String sku, String price, long priceAmountMicros,
			String currencyCode) {
		JSONObject o = new JSONObject();
		try {
			o.put("productId", sku);
			o.put("type", type);
			o.put("price", price);
			o.put("price_amount_micros", priceAmountMicros);
			o.put("price_currency_code", currencyCode);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		skuDetails.put(type + ":" + sku, o.toString());
	}

	/** Test set-up: the next purchase screen is paid instead of cancelled (one purchase only). */
	public static synchronized void approveNextPurchase() {
		approveNext = true;
	}

	public static synchronized void reset() {
		skuDetails.clear();
		owned.clear();
		approveNext = false;
	}

	/**
	 * Every version and type is reported as supported, whereas the Play service answers per API
	 * version and item type.
	 */
	public static synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
		return BILLING_RESPONSE_RESULT_OK;
	}

	public static synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList(ITEM_ID_LIST)) {
			String json = skuDetails.get(type + ":" + sku);
			if (json != null) {
				details.add(json);
			}
		}
		Bundle b = new Bundle();
		b.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		b.putStringArrayList(DETAILS_LIST, details);
		return b;
	}

	/**
	 * The continuation token is ignored and every owned item comes back at once, with no item or
	 * signature list, whereas Play pages large results.
	 */
	public static synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		for (String[] p : owned.values()) {
			if (p[0].equals(type)) {
				data.add(p[1]);
			}
		}
		Bundle b = new Bundle();
		b.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		b.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
		return b;
	}

	/**
	 * The purchase screen: returns what it would hand back as activity result data. Without a test's
	 * approveNextPurchase() the user cancels (RESPONSE_CODE 1, no purchase data).
	 */
	public static synchronized Intent purchase(String packageName, String sku, String type, String developerPayload) {
		Intent data = new Intent();
		if (!approveNext) {
			data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
			return data;
		}
		approveNext = false;
		orderCount++;
		String token = "standin-token-" + orderCount;
		JSONObject o = new JSONObject();
		try {
			o.put("orderId", "standin-order-" + orderCount);
			o.put("packageName", packageName);
			o.put("productId", sku);
			o.put("purchaseTime", System.currentTimeMillis());
			o.put("purchaseState", 0);
			o.put("developerPayload", developerPayload);
			o.put("purchaseToken", token);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		owned.put(token, new String[] { type, o.toString() });
		data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		data.putExtra(INAPP_PURCHASE_DATA, o.toString());
		return data;
	}

	public static synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}
}
