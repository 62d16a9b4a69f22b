// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.signatures;

import java.security.GeneralSecurityException;

/** Makes a raw signature value over a message (implemented by the library's signers). */
public interface IExternalSignature {

    String getHashAlgorithm();

    String getEncryptionAlgorithm();

    byte[] sign(byte[] message) throws GeneralSecurityException;
}
