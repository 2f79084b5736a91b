/*
 * Runs one in-app purchase, either for a single book title or for a subscription id, through the
 * InAppPurchase singleton, then reports the outcome to the server. purchaseItem shows a loader and
 * calls setUp with inAppPurchaseListener; when setup succeeds, the listener starts the store
 * purchase. On completion it builds an XML record from the store product JSON, the purchase
 * response and device fields. The record is stored in PendingPurchases before an AsyncTask posts
 * it, and the server reply decides whether a download is offered or the subscription screen opens.
 * The isSubscription field, fixed by the constructor used, picks the listener's path, and pdDialog
 * is shared loader state.
 */
package net.dravafen.papertrell.purchase;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import java.io.InputStream;
import java.math.BigDecimal;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.bookshelf.BookView;
import net.dravafen.papertrell.bookshelf.BuyBookAlert;
import net.dravafen.papertrell.bookshelf.SubscriptionActivity;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.inapp.common.InAppPurchaseListener;
import net.dravafen.papertrell.inapp.common.InAppPurchaseResult;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHandler {

	private PapyrusBaseLibraryActivity baseLibrary;
	private ProgressDialog pdDialog = null;
	private TitleObject titleObject = null;
	private BookView bookView;
	private BookView.BookViewListener bookviewListener;
	/**
	 * storePrice, priceCurrencyCode and storeCountryCode are overwritten on each purchase
	 * completion; storeCountryCode is always reset to an empty string.
	 */
	private String storePrice = "";
	private String priceCurrencyCode = "";
	private String storeCountryCode = "";
	private String SubscriptionId = "";
	private boolean isSubscription = false;

	/**
	 * Book constructor: the title is read from the view once here, and every later step uses this
	 * same TitleObject.
	 */
	public PurchaseHandler(PapyrusBaseLibraryActivity baseLibraryActivity,
			BookView bookView, BookView.BookViewListener bookviewListener) {
		this.baseLibrary = baseLibraryActivity;
		this.bookView = bookView;
		this.titleObject = bookView.getTitleObject();
		this.bookviewListener = bookviewListener;
		this.isSubscription = false;
	}

	/**
	 * Subscription constructor leaves titleObject, bookView and bookviewListener null, so any code
	 * reached with isSubscription true must not read them.
	 */
	public PurchaseHandler(PapyrusBaseLibraryActivity baseLibraryActivity,
			String SubscriptionId) {
		this.baseLibrary = baseLibraryActivity;
		this.SubscriptionId = SubscriptionId;
		this.isSubscription = true;

	}

	/**
	 * The argument only chooses which id is passed to setUp here; the listener's later choices
	 * follow the isSubscription field, not this parameter.
	 */
	public void purchaseItem(boolean isSubscription) {

		// Kindle shows its own purchase UI, so the loader is only shown for
		// other stores.
		if (!baseLibrary.getResources().getString(R.string.curr_app_store_type)
				.equals(baseLibrary.getResources().getString(
						R.string.app_store_type_kindle))) {
			baseLibrary.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showLoader();
				}
			});
		}
		Utils.Logv("PURCHASE",
				"id --> " + ProductPriceHandler.getCurrentBookIDtoBuy());

		if (!isSubscription) {
			InAppPurchase inAppPurchaseInstance = InAppPurchase.getInstance();

			// The consumable flag is set on the shared singleton before setUp, so the instance
			// carries this title's setting for the purchase that follows.
			if (ProductPriceHandler.isBookConsumable(baseLibrary,
					titleObject.getTitleID(), titleObject.getPrice())) {
				inAppPurchaseInstance.isConsumabaleProduct(true);
			} else {
				inAppPurchaseInstance.isConsumabaleProduct(false);
			}

			inAppPurchaseInstance.setUp(baseLibrary,
					ProductPriceHandler.getCurrentBookIDtoBuy(),
					inAppPurchaseListener);
		} else {
			InAppPurchase inAppPurchaseInstance = InAppPurchase.getInstance();
			inAppPurchaseInstance
					.setUp(baseLibrary, SubscriptionId, inAppPurchaseListener);
		}

	}

	private InAppPurchaseListener inAppPurchaseListener = new InAppPurchaseListener() {

		@Override
		public void onSetUpComplete(boolean issucess) {

			// The loader is dismissed whether or not setup succeeded; when it fails, nothing more
			// happens and no purchase starts.
			hideLoader();
			if (issucess) {
				// Passes the field rather than purchaseItem's argument, so the constructor decides
				// whether the store treats this as a subscription.
				InAppPurchase.getInstance().purchaseItem(isSubscription);
			}

		}

		@Override
		public boolean launchAddAccount() {
			return true;
		}

		@Override
		@SuppressLint("NewApi")
		public void onPurchaseComplete(InAppPurchaseResult result) {
			String email = "";
			// 1 is sent for production and 0 when the isDebugMode resource is true; see
			// getProductionBit.
			int debugMode = getProductionBit(baseLibrary);
			email = getEmail(baseLibrary);

			if (!isSubscription) {

				/* Get product details from store */
				String strProdStoreResp = ProductPriceHandler
						.getInAppproductResp(baseLibrary, InAppProductIds
								.getSkuByPrice(baseLibrary,
										titleObject.getPrice()),
								titleObject.getTitleID());
				// Both values are parsed from the stored product JSON and stay empty if it is
				// missing or cannot be parsed.
				storePrice = getStorePrice(strProdStoreResp);
				priceCurrencyCode = getStoreCurrencyCode(strProdStoreResp);
				storeCountryCode = "";

				if (result != null) {
					JSONObject jsonObjPurchaseResponse;
					if (result.isIssuccess()) {
						jsonObjPurchaseResponse = new JSONObject();
						String StoreResponse = "";
						// If any put or the encode throws, StoreResponse stays empty but the XML
						// record is still built and sent.
						try {
							jsonObjPurchaseResponse.put("StoreResponse",
									result.getPurchaseResponse());
							jsonObjPurchaseResponse.put("StoreProductResponse",
									strProdStoreResp);
							jsonObjPurchaseResponse.put("storetype",
									baseLibrary
											.getResources()
											.getString(
													R.string.curr_app_store_type));
							jsonObjPurchaseResponse.put("devicetype", "Android");
							jsonObjPurchaseResponse.put("timemillis",
									System.currentTimeMillis());
							jsonObjPurchaseResponse.put("manufacturer",
									android.os.Build.MANUFACTURER);
							jsonObjPurchaseResponse.put("model",
									android.os.Build.MODEL);
							jsonObjPurchaseResponse.put("osnumber",
									android.os.Build.VERSION.RELEASE);
							jsonObjPurchaseResponse.put("serialno",
									android.os.Build.SERIAL);
							jsonObjPurchaseResponse.put("fingerprint",
									android.os.Build.FINGERPRINT);
							// On the Play store type this may be null when no account exists;
							// org.json's put with a null value leaves the key out.
							jsonObjPurchaseResponse.put("googleaccount", email);
							StoreResponse = Encoder.utf8Encode(jsonObjPurchaseResponse
									.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						String transactionId = "";

						// Play purchases take orderId from the purchase JSON, Kindle uses the raw
						// response as the id, and any other store type sends an empty
						// TransactionId.
						if (baseLibrary
								.getResources()
								.getString(R.string.curr_app_store_type)
								.equalsIgnoreCase(
										baseLibrary
												.getResources()
												.getString(
														R.string.app_store_type_play))) {
							transactionId = getStoreTransactionId(
									result.getPurchaseResponse(), false);
						} else if (baseLibrary
								.getResources()
								.getString(R.string.curr_app_store_type)
								.equalsIgnoreCase(
										baseLibrary
												.getResources()
												.getString(
														R.string.app_store_type_kindle))) {
							transactionId = result.getPurchaseResponse();
						}

						// Values are concatenated into the XML as they are; only StoreResponse
						// passes through Encoder.utf8Encode, and PapertrellPrice is the catalogue
						// price rather than the store price.
						String postData = "<PurchaseInfo>"
								+ "<TitleId>"
								+ titleObject.getTitleID()
								+ "</TitleId>"
								+ "<StoreResponse>"
								+ StoreResponse
								+ "</StoreResponse>"
								+ "<StorePrice>"
								+ storePrice
								+ "</StorePrice>"
								+ "<Currency>"
								+ priceCurrencyCode
								+ "</Currency>"
								+ "<TransactionId>"
								+ transactionId
								+ "</TransactionId>"
								+ "<CountryCode>"
								+ storeCountryCode
								+ "</CountryCode>"
								+ "<OSVersion>"
								+ android.os.Build.VERSION.RELEASE
								+ "</OSVersion>"
								+ "<DeviceModel>"
								+ android.os.Build.MODEL
								+ "</DeviceModel>"
								+ "<DeviceManufacturer>"
								+ android.os.Build.MANUFACTURER
								+ "</DeviceManufacturer>"
								+ "<PapertrellPrice>"
								+ titleObject.getPrice()
								+ "</PapertrellPrice>"
								+ "<Production>"
								+ debugMode
								+ "</Production>" + "</PurchaseInfo>";

						// The record is saved under the title id before the upload starts, so a
						// copy remains if the push does not succeed.
						PendingPurchases.storeData(baseLibrary,
								titleObject.getTitleID(), postData);
						pushDataToServer(postData, false);
					} else {
						// A failed store purchase only removes the loader; nothing is stored or
						// sent.
						dismissLoader();
					}
				}

			} else if (result != null) {

				String strProdResp = ProductPriceHandler
						.getInAppSubscriptionproductResp(baseLibrary,
								result.getProductIdentifier());
				storePrice = getStorePrice(strProdResp);
				priceCurrencyCode = getStoreCurrencyCode(strProdResp);
				storeCountryCode = "";
				// The purchaseToken fills both VerificationReceipt and TransactionId below.
				String transactionId = getStoreTransactionId(
						result.getPurchaseResponse(), true);
				String subsPeroid = getSubscriptionPeriod(result
						.getProductIdentifier());

				String subsPostData = "<SubscriptionInfo>"
						+ "<SubscriptionIdentifier>"
						+ result.getProductIdentifier()
						+ "</SubscriptionIdentifier>"
						+ "<StoreResponse>"
						+ result.getPurchaseResponse()
						+ "</StoreResponse>"
						+ "<StorePrice>"
						+ storePrice
						+ "</StorePrice>"
						+ "<Currency>"
						+ priceCurrencyCode
						+ "</Currency>"
						+ "<CountryCode></CountryCode>"
						+ "<VerificationReceipt>"
						+ transactionId
						+ "</VerificationReceipt>"
						+ "<ExpiryDateUTC></ExpiryDateUTC>"
						+ "<SubscribedPeriod>"
						+ subsPeroid
						+ "</SubscribedPeriod>"
						+ "<TransactionId>"
						+ transactionId
						+ "</TransactionId>"
						+ "<OSVersion>"
						+ android.os.Build.VERSION.RELEASE
						+ "</OSVersion>"
						+ "<DeviceModel>"
						+ android.os.Build.MODEL
						+ "</DeviceModel>"
						+ "<DeviceManufacturer>"
						+ android.os.Build.MANUFACTURER
						+ "</DeviceManufacturer>"
						+ "<Production>"
						+ debugMode
						+ "</Production>"
						+ "</SubscriptionInfo>";

				// Subscription records are keyed by the store product identifier instead of a
				// title id.
				PendingPurchases.storeData(baseLibrary,
						result.getProductIdentifier(), subsPostData);
				pushDataToServer(subsPostData, true);
				dismissLoader();
			}
		}
	};

	private String getSubscriptionPeriod(String productIdentifier) {
		return InAppProductIds.getsubPricetype(productIdentifier);
	}

	/**
	 * Maps the boolean resource to a flag, for example isDebugMode false gives 1 and true gives 0.
	 */
	private int getProductionBit(PapyrusBaseLibraryActivity baseLibrary) {
		boolean debugMode = baseLibrary.getResources().getBoolean(
				R.bool.isDebugMode);
		int strDebugMode = debugMode ? 0 : 1;
		return strDebugMode;
	}

	/**
	 * On the Play store type this returns the name of the first "com.google" account, or null if
	 * there is none; for other store types it returns an empty string.
	 */
	static String getEmail(PapyrusBaseLibraryActivity baseLibrary) {
		AccountManager accountManager = null;

		String email = null;

		if (baseLibrary.getResources().getString(R.string.curr_app_store_type)
				.equalsIgnoreCase(
						baseLibrary.getResources().getString(
								R.string.app_store_type_play))) {

			accountManager = AccountManager.get(baseLibrary);
			Account account = getAccount(accountManager);

			if (account == null) {
				email = null;
			} else {
				email = account.name;
			}
		} else {
			email = "";
		}

		return email;
	}

	/**
	 * Takes the first account of that type when several exist.
	 */
	private static Account getAccount(AccountManager accountManager) {
		Account[] accounts = accountManager.getAccountsByType("com.google");
		Account account;
		if (accounts.length > 0) {
			account = accounts[0];
		} else {
			account = null;
		}
		return account;
	}

	/**
	 * For the Play store type, price_amount_micros is divided by one million, so 1990000 gives
	 * "1.99" and 1000000 gives "1". For the Kindle store type the argument is ignored and the
	 * price is looked up by SKU and title id.
	 */
	private String getStorePrice(String strResponse) {
		String StorePrice = "";
		if (baseLibrary.getResources().getString(R.string.curr_app_store_type)
				.equalsIgnoreCase(
						baseLibrary.getResources().getString(
								R.string.app_store_type_play))) {
			try {
				if (strResponse != null && !strResponse.equals(null)
						&& !strResponse.equals("")) {
					JSONObject objProdStoreResp = new JSONObject(strResponse);
					String priceAmountmicros = objProdStoreResp
							.getString("price_amount_micros");
					long priceMicros = Long.parseLong(priceAmountmicros);
					BigDecimal num1, num2, num3;
					num1 = new BigDecimal(priceMicros);
					num2 = new BigDecimal(1000000);
					// Division by a power of ten always terminates, so BigDecimal.divide without a
					// scale cannot throw here.
					num3 = num1.divide(num2);
					StorePrice = num3.toString();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (baseLibrary
				.getResources()
				.getString(R.string.curr_app_store_type)
				.equalsIgnoreCase(
						baseLibrary.getResources().getString(
								R.string.app_store_type_kindle))) {

			StorePrice = ProductPriceHandler.getInAppproductPrice(
					baseLibrary,
					InAppProductIds.getSkuByPrice(baseLibrary,
							titleObject.getPrice()), titleObject.getTitleID());
		}

		return StorePrice;
	}

	/**
	 * Subscriptions read purchaseToken and swallow every exception, while books read orderId;
	 * either way an empty or unparsable response yields an empty string.
	 */
	private String getStoreTransactionId(String strResponse, boolean isSubscription) {

		String transactionId = "";

		if(isSubscription){
		try {

			if (strResponse != null && !strResponse.equals("")) {
				JSONObject objProdStoreResp = new JSONObject(strResponse);
				transactionId = objProdStoreResp.getString("purchaseToken");
			}

		} catch (Exception e) {

		}
		
		} else {
			try {

				if (strResponse != null && !strResponse.equals("")) {
					JSONObject objProdStoreResp = new JSONObject(strResponse);
					transactionId = objProdStoreResp.getString("orderId");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return transactionId;
	}

	/**
	 * Only the Play store type has a currency, taken from price_currency_code; the Kindle branch
	 * leaves it empty.
	 */
	private String getStoreCurrencyCode(String strResponse) {

		String StoreCurrency = "";

		if (baseLibrary.getResources().getString(R.string.curr_app_store_type)
				.equalsIgnoreCase(
						baseLibrary.getResources().getString(
								R.string.app_store_type_play))) {
			try {
				if (strResponse != null && !strResponse.equals(null)
						&& !strResponse.equals("")) {
					JSONObject objProdStoreResp = new JSONObject(strResponse);
					StoreCurrency = objProdStoreResp
							.getString("price_currency_code");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (baseLibrary
				.getResources()
				.getString(R.string.curr_app_store_type)
				.equalsIgnoreCase(
						baseLibrary.getResources().getString(
								R.string.app_store_type_kindle))) {

		}

		return StoreCurrency;
	}

	/**
	 * Reads country_code from the given JSON and returns an empty string for null, empty or
	 * unparsable input.
	 */
	private String getStoreCountryCode(String strResponse) {

		String StoreCountryCode = "";

		if (strResponse != null) {
			try {

				if (!strResponse.equals(null) && !strResponse.equals("")) {
					JSONObject objProdStoreResp = new JSONObject(strResponse);
					StoreCountryCode = objProdStoreResp
							.getString("country_code");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return StoreCountryCode;
	}

	/**
	 * A new task is created on each call because an AsyncTask instance can be executed only once.
	 */
	public void pushDataToServer(String dataToPush, boolean isSubscription) {

		if (isSubscription) {
			new SaveSubscriptionPurchaseInfoAsynch()
					.execute(new String[] { dataToPush });
		} else {
			new SavePurchaseInfoAsynch().execute(new String[] { dataToPush });
		}
	}

	/**
	 * The dialog is created lazily and reused until hideLoader or dismissLoader drops the
	 * reference, after which the next call builds a fresh one.
	 */
	private void showLoader() {

		try {
			if (pdDialog == null) {
				pdDialog = Utils.getNewProgressDialog(baseLibrary, "Loading...",
						false, false);
			}
			if (pdDialog != null) {
				pdDialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing pdDialog after dismiss makes repeated calls harmless, and the next showLoader
	 * starts a new dialog.
	 */
	private void hideLoader() {

		try {
			if (pdDialog != null) {
				pdDialog.dismiss();
				pdDialog = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void dismissLoader() {

		try {
			if (pdDialog != null) {
				pdDialog.dismiss();
				pdDialog = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads a book purchase record and reads the reply nodes in the order StatusCode, Status,
	 * Value, Message, so index 1 is the status and index 2 the value.
	 */
	private class SavePurchaseInfoAsynch extends
			AsyncTask<String, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			baseLibrary.runOnUiThread(new Runnable() {
				public void run() {
					showLoader();
				}
			});
		}

		@Override
		protected String[] doInBackground(String... result) {

			// The pending flag for this title is raised before the upload and cleared only when
			// Status is "success"; on any other reply it stays set.
			PendingPurchases.setIsPushindData(baseLibrary,
					titleObject.getTitleID(), true);
			InputStream is = SocialLayer.savePurchaseInfo(result[0],
					MBConst.ACCESS_TOKEN,
					!MBlurbUtils.isLoggedInWithEmail(baseLibrary));

			String[] arrNodeValues = XMLUtils.getDocNodeValue(is, new String[] {
					"StatusCode", "Status", "Value", "Message" }, false);

			if (arrNodeValues != null && arrNodeValues.length > 1
					&& arrNodeValues[1].equalsIgnoreCase("success")) {
				// These changes are made on the background thread, on the same TitleObject the
				// BookView holds.
				titleObject.setTitlePurchaseState(PurchaseStates.PURCHASED);
				titleObject.setDownloadStatus(0);
				PendingPurchases.setIsPushindData(baseLibrary,
						titleObject.getTitleID(), false);
			}

			return arrNodeValues;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			dismissLoader();

			// A StatusCode other than "1" takes Value as the book's download URL and offers the
			// download through BuyBookAlert.
			if (!result[0].equals("1")) {

				titleObject.setBookDownloadUrl(result[2]);
				try {
					new BuyBookAlert(baseLibrary, titleObject,
							new BuyBookAlert.OnBuyClickListner() {

								@Override
								public void OnBtnBuyClicked() {

									try {
										// Buying starts the download of the updated title and then
										// refreshes the view's buttons; any exception is only
										// logged.
										bookView.getAppClickListener()
												.startDownload(titleObject,
														100,
														false);

										if (bookView.getBookViewListener() != null) {
											bookView.getBookViewListener().updateButtons(
													1);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onDismissbtnClicked() {

									// Dismissing the alert reports a cancelled purchase to the
									// listener passed to the constructor.
									if (bookviewListener != null) {
										bookviewListener.onCancelPurchase();
									}

								}
							}, false).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	private class SaveSubscriptionPurchaseInfoAsynch extends
			AsyncTask<String, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			baseLibrary.runOnUiThread(new Runnable() {
				public void run() {
					showLoader();
				}
			});
		}

		@Override
		protected String[] doInBackground(String... params) {
			// Subscription uploads use an empty key for the pending flag, so they all share one
			// entry.
			PendingPurchases.setIsPushindData(baseLibrary, "", true);

			InputStream is = SocialLayer.saveSubscriptionPurchaseInfo(
					params[0], MBConst.ACCESS_TOKEN);

			String[] arrNodeValues = XMLUtils.getDocNodeValue(is, new String[] {
					"StatusCode", "Status", "Value", "Message" }, false);

			// The flag is cleared only when Status is "success", matching the book task.
			if (arrNodeValues[1].equalsIgnoreCase("success")) {
				PendingPurchases.setIsPushindData(baseLibrary, "", false);
			}
			return arrNodeValues;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			dismissLoader();

			// On success, the subscription screen is opened and the current activity is finished;
			// any other status only removes the loader.
			if (result[1].equalsIgnoreCase("success")) {

				Intent sub = new Intent(baseLibrary,
						SubscriptionActivity.class);
				baseLibrary.startActivityForResult(sub, 1);
				baseLibrary.finish();
			}

		}

	}
}
