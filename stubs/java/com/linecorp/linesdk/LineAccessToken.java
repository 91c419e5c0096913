// Stand-in for the LINE SDK's LineAccessToken (the LINE SDK is not served): the token a LINE login gives.
package com.linecorp.linesdk;

public final class LineAccessToken {
    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
