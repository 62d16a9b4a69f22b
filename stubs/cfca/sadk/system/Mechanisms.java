// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.system;

import java.util.Locale;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcDefaultDigestProvider;

import cfca.sadk.algorithm.common.Mechanism;

/**
 * The mechanisms the library uses and what each stands for: its signature and digest algorithm
 * identifiers and its JCA names.
 */
public class Mechanisms {

    public static final Mechanism M_SM3_SM2 = new Mechanism("SM3withSM2");
    public static final Mechanism M_SHA1_RSA = new Mechanism("sha1WithRSAEncryption");
    public static final Mechanism M_SHA256_RSA = new Mechanism("sha256WithRSAEncryption");
    public static final Mechanism M_SHA512_RSA = new Mechanism("sha512WithRSAEncryption");
    public static final Mechanism M_MD5_RSA = new Mechanism("md5WithRSAEncryption");

    /** Key-pair types. */
    public static final Mechanism K_RSA = new Mechanism("RSA");
    public static final Mechanism K_SM2 = new Mechanism("SM2");

    /** Signature mechanism, its signature OID, its digest OID and the digest's JCA name. */
    private static final Object[][] TABLE = {
            {M_SM3_SM2, GMObjectIdentifiers.sm2sign_with_sm3, GMObjectIdentifiers.sm3, "SM3"},
            {M_SHA1_RSA, PKCSObjectIdentifiers.sha1WithRSAEncryption, X509ObjectIdentifiers.id_SHA1, "SHA-1"},
            {M_SHA256_RSA, PKCSObjectIdentifiers.sha256WithRSAEncryption, NISTObjectIdentifiers.id_sha256, "SHA-256"},
            {new Mechanism("sha384WithRSAEncryption"), PKCSObjectIdentifiers.sha384WithRSAEncryption,
                    NISTObjectIdentifiers.id_sha384, "SHA-384"},
            {M_SHA512_RSA, PKCSObjectIdentifiers.sha512WithRSAEncryption, NISTObjectIdentifiers.id_sha512, "SHA-512"},
            {M_MD5_RSA, PKCSObjectIdentifiers.md5WithRSAEncryption, PKCSObjectIdentifiers.md5, "MD5"}};

    private static Object[] row(Mechanism mechanism) {
        for (Object[] row : TABLE) {
            if (row[0].equals(mechanism)) {
                return row;
            }
        }
        throw new IllegalArgumentException("unsupported mechanism: " + mechanism);
    }

    public static boolean isSM2WithSM3(Mechanism mechanism) {
        return M_SM3_SM2.equals(mechanism);
    }

    public static boolean isSM2Type(Mechanism mechanism) {
        return mechanism != null && mechanism.getMechanismType().toUpperCase(Locale.ROOT).contains("SM2");
    }

    public static boolean isECDSA(Mechanism mechanism) {
        return mechanism != null && mechanism.getMechanismType().toUpperCase(Locale.ROOT).contains("ECDSA");
    }

    /**
     * A fresh digest engine for the mechanism's hash ("SHA-256", "SM3", ...).
     */
    public static Digest getDigest(Mechanism mechanism) {
        try {
            return BcDefaultDigestProvider.INSTANCE.get(getDigestAlgIdentifier(mechanism));
        } catch (OperatorCreationException e) {
            throw new IllegalArgumentException("unsupported digest: " + mechanism, e);
        }
    }

    /**
     * The JCA name of the mechanism's hash, e.g. "SHA-256" or "SM3".
     */
    public static String getDigestName(Mechanism mechanism) {
        return (String) row(mechanism)[3];
    }

    /**
     * The mechanism name for a digest OID or a signature OID (sm2 signature OIDs give SM3withSM2).
     */
    public static String getDigestAlgorithmName(ASN1ObjectIdentifier oid) {
        if (GMObjectIdentifiers.sm2sign.equals(oid)) {
            return M_SM3_SM2.getMechanismType();
        }
        for (Object[] row : TABLE) {
            if (row[1].equals(oid) || row[2].equals(oid)) {
                return ((Mechanism) row[0]).getMechanismType();
            }
        }
        throw new IllegalArgumentException("unsupported algorithm: " + oid);
    }

    public static AlgorithmIdentifier getDigestAlgIdentifier(Mechanism mechanism) {
        Object[] row = row(mechanism);
        if (isSM2WithSM3(mechanism)) {
            return new AlgorithmIdentifier((ASN1ObjectIdentifier) row[2]);
        }
        return new AlgorithmIdentifier((ASN1ObjectIdentifier) row[2], DERNull.INSTANCE);
    }

    public static AlgorithmIdentifier getSignatureAlgIdentifier(Mechanism mechanism) {
        Object[] row = row(mechanism);
        if (isSM2WithSM3(mechanism)) {
            return new AlgorithmIdentifier((ASN1ObjectIdentifier) row[1]);
        }
        return new AlgorithmIdentifier((ASN1ObjectIdentifier) row[1], DERNull.INSTANCE);
    }

    /**
     * The JCA signature name, e.g. "SHA256withRSA" or "SM3withSM2".
     */
    public static String getSignatureName(Mechanism mechanism) {
        if (isSM2WithSM3(mechanism)) {
            return "SM3withSM2";
        }
        return getDigestName(mechanism).replace("-", "") + "withRSA";
    }
}
