// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout;

import cfca.sadk.com.itextpdf.kernel.PdfException;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfPage;
import cfca.sadk.com.itextpdf.layout.element.IBlockElement;
import cfca.sadk.com.itextpdf.layout.element.Paragraph;
import cfca.sadk.com.itextpdf.layout.element.Table;
import cfca.sadk.com.itextpdf.layout.element.Text;
import cfca.sadk.com.itextpdf.layout.property.TextAlignment;
import cfca.sadk.com.itextpdf.layout.property.VerticalAlignment;
import cfca.sadk.com.itextpdf.layout.renderer.BlockPainter;
import cfca.sadk.com.itextpdf.layout.renderer.DrawContext;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout over the pages of a document: each element is drawn at once into a content stream appended
 * to its page. Closing the layout closes the document.
 */
public class Document {

    private final PdfDocument pdfDocument;

    private final Style rootStyle = new Style();

    public Document(PdfDocument pdfDocument) {
        this.pdfDocument = pdfDocument;
    }

    private PDPageContentStream openPage(PDPage page) throws IOException {
        return new PDPageContentStream(pdfDocument.getPDDocument(), page, PDPageContentStream.AppendMode.APPEND,
                true, true);
    }

    /** Adds a table; tables are drawn at their fixed position on their page. */
    public Document add(IBlockElement element) {
        if (!(element instanceof Table)) {
            throw new PdfException("Only tables at a fixed position can be added to a document");
        }
        Table table = (Table) element;
        table.setParent(rootStyle);
        PdfPage page = pdfDocument.getPage(table.getPageNumber());
        PDPage pdPage = page.getPDPage();
        try (PDPageContentStream cs = openPage(pdPage)) {
            BlockPainter.drawTable(new DrawContext(pdfDocument, cs), table, pdPage.getMediaBox().getWidth());
        } catch (IOException e) {
            throw new PdfException(e);
        }
        return this;
    }

    /** Shows the paragraph's text on the page, anchored at (x, y) by the alignments and turned by angle. */
    public Document showTextAligned(Paragraph paragraph, float x, float y, int pageNumber,
                                    TextAlignment textAlign, VerticalAlignment vertAlign, float radAngle) {
        paragraph.setParent(rootStyle);
        List<BlockPainter.Run> runs = new ArrayList<BlockPainter.Run>();
        for (Text text : paragraph.getChildren()) {
            runs.add(BlockPainter.run(text, pdfDocument));
        }
        PdfPage page = pdfDocument.getPage(pageNumber);
        PDPageContentStream open = pdfDocument.openCanvasStream(page);
        try (PDPageContentStream cs = open != null ? open : openPage(page.getPDPage())) {
            BlockPainter.showTextAligned(cs, runs, x, y, textAlign, vertAlign, radAngle);
        } catch (IOException e) {
            throw new PdfException(e);
        }
        return this;
    }

    /** Closes the document (which writes it out). */
    public void close() {
        pdfDocument.close();
    }
}
