package api;

/**
 * An error answer of the shop API (code, message), or a failed connection (kind NETWORK).
 */
public class ApiException extends Exception {
    public ApiErrorCode code;
    public ErrorKind kind;

    public ApiException(String message) {
        super(message);
    }

    public final String message() {
        // A network failure without a message gets a fixed connection error text; otherwise the
        // message as is, even null.
        return getMessage() == null && kind == ErrorKind.NETWORK ? "通信エラーが発生しました。通信環境をご確認ください。" : getMessage();
    }
}
