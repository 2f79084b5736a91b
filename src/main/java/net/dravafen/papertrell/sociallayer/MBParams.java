/*
 * Built only through getInstance, which turns a null query into an empty map so no getter meets a
 * null map. getCallBackFunction and getCallBackUserAction return null for an absent key, while
 * getValue converts any stored object with toString.
 */
package net.dravafen.papertrell.sociallayer;

import android.webkit.WebView;

import java.util.HashMap;

/**
 * The action and query of a papertrell://mblurb/{action}?type=..&onSuccess=.. link, with the web
 * view it came from, so MBComponent can call the page back (e.g. action "stats", type "likes").
 */
public class MBParams {

	private HashMap<String, Object> query;
	private WebView wvCaller;
	private String action;

	private MBParams(HashMap<String, Object> query, WebView wvCaller, String action) {
		this.query = query;
		this.wvCaller = wvCaller;
		this.action = action;
	}

	public static MBParams getInstance(HashMap<String, Object> query, WebView wvCaller, String action) {
		return new MBParams(query == null ? new HashMap<String, Object>() : query, wvCaller, action);
	}

	public WebView getWVCaller() {
		return wvCaller;
	}

	public String getCallBackActionType() {
		return action;
	}

	/**
	 * containsKey checks only that the key is present, so a key mapped to null returns "" here
	 * rather than null.
	 */
	public String getCallBackFunction() {
		return query.containsKey("onSuccess") ? getValue("onSuccess") : null;
	}

	public String getCallBackUserAction() {
		return query.containsKey("type") ? getValue("type") : null;
	}

	/**
	 * "" when the link has no such parameter.
	 */
	public String getValue(String key) {
		Object value = query.get(key);
		return value == null ? "" : value.toString();
	}

	public boolean getHideSkip() {
		// parseBoolean is true only for "true" in any letter case, so a missing hideskip gives ""
		// and therefore false.
		return Boolean.parseBoolean(getValue("hideskip"));
	}
}
