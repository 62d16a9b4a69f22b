// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.path.impl;

import cfca.sadk.com.itextpdf.kernel.geom.Point;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;

/** Path data S/s: a cubic curve whose first control point mirrors the previous cubic's last one. */
public class SmoothSCurveTo extends AbstractPathShape implements IControlPointCurve {

    public SmoothSCurveTo() {
        this(false);
    }

    public SmoothSCurveTo(boolean relative) {
        super(relative);
    }

    @Override
    public Point getLastControlPoint() {
        return point(0);
    }

    @Override
    public void draw(PdfCanvas canvas) {
        boolean cubic = previous instanceof CurveTo || previous instanceof SmoothSCurveTo;
        Point first = reflect(cubic ? ((IControlPointCurve) previous).getLastControlPoint() : null);
        canvas.curveTo(pt(first.getX()), pt(first.getY()), pt(0), pt(1), pt(2), pt(3));
    }
}
