// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.util;

public class Base64 {

    /**
     * Decodes Base64 text; blanks and line breaks are skipped.
     *
     * @throws IllegalArgumentException if the text is not Base64
     */
    public static byte[] decode(byte[] base64) {
        try {
            return org.bouncycastle.util.encoders.Base64.decode(base64);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("invalid Base64 data", e);
        }
    }

    public static byte[] encode(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.encode(data);
    }
}
