// Stand-in for Salesforce Marketing Cloud's SDK listener (the SDK is not served): told when the SDK is ready.
package com.salesforce.marketingcloud.sfmcsdk;

public interface SFMCSdkReadyListener {
    void ready(SFMCSdk sdk);
}
