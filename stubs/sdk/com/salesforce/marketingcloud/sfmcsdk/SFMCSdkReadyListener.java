// Stand-in for the Salesforce Marketing Cloud SDK (not served by any registry): told when the SDK is configured.
package com.salesforce.marketingcloud.sfmcsdk;

public interface SFMCSdkReadyListener {
    void ready(SFMCSdk sdk);
}
