// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.x509.certificate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;

/**
 * The process-wide set of trusted CA certificates, keyed by subject.
 */
public class X509CertVerifier {

    private static final Map<X500Name, List<X509Cert>> TRUST_CERTS = new ConcurrentHashMap<>();

    public static void updateTrustCertsMap(X509Cert caCert) throws PKIException {
        X500Name subject = caCert.getHolder().getSubject();
        List<X509Cert> certs = TRUST_CERTS.computeIfAbsent(subject, k -> new ArrayList<>());
        synchronized (certs) {
            for (X509Cert cert : certs) {
                if (cert.getHolder().equals(caCert.getHolder())) {
                    return;
                }
            }
            certs.add(caCert);
        }
    }

    /**
     * True if a trusted certificate named as the issuer of cert has signed it.
     */
    public static boolean verifyCertSign(X509Cert cert) throws PKIException {
        X509CertificateHolder holder = cert.getHolder();
        List<X509Cert> issuers = TRUST_CERTS.get(holder.getIssuer());
        if (issuers == null) {
            throw new PKIException("can not get the user issuer's cert");
        }
        synchronized (issuers) {
            for (X509Cert issuer : issuers) {
                try {
                    if (holder.isSignatureValid(new JcaContentVerifierProviderBuilder()
                            .setProvider(BCSoftLib.provider()).build(issuer.getHolder()))) {
                        return true;
                    }
                } catch (Exception e) {
                    // a key that doesn't fit: try the next certificate of that name
                }
            }
        }
        return false;
    }
}
