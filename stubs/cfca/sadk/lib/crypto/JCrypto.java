// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.lib.crypto;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;

/**
 * The device manager. The only device is the software one (callers name it "JSOFT_LIB"), over
 * BouncyCastle.
 */
public class JCrypto {

    private static final JCrypto INSTANCE = new JCrypto();

    private JCrypto() {
    }

    public static JCrypto getInstance() {
        return INSTANCE;
    }

    public void initialize(String deviceName, Object param) throws PKIException {
        BCSoftLib.provider();
    }

    public Session openSession(String deviceName) throws PKIException {
        return BCSoftLib.INSTANCE();
    }
}
