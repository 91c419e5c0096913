// Stand-in for the Salesforce Marketing Cloud SDK's push module ready listener (see SFMCSdk).
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

public interface PushModuleReadyListener {
    void ready(PushModuleInterface module);
}
