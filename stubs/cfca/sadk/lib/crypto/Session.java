// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.lib.crypto;

import java.security.PrivateKey;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;

/**
 * A session on a crypto device.
 */
public interface Session {

    /**
     * Signs a precomputed hash without hashing again: RSA as PKCS#1 v1.5 over the DigestInfo of
     * the hash, SM2 over the given digest e, giving the raw 64-byte R||S.
     */
    byte[] signByHash(Mechanism mechanism, PrivateKey privateKey, byte[] hash) throws PKIException;
}
