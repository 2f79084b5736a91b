/*
 * Immutable holder set once in the constructor and read through three getters: success, product id
 * and the raw purchase response.
 */
package net.dravafen.papertrell.inapp.common;

/** Outcome of a store purchase; the purchase response is the store's raw purchase JSON. */
public class InAppPurchaseResult {

	private boolean isSuccess;
	private String productIdentifier;
	private String purchaseResponse;

	public InAppPurchaseResult(boolean isSuccess, String message, String productIdentifier, String purchaseResponse) {
		this.isSuccess = isSuccess;
		this.productIdentifier = productIdentifier;
		this.purchaseResponse = purchaseResponse;
	}

	public boolean isIssuccess() {
		return isSuccess;
	}

	public String getProductIdentifier() {
		return productIdentifier;
	}

	public String getPurchaseResponse() {
		return purchaseResponse;
	}
}
