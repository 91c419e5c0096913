package io.tangerine.beaconreceiver.android.sdk;

/**
 * A failure of the SDK's own work (server answer, missing data, no network).
 */
public class TGRException extends Exception {
    public TGRException(String message) {
        super(message);
    }

    /**
     * Wraps a lower-level failure and keeps it as the cause.
     */
    public TGRException(Throwable cause) {
        super(cause);
    }
}
