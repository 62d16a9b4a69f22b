// Stand-in for a native hashing library that can't be had (stubs/): hashing stays in pure Java.
package cryptokit.jni;

public class JNIInit {

    /**
     * Would load the native OpenSSL hash engine; there is none, so hashing stays on BouncyCastle.
     */
    public static void initOpenSSL() {
    }
}
