/*
 * Checks d0_2's header helpers: cookie expiry dates to UTC milliseconds, Cache-Control directives
 * from a Headers list, cipher suite look-up across the TLS_ and SSL_ prefixes, and library name
 * mapping.
 */
package a7

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpHeaderParsingTest {

    @Test
    fun cookieExpiryDatesParseToUtcMillis() {
        val date = "Wed, 09 Jun 2021 10:18:14 GMT"
        assertEquals(1623233894000L, d0_2.parseExpires(date.length, date))
        // A two-digit year with the weekday spelt out must still parse.
        val twoDigitYear = "Sunday, 06-Nov-94 08:49:37 GMT"
        assertEquals(784111777000L, d0_2.parseExpires(twoDigitYear.length, twoDigitYear))
        val impossible = "31 Jun 2021 10:18:14"
        // Day 31 of a 30-day month must fail rather than roll into the next month.
        assertTrue(runCatching { d0_2.parseExpires(impossible.length, impossible) }.isFailure)
    }

    @Test
    fun cacheControlDirectivesAreRead() {
        val headers = t6.HeadersBuilder()
            .addLenient("Cache-Control", "max-age=60, private, max-stale, no-transform")
            .addLenient("Content-Type", "text/plain")
            .build()
        val cacheControl = d0_2.parseCacheControl(headers)
        assertEquals(60, cacheControl.maxAgeSeconds)
        assertTrue(cacheControl.isPrivate)
        // A bare max-stale, with no number, reads as Int.MAX_VALUE; s-maxage, absent here, stays
        // -1.
        assertEquals(Int.MAX_VALUE, cacheControl.maxStaleSeconds)
        assertTrue(cacheControl.noTransform)
        assertFalse(cacheControl.noCache)
        assertEquals(-1, cacheControl.sMaxAgeSeconds)
        assertEquals("max-age=60, private, max-stale, no-transform", cacheControl.headerValue)

        val withPragma = t6.HeadersBuilder().addLenient("Cache-Control", "no-cache").addLenient("Pragma", "no-cache").build()
        assertNull(d0_2.parseCacheControl(withPragma).headerValue)

        val unclosedQuote = t6.HeadersBuilder().addLenient("Cache-Control", "no-cache=\"Set-Cookie").build()
        // An unclosed quote still leaves no-cache set instead of failing the parse.
        assertTrue(d0_2.parseCacheControl(unclosedQuote).noCache)
    }

    @Test
    fun cipherSuitesAreFoundUnderEitherPrefix() {
        val tls = d0_2.init(d0_2(), "TLS_RSA_WITH_NULL_MD5")
        // init registers the suite under its TLS_ name; the SSL_ name then finds the same
        // instance, which INSTANCES also keeps under the SSL_ key.
        assertSame(tls, d0_2().forJavaName("SSL_RSA_WITH_NULL_MD5"))
        assertSame(tls, t6.CipherSuite.INSTANCES["SSL_RSA_WITH_NULL_MD5"])
        assertEquals("libfoo.so", d0_2.mapLibraryName("libfoo.so"))
    }
}
