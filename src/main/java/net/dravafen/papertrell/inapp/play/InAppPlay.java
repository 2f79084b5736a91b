/*
 * Implements Play billing on top of IabHelper. Construction starts asynchronous setup; once that
 * succeeds, the owned-items inventory is queried, and if the configured product is already owned
 * it is consumed or reported as complete instead of signalling setup. Purchases, consumption
 * results and errors converge on triggerPurchaseComplete and dispatchOnPurchaseComplete, which
 * build an InAppPurchaseResult for the listener. The shared flag isSetUpComplete lets a failed
 * consumption tell whether setup still has to be signalled, and a null helper is treated as
 * disposal in every callback.
 */
package net.dravafen.papertrell.inapp.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.inapp.common.IProductInfo;
import net.dravafen.papertrell.inapp.common.InApp;
import net.dravafen.papertrell.inapp.common.InAppPurchaseListener;
import net.dravafen.papertrell.inapp.common.InAppPurchaseResult;
import net.dravafen.papertrell.utils.Utils;

public class InAppPlay implements InApp{



	static final String TAG = "InAppPurchase";

	private Context context;
	private String productIdentifier;
	private InAppPurchaseListener inAppListener;
	private IabHelper mHelper;
	/**
	 * Stays false while an owned item found at setup is being handled, so a consumption failure
	 * there is reported as finished setup rather than as a failed purchase.
	 */
	private boolean isSetUpComplete = false;
	private boolean isConsumableItem = true;



	public InAppPlay(Context mContext,String productIdentifier,InAppPurchaseListener inAppListener,Boolean isConsumableItem){
		this.context = mContext;
		this.productIdentifier = productIdentifier;
		this.inAppListener = inAppListener;
		this.isConsumableItem = isConsumableItem;
		setUp();
	}


	/**
	 * The context must be an Activity, since it is cast both to post the launch to the UI thread
	 * and to start the flow; the subscription flag picks the subscription flow, otherwise the
	 * normal one, and both use RC_REQUEST and the same finish listener.
	 */
	public void purchaseItem(final boolean isSubscription) {
		Utils.Logd(TAG, "Launching purchase flow for item.");   

		if (mHelper != null){	
			// No developer payload is sent with the purchase
			final String payload = "";

			/*
			 * Launching the purchase flow
			 */

			try {

				Activity activity = (Activity) context;
				
				activity.runOnUiThread(new Runnable() {
		    		
					public void run() {
			
						if (!isSubscription) {
							mHelper.launchPurchaseFlow((Activity) context,
									productIdentifier, Constants.RC_REQUEST, mPurchaseFinishedListener, payload);
						}else{
							mHelper.launchSubscriptionPurchaseFlow((Activity) context,
									productIdentifier, Constants.RC_REQUEST, mPurchaseFinishedListener, payload);
						}
					}
				});
			}catch (IllegalStateException ex){
				
				// When this is called on the UI thread the runnable runs at once, so an
				// IllegalStateException from the launch can reach this catch, after which
				// flagEndAsync is called on the helper.
				ex.printStackTrace();
				
				mHelper.flagEndAsync();
			}
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	      mHelper.handleActivityResult(requestCode, resultCode, data);

	}

	public void getProductInfo(ArrayList<String> arrProductIDS,	IProductInfo productInfoListener) {
		new InventoryDetails(arrProductIDS, productInfoListener, mHelper);
	}

	private void setUp() {

		String base64EncodedPublicKey = Constants.BASE_64_ENCODED_PUBLICKEY;

		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(context, base64EncodedPublicKey, inAppListener);



		// enable debug logging
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Utils.Logd(TAG, "Starting setup.");
		// On failure, or if the helper was cleared meanwhile, setup is marked done and reported as
		// failed; on success nothing is signalled yet, because the inventory listener decides.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			public void onIabSetupFinished(IabResult result) {
				Utils.Logd(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					isSetUpComplete = true;
					
					
					inAppListener.onSetUpComplete(false);
					complain("Problem setting up in-app billing: " + result);
				
					return;
				}else if(mHelper==null){
					isSetUpComplete = true;
					
					inAppListener.onSetUpComplete(false);
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Utils.Logd(TAG, "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Utils.Logd(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null){ 
				
				
				return;
			}

			// Is it a failure?
			if (result.isFailure()) {
				

				// A failed inventory query only logs and may show a toast; neither setup callback
				// is made.
				complain("Failed to query inventory: " + result);
				return;
			}

			Utils.Logd(TAG, "Query inventory was successful.");

			// Do we already own the product?
			Purchase prodPurchase = inventory.getPurchase(productIdentifier);

			// An owned product is not reported through onSetUpComplete here: a consumable is
			// consumed and a non-consumable goes straight to triggerPurchaseComplete, so the
			// listener first hears onPurchaseComplete. For example, an owned consumable that is
			// consumed successfully yields a result with success true and message Success.
			if (prodPurchase != null && verifyDeveloperPayload(prodPurchase)) {
				Utils.Logd(TAG, "We have gas. Consuming it.");
				if(isConsumableItem){    	 		
					mHelper.consumeAsync(inventory.getPurchase(productIdentifier),
							mConsumeFinishedListener);
				}else{
					triggerPurchaseComplete(inventory.getPurchase(productIdentifier),result);
				}
				return;
			}else{
				isSetUpComplete = true;
				inAppListener.onSetUpComplete(true);
			}

			

			Utils.Logd(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {


			Utils.Logd(TAG, "Purchase finished: " + result + ", purchase: "	+ purchase);  
			// The original purchase JSON is carried into every result, including failures, and
			// stays null when no purchase object came back.
			String purchaseResponse=null;
			if(purchase!=null){
				purchaseResponse=purchase.getOriginalJson().toString();
			}
			// if we were disposed of in the meantime, quit.
			if (mHelper == null){
				
				Utils.Logv("sapna_subs", "sapna_subs_11111");
				dispatchOnPurchaseComplete(false, "Error while consuming",purchaseResponse);
				

				return;
			}else if (result.isFailure()) {		 
				Utils.Logv("sapna_subs", "sapna_subs_22222");
				dispatchOnPurchaseComplete(false, "Error while consuming",purchaseResponse);
				complain("Error purchasing: " + result);
				return;
			}else if (!verifyDeveloperPayload(purchase)) {
				Utils.Logv("sapna_subs", "sapna_subs_33333");
				dispatchOnPurchaseComplete(false, "Error while consuming",purchaseResponse);
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Utils.Logd(TAG, "Purchase successful.");

			// Only a purchase whose SKU matches the configured product is consumed or completed;
			// any other SKU ends here without a listener call.
			if (purchase.getSku().equals(productIdentifier)) {
				if(isConsumableItem){    	 		
					mHelper.consumeAsync(purchase,
							mConsumeFinishedListener);
				}else{
					triggerPurchaseComplete(purchase,result);
				}
			}

		}
	};

	// Called when consumption is complete
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Consumption results, successful or not, go through the same completion path as
		// non-consumable purchases.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			triggerPurchaseComplete(purchase,result);
		}


	};
	/*
	 * The developer payload is not checked; every purchase is accepted.
	 */
	private boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload(); 

		return true;
	}
	/**
	 * Turns a finished purchase or consumption into a listener call, and returns with no call at
	 * all if the helper has been cleared.
	 */
	private void triggerPurchaseComplete (Purchase purchase,IabResult result) {
		Utils.Logd(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
		boolean isSuccess;
		String message;
		String response=null;
		if(purchase!=null){
			response=purchase.getOriginalJson().toString();
		}
		// Have we been disposed of in the meantime? If so, quit.
		if (mHelper == null){ 

			return;
		}

		if (result.isSuccess()) {
			Utils.Logd(TAG, "Consumption successful. Provisioning.");
			isSuccess = true;
			message = "Success";
			dispatchOnPurchaseComplete(isSuccess, message,response);

		}
		else {
			// Only the logged text gets the result appended; the listener's message stays the
			// plain Error while consuming.
			isSuccess = false;
			message = "Error while consuming";
			complain( message+ result);

			// A failed consumption during the initial inventory check still completes setup
			if(!isSetUpComplete){
				isSetUpComplete = true;
				inAppListener.onSetUpComplete(true);
			}else{
				Utils.Logv("sapna_subs", "sapna_subs_44444");
				dispatchOnPurchaseComplete(isSuccess, message,response);
			}

		}
		Utils.Logd(TAG, "End consumption flow.");
	}

	/**
	 * The result always carries the configured productIdentifier, not the SKU of the purchase
	 * itself.
	 */
	private void dispatchOnPurchaseComplete(boolean isSuccess,String message,String purchaseresponse) {
		InAppPurchaseResult inAppPurchaseRes = new InAppPurchaseResult(isSuccess, message, productIdentifier, purchaseresponse);

		inAppListener.onPurchaseComplete(inAppPurchaseRes);
	}

	@SuppressLint("ShowToast")
	private void complain(String message) {


		// Messages containing this code also show a toast with the str_complain_clear_store_cache
		// string, besides the error log.
		if(message.contains("-1005")){
			Toast.makeText(context, context.getResources().getString(R.string.str_complain_clear_store_cache), 2000).show();			
		}

		Utils.Loge(TAG, "**** Error: " + message);

	}

	@Override
	public void onResumeInApp(){
		
	}

}
