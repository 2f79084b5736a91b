/*
 * Content is parsed or copied into an ordered map passed to org.json's map constructor; getString
 * and getBoolean rethrow failures as this package's type, while other inherited calls still throw
 * org.json's own.
 */
package net.dravafen.papertrell.xmltojson;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * org.json's JSONObject; the calls used here throw this package's JSONException.
 */
public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
    }

    public JSONObject(String source) throws JSONException {
        super(toMap(source));
    }

    /**
     * Package-private: JSONArray uses it to wrap an element.
     */
    JSONObject(org.json.JSONObject copyFrom) {
        super(toMap(copyFrom));
    }

    @Override
    public String getString(String name) throws JSONException {
        try {
            return super.getString(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    @Override
    public boolean getBoolean(String name) throws JSONException {
        try {
            return super.getBoolean(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * A static helper because the super call must come first, so no try can surround it in the
     * constructor.
     */
    private static Map<String, Object> toMap(String source) throws JSONException {
        try {
            return toMap(new org.json.JSONObject(source));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    private static Map<String, Object> toMap(org.json.JSONObject json) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt returns the stored value, so nested objects and arrays stay org.json types
            // rather than this package's.
            map.put(key, json.opt(key));
        }
        return map;
    }
}
