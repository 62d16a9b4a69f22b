// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.x509.certificate;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.bouncycastle.cert.X509CRLHolder;

import cfca.sadk.algorithm.common.PKIException;

/**
 * A certificate revocation list read from a file (DER, Base64 or PEM). The issuer prints as
 * X500Name text, the same as X509Cert's.
 */
public class X509CRLFile {

    private final X509CRLHolder crl;

    /**
     * @param path  the CRL file
     * @param cache kept for the callers' signature: the whole list is always held in memory
     */
    public X509CRLFile(String path, boolean cache) throws PKIException, IOException {
        byte[] encoding = Files.readAllBytes(Paths.get(path));
        try {
            this.crl = new X509CRLHolder(X509Cert.derOf(encoding));
        } catch (Exception e) {
            throw new PKIException("CRL parse failed: " + path, e);
        }
    }

    public String getIssuer() {
        return crl.getIssuer().toString();
    }

    /**
     * @param serialNumberHex the serial number in hex
     * @return whether the CRL lists that serial number
     */
    public boolean isRevoke(String serialNumberHex) {
        return crl.getRevokedCertificate(new BigInteger(serialNumberHex, 16)) != null;
    }
}
