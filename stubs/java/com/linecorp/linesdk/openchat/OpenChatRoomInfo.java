// Stand-in for the LINE SDK's OpenChatRoomInfo (the LINE SDK is not served): an open chat's id and url.
package com.linecorp.linesdk.openchat;

public final class OpenChatRoomInfo {
    public final String roomId;
    public final String landingPageUrl;

    public OpenChatRoomInfo(String roomId, String landingPageUrl) {
        this.roomId = roomId;
        this.landingPageUrl = landingPageUrl;
    }
}
