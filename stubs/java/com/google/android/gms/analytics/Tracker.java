// Stand-in for Google Analytics' Tracker: keeps its fields, sends no hits.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker() {
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public String get(String key) {
        return fields.get(key);
    }

    /**
     * Ignored here, whereas the library stores it as a field that get returns.
     */
    public void setScreenName(String screenName) {
    }

    public void setAppInstallerId(String appInstallerId) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> params) {
    }
}
