// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.util;

public class Base64 {

    /**
     * Decodes Base64 text; blanks and line breaks are skipped.
     */
    public static byte[] decode(byte[] base64) {
        return org.bouncycastle.util.encoders.Base64.decode(base64);
    }

    public static byte[] encode(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.encode(data);
    }
}
