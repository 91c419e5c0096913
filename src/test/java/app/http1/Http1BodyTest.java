package app.http1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ProtocolException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okio.Buffer;
import streams.BufferedSink;
import streams.g_2;
import streams.i_2;
import streams.z_2;
import t6.v_2;

@RunWith(RobolectricTestRunner.class)
public class Http1BodyTest {

    private static Http1Codec codec(Buffer in, Buffer out) {
        Http1Codec codec = new Http1Codec(new Http1Codec.Connection(), new i_2(in), new BufferedSink(out));
        codec.e = 5;
        return codec;
    }

    @Test
    public void bodyReadByLengthIsWrittenInChunksAndReadBack() throws Exception {
        Buffer wire = new Buffer();
        Http1Codec codec = codec(new Buffer().writeUtf8("hello!extra"), wire);
        FixedLengthSource body = new FixedLengthSource(codec, 6);
        g_2 bytes = new g_2();
        assertEquals(6, body.read(bytes, 100));
        assertEquals(-1, body.read(bytes, 100));
        assertEquals(6, codec.e);
        assertTrue(body.forwardingTimeout.e == z_2.d);

        ChunkedSink chunked = new ChunkedSink(codec);
        chunked.f(bytes, bytes.e);
        chunked.close();
        codec.d.flush();
        assertEquals(3, codec.e);
        assertEquals(0, bytes.e);

        Http1Codec reader = codec(wire, new Buffer());
        UnknownLengthSource readBack = new UnknownLengthSource(reader);
        g_2 all = new g_2();
        while (readBack.read(all, 8192) != -1) {
        }
        assertEquals("6\r\nhello!\r\n0\r\n\r\n", all.buffer.readUtf8());
        assertEquals(6, reader.e);
    }

    @Test
    public void bodyShorterThanItsLengthFailsAndStopsTheConnection() {
        Http1Codec codec = codec(new Buffer().writeUtf8("abc"), new Buffer());
        FixedLengthSource body = new FixedLengthSource(codec, 10);
        g_2 bytes = new g_2();
        assertEquals(3, body.read(bytes, 100));
        try {
            body.read(bytes, 100);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ProtocolException);
        }
        assertTrue(codec.b.noNewExchanges);
        assertEquals(6, codec.e);
    }

    @Test
    public void headersAreReadUpToTheBlankLine() throws Exception {
        Buffer in = new Buffer().writeUtf8("Content-Type: text/plain\r\n:authority\r\nbare\r\n\r\nbody");
        i_2 source = new i_2(in);
        v_2 headers = new HeadersReader(source).readHeaders();
        assertEquals(3, headers.size());
        assertEquals("Content-Type", headers.b(0));
        assertEquals("text/plain", headers.f(0));
        assertEquals("", headers.b(1));
        assertEquals("authority", headers.f(1));
        assertEquals("bare", headers.f(2));
        assertEquals("body", source.source.readUtf8());
    }
}
