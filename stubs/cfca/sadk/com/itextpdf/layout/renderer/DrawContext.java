// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.renderer;

import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

/** The document being drawn and the content stream the drawing goes to. */
public class DrawContext {

    private final PdfDocument document;

    private final PDPageContentStream stream;

    public DrawContext(PdfDocument document, PDPageContentStream stream) {
        this.document = document;
        this.stream = stream;
    }

    public PdfDocument getDocument() {
        return document;
    }

    public PDPageContentStream getStream() {
        return stream;
    }
}
