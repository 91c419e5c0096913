// Stand-in for the LINE SDK's LineCredential (the LINE SDK is not served): what a LINE login hands back.
package com.linecorp.linesdk;

public final class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
