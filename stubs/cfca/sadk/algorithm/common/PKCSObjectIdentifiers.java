// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.algorithm.common;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;

/**
 * Object identifiers of PKCS#7 and of the SM2/SM3 algorithms (GM/T 0010).
 */
public interface PKCSObjectIdentifiers {

    /** SM3 digest, 1.2.156.10197.1.401. */
    ASN1ObjectIdentifier sm3 = GMObjectIdentifiers.sm3;

    /** SM2 signature algorithm written in a SignerInfo, 1.2.156.10197.1.301.1. */
    ASN1ObjectIdentifier sm2Encryption = GMObjectIdentifiers.sm2sign;

    /** PKCS#7 signedData, 1.2.840.113549.1.7.2. */
    ASN1ObjectIdentifier signedData = org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.signedData;

    /** SM2 signedData content type, 1.2.156.10197.6.1.4.2.2. */
    ASN1ObjectIdentifier sm2SignedData = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2");
}
