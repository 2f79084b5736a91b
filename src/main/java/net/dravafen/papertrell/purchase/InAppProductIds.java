/*
 * Maps prices and product keys to store SKU strings built from the app's package name. Two JSON
 * assets are each parsed once into a static object and rewritten in place, so each value becomes a
 * full SKU. Later lookups read these cached objects for the rest of the process. A price lookup
 * tries the exact key first and then a rounded whole-number match. Non-consumable SKUs are built
 * directly from a title id without any asset.
 */
package net.dravafen.papertrell.purchase;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelf.BookStoreActivity;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppProductIds {

	/**
	 * Price-to-SKU map, which stays null until createSkuJsonObject parses it; if the JSON
	 * constructor throws, it remains null and the next call tries again.
	 */
	private static JSONObject jsonObject = null;
	/**
	 * Subscription map, filled only by createSkuSubscriptionJsonObject; getsubPricetype reads it
	 * without loading it, so a load through getAllSubscriptionProductSkuIds must come first.
	 */
	private static JSONObject jsonSubsObject = null;
	private static JSONObject jsonObjectNonConsumable = null;

	/**
	 * Looks up an exact price key such as "4.99". On a missing key, any price other than FREE (in
	 * any case) goes to the rounded match, while FREE gives null.
	 */
	public static String getSkuByPrice(Context mContext, String price) {
		String skuDetail = null;
		createSkuJsonObject(mContext);
		if (jsonObject == null) {
			skuDetail = null;
		} else {
			try {
				skuDetail = jsonObject.getString(price);
			} catch (JSONException e) {
				if (!price.equalsIgnoreCase("FREE")) {
					skuDetail = getRoundedSkuByPrice(price);
				} else {
					e.printStackTrace();
				}

			}

		}

		return skuDetail;
	}

	/**
	 * Rounds the price and returns the first key that rounds to the same whole number. For
	 * example, "4.49" rounds to 4 and matches "3.99" or "4.00", whichever the key iterator yields
	 * first. A price that rounds to 0 or below gives null, as does one that will not parse. A
	 * non-numeric key reached before a match also gives null, because its exception ends the whole
	 * search.
	 */
	private static String getRoundedSkuByPrice(String price) {

		String skuDetail = null;

		try {

			Double titlePrice = Double.parseDouble(price);
			int roundedprice = (int) Math.round(titlePrice);

			if (roundedprice > 0) {

				Iterator<String> iter = jsonObject.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					Double value = Double.parseDouble(key);
					int roundedkey = (int) Math.round(value);
					if (roundedprice == roundedkey) {
						skuDetail = jsonObject.getString(key);
						break;

					}
				}

			}

		} catch (JSONException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

		return skuDetail;

	}

	/**
	 * Reverse lookup that returns the first key whose stored SKU equals value, or null if none
	 * matches.
	 */
	public static String getsubPricetype(String value) {

		String s = null;
		Iterator<String> iter = jsonSubsObject.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			try {
				Object values = jsonSubsObject.get(key);

				if (values.equals(value)) {
					s = (String) key.toString();
					break;
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return s;

	}

	/**
	 * titleID plays no part, and the SKU depends only on the price.
	 */
	public static String getSkuByTitleId(Context mContext, String titleID,
			String price) {
		String skuDetail = null;
		skuDetail = getSkuByPrice(mContext, price);
		return skuDetail;
	}

	/**
	 * Returns every SKU value in key-iteration order; if the map failed to load, the result is an
	 * empty list rather than null.
	 */
	public static ArrayList<String> getAllProductSkuIds(Context mContext) {
		String skuDetail = null;
		ArrayList<String> arrAllProducts = new ArrayList<String>();
		createSkuJsonObject(mContext);
		if (jsonObject != null) {
			Iterator<String> iter = jsonObject.keys();
			while (iter.hasNext()) {
				String key = iter.next();

				try {
					skuDetail = (String) jsonObject.get(key);
					arrAllProducts.add(skuDetail);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return arrAllProducts;
	}
	
	public static ArrayList<String> getAllSubscriptionProductSkuIds(Context mContext) {
		String skuDetail = null;
		ArrayList<String> arrAllSubProducts = new ArrayList<String>();
		createSkuSubscriptionJsonObject(mContext);
		if (jsonSubsObject != null) {
			Iterator<String> iter = jsonSubsObject.keys();
			while (iter.hasNext()) {
				String key = iter.next();

				try {
					skuDetail = (String) jsonSubsObject.get(key);
					arrAllSubProducts.add(skuDetail);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return arrAllSubProducts;
	}

	/**
	 * Parses only on the first call. Each value is replaced during key iteration, which is allowed
	 * because put on an existing key changes only its value and leaves the key set alone. For
	 * example, a value "tier1" in an app whose package is neither of the two listed becomes
	 * "<package>.tier1".
	 */
	private static void createSkuJsonObject(Context mContext) {

		String skuDetail;

		if (jsonObject == null) {
			try {

				jsonObject = new JSONObject(TextUtils.getStringData(
						mContext.getAssets(), "inapp/PriceTier.json"));
				Iterator<String> iter = jsonObject.keys();
				String packagename = mContext.getPackageName();

				while (iter.hasNext()) {

					String key = iter.next();
					String prodIdInJson = (String) jsonObject.get(key);
					// The id drops its hyphens, so "ab-cd" becomes "abcd". The papertrell package
					// yields "<package>.shelfabcd.<productId>", and "com.dravafen.sas" uses the
					// same papertrell prefix. Any other package yields "<package>.<productId>".
					String id = BookShelfTheme.DEFAULT_BOOKSHELF_ID.replace("-",
							"");

					if (packagename.toString().equals(
							"net.dravafen.papertrell")) {
						skuDetail = packagename + ".shelf" + id + "."
								+ prodIdInJson;
					} else if (packagename.toString().equals(
							"com.dravafen.sas")) {
						skuDetail = "net.dravafen.papertrell.shelf" + id + "."
								+ prodIdInJson;
					} else {
						skuDetail = packagename + "." + prodIdInJson;
					}

					jsonObject.put(key, skuDetail);
					Utils.Logv("InApp", "jsonObject value -->"
							+ jsonObject.get(key));
					Utils.Logv("InApp", " consumable --> key : " + key
							+ " prodIdInJson : " + prodIdInJson);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Applies the same rewriting to the subscription asset, but takes the shelf id from
	 * PapyrusConst.BOOK_SHELF_ID instead of the theme's default id.
	 */
	private static void createSkuSubscriptionJsonObject(Context mContext) {

		String skuDetail;

		if (jsonSubsObject == null) {
			try {

				jsonSubsObject = new JSONObject(TextUtils.getStringData(
						mContext.getAssets(), "inapp/Subscription.json"));
				Iterator<String> iter = jsonSubsObject.keys();
				String packagename = mContext.getPackageName();

				while (iter.hasNext()) {

					String key = iter.next();
					String prodIdInJson = (String) jsonSubsObject.get(key);
					String id = PapyrusConst.BOOK_SHELF_ID.replace("-",
							"");

					if (packagename.toString().equals(
							"net.dravafen.papertrell")) {
						skuDetail = packagename + ".shelf" + id + "."
								+ prodIdInJson;
					} else if (packagename.toString().equals(
							"com.dravafen.sas")) {
						skuDetail = "net.dravafen.papertrell.shelf" + id + "."
								+ prodIdInJson;
					} else {
						skuDetail = packagename + "." + prodIdInJson;
					}

					jsonSubsObject.put(key, skuDetail);
					Utils.Logv("InApp", "jsonObject value -->"
							+ jsonSubsObject.get(key));
					Utils.Logv("InApp", " consumable --> key : " + key
							+ " prodIdInJson : " + prodIdInJson);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Adds one entry per store title id, keyed by the id itself, and calls put directly on
	 * jsonObject, so that map must already be loaded.
	 */
	private static void createSkuJsonObjectFromStoreTitles(String packageName,
			String mKey) {
		String skuDetail;
		try {

			ArrayList<String> list = BookStoreActivity.getStoreTitleIDs();
			Iterator<String> iter = list.iterator();
			while (iter.hasNext()) {

				String key = iter.next();
				String id = PapyrusConst.BOOK_SHELF_ID.replace("-", "");

				if (packageName.toString().equals("net.dravafen.papertrell")) {
					skuDetail = packageName + ".shelf" + id + "." + key;
				} else if (packageName.toString().equals("com.dravafen.sas")) {
					skuDetail = "net.dravafen.papertrell.shelf" + id + "."
							+ key;
				} else {
					skuDetail = packageName + "." + key;
				}

				jsonObject.put(key, skuDetail);

			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Drops the last three characters of the title id, so "12345abc" becomes "12345". The two
	 * listed packages put "book" before that part, other packages append it directly, and ids
	 * shorter than three characters make substring throw.
	 */
	public static String getNonConsumableSku(Context mContext, String titleID) {

		// Drop the last three characters of the title id
		String s = titleID.substring(0, titleID.length() - 3);
		String skuDetail;

		String id = PapyrusConst.BOOK_SHELF_ID.replace("-", "");

		if (mContext.getPackageName().toString()
				.equals("net.dravafen.papertrell")) {
			skuDetail = mContext.getPackageName() + ".shelf" + id + "."
					+ "book" + s;
		} else if (mContext.getPackageName().toString()
				.equals("com.dravafen.sas")) {
			skuDetail = "net.dravafen.papertrell.shelf" + id + "." + "book"
					+ s;
		} else {
			skuDetail = mContext.getPackageName() + "." + s;
		}

		return skuDetail;
	}

}
