// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.algorithm.common;

import java.util.Locale;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import cfca.sadk.system.Mechanisms;

/**
 * A signature or key-pair mechanism named by text, e.g. "sha256WithRSAEncryption" or "SM3withSM2".
 * Names are compared case-insensitively, ignoring "-", "_", blanks and the word "Encryption", so
 * "SHA256withRSA" equals "sha256WithRSAEncryption".
 */
public class Mechanism {

    private final String mechanismType;

    public Mechanism(String mechanismType) {
        this.mechanismType = mechanismType;
    }

    public String getMechanismType() {
        return mechanismType;
    }

    /**
     * The signature AlgorithmIdentifier of a mechanism name.
     */
    public static AlgorithmIdentifier getAlgorithmIdentifier(String mechanismType) {
        return Mechanisms.getSignatureAlgIdentifier(new Mechanism(mechanismType));
    }

    /**
     * The comparison key of a mechanism name.
     */
    private static String normalize(String name) {
        return name.toUpperCase(Locale.ROOT).replace("ENCRYPTION", "").replaceAll("[-_ ]", "");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Mechanism)) {
            return false;
        }
        return normalize(mechanismType).equals(normalize(((Mechanism) obj).mechanismType));
    }

    @Override
    public int hashCode() {
        return normalize(mechanismType).hashCode();
    }

    @Override
    public String toString() {
        return mechanismType;
    }
}
