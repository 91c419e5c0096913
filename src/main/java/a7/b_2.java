package a7;

/** okhttp's HTTP/2 ErrorCode. */
public enum b_2 {
    PROTOCOL_ERROR
}
