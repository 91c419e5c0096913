/*
 * Checks that a read from a loopback socket whose peer never writes fails with
 * SocketTimeoutException once the 200 ms timeout passes, well before the socket's own 5 s timeout,
 * and that the client socket ends up closed.
 */
package streams;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncTimeoutTest {

    @Test
    public void readFromSilentSocketTimesOut() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
                Socket peer = server.accept()) {
            // Without the watchdog the socket itself would give up only after 5 s.
            client.setSoTimeout(5000);
            SocketTimeout timeout = new SocketTimeout(client);
            timeout.timeoutNanos = TimeUnit.MILLISECONDS.toNanos(200);
            // The outer TimeoutSource applies the SocketTimeout over an inner TimeoutSource that
            // wraps the raw input stream with a fresh Timeout.
            TimeoutSource source = new TimeoutSource(timeout, new TimeoutSource(client.getInputStream(), new Timeout()));

            long start = System.nanoTime();
            try {
                source.read(new Buffer(), 100);
                fail();
            } catch (Exception e) {
                assertTrue(e instanceof SocketTimeoutException);
            }
            long elapsed = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            // At least 150 ms shows the 200 ms deadline was waited out, with slack for timer
            // jitter; under 4000 ms shows the socket's 5 s timeout did not fire first.
            assertTrue("took " + elapsed, elapsed >= 150 && elapsed < 4000);
            assertTrue(client.isClosed());
        }
    }
}
