// Stand-in for the Salesforce Marketing Cloud SDK (not served): hands ready listeners an SDK whose
// identity keeps the profile id and whose push module keeps the push switch; sends nothing.
package com.salesforce.marketingcloud.sfmcsdk;

import com.salesforce.marketingcloud.sfmcsdk.components.identity.Identity;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

public final class SFMCSdk {
    public static final Companion Companion = new Companion();
    private static final SFMCSdk instance = new SFMCSdk();

    private final Identity identity = new Identity();
    private final PushModuleInterface push = new PushModuleInterface();

    public Identity getIdentity() {
        return identity;
    }

    public void mp(PushModuleReadyListener listener) {
        listener.ready(push);
    }

    public static final class Companion {
        public void requestSdk(SFMCSdkReadyListener listener) {
            listener.ready(instance);
        }
    }
}
