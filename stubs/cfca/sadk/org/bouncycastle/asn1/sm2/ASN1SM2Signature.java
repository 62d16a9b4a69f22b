// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.org.bouncycastle.asn1.sm2;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.BigIntegers;

/**
 * An SM2 signature value (r, s), read from raw 64-byte R||S or from DER SEQUENCE { r, s }.
 */
public class ASN1SM2Signature {

    private final BigInteger r;

    private final BigInteger s;

    /**
     * @throws IllegalArgumentException if the value is neither 64 raw bytes nor a DER (r, s)
     */
    public ASN1SM2Signature(byte[] signature) {
        if (signature.length == 64) {
            r = BigIntegers.fromUnsignedByteArray(signature, 0, 32);
            s = BigIntegers.fromUnsignedByteArray(signature, 32, 32);
        } else {
            ASN1Sequence sequence = ASN1Sequence.getInstance(signature);
            if (sequence.size() != 2) {
                throw new IllegalArgumentException("SM2 signature is not a SEQUENCE of r and s");
            }
            r = ASN1Integer.getInstance(sequence.getObjectAt(0)).getPositiveValue();
            s = ASN1Integer.getInstance(sequence.getObjectAt(1)).getPositiveValue();
        }
    }

    /**
     * R then S, each as 32 unsigned bytes.
     */
    public byte[] getRSRaw64Bytes() {
        byte[] raw = new byte[64];
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, r), 0, raw, 0, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, s), 0, raw, 32, 32);
        return raw;
    }

    /**
     * DER SEQUENCE { INTEGER r, INTEGER s }.
     */
    public byte[] getEncoded() throws IOException {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(new ASN1Integer(r));
        vector.add(new ASN1Integer(s));
        return new DERSequence(vector).getEncoded(ASN1Encoding.DER);
    }
}
