// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.timestamp.exception;

/**
 * Checked error of the time-stamp client.
 */
public class TSAException extends Exception {

    private static final long serialVersionUID = 1L;

    public TSAException(String message) {
        super(message);
    }
}
