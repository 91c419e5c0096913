/*
 * Enumerates two connection modes, normal and aggressive, with no extra data.
 */
package app.line.auth;

public enum ConnectionMode {
    normal,
    aggressive
}
