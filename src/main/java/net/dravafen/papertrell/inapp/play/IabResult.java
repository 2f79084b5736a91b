/*
 * Stores the response code and a message that always ends with that code, so message "Query
 * failed" with code 6 prints as "IabResult: Query failed (response: 6)". Only the OK constant
 * counts as success.
 */
package net.dravafen.papertrell.inapp.play;

/** Result of an IabHelper operation: a billing response code (or an IABHELPER_* code) and a message. */
public class IabResult {

	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage;
	}
}
