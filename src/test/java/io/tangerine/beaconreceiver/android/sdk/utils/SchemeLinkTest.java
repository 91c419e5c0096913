/*
 * Tests Util.parseSchemeLink with links from the link helper, which encodes a query the way the
 * parser decodes it. The first test checks every field and the final URL built from instoreUrl;
 * the second checks that ids absent from the query come back as JSON null. Before each test the
 * tgr.server.url property is cleared so the default server address applies.
 */
package io.tangerine.beaconreceiver.android.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.util.Base64;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchemeLinkTest {

    /** Builds a QR link the way parseSchemeLink reads it: letters shifted back by 3, Base64, first pairs swapped. */
    private static String link(String scheme, String query) {
        StringBuilder shifted = new StringBuilder();
        for (char c : query.toCharArray()) {
            char base = Character.isLowerCase(c) ? 'a' : 'A';
            // Shifts each letter back by 3 with wraparound, keeping its case, while digits and
            // symbols pass through; 'a' gives (0 + 23) % 26 = 23, so 'x', and 'D' gives (3 + 23) %
            // 26 = 0, so 'A'.
            shifted.append(Character.isLetter(c) ? (char) (base + (c - base + 23) % 26) : c);
        }
        String encoded = Base64.encodeToString(shifted.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        StringBuilder swapped = new StringBuilder();
        // Swaps the characters within each of the first three pairs, positions 0 to 5, so the
        // encoded query needs at least 6 characters or charAt throws.
        for (int i = 0; i < 6; i += 2) {
            swapped.append(encoded.charAt(i + 1)).append(encoded.charAt(i));
        }
        return scheme + "://tgr?" + swapped + encoded.substring(6);
    }

    @Before
    public void defaultServer() {
        // The SDK's other tests point it at the stand-in server; these links are built for the default one.
        System.clearProperty("tgr.server.url");
    }

    @Test
    public void qrLinkGivesTheInStorePageAndItsIds() throws Exception {
        String url = link("tabio", "instoreUrl=414/instore/&siteId=12&beaconId=34&floorId=5&timeOut=30");

        JSONObject result = Util.parseSchemeLink(url, "tabio");

        assertEquals("414/instore/", result.getString("instoreUrl"));
        assertEquals("12", result.getString("siteId"));
        assertEquals(34, result.getInt("beaconId"));
        assertEquals(5, result.getInt("floorId"));
        assertEquals(30, result.getInt("timeOut"));
        assertEquals("https://instore.vendor.example/414/instore/", result.getString("finalURLString"));
    }

    @Test
    public void idsMissingFromTheLinkAreNull() throws Exception {
        JSONObject result = Util.parseSchemeLink(link("tabio", "siteId=7"), "tabio");

        assertEquals("7", result.getString("siteId"));
        assertEquals(JSONObject.NULL, result.get("beaconId"));
        assertEquals(JSONObject.NULL, result.get("floorId"));
        // getString turns JSONObject.NULL into the text "null", so a missing instoreUrl reads back
        // as that string.
        assertEquals("null", result.getString("instoreUrl"));
    }
}
