// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.signatures;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.seal.base.bean.sign.VerifyConfig;

/**
 * A PKCS#7 / CMS SignedData read from a signature's /Contents (RSA, ECDSA or SM2 with SM3, the
 * GM/T 0010 OIDs included), detached (the signature covers the byte ranges) or with the digest of
 * the byte ranges attached as content (the signature covers that digest). verify() checks the digest
 * and the signature with the signer's certificate.
 */
public class PdfPKCS7 {

    private static final Provider BC = new BouncyCastleProvider();

    private static final String SM2_SIGN = "1.2.156.10197.1.301.1";
    private static final String SM2 = "1.2.156.10197.1.301";
    private static final String SM3_WITH_SM2 = "1.2.156.10197.1.501";
    private static final String SM3 = "1.2.156.10197.1.401";

    private final byte[] contentsKey;
    private final PdfName filterSubtype;
    private final byte[] document;
    private final long[] byteRange;
    private final byte[] rsaData;
    private final byte[] digest;
    private final String digestOid;
    private final String encryptionOid;
    private final ASN1Set signedAttributes;
    private final X509Certificate signCert;
    private final Certificate[] certificates;
    private String signName;

    /**
     * @param contents  the /Contents bytes (trailing zero padding allowed)
     * @param subFilter the /SubFilter of the signature dictionary; one VerifyConfig does not list is refused
     * @param document  the whole file the byte ranges point into
     * @param byteRange the /ByteRange (offset, length pairs)
     */
    public PdfPKCS7(byte[] contents, PdfName subFilter, byte[] document, long[] byteRange) {
        if (!VerifyConfig.isSupportSubfilter(subFilter)) {
            throw new IllegalArgumentException("Unknown subfilter " + subFilter);
        }
        this.filterSubtype = subFilter;
        // Unlike iText's PdfPKCS7, which is handed no file or byte range and has the caller feed
        // the signed ranges in through updates before verifying, this stub keeps the whole file
        // and the /ByteRange and hashes the ranges itself in verify().
        this.document = document;
        this.byteRange = byteRange;
        SignedData signedData;
        try {
            ASN1Primitive p;
            try (ASN1InputStream in = new ASN1InputStream(new ByteArrayInputStream(contents))) {
                p = in.readObject();
            }
            // the original encoding up to its end (indefinite lengths are re-encoded)
            this.contentsKey = (contents[1] & 0xff) == 0x80 ? p.getEncoded() : Arrays.copyOf(contents, derLength(contents));
            // Unlike iText, which reads an adbe.x509.rsa_sha1 signature as a bare signature value
            // with its certificates taken from /Cert, this stub reads the contents of every
            // subfilter that passes the check as a CMS SignedData.
            signedData = SignedData.getInstance(ContentInfo.getInstance(p).getContent());
        } catch (Exception e) {
            throw new IllegalArgumentException("Unknown subfilter " + subFilter
                    + ": the signature contents are not a PKCS#7 SignedData", e);
        }
        try {
            ASN1Encodable content = signedData.getEncapContentInfo().getContent();
            this.rsaData = content == null ? null : ASN1OctetString.getInstance(content).getOctets();
            if (signedData.getSignerInfos().size() == 0) {
                throw new IllegalArgumentException("the PKCS#7 holds no signer");
            }
            SignerInfo signer = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
            this.digest = signer.getEncryptedDigest().getOctets();
            this.digestOid = signer.getDigestAlgorithm().getAlgorithm().getId();
            this.encryptionOid = signer.getDigestEncryptionAlgorithm().getAlgorithm().getId();
            this.signedAttributes = signer.getAuthenticatedAttributes();

            List<X509Certificate> certs = new ArrayList<X509Certificate>();
            CertificateFactory cf = CertificateFactory.getInstance("X.509", BC);
            if (signedData.getCertificates() != null) {
                for (ASN1Encodable c : signedData.getCertificates()) {
                    certs.add((X509Certificate) cf.generateCertificate(
                            new ByteArrayInputStream(c.toASN1Primitive().getEncoded(ASN1Encoding.DER))));
                }
            }
            X509Certificate found = findSigner(certs, signer.getSID());
            if (found == null) {
                throw new IllegalArgumentException("the signer's certificate is not in the PKCS#7");
            }
            this.signCert = found;
            certs.remove(found);
            certs.add(0, found);
            this.certificates = certs.toArray(new Certificate[0]);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read the PKCS#7 of the signature: " + e.getMessage(), e);
        }
    }

    /** A copy (for another field name bound to the same signature dictionary). */
    public PdfPKCS7(PdfPKCS7 other) {
        this.contentsKey = other.contentsKey;
        this.filterSubtype = other.filterSubtype;
        this.document = other.document;
        this.byteRange = other.byteRange;
        this.rsaData = other.rsaData;
        this.digest = other.digest;
        this.digestOid = other.digestOid;
        this.encryptionOid = other.encryptionOid;
        this.signedAttributes = other.signedAttributes;
        this.signCert = other.signCert;
        this.certificates = other.certificates;
        this.signName = other.signName;
    }

    private static int derLength(byte[] b) {
        int len = b[1] & 0xff;
        if (len < 0x80) {
            return 2 + len;
        }
        int n = len & 0x7f;
        int v = 0;
        for (int i = 0; i < n; i++) {
            v = (v << 8) | (b[2 + i] & 0xff);
        }
        return 2 + n + v;
    }

    private static X509Certificate findSigner(List<X509Certificate> certs, SignerIdentifier sid) {
        ASN1Encodable id = sid.getId();
        if (id instanceof ASN1OctetString) {
            byte[] keyId = ((ASN1OctetString) id).getOctets();
            for (X509Certificate c : certs) {
                byte[] ext = c.getExtensionValue("2.5.29.14");
                if (ext != null && Arrays.equals(keyId, ASN1OctetString.getInstance(
                        ASN1OctetString.getInstance(ext).getOctets()).getOctets())) {
                    return c;
                }
            }
            return null;
        }
        IssuerAndSerialNumber ias = IssuerAndSerialNumber.getInstance(id);
        BigInteger serial = ias.getSerialNumber().getValue();
        X500Name issuer = ias.getName();
        for (X509Certificate c : certs) {
            if (c.getSerialNumber().equals(serial)
                    && X500Name.getInstance(c.getIssuerX500Principal().getEncoded()).equals(issuer)) {
                return c;
            }
        }
        return null;
    }

    /**
     * True when the digest of the signed data (the byte ranges, or for an attached signature its
     * content, which must then be the digest of the byte ranges) matches, and the signature value
     * verifies with the signer's certificate.
     */
    public boolean verify() throws GeneralSecurityException {
        String hashName = hashName(digestOid);
        byte[] message;
        if (rsaData != null) {
            if (!Arrays.equals(rsaData, rangeDigest(hashName))) {
                return false;
            }
            message = rsaData;
        } else {
            message = null;
        }
        byte[] signed;
        if (signedAttributes != null) {
            Attribute md = new AttributeTable(signedAttributes).get(CMSAttributes.messageDigest);
            if (md == null) {
                return false;
            }
            byte[] expected = ASN1OctetString.getInstance(md.getAttrValues().getObjectAt(0)).getOctets();
            byte[] actual = message != null ? MessageDigest.getInstance(hashName, BC).digest(message)
                    : rangeDigest(hashName);
            if (!Arrays.equals(expected, actual)) {
                return false;
            }
            try {
                signed = signedAttributes.getEncoded(ASN1Encoding.DER);
            } catch (IOException e) {
                throw new GeneralSecurityException(e);
            }
        } else {
            signed = message;
        }
        // SM2 keys are EC keys; some writers name the key (ecPublicKey) rather than SM2
        boolean sm2 = isSm2() || "SM3".equals(hashName) && signCert.getPublicKey() instanceof ECPublicKey;
        Signature sig = Signature.getInstance(sm2 ? "SM3withSM2" : hashName.replace("-", "") + "with" + keyName(), BC);
        sig.initVerify(signCert.getPublicKey());
        if (signed != null) {
            sig.update(signed);
        } else {
            updateWithRanges(sig);
        }
        byte[] value = digest;
        if (sm2 && value.length == 64) {
            value = rsToDer(value);
        }
        try {
            return sig.verify(value);
        } catch (java.security.SignatureException e) {
            return false;
        }
    }

    private boolean isSm2() {
        return SM2_SIGN.equals(encryptionOid) || SM2.equals(encryptionOid) || SM3_WITH_SM2.equals(encryptionOid)
                || encryptionOid.startsWith("1.2.156.10197.1.301");
    }

    private String keyName() {
        if (encryptionOid.startsWith("1.2.840.10045")) {
            return "ECDSA";
        }
        if (encryptionOid.startsWith("1.2.840.10040")) {
            return "DSA";
        }
        return "RSA";
    }

    private static String hashName(String oid) throws GeneralSecurityException {
        if (SM3.equals(oid)) {
            return "SM3";
        }
        if ("1.3.14.3.2.26".equals(oid)) {
            return "SHA-1";
        }
        if ("2.16.840.1.101.3.4.2.1".equals(oid)) {
            return "SHA-256";
        }
        if ("2.16.840.1.101.3.4.2.2".equals(oid)) {
            return "SHA-384";
        }
        if ("2.16.840.1.101.3.4.2.3".equals(oid)) {
            return "SHA-512";
        }
        if ("2.16.840.1.101.3.4.2.4".equals(oid)) {
            return "SHA-224";
        }
        if ("1.2.840.113549.2.5".equals(oid)) {
            return "MD5";
        }
        throw new GeneralSecurityException("unsupported digest algorithm " + oid);
    }

    private byte[] rangeDigest(String hashName) throws GeneralSecurityException {
        final MessageDigest md = MessageDigest.getInstance(hashName, BC);
        for (int i = 0; i + 1 < byteRange.length; i += 2) {
            md.update(document, (int) byteRange[i], (int) byteRange[i + 1]);
        }
        return md.digest();
    }

    private void updateWithRanges(Signature sig) throws GeneralSecurityException {
        for (int i = 0; i + 1 < byteRange.length; i += 2) {
            sig.update(document, (int) byteRange[i], (int) byteRange[i + 1]);
        }
    }

    private static byte[] rsToDer(byte[] rs) throws GeneralSecurityException {
        try {
            return new DERSequence(new ASN1Encodable[] {
                new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(rs, 0, 32))),
                new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(rs, 32, 64))) }).getEncoded();
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /** The encoded PKCS#7 without the /Contents padding. */
    public byte[] getContentsKey() {
        return contentsKey;
    }

    /** The signature value of the signer. */
    public byte[] getDigest() {
        return digest;
    }

    /** The attached content (the digest of the byte ranges), null for a detached signature. */
    public byte[] getRsaData() {
        return rsaData;
    }

    public X509Certificate getSignCert() {
        return signCert;
    }

    /** The certificates of the PKCS#7, the signer's first. */
    public Certificate[] getSignCertificateChain() {
        // Unlike iText, which orders the chain by matching each certificate to its issuer, this
        // stub returns the signer's certificate first and the rest in the order the PKCS#7 stores
        // them.
        return certificates.clone();
    }

    public PdfName getFilterSubtype() {
        return filterSubtype;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }
}
