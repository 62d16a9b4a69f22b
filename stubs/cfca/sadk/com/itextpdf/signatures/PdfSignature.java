// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.signatures;

import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfObjectWrapper;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfString;

/** View of a signature dictionary (the /V of a signed signature field). */
public class PdfSignature extends PdfObjectWrapper<PdfDictionary> {

    public PdfSignature(PdfDictionary signatureDictionary) {
        super(signatureDictionary);
    }

    /** /Contents: the encoded signature (PKCS#7), padded with zero bytes. */
    public PdfString getContents() {
        return getPdfObject().getAsString(PdfName.Contents);
    }

    /** /M: the signing time as a PDF date string. */
    public PdfString getDate() {
        return getPdfObject().getAsString(PdfName.M);
    }
}
