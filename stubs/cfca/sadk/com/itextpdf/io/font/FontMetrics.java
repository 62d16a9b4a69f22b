// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.font;

/** Font-wide metrics, in 1000 units per em. */
public class FontMetrics {

    private final int[] bbox;
    private final int ascender;
    private final int descender;

    public FontMetrics(int[] bbox, int ascender, int descender) {
        this.bbox = bbox;
        this.ascender = ascender;
        this.descender = descender;
    }

    /** xMin, yMin, xMax, yMax */
    public int[] getBbox() {
        return bbox.clone();
    }

    public int getAscender() {
        return ascender;
    }

    /** Negative below the baseline. */
    public int getDescender() {
        return descender;
    }
}
