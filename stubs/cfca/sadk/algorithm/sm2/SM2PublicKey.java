// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.algorithm.sm2;

import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

/**
 * An SM2 public key (curve sm2p256v1): a JCA EC public key, so BouncyCastle's SM3withSM2 and SM2
 * classes take it as is.
 */
public class SM2PublicKey implements ECPublicKey {

    private static final long serialVersionUID = 1L;

    private final ECPublicKey key;

    public SM2PublicKey(ECPublicKey key) {
        this.key = key;
    }

    @Override
    public ECPoint getW() {
        return key.getW();
    }

    @Override
    public ECParameterSpec getParams() {
        return key.getParams();
    }

    @Override
    public String getAlgorithm() {
        return key.getAlgorithm();
    }

    @Override
    public String getFormat() {
        return key.getFormat();
    }

    @Override
    public byte[] getEncoded() {
        return key.getEncoded();
    }
}
