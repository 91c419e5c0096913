package api;

/**
 * What kind of failure an ApiException is, when it is not an answer of the API.
 */
public enum ErrorKind {
    /**
     * With no message, ApiException.message() shows a fixed connection error.
     */
    NETWORK
}
