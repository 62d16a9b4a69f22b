// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener;

import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.keyword.TextChunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared by the keyword strategies: builds a page's text from its chunks with the map from each
 * character to its chunk, and lets KeywordProcessTool turn the keyword's matches into rectangles,
 * each tagged with the page number.
 */
final class KeywordSearch {

    private final List<TextChunk> chunks;
    private final String pageWords;
    private final HashMap<Integer, Integer> chunkPositions = new HashMap<Integer, Integer>();

    KeywordSearch(List<TextChunk> chunks) {
        this.chunks = chunks;
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < chunks.size(); i++) {
            TextChunk chunk = chunks.get(i);
            if (i > 0 && isSpacedFrom(chunks.get(i - 1), chunk)) {
                // a gap on the line that no space glyph fills stands for a space
                chunkPositions.put(words.length(), i - 1);
                words.append(' ');
            }
            String text = chunk.getText();
            for (int k = 0; k < text.length(); k++) {
                chunkPositions.put(words.length(), i);
                words.append(text.charAt(k));
            }
        }
        pageWords = words.toString();
    }

    List<IPdfTextLocation> find(int pageNum, String keyword, int[] kmpnext, boolean ignoreCharNumSpace,
            boolean ignoreSpace) {
        List<IPdfTextLocation> found = new ArrayList<IPdfTextLocation>();
        if (keyword == null || keyword.isEmpty() || pageWords.isEmpty()) {
            return found;
        }
        found.addAll(new KeywordProcessTool().getKeywordLocation(pageWords, chunkPositions, keyword, kmpnext, chunks,
                ignoreCharNumSpace, ignoreSpace));
        for (IPdfTextLocation location : found) {
            location.getRectangle().setPageNum(pageNum);
        }
        return found;
    }

    private static boolean isSpacedFrom(TextChunk previous, TextChunk chunk) {
        String before = previous.getText();
        String text = chunk.getText();
        if (before.isEmpty() || text.isEmpty() || Character.isWhitespace(before.charAt(before.length() - 1))
                || Character.isWhitespace(text.charAt(0)) || !previous.sameLine(chunk)) {
            return false;
        }
        float gap = chunk.getLocation().distParallelStart() - previous.getLocation().distParallelEnd();
        return gap > Math.min(previous.getFontSize(), chunk.getFontSize()) / 5;
    }
}
