// Stand-in for Apache Cordova (org.apache.cordova.CordovaPreferences): the <preference> values of
// config.xml, names compared without case.
package org.apache.cordova;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CordovaPreferences {

    private final Map<String, String> values = new HashMap<>();

    public void set(String name, String value) {
        if (name != null && value != null) {
            values.put(name.toLowerCase(Locale.ENGLISH), value);
        }
    }

    public boolean contains(String name) {
        return values.containsKey(name.toLowerCase(Locale.ENGLISH));
    }

    /** Accepts decimal, 0x… hex and #… values; anything else gives the default. */
    public int getInteger(String name, int defaultValue) {
        String value = values.get(name.toLowerCase(Locale.ENGLISH));
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.decode(value.trim()).intValue();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
