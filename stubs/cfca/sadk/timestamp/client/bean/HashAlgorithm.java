// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.timestamp.client.bean;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;

/**
 * The hash algorithm of a time-stamp request's message imprint.
 */
public enum HashAlgorithm {

    SHA256(NISTObjectIdentifiers.id_sha256);

    private final ASN1ObjectIdentifier oid;

    HashAlgorithm(ASN1ObjectIdentifier oid) {
        this.oid = oid;
    }

    public ASN1ObjectIdentifier getOid() {
        return oid;
    }
}
