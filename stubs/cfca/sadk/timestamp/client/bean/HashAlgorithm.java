// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.timestamp.client.bean;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;

/**
 * The hash algorithm of a time-stamp request's message imprint.
 */
public enum HashAlgorithm {

    SHA1("SHA-1", X509ObjectIdentifiers.id_SHA1),
    SHA256("SHA-256", NISTObjectIdentifiers.id_sha256),
    SHA384("SHA-384", NISTObjectIdentifiers.id_sha384),
    SHA512("SHA-512", NISTObjectIdentifiers.id_sha512),
    SM3("SM3", GMObjectIdentifiers.sm3);

    private final String algorithmName;

    private final ASN1ObjectIdentifier oid;

    HashAlgorithm(String algorithmName, ASN1ObjectIdentifier oid) {
        this.algorithmName = algorithmName;
        this.oid = oid;
    }

    /**
     * The JCA digest name, e.g. "SHA-256" or "SM3".
     */
    public String getAlgorithmName() {
        return algorithmName;
    }

    public ASN1ObjectIdentifier getOid() {
        return oid;
    }
}
