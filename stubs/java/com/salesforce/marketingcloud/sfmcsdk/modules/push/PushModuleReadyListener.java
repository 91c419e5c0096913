// Stand-in for Salesforce Marketing Cloud's push listener (the SDK is not served): told when push is ready.
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

public interface PushModuleReadyListener {
    void ready(PushModuleInterface push);
}
