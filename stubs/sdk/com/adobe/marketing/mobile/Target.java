// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry): answers each mbox with the offer set through MobileCore.updateConfiguration, else its default content.
package com.adobe.marketing.mobile;

import android.util.Log;

import com.adobe.marketing.mobile.target.TargetParameters;
import com.adobe.marketing.mobile.target.TargetRequest;

import java.util.List;
import java.util.Map;

public final class Target {
    private Target() {
    }

    /** Callbacks run on the calling thread before this returns. */
    public static void retrieveLocationContent(List<TargetRequest> requests, TargetParameters parameters) {
        Object offers = MobileCore.getConfiguration(MobileCore.TARGET_OFFERS);
        for (TargetRequest request : requests) {
            Object offer = offers instanceof Map ? ((Map<?, ?>) offers).get(request.getMboxName()) : null;
            String content = offer != null ? offer.toString() : request.getDefaultContent();
            Log.d(MobileCore.TAG, "retrieveLocationContent " + request.getMboxName()
                    + (offer != null ? " offer " : " default ") + content);
            request.getContentCallback().call(content);
        }
    }
}
