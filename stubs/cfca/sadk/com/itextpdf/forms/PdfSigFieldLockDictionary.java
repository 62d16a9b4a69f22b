// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.forms;

import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfObjectWrapper;

/** A signature field lock dictionary (/Lock of a signature field: which fields a signature locks). */
public class PdfSigFieldLockDictionary extends PdfObjectWrapper<PdfDictionary> {

    /** A new lock dictionary; callers put /Action (and /Fields) into it. */
    public PdfSigFieldLockDictionary() {
        this(new PdfDictionary());
        getPdfObject().put(PdfName.Type, new PdfName("SigFieldLock"));
    }

    /** View of an existing /Lock dictionary. */
    public PdfSigFieldLockDictionary(PdfDictionary dictionary) {
        super(dictionary);
    }
}
