// Stand-in for the Salesforce Marketing Cloud SDK's identity (see SFMCSdk): keeps the profile id.
package com.salesforce.marketingcloud.sfmcsdk.components.identity;

public final class Identity {
    private String profileId;

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
