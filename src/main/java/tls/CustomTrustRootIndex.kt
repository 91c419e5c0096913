/*
 * Finds the trusted certificate that issued a given certificate, for OkHttp's chain checks, by
 * calling a reflectively obtained method on an X509TrustManager. That method receives the
 * certificate and yields a TrustAnchor or null, and the anchor's certificate is returned. Equality
 * and hashing use both the trust manager and the method, so two indexes built from the same pair
 * compare equal.
 */
package tls

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.TrustRootIndex

/**
 * TrustRootIndex の実装。
 */
class CustomTrustRootIndex(
        @JvmField val trustManager: X509TrustManager,
        @JvmField val findByIssuerAndSignatureMethod: Method
) : TrustRootIndex {
    /** リフレクションで取得したメソッドを使い、証明書の発行者にあたる信頼済み証明書を探す */

    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        try {
            // The reflected method returns null when no trusted certificate issued this one.
            val trustAnchor = findByIssuerAndSignatureMethod.invoke(trustManager, cert) as TrustAnchor?
            return trustAnchor?.trustedCert
        } catch (e: IllegalAccessException) {
            // Failing to access the method is treated as an unrecoverable error rather than as "no
            // issuer found".
            throw AssertionError("unable to get issues and signature", e)
        } catch (e: InvocationTargetException) {
            // An exception thrown inside the invoked method is swallowed and reported as no
            // matching trusted certificate.
            return null
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomTrustRootIndex) return false
        // Method equality compares declaring class, name, parameter types and return type.
        if (trustManager != other.trustManager) return false
        if (findByIssuerAndSignatureMethod != other.findByIssuerAndSignatureMethod) return false
        return true
    }

    override fun hashCode(): Int {
        var result = trustManager.hashCode()
        // The multiplier 31 combines both field hashes, consistent with equals comparing the same
        // two fields.
        result = 31 * result + findByIssuerAndSignatureMethod.hashCode()
        return result
    }

    override fun toString(): String {
        return "CustomTrustRootIndex(trustManager=$trustManager, findByIssuerAndSignatureMethod=$findByIssuerAndSignatureMethod)"
    }


}
