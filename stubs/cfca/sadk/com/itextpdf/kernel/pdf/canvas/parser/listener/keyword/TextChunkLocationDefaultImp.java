// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.keyword;

import cfca.sadk.com.itextpdf.kernel.geom.Vector;

/**
 * Where a text chunk lies: its baseline from start to end in page space and its unit direction.
 * Lines are told apart by the distance of the baseline from the origin across the text direction
 * (smaller = higher up in reading order).
 */
public class TextChunkLocationDefaultImp {

    private final Vector startLocation;
    private final Vector endLocation;
    private final Vector orientationVector;

    public TextChunkLocationDefaultImp(Vector startLocation, Vector endLocation, Vector orientationVector) {
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.orientationVector = orientationVector;
    }

    public Vector getStartLocation() {
        return startLocation;
    }

    /** Unit vector of the text direction, e.g. (1, 0) for upright text on an unrotated page. */
    public Vector getOrientationVector() {
        return orientationVector;
    }

    /** Distance of the baseline across the text direction; grows from the first line to the next. */
    public float distPerpendicular() {
        // the "up" of the glyphs is the direction turned by +90 degrees: (-oy, ox)
        return startLocation.get(0) * orientationVector.get(1) - startLocation.get(1) * orientationVector.get(0);
    }

    public float distParallelStart() {
        return startLocation.get(0) * orientationVector.get(0) + startLocation.get(1) * orientationVector.get(1);
    }

    public float distParallelEnd() {
        return endLocation.get(0) * orientationVector.get(0) + endLocation.get(1) * orientationVector.get(1);
    }

    /** Same direction and baselines closer than the tolerance. */
    public boolean sameLine(TextChunkLocationDefaultImp other, float tolerance) {
        float dot = orientationVector.get(0) * other.orientationVector.get(0)
                + orientationVector.get(1) * other.orientationVector.get(1);
        return dot > 0.999f && Math.abs(distPerpendicular() - other.distPerpendicular()) <= tolerance;
    }
}
