// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.system;

import org.bouncycastle.util.encoders.Hex;

import cfca.sadk.x509.certificate.X509Cert;

/**
 * Debug text of values: byte arrays in hex, certificates by subject and serial, keys by
 * algorithm only (never their value).
 */
public class SADKDebugger {

    public static String dump(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof byte[]) {
            return Hex.toHexString((byte[]) value);
        }
        if (value instanceof X509Cert) {
            X509Cert cert = (X509Cert) value;
            return "X509Cert[subject=" + cert.getSubject() + ",sn=" + cert.getStringSerialNumber() + "]";
        }
        if (value instanceof Object[]) {
            StringBuilder buffer = new StringBuilder("[");
            for (Object element : (Object[]) value) {
                buffer.append(buffer.length() > 1 ? "," : "").append(dump(element));
            }
            return buffer.append("]").toString();
        }
        if (value instanceof java.security.Key) {
            return ((java.security.Key) value).getAlgorithm() + " key";
        }
        return String.valueOf(value);
    }
}
