// Stand-in for the Salesforce Marketing Cloud SDK (not served by any registry): told when the push module is ready.
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

public interface PushModuleReadyListener {
    void ready(PushModuleInterface module);
}
