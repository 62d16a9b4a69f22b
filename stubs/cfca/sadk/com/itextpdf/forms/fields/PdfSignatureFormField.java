// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.forms.fields;

import cfca.sadk.com.itextpdf.forms.PdfSigFieldLockDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

/** A signature field (/FT /Sig). */
public class PdfSignatureFormField extends PdfFormField {

    PdfSignatureFormField(PdfDictionary pdfObject, PdfDocument document) {
        super(pdfObject, document);
    }

    /** The field's lock dictionary (/Lock), or null. */
    public PdfSigFieldLockDictionary getSigFieldLockDictionary() {
        COSDictionary lock = dict().getCOSDictionary(COSName.getPDFName("Lock"));
        return lock == null ? null : new PdfSigFieldLockDictionary(new PdfDictionary(lock));
    }
}
