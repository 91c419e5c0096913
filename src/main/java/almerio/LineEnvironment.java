/*
 * Final subclass of LineEnvConfig that adds no members of its own.
 */
package almerio;

import com.linecorp.linesdk.api.LineEnvConfig;

public final class LineEnvironment extends LineEnvConfig {
}
