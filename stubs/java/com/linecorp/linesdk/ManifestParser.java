// Stand-in for the LINE SDK's ManifestParser (the LINE SDK is not served): the stand-in knows no LINE
// environment but the default one, so no manifest names another.
package com.linecorp.linesdk;

import android.content.Context;

import com.linecorp.linesdk.api.LineEnvConfig;

public class ManifestParser {
    public LineEnvConfig parse(Context context) {
        return null;
    }
}
