// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry): the callback that answers SDK requests.
package com.adobe.marketing.mobile;

public interface AdobeCallback<T> {
    void call(T value);
}
