// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.annot;

import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;

/** A widget annotation (the visible part of a form field). */
public class PdfWidgetAnnotation extends PdfAnnotation {

    private static final PdfName H = new PdfName("H");

    public PdfWidgetAnnotation(PdfDictionary dictionary, PdfDocument document) {
        super(dictionary, document);
    }

    /** /MK */
    public PdfDictionary getAppearanceCharacteristics() {
        return getPdfObject().getAsDictionary(PdfName.MK);
    }

    public PdfWidgetAnnotation setAppearanceCharacteristics(PdfDictionary characteristics) {
        getPdfObject().put(PdfName.MK, characteristics);
        return this;
    }

    /** /H */
    public PdfWidgetAnnotation setHighlightMode(PdfName mode) {
        getPdfObject().put(H, mode);
        return this;
    }
}
