/*
 * Contract for finding the certificate that issued a given X.509 certificate.
 */
package app.crypto.trust;

import java.security.cert.X509Certificate;

public interface IssuerResolver {

    X509Certificate findIssuer(X509Certificate target);

}
