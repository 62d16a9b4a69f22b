// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener;

import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.keyword.TextChunk;

import java.util.List;

/** Receives what PdfKeywordCanvasProcessor reads from a page's content. */
public interface IEventListener {

    /**
     * One page has been read.
     *
     * @param pageNum the page's number (from 1)
     * @param chunks  its text chunks in reading order
     * @param text    its plain text, lines separated by line breaks
     */
    void pageTextOccurred(int pageNum, List<TextChunk> chunks, String text);

    /** Drops what the last page left. */
    void reset();
}
