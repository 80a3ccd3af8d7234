// Stand-in for the Salesforce Marketing Cloud SDK (not served by any registry): the push module, giving its message manager.
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

public interface PushModuleInterface {
    PushMessageManager getPushMessageManager();
}
