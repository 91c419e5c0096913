// Stand-in for Salesforce Marketing Cloud's push module (the SDK is not served): a push token, none until
// one is given, and whether push is on.
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

public final class PushModuleInterface {
    public final PushMessageManager pushMessageManager = new PushMessageManager();

    public PushMessageManager getPushMessageManager() {
        return pushMessageManager;
    }

    public static final class PushMessageManager {
        public String pushToken;
        public boolean pushEnabled;

        public String getPushToken() {
            return pushToken;
        }

        public void enablePush() {
            pushEnabled = true;
        }
    }
}
