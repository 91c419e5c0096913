package streams;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

/** okio's SocketAsyncTimeout: when the time is up it closes the socket, which ends a blocked read or write. */
public final class SocketTimeout extends AsyncTimeout {
    public final Socket socket;

    public SocketTimeout(Socket socket) {
        this.socket = socket;
    }

    @Override
    protected void timedOut() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public IOException newTimeoutException(IOException cause) {
        // SocketTimeoutException is an InterruptedIOException, so a catch of either type sees it.
        SocketTimeoutException e = new SocketTimeoutException("timeout");
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }
}
