// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry): one mbox request with its default content and the callback for its content.
package com.adobe.marketing.mobile.target;

import com.adobe.marketing.mobile.AdobeCallback;

public class TargetRequest {
    private final String mboxName;
    private final String defaultContent;
    private final AdobeCallback<String> contentCallback;

    public TargetRequest(String mboxName, TargetParameters parameters, String defaultContent,
            AdobeCallback<String> contentCallback) {
        this.mboxName = mboxName;
        this.defaultContent = defaultContent;
        this.contentCallback = contentCallback;
    }

    public String getMboxName() {
        return mboxName;
    }

    public String getDefaultContent() {
        return defaultContent;
    }

    public AdobeCallback<String> getContentCallback() {
        return contentCallback;
    }
}
