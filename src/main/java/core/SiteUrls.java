package core;

import request.RequestOnSubscribe;

/**
 * Site paths ("/mypage/...") made into addresses on the shop's host, the API's base URL.
 */
public final class SiteUrls {

    /**
     * Plain concatenation with no slash added or removed. A path is expected to begin with "/",
     * and a null path yields "null" at the end.
     */
    public static String toAbsoluteUrl(String path) {
        return RequestOnSubscribe.baseUrl() + path;
    }
}
