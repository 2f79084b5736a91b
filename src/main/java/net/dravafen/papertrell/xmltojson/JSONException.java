/*
 * Adds only a message constructor, used to rethrow org.json failures.
 */
package net.dravafen.papertrell.xmltojson;

/**
 * org.json's JSONException, thrown by this package's JSON classes.
 */
public class JSONException extends org.json.JSONException {

    public JSONException(String message) {
        super(message);
    }
}
