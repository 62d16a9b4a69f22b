// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.util;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.system.Mechanisms;

public class HashUtil {

    /**
     * Plain SM3 of the data (no SM2 Z value).
     */
    public static byte[] SM3HashData(byte[] data, Session session) {
        return digest(new SM3Digest(), data);
    }

    /**
     * The digest of the data with the mechanism's hash (SHA-1 for sha1WithRSAEncryption, ...).
     *
     * @param useJNI hashing always runs in Java here, whatever the flag
     */
    public static byte[] RSAHashData(byte[] data, Mechanism mechanism, Session session, boolean useJNI) {
        return digest(Mechanisms.getDigest(mechanism), data);
    }

    private static byte[] digest(Digest digest, byte[] data) {
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
