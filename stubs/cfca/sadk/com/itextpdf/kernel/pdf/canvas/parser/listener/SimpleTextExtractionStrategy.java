// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener;

import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.keyword.TextChunk;

import java.util.List;

/** Gives the plain text of the page last read, in the order the content shows it. */
public class SimpleTextExtractionStrategy implements IEventListener {

    private String text = "";

    @Override
    public void pageTextOccurred(int pageNum, List<TextChunk> chunks, String text) {
        this.text = text;
    }

    @Override
    public void reset() {
        text = "";
    }

    public String getResultantText() {
        return text;
    }
}
