// Stand-in for the Salesforce Marketing Cloud SDK's ready listener (see SFMCSdk).
package com.salesforce.marketingcloud.sfmcsdk;

public interface SFMCSdkReadyListener {
    void ready(SFMCSdk sdk);
}
