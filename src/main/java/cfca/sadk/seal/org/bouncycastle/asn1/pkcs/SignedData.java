/*
 * Mirrors the PKCS#7 SignedData sequence as six fields that are either filled from parts or parsed
 * from a sequence, then re-encoded as DER. Parsing reads the three leading fields by position and
 * sorts the rest by tag: [0] to certificates, [1] to crls, anything untagged to signerInfos. Only
 * signerInfos can be swapped afterwards, and toASN1Primitive writes the fields back in schema
 * order, dropping null optional sets.
 */
package cfca.sadk.seal.org.bouncycastle.asn1.pkcs;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.pkcs.ContentInfo;

import java.util.Enumeration;

/**
 * PKCS#7 SignedData whose signer infos can be replaced after it was built or parsed.
 *
 * <pre>
 * SignedData ::= SEQUENCE {
 *     version          INTEGER,
 *     digestAlgorithms SET OF AlgorithmIdentifier,
 *     contentInfo      ContentInfo,
 *     certificates     [0] IMPLICIT SET OF Certificate OPTIONAL,
 *     crls             [1] IMPLICIT SET OF CertificateList OPTIONAL,
 *     signerInfos      SET OF SignerInfo }
 * </pre>
 */
public class SignedData extends ASN1Object {

    private ASN1Integer version;

    private ASN1Set digestAlgorithms;

    private ContentInfo contentInfo;

    /**
     * Null when absent; encoded under an implicit [0] tag only when set.
     */
    private ASN1Set certificates;

    /**
     * Null when absent; encoded under an implicit [1] tag only when set.
     */
    private ASN1Set crls;

    /**
     * Written last and unconditionally by toASN1Primitive, unlike the two optional sets.
     */
    private ASN1Set signerInfos;

    /**
     * Accepts whatever ASN1Sequence.getInstance accepts and parses it through the private
     * constructor.
     */
    public static SignedData getInstance(Object o) {
        return new SignedData(ASN1Sequence.getInstance(o));
    }

    public SignedData(ASN1Integer version, ASN1Set digestAlgorithms, ContentInfo contentInfo,
            ASN1Set certificates, ASN1Set crls, ASN1Set signerInfos) {
        this.version = version;
        this.digestAlgorithms = digestAlgorithms;
        this.contentInfo = contentInfo;
        this.certificates = certificates;
        this.crls = crls;
        this.signerInfos = signerInfos;
    }

    /**
     * The first three elements are taken by position; tagged elements after them are read with
     * implicit tagging (false), matching the IMPLICIT schema.
     */
    private SignedData(ASN1Sequence seq) {
        Enumeration e = seq.getObjects();
        version = ASN1Integer.getInstance(e.nextElement());
        digestAlgorithms = ASN1Set.getInstance(e.nextElement());
        contentInfo = ContentInfo.getInstance(e.nextElement());
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            if (o instanceof ASN1TaggedObject) {
                ASN1TaggedObject tagged = (ASN1TaggedObject) o;
                if (tagged.getTagNo() == 0) {
                    certificates = ASN1Set.getInstance(tagged, false);
                } else if (tagged.getTagNo() == 1) {
                    crls = ASN1Set.getInstance(tagged, false);
                } else {
                    throw new IllegalArgumentException("unknown tag value " + tagged.getTagNo());
                }
            } else {
                // Any untagged element after contentInfo is taken as the signerInfos set; if more
                // than one appears, the last one wins.
                signerInfos = ASN1Set.getInstance(o);
            }
        }
    }

    public ASN1Set getSignerInfos() {
        return signerInfos;
    }

    /**
     * Replacing the set changes what the next encoding holds; every other field stays as built or
     * parsed.
     */
    public void setSignerInfos(ASN1Set signerInfos) {
        this.signerInfos = signerInfos;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(digestAlgorithms);
        v.add(contentInfo);
        if (certificates != null) {
            // Implicit tagging replaces the SET tag with [0], the form the parser reads back with
            // getInstance(tagged, false).
            v.add(new DERTaggedObject(false, 0, certificates));
        }
        if (crls != null) {
            v.add(new DERTaggedObject(false, 1, crls));
        }
        v.add(signerInfos);
        return new DERSequence(v);
    }
}
