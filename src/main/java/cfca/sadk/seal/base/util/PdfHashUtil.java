/*
 * Digests the bytes a PDF signature covers, reading them in 8192-byte chunks. When an SM2 public
 * key is given, the digest is SM3 seeded with that key's Z value, whatever the mechanism. getSM2Z
 * derives Z from the default user ID, the sm2p256v1 curve parameters and the key point, each value
 * written as 32 unsigned bytes. Without a key, the mechanism selects the digest.
 */
package cfca.sadk.seal.base.util;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.sm2.SM2PublicKey;
import cfca.sadk.system.Mechanisms;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.BigIntegers;

import java.io.InputStream;

/**
 * 计算PDF签名范围数据的摘要
 */
public class PdfHashUtil {

    /**
     * SM2签名默认的用户标识（GB/T 32918）
     */
    private static final byte[] SM2_DEFAULT_USER_ID = "1234567812345678".getBytes();

    /**
     * 读取签名范围数据直到结束，并用签名算法的摘要算法计算摘要。<br>
     * 给出SM2公钥时，返回SM2签名的输入 SM3(Z||M)，Z为该公钥（默认用户标识）的Z值；否则为普通摘要。
     *
     * @param data      签名范围数据（/ByteRange 所覆盖的字节）
     * @param mechanism 签名算法
     * @param publicKey SM2公钥，可为null
     * @return 摘要值
     * @throws Exception
     */
    public static byte[] calculateHashOfSourceData(InputStream data, Mechanism mechanism, SM2PublicKey publicKey)
            throws Exception {
        Digest digest;
        if (publicKey != null) {
            digest = new SM3Digest();
            byte[] z = getSM2Z(publicKey);
            digest.update(z, 0, z.length);
        } else {
            digest = Mechanisms.getDigest(mechanism);
        }
        byte[] buffer = new byte[8192];
        int n;
        // Reading ends when read returns -1; the stream is left open for the caller to close.
        while ((n = data.read(buffer, 0, buffer.length)) > 0) {
            digest.update(buffer, 0, n);
        }
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }

    /**
     * Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA), over curve sm2p256v1.
     */
    private static byte[] getSM2Z(SM2PublicKey publicKey) {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        SM3Digest digest = new SM3Digest();
        // ENTL is the ID length in bits: 16 bytes times 8 gives 128, written as the two bytes 0x00
        // and 0x80.
        int bits = SM2_DEFAULT_USER_ID.length * 8;
        digest.update((byte) (bits >> 8));
        digest.update((byte) bits);
        digest.update(SM2_DEFAULT_USER_ID, 0, SM2_DEFAULT_USER_ID.length);
        update32(digest, curve.getCurve().getA().toBigInteger());
        update32(digest, curve.getCurve().getB().toBigInteger());
        update32(digest, curve.getG().getAffineXCoord().toBigInteger());
        update32(digest, curve.getG().getAffineYCoord().toBigInteger());
        update32(digest, publicKey.getW().getAffineX());
        update32(digest, publicKey.getW().getAffineY());
        byte[] z = new byte[digest.getDigestSize()];
        digest.doFinal(z, 0);
        return z;
    }

    private static void update32(Digest digest, java.math.BigInteger value) {
        // Values are left-padded with zeros to 32 bytes, so a coordinate with a leading zero byte
        // still adds exactly 32 bytes.
        byte[] bytes = BigIntegers.asUnsignedByteArray(32, value);
        digest.update(bytes, 0, bytes.length);
    }
}
