// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.util;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;
import cfca.sadk.system.Mechanisms;

public class KeyUtil {

    /**
     * A new key pair: RSA of the given size for K_RSA, SM2 (curve sm2p256v1) for K_SM2.
     */
    public static KeyPair generateKeyPair(Mechanism keyType, int keyLength, Session session) throws PKIException {
        try {
            KeyPairGenerator generator;
            if (Mechanisms.K_SM2.equals(keyType)) {
                generator = KeyPairGenerator.getInstance("EC", BCSoftLib.provider());
                generator.initialize(new ECGenParameterSpec("sm2p256v1"));
            } else {
                generator = KeyPairGenerator.getInstance("RSA", BCSoftLib.provider());
                generator.initialize(keyLength);
            }
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new PKIException("generateKeyPair failed: " + keyType, e);
        }
    }
}
