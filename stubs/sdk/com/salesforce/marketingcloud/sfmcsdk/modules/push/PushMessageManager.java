// Stand-in for the Salesforce Marketing Cloud SDK (not served by any registry): keeps the push on/off setting in the app's SharedPreferences file "sfmc_push".
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PushMessageManager {
    private static final String KEY_PUSH_ENABLED = "push_enabled";

    private final SharedPreferences preferences;

    public PushMessageManager(Context context) {
        preferences = context.getSharedPreferences("sfmc_push", Context.MODE_PRIVATE);
    }

    public void enablePush() {
        preferences.edit().putBoolean(KEY_PUSH_ENABLED, true).apply();
        Log.d("SFMC", "enablePush");
    }

    public boolean isPushEnabled() {
        return preferences.getBoolean(KEY_PUSH_ENABLED, false);
    }
}
