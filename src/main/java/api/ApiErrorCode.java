package api;

/**
 * The error codes an API answer can carry under "error_code".
 */
public enum ApiErrorCode {
    /**
     * At login, INVALID_USER and SUSPENDED_USER show the same dialog.
     */
    INVALID_GALLETOR_ID,
    INVALID_TOKEN,
    EXPIRED_TOKEN,
    SUSPENDED_USER,
    INVALID_USER
}
