package logging;

/**
 * Holds the app's one DebugLogger.
 */
public final class LoggerHolder {

    /**
     * DebugLogger's methods are static, so this instance serves only as a shared handle.
     */
    public static final DebugLogger logger = new DebugLogger();
}
