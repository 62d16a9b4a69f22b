// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener;

import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.keyword.TextChunk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Finds a keyword on the page last read, spaces in the page's text skipped: all of them, or with
 * ignoreCharNumSpace off, all but one of each run.
 */
public class KeywordLocationExtractionStrategy implements ILocationExtractionStrategy {

    private final String keyword;
    private final int[] kmpnext;
    private final boolean ignoreCharNumSpace;
    private final boolean ignoreSpace;
    private List<IPdfTextLocation> locations = new ArrayList<IPdfTextLocation>();

    /**
     * @param keyword            the keyword, already normalised by the caller
     * @param kmpnext            its KMP table (KMPUtil.kmpnext)
     * @param ignoreCharNumSpace skip every space of the page's text, not only repeated ones
     */
    public KeywordLocationExtractionStrategy(String keyword, int[] kmpnext, boolean ignoreCharNumSpace) {
        this(keyword, kmpnext, ignoreCharNumSpace, true);
    }

    KeywordLocationExtractionStrategy(String keyword, int[] kmpnext, boolean ignoreCharNumSpace, boolean ignoreSpace) {
        this.keyword = keyword;
        this.kmpnext = kmpnext;
        this.ignoreCharNumSpace = ignoreCharNumSpace;
        this.ignoreSpace = ignoreSpace;
    }

    @Override
    public void pageTextOccurred(int pageNum, List<TextChunk> chunks, String text) {
        locations = new KeywordSearch(chunks).find(pageNum, keyword, kmpnext, ignoreCharNumSpace, ignoreSpace);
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
