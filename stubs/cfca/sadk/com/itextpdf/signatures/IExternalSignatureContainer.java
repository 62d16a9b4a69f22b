// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.signatures;

import java.io.InputStream;
import java.security.GeneralSecurityException;

import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;

/** Produces the whole /Contents of a signature (e.g. a PKCS#7) over the signed byte ranges. */
public interface IExternalSignatureContainer {

    /**
     * @param data the bytes the signature covers; PdfSigner passes a
     *             {@link cfca.sadk.com.itextpdf.io.source.RASInputStream}
     */
    byte[] sign(InputStream data) throws GeneralSecurityException;

    /** Lets the container set /Filter, /SubFilter and the like in the signature dictionary. */
    void modifySigningDictionary(PdfDictionary signDic);
}
