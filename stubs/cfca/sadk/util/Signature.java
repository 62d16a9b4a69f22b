// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.util;

import java.security.PrivateKey;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;
import cfca.sadk.system.Mechanisms;

/**
 * PKCS#1 (raw, non-enveloped) signatures.
 */
public class Signature {

    /**
     * Hashes and signs the message; RSA as PKCS#1 v1.5, SM2 with SM3 and the default user ID
     * (DER-encoded r,s).
     *
     * @return the signature value in Base64
     */
    public byte[] p1SignMessage(String mechanismType, byte[] message, PrivateKey privateKey, Session session)
            throws PKIException {
        try {
            java.security.Signature signature = java.security.Signature.getInstance(
                    Mechanisms.getSignatureName(new Mechanism(mechanismType)), BCSoftLib.provider());
            signature.initSign(privateKey);
            signature.update(message);
            return Base64.encode(signature.sign());
        } catch (Exception e) {
            throw new PKIException("p1SignMessage failed: " + mechanismType, e);
        }
    }
}
