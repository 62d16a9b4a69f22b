// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.algorithm.util;

import java.math.BigInteger;

import org.bouncycastle.util.BigIntegers;

public class BigIntegerUtil {

    /**
     * The unsigned value left-padded with zeros to 32 bytes.
     */
    public static byte[] asUnsigned32ByteArray(BigInteger value) {
        return BigIntegers.asUnsignedByteArray(32, value);
    }
}
