// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.lib.crypto.bcsoft;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.FixedPointCombMultiplier;
import org.bouncycastle.util.BigIntegers;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.system.Mechanisms;

/**
 * The software session over the BouncyCastle provider.
 */
public class BCSoftLib implements Session {

    private static final BCSoftLib INSTANCE = new BCSoftLib();

    private final SecureRandom random = new SecureRandom();

    private BCSoftLib() {
    }

    public static BCSoftLib INSTANCE() {
        return INSTANCE;
    }

    /**
     * The registered "BC" provider, registering it first if needed.
     */
    public static synchronized Provider provider() {
        Provider provider = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
        if (provider == null) {
            provider = new BouncyCastleProvider();
            Security.addProvider(provider);
        }
        return provider;
    }

    @Override
    public byte[] signByHash(Mechanism mechanism, PrivateKey privateKey, byte[] hash) throws PKIException {
        try {
            if (Mechanisms.isSM2Type(mechanism)) {
                return sm2SignHash((ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(privateKey), hash);
            }
            DigestInfo digestInfo = new DigestInfo(Mechanisms.getDigestAlgIdentifier(mechanism), hash);
            Signature signature = Signature.getInstance("NONEwithRSA", provider());
            signature.initSign(privateKey, random);
            signature.update(digestInfo.getEncoded(ASN1Encoding.DER));
            return signature.sign();
        } catch (Exception e) {
            throw new PKIException("signByHash failed: " + mechanism, e);
        }
    }

    /**
     * SM2 signature (GB/T 32918.2) of the digest e = hash, as raw R||S.
     */
    private byte[] sm2SignHash(ECPrivateKeyParameters key, byte[] hash) throws java.io.IOException {
        ECDomainParameters params = key.getParameters();
        BigInteger n = params.getN();
        BigInteger d = key.getD();
        BigInteger e = new BigInteger(1, hash);
        FixedPointCombMultiplier multiplier = new FixedPointCombMultiplier();
        BigInteger r;
        BigInteger s;
        do {
            BigInteger k;
            do {
                k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), random);
                BigInteger x1 = multiplier.multiply(params.getG(), k).normalize().getAffineXCoord().toBigInteger();
                r = e.add(x1).mod(n);
            } while (r.signum() == 0 || r.add(k).equals(n));
            BigInteger dPlus1Inverse = BigIntegers.modOddInverse(n, d.add(BigInteger.ONE));
            s = dPlus1Inverse.multiply(k.subtract(r.multiply(d))).mod(n);
        } while (s.signum() == 0);
        return PlainDSAEncoding.INSTANCE.encode(n, r, s);
    }
}
