// Stand-in for Salesforce Marketing Cloud's SDK (not served; a marketing service, not rebuilt): one SDK
// object in the app, holding the member's profile id and the push module, handed to whoever asks.
package com.salesforce.marketingcloud.sfmcsdk;

import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

public final class SFMCSdk {
    public static final Companion Companion = new Companion();
    private static final SFMCSdk sdk = new SFMCSdk();

    public final Identity identity = new Identity();
    public final PushModuleInterface push = new PushModuleInterface();

    public Identity getIdentity() {
        return identity;
    }

    /** Hands the push module to the listener. */
    public void mp(PushModuleReadyListener listener) {
        listener.ready(push);
    }

    public static final class Companion {
        public void requestSdk(SFMCSdkReadyListener listener) {
            listener.ready(sdk);
        }
    }

    public static final class Identity {
        public String profileId;

        public void setProfileId(String profileId) {
            this.profileId = profileId;
        }
    }
}
