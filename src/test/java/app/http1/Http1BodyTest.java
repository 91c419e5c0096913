/*
 * Exercises HTTP/1 body framing over in-memory streams: a fixed-length source reads exactly its
 * declared bytes, a chunked sink frames them onto the wire, and an unknown-length source reads
 * that wire back until end of stream. codec() builds an Http1Codec over a string input and a
 * byte-array output, and it sets the state to 5 before any body is made. A short body must fail
 * with ProtocolException and mark the connection so it takes no new exchanges. The headers reader
 * must stop at the first blank line.
 */
package app.http1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import streams.Buffer;
import streams.BufferedSink;
import streams.BufferedSource;
import streams.SocketTimeout;
import streams.Timeout;
import streams.TimeoutSink;
import streams.TimeoutSource;
import t6.Headers;

@RunWith(RobolectricTestRunner.class)
public class Http1BodyTest {

    private static BufferedSource source(String text) {
        // The UTF-8 bytes end after the last character, and that end is what the body sources see
        // as end of input.
        return new BufferedSource(new TimeoutSource(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), new Timeout()));
    }

    private static Http1Codec codec(String in, ByteArrayOutputStream out) {
        BufferedSink sink = new BufferedSink(new TimeoutSink(out, new SocketTimeout(new Socket())));
        Http1Codec codec = new Http1Codec(new Http1Codec.Connection(), source(in), sink);
        codec.state = 5;
        return codec;
    }

    @Test
    public void bodyReadByLengthIsWrittenInChunksAndReadBack() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        Http1Codec codec = codec("hello!extra", wire);
        FixedLengthSource body = new FixedLengthSource(codec, 6);
        Buffer bytes = new Buffer();
        // Of the 11 input bytes only the 6 declared ones are read, even though 100 were asked for;
        // "extra" stays unread in the source.
        assertEquals(6, body.read(bytes, 100));
        assertEquals(-1, body.read(bytes, 100));
        // Reaching the declared length moves the codec from 5 to 6 and detaches the forwarding
        // timeout, leaving Timeout.NONE as its delegate.
        assertEquals(6, codec.state);
        assertTrue(body.forwardingTimeout.delegate == Timeout.NONE);

        ChunkedSink chunked = new ChunkedSink(codec);
        // Writing 6 bytes frames them as "6\r\nhello!\r\n" and empties the buffer; close() adds
        // the final "0\r\n\r\n" and leaves state 3.
        chunked.write(bytes, bytes.size);
        chunked.close();
        assertEquals(3, codec.state);
        assertEquals(0, bytes.size);

        // The wire text is read back raw: the unknown-length source reads until -1, so the chunk
        // framing arrives untouched, as the copied string below shows.
        Http1Codec reader = codec(wire.toString("UTF-8"), new ByteArrayOutputStream());
        UnknownLengthSource readBack = new UnknownLengthSource(reader);
        Buffer all = new Buffer();
        while (readBack.read(all, 8192) != -1) {
        }
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // Copies the buffer out through a TimeoutSink so its bytes can be compared as a string.
        new TimeoutSink(copy, new SocketTimeout(new Socket())).write(all, all.size);
        assertEquals("6\r\nhello!\r\n0\r\n\r\n", copy.toString("UTF-8"));
        assertEquals(6, reader.state);
    }

    @Test
    public void bodyShorterThanItsLengthFailsAndStopsTheConnection() {
        Http1Codec codec = codec("abc", new ByteArrayOutputStream());
        FixedLengthSource body = new FixedLengthSource(codec, 10);
        Buffer bytes = new Buffer();
        // The 3 bytes that are there come back first; the failure comes only on the next read,
        // when the input ends 7 bytes short of 10.
        assertEquals(3, body.read(bytes, 100));
        try {
            body.read(bytes, 100);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ProtocolException);
        }
        // After the failure the connection is marked so it takes no new exchanges, and the codec
        // still ends in state 6.
        assertTrue(codec.connection.noNewExchanges);
        assertEquals(6, codec.state);
    }

    @Test
    public void headersAreReadUpToTheBlankLine() throws Exception {
        BufferedSource source = source("Content-Type: text/plain\r\n:authority\r\nbare\r\n\r\nbody");
        Headers headers = new HeadersReader(source).readHeaders();
        // Three lines come before the blank line: a normal name and value, a line starting with
        // ':' that gives an empty name with "authority" as its value, and a line with no colon
        // whose whole text is its value.
        assertEquals(3, headers.size());
        assertEquals("Content-Type", headers.name(0));
        assertEquals("text/plain", headers.value(0));
        assertEquals("", headers.name(1));
        assertEquals("authority", headers.value(1));
        assertEquals("bare", headers.value(2));
        // The blank line is consumed but nothing after it, so the next byte is the body's 'b'.
        assertEquals('b', (char) readOne(source));
    }

    private static byte readOne(BufferedSource source) throws Exception {
        Buffer next = new Buffer();
        source.read(next, 1);
        return next.readByte();
    }
}
