// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.paperless.util;

import java.util.Collection;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.x509.certificate.X509Cert;

/**
 * The RFC 3161 time-stamp token carried in a signature's PKCS#7, as the first signer's unsigned
 * attribute id-aa-signatureTimeStampToken.
 */
public class PaperlessP7Util {

    private final byte[] tokenBytes;

    private final TimeStampToken token;

    private PaperlessP7Util(byte[] tokenBytes, TimeStampToken token) {
        this.tokenBytes = tokenBytes;
        this.token = token;
    }

    /**
     * Reads the time-stamp token of a PKCS#7 SignedData (DER).
     *
     * @throws PKIException if the PKCS#7 can't be parsed or carries no time-stamp token
     */
    public static PaperlessP7Util getInstance(byte[] pkcs7) throws PKIException {
        try {
            CMSSignedData cms = new CMSSignedData(pkcs7);
            AttributeTable unsigned = cms.getSignerInfos().getSigners().iterator().next().getUnsignedAttributes();
            Attribute attribute = unsigned == null ? null
                    : unsigned.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
            if (attribute == null || attribute.getAttrValues().size() == 0) {
                throw new PKIException("PKCS7 has no time-stamp token");
            }
            ASN1Encodable value = attribute.getAttrValues().getObjectAt(0);
            byte[] tokenBytes = value.toASN1Primitive().getEncoded(ASN1Encoding.DER);
            return new PaperlessP7Util(tokenBytes, new TimeStampToken(ContentInfo.getInstance(value)));
        } catch (PKIException e) {
            throw e;
        } catch (Exception e) {
            throw new PKIException("time-stamp token parse failed", e);
        }
    }

    /**
     * The token: DER of its ContentInfo.
     */
    public byte[] getTSATimestampToken() {
        return tokenBytes.clone();
    }

    public Date getTSADate() {
        return token.getTimeStampInfo().getGenTime();
    }

    /**
     * The time-stamp authority's signing certificate from inside the token, or null if absent.
     */
    @SuppressWarnings("unchecked")
    public X509Cert getTSACert() throws PKIException {
        Collection<X509CertificateHolder> matches = token.getCertificates().getMatches(token.getSID());
        if (matches.isEmpty()) {
            return null;
        }
        try {
            return new X509Cert(matches.iterator().next().getEncoded());
        } catch (java.io.IOException e) {
            throw new PKIException("TSA certificate encoding failed", e);
        }
    }
}
