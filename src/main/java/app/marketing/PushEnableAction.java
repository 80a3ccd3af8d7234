package app.marketing;

import com.obmeza.scenes.authenticate.activities.AuthenticateActivity;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

/**
 * Turns push on after the notification permission request is granted.
 */
public class PushEnableAction implements PushModuleReadyListener {
    @Override
    public void ready(PushModuleInterface module) {
        AuthenticateActivity.activatePushModule(module);
    }
}
