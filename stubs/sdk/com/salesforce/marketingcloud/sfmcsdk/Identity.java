// Stand-in for the Salesforce Marketing Cloud SDK (not served by any registry): keeps and logs the contact's profile id and attributes.
package com.salesforce.marketingcloud.sfmcsdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Identity {
    private String profileId;
    private final Map<String, String> profileAttributes = new HashMap<>();

    Identity() {
    }

    public synchronized void setProfileId(String profileId) {
        this.profileId = profileId;
        Log.d(SFMCSdk.TAG, "setProfileId " + profileId);
    }

    public synchronized void setProfileAttributes(Map<String, String> attributes) {
        profileAttributes.putAll(attributes);
        Log.d(SFMCSdk.TAG, "setProfileAttributes " + profileAttributes + " for " + profileId);
    }
}
