// Stand-in for the LINE SDK's one-time setup flag (the LINE SDK is not served, its login code is
// inlined in app/auth/LoginClickListener): set once the setup task has been started.
package lineinit;

public final class SdkInitState {
    public static boolean initialized;
}
