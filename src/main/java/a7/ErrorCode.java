package a7;

/** okhttp's HTTP/2 ErrorCode. */
public enum ErrorCode {
    /**
     * The only code used here: a listener failure closes the stream with it.
     */
    PROTOCOL_ERROR
}
