/*
 * Lists the kinds of beacon actions, each pairing a numeric id with a display name, and looks a
 * kind up from that display name.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

public enum ActionType {
    Event(0, "EVENT"),
    Action(1, "ACTION"),
    All(2, "ALL"),
    ActionParam(3, "App – Return Action Parameters"),
    URLScheme(4, "App – Return URL Scheme"),
    LaunchBrowser(5, "SDK to Launch Browser"),
    LaunchOtherAPP(6, "SDK to Launch other App with URL Scheme"),
    LaunchMicroService(7, "SDK to Launch Tangerine Action Service"),
    EddystoneURL(8, "Eddystone URL"),
    ActionNull(9, "Action Null");

    private int mId;

    private String mName;

    ActionType(int id, String name){
        this.mId = id;
        this.mName = name;
    }

    public int getId(){
        return this.mId;
    }

    public String getName(){

        return this.mName;
    }

    /**
     * Matches on the display name, such as "Eddystone URL", not on the constant name, so
     * "EddystoneURL" finds nothing and throws a RuntimeException. A null name throws
     * NullPointerException on the first comparison.
     */
    public static ActionType getEnumByString(String name){
        for (ActionType actionType : ActionType.values()) {
            if(name.equals(actionType.mName)){
                return actionType;
            }
        }
        throw new RuntimeException("can not get Enum By String" + name);
    }
}
