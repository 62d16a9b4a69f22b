// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

import org.apache.pdfbox.pdmodel.PDDocumentCatalog;

/** The document catalog. */
public class PdfCatalog extends PdfObjectWrapper<PdfDictionary> {

    public PdfCatalog(PDDocumentCatalog catalog) {
        super(new PdfDictionary(catalog.getCOSObject()));
    }
}
