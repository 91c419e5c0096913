// Stand-in for the LINE SDK's LineApiResponseCode (the LINE SDK is not served): how a LINE login ended.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
