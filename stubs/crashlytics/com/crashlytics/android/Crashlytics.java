// Stand-in for Crashlytics (not served by any registry here): it keeps the values it is given and
// reports nothing.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {
    private static final Map<String, String> values = new HashMap<>();

    public static void setUserIdentifier(String identifier) {
        values.put("userIdentifier", identifier);
    }

    public static void setString(String key, String value) {
        values.put(key, value);
    }

    public static Map<String, String> getValues() {
        return values;
    }
}
