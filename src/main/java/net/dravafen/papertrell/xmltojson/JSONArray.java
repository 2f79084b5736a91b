/*
 * Parses the text with org.json, copies the elements into a list for the parent's list
 * constructor, and rethrows every org.json failure as this package's type; getJSONObject wraps its
 * result likewise.
 */
package net.dravafen.papertrell.xmltojson;

import java.util.ArrayList;
import java.util.List;

/**
 * org.json's JSONArray; the calls used here throw this package's JSONException.
 */
public class JSONArray extends org.json.JSONArray {

    public JSONArray(String source) throws JSONException {
        // Parsing sits in a static helper because super must come first, leaving no place for a
        // try around it.
        super(toList(source));
    }

    /**
     * The object at index, as this package's JSONObject: a copy that shares the values inside.
     */
    @Override
    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(super.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    private static List<Object> toList(String source) throws JSONException {
        try {
            org.json.JSONArray json = new org.json.JSONArray(source);
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < json.length(); i++) {
                // opt never throws and keeps JSONObject.NULL and nested values as parsed.
                list.add(json.opt(i));
            }
            return list;
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
