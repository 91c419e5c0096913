// Stand-in for the Salesforce Marketing Cloud SDK's push module (see SFMCSdk): no push token (no
// messaging service here), and a push switch.
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

public final class PushModuleInterface {
    private final PushMessageManager pushMessageManager = new PushMessageManager();

    public PushMessageManager getPushMessageManager() {
        return pushMessageManager;
    }

    public static final class PushMessageManager {
        private boolean pushEnabled;

        public String getPushToken() {
            return null;
        }

        public void enablePush() {
            pushEnabled = true;
        }
    }
}
