/*
 * Tests issuer look-up among trust roots: TrustRootIndex is given candidate root certificates, and
 * findIssuer returns the one that issued the given certificate, or null. The PEM fixtures are read
 * from the test classpath under /certs. A second test builds a CustomTrustRootIndex from a trust
 * manager and a reflected Method, using NoIssuers, whose look-up answers null for every
 * certificate.
 */
package app.crypto.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tls.CustomTrustRootIndex;

@RunWith(RobolectricTestRunner.class)
public class TrustRootIndexTest {

    /**
     * Parses a single X.509 certificate from the classpath resource; try-with-resources closes the
     * stream once it is parsed.
     */
    private static X509Certificate load(String name) throws Exception {
        try (InputStream in = TrustRootIndexTest.class.getResourceAsStream("/certs/" + name)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    @Test
    public void issuerIsTheRootWhoseKeySignedTheCertificate() throws Exception {
        X509Certificate root = load("ca.pem");
        X509Certificate sameNameOtherKey = load("other.pem");
        X509Certificate leaf = load("leaf.pem");

        // The first candidate must be passed over: only the root listed second is returned as the
        // issuer of leaf.
        assertEquals(root, new TrustRootIndex(sameNameOtherKey, root).findIssuer(leaf));
        // With only the other certificate to choose from, no issuer is found.
        assertNull(new TrustRootIndex(sameNameOtherKey).findIssuer(leaf));
        // The look-up runs one way only: leaf is not the issuer of root.
        assertNull(new TrustRootIndex(leaf).findIssuer(root));
    }

    /** A trust manager with the platform's reflected look-up, which knows no issuer. */
    public static class NoIssuers implements X509TrustManager {
        public TrustAnchor findTrustAnchorByIssuerAndSignature(X509Certificate cert) {
            return null;
        }

        @Override public void checkClientTrusted(X509Certificate[] chain, String authType) { }
        @Override public void checkServerTrusted(X509Certificate[] chain, String authType) { }
        @Override public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    @Test
    public void reflectedIndexFindsNoIssuerWhenThePlatformKnowsNone() throws Exception {
        // The index gets both the manager and the Method to call on it; because NoIssuers answers
        // null, no anchor is expected.
        CustomTrustRootIndex index = new CustomTrustRootIndex(new NoIssuers(),
                NoIssuers.class.getMethod("findTrustAnchorByIssuerAndSignature", X509Certificate.class));
        assertNull(index.findByIssuerAndSignature(load("leaf.pem")));
    }
}
