// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.geom;

/** A segment of a text line; callers use its start point. */
public class LineSegment {

    private final Vector startPoint;

    public LineSegment(Vector startPoint) {
        this.startPoint = startPoint;
    }

    public Vector getStartPoint() {
        return startPoint;
    }
}
