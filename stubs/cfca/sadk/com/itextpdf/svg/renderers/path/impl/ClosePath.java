// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.path.impl;

import cfca.sadk.com.itextpdf.kernel.geom.Point;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;

/** Path data Z/z: closes the subpath (the path renderer moves the current point back to its start). */
public class ClosePath extends AbstractPathShape {

    public ClosePath() {
        super(false);
    }

    @Override
    public Point getEndingPoint() {
        return start;
    }

    @Override
    public void draw(PdfCanvas canvas) {
        canvas.closePath();
    }
}
