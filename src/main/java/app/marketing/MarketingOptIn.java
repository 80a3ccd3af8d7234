package app.marketing;

import com.obmeza.scenes.authenticate.activities.AuthenticateActivity;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

/**
 * Turns push on when the notification permission is already held.
 */
public class MarketingOptIn implements PushModuleReadyListener {
    @Override
    public void ready(PushModuleInterface module) {
        AuthenticateActivity.activatePushSdk(module);
    }
}
