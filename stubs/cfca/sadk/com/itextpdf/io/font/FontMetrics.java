// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.font;

/** Font-wide metrics, in 1000 units per em. */
public class FontMetrics {

    private final int[] bbox;

    public FontMetrics(int[] bbox) {
        this.bbox = bbox;
    }

    /** xMin, yMin, xMax, yMax */
    public int[] getBbox() {
        return bbox.clone();
    }
}
