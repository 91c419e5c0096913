package app.crypto.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrustRootIndexTest {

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

        assertEquals(root, new TrustRootIndex(sameNameOtherKey, root).findIssuer(leaf));
        assertNull(new TrustRootIndex(sameNameOtherKey).findIssuer(leaf));
        assertNull(new TrustRootIndex(leaf).findIssuer(root));
    }
}
