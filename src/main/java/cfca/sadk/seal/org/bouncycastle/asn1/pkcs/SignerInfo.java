/*
 * Mirrors the PKCS#7 SignerInfo sequence as seven fields, built from parts or parsed from a
 * sequence, and re-encoded as DER with the two optional attribute sets written as implicit [0] and
 * [1] tags only when non-null. The two setters let a caller replace the signed or unsigned
 * attributes of an existing signer info before it is encoded again. Parsing tells the optional
 * signed attributes apart from the signature algorithm by whether the fourth element is tagged.
 */
package cfca.sadk.seal.org.bouncycastle.asn1.pkcs;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.util.Enumeration;

/**
 * PKCS#7 SignerInfo whose attributes can be replaced after it was built or parsed.
 *
 * <pre>
 * SignerInfo ::= SEQUENCE {
 *     version                   INTEGER,
 *     issuerAndSerialNumber     IssuerAndSerialNumber,
 *     digestAlgorithm           AlgorithmIdentifier,
 *     authenticatedAttributes   [0] IMPLICIT Attributes OPTIONAL,
 *     digestEncryptionAlgorithm AlgorithmIdentifier,
 *     encryptedDigest           OCTET STRING,
 *     unauthenticatedAttributes [1] IMPLICIT Attributes OPTIONAL }
 * </pre>
 */
public class SignerInfo extends ASN1Object {

    private ASN1Integer version;

    private IssuerAndSerialNumber issuerAndSerialNumber;

    private AlgorithmIdentifier digAlgorithm;

    /**
     * Signed attributes; null means the [0] field is absent.
     */
    private ASN1Set authenticatedAttributes;

    private AlgorithmIdentifier digEncryptionAlgorithm;

    /**
     * The signature value as an OCTET STRING, set only at construction or parsing.
     */
    private ASN1OctetString encryptedDigest;

    /**
     * Unsigned attributes; null means the [1] field is absent.
     */
    private ASN1Set unauthenticatedAttributes;

    /**
     * Accepts whatever ASN1Sequence.getInstance accepts and parses it through the private
     * constructor.
     */
    public static SignerInfo getInstance(Object o) {
        return new SignerInfo(ASN1Sequence.getInstance(o));
    }

    public SignerInfo(ASN1Integer version, IssuerAndSerialNumber issuerAndSerialNumber,
            AlgorithmIdentifier digAlgorithm, ASN1Set authenticatedAttributes,
            AlgorithmIdentifier digEncryptionAlgorithm, ASN1OctetString encryptedDigest,
            ASN1Set unauthenticatedAttributes) {
        this.version = version;
        this.issuerAndSerialNumber = issuerAndSerialNumber;
        this.digAlgorithm = digAlgorithm;
        this.authenticatedAttributes = authenticatedAttributes;
        this.digEncryptionAlgorithm = digEncryptionAlgorithm;
        this.encryptedDigest = encryptedDigest;
        this.unauthenticatedAttributes = unauthenticatedAttributes;
    }

    private SignerInfo(ASN1Sequence seq) {
        Enumeration e = seq.getObjects();
        version = ASN1Integer.getInstance(e.nextElement());
        issuerAndSerialNumber = IssuerAndSerialNumber.getInstance(e.nextElement());
        digAlgorithm = AlgorithmIdentifier.getInstance(e.nextElement());
        // Element four is either the tagged signed attributes or, when they are absent, already
        // the signature algorithm.
        Object obj = e.nextElement();
        if (obj instanceof ASN1TaggedObject) {
            authenticatedAttributes = ASN1Set.getInstance((ASN1TaggedObject) obj, false);
            obj = e.nextElement();
        }
        digEncryptionAlgorithm = AlgorithmIdentifier.getInstance(obj);
        encryptedDigest = ASN1OctetString.getInstance(e.nextElement());
        // Only one more element is read; it is cast to a tagged object, so an untagged element
        // here fails, and any elements after it are ignored.
        if (e.hasMoreElements()) {
            unauthenticatedAttributes = ASN1Set.getInstance((ASN1TaggedObject) e.nextElement(), false);
        }
    }

    /**
     * Null removes the [0] field from the next encoding; a non-null set replaces it whole.
     */
    public void setAuthenticatedAttributes(ASN1Set authenticatedAttributes) {
        this.authenticatedAttributes = authenticatedAttributes;
    }

    /**
     * Null removes the [1] field from the next encoding; a non-null set replaces it whole.
     */
    public void setUnauthenticatedAttributes(ASN1Set unauthenticatedAttributes) {
        this.unauthenticatedAttributes = unauthenticatedAttributes;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(issuerAndSerialNumber);
        v.add(digAlgorithm);
        if (authenticatedAttributes != null) {
            // Written between digestAlgorithm and digestEncryptionAlgorithm, the position the
            // parser checks for a tagged element.
            v.add(new DERTaggedObject(false, 0, authenticatedAttributes));
        }
        v.add(digEncryptionAlgorithm);
        v.add(encryptedDigest);
        if (unauthenticatedAttributes != null) {
            v.add(new DERTaggedObject(false, 1, unauthenticatedAttributes));
        }
        return new DERSequence(v);
    }
}
