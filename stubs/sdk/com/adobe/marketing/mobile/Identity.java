// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry): makes one random Experience Cloud ID per process and answers it at once.
package com.adobe.marketing.mobile;

import android.util.Log;

import java.security.SecureRandom;

public final class Identity {
    private static String experienceCloudId;

    private Identity() {
    }

    public static void getExperienceCloudId(AdobeCallback<String> callback) {
        String ecid;
        synchronized (Identity.class) {
            if (experienceCloudId == null) {
                SecureRandom random = new SecureRandom();
                StringBuilder digits = new StringBuilder();
                for (int i = 0; i < 38; i++) {
                    digits.append(random.nextInt(10));
                }
                experienceCloudId = digits.toString();
            }
            ecid = experienceCloudId;
        }
        Log.d(MobileCore.TAG, "getExperienceCloudId " + ecid);
        callback.call(ecid);
    }
}
