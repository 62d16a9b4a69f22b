// Part of the crypto toolkit replacement over BouncyCastle (stubs/): written from this library's callers.
package cfca.sadk.asn1.parser;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

import cfca.sadk.algorithm.common.PKIException;

public class ASN1Parser {

    /**
     * True if the bytes are exactly one DER/BER SEQUENCE; false for anything else.
     */
    public static boolean isDERSequence(byte[] data) throws PKIException {
        try {
            return ASN1Primitive.fromByteArray(data) instanceof ASN1Sequence;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public static byte[] parseDERObj2Bytes(ASN1Encodable object) throws PKIException {
        try {
            return object.toASN1Primitive().getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new PKIException("DER encoding failed", e);
        }
    }
}
