/*
 * Runs the billing steps against PlayBillingStandIn and answers every caller through mHandler, so
 * listeners run on the main thread after the call has returned. startSetup must finish first: it
 * records whether subscriptions are supported, and the purchase flow and inventory query rely on
 * that. A purchase stores its request code, item type and listener in fields, and
 * handleActivityResult uses them once to build a Purchase from the returned JSON. Inventory
 * queries gather owned purchases and SKU details into an Inventory. Consumption checks the
 * purchase before passing its token on.
 */
package net.dravafen.papertrell.inapp.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import net.dravafen.papertrell.inapp.common.InAppPurchaseListener;
import net.dravafen.papertrell.utils.Utils;

/**
 * In-app billing v3 helper. Google Play billing is reached through PlayBillingStandIn, which answers
 * as a store where nothing is paid unless a test approves a purchase. Setup, queries, consumption and
 * the purchase result are answered later on the main thread. Operations are not locked against each
 * other: InAppPurchase is a singleton whose setUp replaces the helper, so an earlier caller's query can
 * reach a helper that is still busy, and the stand-in answers each call on its own.
 */
public class IabHelper {

	/**
	 * The one success code; every billing response is compared with it.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	/**
	 * Helper-side error codes are negative, so they never clash with billing v3 responses, which
	 * are zero or positive.
	 */
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * Bundle and intent keys of the billing v3 answers, read by the query and purchase code below.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	private boolean mDebugLog = false;
	private String mDebugTag = "IabHelper";
	/**
	 * Stays false until startSetup succeeds, so before setup every subscription purchase is
	 * refused and inventory skips subscriptions.
	 */
	private boolean mSubscriptionsSupported = false;
	private Context mContext;
	/**
	 * Bound to the main looper, so every posted step runs on the main thread, whichever thread
	 * made the call.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * State of the purchase in progress; a new launch overwrites it, and handleActivityResult
	 * clears the listener when it answers.
	 */
	private int mRequestCode;
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The stand-in does not sign its answers and has no accounts, so neither the public key nor the
	 * listener (launchAddAccount) is used.
	 */
	public IabHelper(Context ctx, String base64PublicKey, InAppPurchaseListener inAppListener) {
		// Only the application context is kept, so the helper holds no activity.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mHandler.post(new Runnable() {
			public void run() {
				String packageName = mContext.getPackageName();
				// Asks about billing API version 3; a failure here ends setup and leaves
				// subscriptions marked unsupported.
				int response = PlayBillingStandIn.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
					return;
				}
				// A failed subscription check does not fail setup; it only turns off the
				// subscription paths.
				mSubscriptionsSupported = PlayBillingStandIn.isBillingSupported(3, packageName,
						ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	private void launchPurchaseFlow(Activity act, String sku, String itemType, final int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Checked before any state is stored, so a refused subscription leaves the in-progress
		// fields untouched, and the listener is answered at once on the caller's thread.
		if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
					"Subscriptions are not available."), null);
			return;
		}
		logDebug("Launching purchase screen for " + sku + ", item type: " + itemType);
		// Stored before the answer is posted, because handleActivityResult matches on mRequestCode
		// and needs the listener and item type.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		mPurchasingItemType = itemType;

		// The stand-in's purchase screen answers at once; its answer is handled as the activity result.
		final Intent data = PlayBillingStandIn.purchase(mContext.getPackageName(), sku, itemType, extraData);
		// A missing response code counts as OK, since getResponseCodeFromIntent defaults to 0; any
		// other code becomes RESULT_CANCELED.
		final int resultCode = getResponseCodeFromIntent(data) == BILLING_RESPONSE_RESULT_OK
				? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		mHandler.post(new Runnable() {
			public void run() {
				// Posted rather than called directly, so the listener never runs inside
				// launchPurchaseFlow.
				handleActivityResult(requestCode, resultCode, data);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result of the purchase flow in progress is handled, and only once.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a second delivery of the same result returns false.
		mPurchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		// The null check comes first so that the later branches can read extras from the intent.
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else if (resultCode == Activity.RESULT_OK
				&& getResponseCodeFromIntent(data) == BILLING_RESPONSE_RESULT_OK) {
			// Example: RESULT_OK with code 0 and purchase JSON present gives "Success" and a
			// Purchase; without the JSON, no Purchase and IABHELPER_UNKNOWN_ERROR.
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			if (purchaseData == null) {
				result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData");
			} else {
				try {
					// The item type stored at launch becomes the Purchase's type, which
					// consumeAsync later checks.
					purchase = new Purchase(mPurchasingItemType, purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// The billing code itself becomes the result; e.g. a nonzero code n gives IabResult(n,
			// ...) with no Purchase.
			result = new IabResult(getResponseCodeFromIntent(data), "Problem purchasing item.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// launchPurchaseFlow maps every nonzero code to RESULT_CANCELED, so such answers from
			// it arrive here as a user cancellation.
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}
		logDebug("Purchase result: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// With no extra SKUs the details call is skipped, so only owned items are fetched.
		queryInventoryAsync(true, null, listener);
	}

	/** Owned items, and the SKU details of the given SKUs as in-app items and as subscriptions. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				// In-app items come first; subscriptions go into the same Inventory only when the
				// in-app query succeeded and setup found them supported.
				int response = queryInventory(inv, ITEM_TYPE_INAPP, querySkuDetails, moreSkus);
				if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
					response = queryInventory(inv, ITEM_TYPE_SUBS, querySkuDetails, moreSkus);
				}
				if (response == BILLING_RESPONSE_RESULT_OK) {
					listener.onQueryInventoryFinished(new IabResult(response, "Inventory refresh successful."), inv);
				} else {
					// On any failure the listener gets null rather than a partly filled Inventory.
					listener.onQueryInventoryFinished(new IabResult(response, "Error refreshing inventory."), null);
				}
			}
		});
	}

	private int queryInventory(Inventory inv, String itemType, boolean querySkuDetails, List<String> skus) {
		String packageName = mContext.getPackageName();
		try {
			Bundle ownedItems = PlayBillingStandIn.getPurchases(3, packageName, itemType, null);
			// A missing RESPONSE_CODE reads as 0, which counts as OK.
			int response = ownedItems.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			for (String purchaseData : ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST)) {
				inv.addPurchase(new Purchase(itemType, purchaseData));
			}
			// Owned items are enough when details are off or no SKUs are given; an empty list
			// makes no details call.
			if (!querySkuDetails || skus == null || skus.isEmpty()) {
				return BILLING_RESPONSE_RESULT_OK;
			}
			Bundle querySkus = new Bundle();
			// Copied into an ArrayList because the Bundle stores string lists only as that type.
			querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
			Bundle skuDetails = PlayBillingStandIn.getSkuDetails(3, packageName, itemType, querySkus);
			response = skuDetails.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
				inv.addSkuDetails(new SkuDetails(json));
			}
			return BILLING_RESPONSE_RESULT_OK;
		} catch (JSONException e) {
			return IABHELPER_BAD_RESPONSE;
		}
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				IabResult result;
				// Only in-app items can be consumed; subscriptions are refused without calling
				// billing.
				if (!purchase.getItemType().equals(ITEM_TYPE_INAPP)) {
					result = new IabResult(IABHELPER_INVALID_CONSUMPTION,
							"Items of type '" + purchase.getItemType() + "' can't be consumed.");
				} else if (purchase.getToken().equals("")) {
					result = new IabResult(IABHELPER_MISSING_TOKEN,
							"PurchaseInfo is missing token for sku: " + purchase.getSku());
				} else {
					// The response code is passed through as the result, whether OK or not.
					int response = PlayBillingStandIn.consumePurchase(3, mContext.getPackageName(),
							purchase.getToken());
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
				}
				// The listener always gets the purchase back, consumed or not, with the result
				// telling which.
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	private int getResponseCodeFromIntent(Intent data) {
		// Example: an intent with no RESPONSE_CODE extra yields 0 and so counts as OK.
		return data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
	}

	/** Called by InAppPlay after a failed launch; nothing is held between operations, so nothing to free. */
	public void flagEndAsync() {
		logDebug("Ending async operation.");
	}

	private void logDebug(String msg) {
		// Off by default; enableDebugLogging turns it on, and Utils.Logd writes under the
		// IabHelper tag.
		if (mDebugLog) {
			Utils.Logd(mDebugTag, msg);
		}
	}
}
