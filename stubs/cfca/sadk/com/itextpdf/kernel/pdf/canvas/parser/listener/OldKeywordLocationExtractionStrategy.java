// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener;

import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.keyword.TextChunk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Finds a keyword on the page last read exactly as written, spaces included. */
public class OldKeywordLocationExtractionStrategy implements ILocationExtractionStrategy {

    private final String keyword;
    private final int[] kmpnext;
    private List<IPdfTextLocation> locations = new ArrayList<IPdfTextLocation>();

    /**
     * @param keyword         the keyword searched for
     * @param kmpnext         its KMP table (KMPUtil.kmpnext)
     * @param originalKeyword the keyword as the caller gave it; without space replacement it is the
     *                        same text as keyword, which is what is searched
     */
    public OldKeywordLocationExtractionStrategy(String keyword, int[] kmpnext, String originalKeyword) {
        this.keyword = keyword;
        this.kmpnext = kmpnext;
    }

    @Override
    public void pageTextOccurred(int pageNum, List<TextChunk> chunks, String text) {
        locations = new KeywordSearch(chunks).find(pageNum, keyword, kmpnext, false, false);
    }

    @Override
    public void reset() {
        locations = new ArrayList<IPdfTextLocation>();
    }

    @Override
    public Collection<IPdfTextLocation> getResultantLocations() {
        return locations;
    }
}
