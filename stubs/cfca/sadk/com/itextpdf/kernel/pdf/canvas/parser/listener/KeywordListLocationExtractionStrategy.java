// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener;

import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.keyword.TextChunk;
import cfca.sadk.seal.base.util.KMPUtil;
import cfca.sadk.seal.base.util.StringUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Finds several keywords on the page last read, spaces skipped as in
 * KeywordLocationExtractionStrategy. Only keywords found on that page are keys of the result.
 */
public class KeywordListLocationExtractionStrategy implements ILocationMapExtractionStrategy {

    private final List<String> keywordList;
    private final List<int[]> kmpList;
    private final boolean ignoreCharNumSpace;
    private HashMap<String, List<IPdfTextLocation>> locations = new HashMap<String, List<IPdfTextLocation>>();

    /**
     * @param keywordList        the keywords
     * @param kmpList            their KMP tables, in the same order
     * @param ignoreCharNumSpace skip every space of the page's text, not only repeated ones
     */
    public KeywordListLocationExtractionStrategy(List<String> keywordList, List<int[]> kmpList, boolean ignoreCharNumSpace) {
        this.keywordList = keywordList;
        this.kmpList = kmpList;
        this.ignoreCharNumSpace = ignoreCharNumSpace;
    }

    @Override
    public void pageTextOccurred(int pageNum, List<TextChunk> chunks, String text) {
        locations = new HashMap<String, List<IPdfTextLocation>>();
        KeywordSearch search = new KeywordSearch(chunks);
        for (int i = 0; i < keywordList.size(); i++) {
            String keyword = keywordList.get(i);
            // as PDFUtil's one-keyword search: the keyword's spaces are skipped too where the page's are
            boolean skipAll = ignoreCharNumSpace || !StringUtil.isContainNumberChar(keyword);
            String searched = skipAll ? keyword.replaceAll("[ \u00a0]", "") : keyword;
            int[] next = searched.equals(keyword) ? kmpList.get(i) : KMPUtil.kmpnext(searched);
            List<IPdfTextLocation> found = search.find(pageNum, searched, next, skipAll, true);
            if (!found.isEmpty()) {
                locations.put(keyword, found);
            }
        }
    }

    @Override
    public void reset() {
        locations = new HashMap<String, List<IPdfTextLocation>>();
    }

    @Override
    public HashMap<String, List<IPdfTextLocation>> getResultantLocations() {
        return locations;
    }
}
