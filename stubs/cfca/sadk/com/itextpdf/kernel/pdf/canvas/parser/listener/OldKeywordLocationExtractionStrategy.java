// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener;

/** Finds a keyword on the page last read exactly as written, spaces included. */
public class OldKeywordLocationExtractionStrategy extends KeywordLocationExtractionStrategy {

    /**
     * @param keyword         the keyword searched for
     * @param kmpnext         its KMP table (KMPUtil.kmpnext)
     * @param originalKeyword the keyword as the caller gave it; without space replacement it is the
     *                        same text as keyword, which is what is searched
     */
    public OldKeywordLocationExtractionStrategy(String keyword, int[] kmpnext, String originalKeyword) {
        super(keyword, kmpnext, false, false);
    }
}
