// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

/** Base of the high-level objects that sit on a PDF object. */
public abstract class PdfObjectWrapper<T extends PdfObject> {

    private final T pdfObject;

    protected PdfObjectWrapper(T pdfObject) {
        this.pdfObject = pdfObject;
    }

    public T getPdfObject() {
        return pdfObject;
    }
}
