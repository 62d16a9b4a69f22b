// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.algorithm.common;

/**
 * Checked error of the crypto toolkit (parsing, signing, key and certificate failures).
 */
public class PKIException extends Exception {

    private static final long serialVersionUID = 1L;

    public PKIException(String message) {
        super(message);
    }

    public PKIException(String message, Throwable cause) {
        super(message, cause);
    }
}
