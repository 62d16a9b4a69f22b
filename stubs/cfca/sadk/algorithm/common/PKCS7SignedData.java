// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.algorithm.common;

import java.util.Collection;

import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

import cfca.sadk.lib.crypto.Session;
import cfca.sadk.util.Base64;
import cfca.sadk.x509.certificate.X509Cert;

/**
 * A parsed PKCS#7 SignedData (RSA or SM2); the signer is the first SignerInfo.
 */
public class PKCS7SignedData {

    private CMSSignedData cms;

    private SignerInformation signer;

    /**
     * @param session the crypto session; parsing needs none of its keys
     */
    public PKCS7SignedData(Session session) {
    }

    /**
     * Parses a PKCS#7 SignedData given as DER or as Base64 text.
     */
    public void loadBase64(byte[] p7) throws PKIException {
        try {
            byte[] der = p7[0] == 0x30 ? p7 : Base64.decode(p7);
            cms = new CMSSignedData(der);
            signer = cms.getSignerInfos().getSigners().iterator().next();
        } catch (Exception e) {
            throw new PKIException("PKCS7 parse failed", e);
        }
    }

    /**
     * The signer's certificate, or null when the PKCS#7 does not carry it.
     */
    @SuppressWarnings("unchecked")
    public X509Cert getSignerX509Cert() throws PKIException {
        Collection<X509CertificateHolder> matches = cms.getCertificates().getMatches(signer.getSID());
        if (matches.isEmpty()) {
            return null;
        }
        try {
            return new X509Cert(matches.iterator().next().getEncoded());
        } catch (java.io.IOException e) {
            throw new PKIException("signer certificate encoding failed", e);
        }
    }

    /**
     * The encapsulated content, or null when the signature is detached.
     */
    public byte[] getSourceData() {
        CMSProcessable content = cms.getSignedContent();
        return content == null ? null : (byte[]) content.getContent();
    }

    public SignedData getSignedData() {
        return SignedData.getInstance(cms.toASN1Structure().getContent());
    }

    /**
     * The first signer's signature value.
     */
    public byte[] getSignature() {
        return signer.getSignature();
    }
}
