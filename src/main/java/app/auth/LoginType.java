/*
 * Modes held in LoginActivity.loginType; with LOGIN_WITH_LINE the LINE button links or unlinks.
 */
package app.auth;

public enum LoginType {
    LOGIN,
    LOGIN_FOR_ONLINE_MEMBERS,
    LOGIN_FOR_SPECIALS,
    LOGIN_FOR_REINSTALL,
    LOGIN_WITH_LINE
}
