/*
 * Indexes a fixed set of CA certificates by subject name and finds a certificate's issuer among
 * them. The constructor groups the certificates into insertion-ordered sets under each subject.
 * findIssuer looks up the target's issuer name, then tries each candidate's public key against the
 * target's signature in that order. Equality and hash code depend only on this grouping.
 */
package app.crypto.trust;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import kotlin.jvm.internal.Intrinsics;

public final class TrustRootIndex implements IssuerResolver {

    /**
     * Maps each X500Principal subject to a LinkedHashSet of the CA certificates carrying it, since
     * several CAs may share one subject name.
     */
    public final LinkedHashMap issuersBySubject;

    public TrustRootIndex(X509Certificate... caCerts) {

        LinkedHashMap map = new LinkedHashMap();
        X509Certificate[] certificates = caCerts;
        int count = caCerts.length;

        for(int i = 0; i < count; ++i) {
            X509Certificate caCert = certificates[i];

            X500Principal subject = caCert.getSubjectX500Principal();
            Set certs;
            Object existing = map.get(subject);
            // The first certificate with a given subject creates its set; an equal certificate
            // passed twice is kept only once by the set.
            if (existing == null) {
                certs = new LinkedHashSet();

                map.put(subject, certs);
            } else {
                certs = (Set) existing;
            }

            certs.add(caCert);
        }

        issuersBySubject = map;
    }

    // Returns the first CA with the target's issuer name whose public key verifies the target's signature
    @Override
    public X509Certificate findIssuer(X509Certificate target) {
        X500Principal issuer = target.getIssuerX500Principal();
        Object candidates = this.issuersBySubject.get(issuer);
        if (candidates == null) {
            return null;
        } else {
            Object found = null;
            Iterator iterator = ((Set)candidates).iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();

                Certificate caCert = (X509Certificate)element;

                // verify throws when the key does not match or the signature cannot be checked;
                // the exception only moves on to the next candidate, so null comes back when none
                // verifies.
                try {
                    target.verify(caCert.getPublicKey());
                    found = element;
                    break;
                } catch (Exception e) {
                }
            }

            return (X509Certificate)found;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            return other instanceof TrustRootIndex && Intrinsics.areEqual(((TrustRootIndex)other).issuersBySubject, this.issuersBySubject);
        }
    }

    @Override
    public int hashCode() {
        return this.issuersBySubject.hashCode();
    }

}
