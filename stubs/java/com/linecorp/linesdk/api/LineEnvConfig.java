// Stand-in for the LINE SDK's LineEnvConfig (the LINE SDK is not served): the endpoints a LINE login uses.
package com.linecorp.linesdk.api;

public class LineEnvConfig {
}
