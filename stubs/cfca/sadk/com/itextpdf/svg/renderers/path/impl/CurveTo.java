// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.path.impl;

import cfca.sadk.com.itextpdf.kernel.geom.Point;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;

/** Path data C/c: a cubic curve with two control points to (x, y). */
public class CurveTo extends AbstractPathShape implements IControlPointCurve {

    public CurveTo() {
        this(false);
    }

    public CurveTo(boolean relative) {
        super(relative);
    }

    @Override
    public Point getLastControlPoint() {
        return point(2);
    }

    @Override
    public void draw(PdfCanvas canvas) {
        canvas.curveTo(pt(0), pt(1), pt(2), pt(3), pt(4), pt(5));
    }
}
