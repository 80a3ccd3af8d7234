// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry): logs tracked actions and states, and keeps the configuration that Target reads its offers from.
package com.adobe.marketing.mobile;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration is merged key by key. Key {@value #TARGET_OFFERS}: a Map from mbox name to the
 * offer content (a JSON string) that Target answers for that mbox; a later update of the key
 * replaces the whole map.
 */
public final class MobileCore {
    static final String TAG = "Adobe";
    public static final String TARGET_OFFERS = "target.offers";

    private static final Map<String, Object> configuration = new HashMap<>();

    private MobileCore() {
    }

    public static void trackAction(String action, Map<String, String> contextData) {
        Log.d(TAG, "trackAction " + action + " " + contextData);
    }

    public static void trackState(String state, Map<String, String> contextData) {
        Log.d(TAG, "trackState " + state + " " + contextData);
    }

    public static synchronized void updateConfiguration(Map<String, Object> configMap) {
        configuration.putAll(configMap);
        Log.d(TAG, "updateConfiguration " + configMap.keySet());
    }

    static synchronized Object getConfiguration(String key) {
        return configuration.get(key);
    }
}
