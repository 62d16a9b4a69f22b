// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.path.impl;

import cfca.sadk.com.itextpdf.kernel.geom.Point;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;

/** Path data Q/q: a quadratic curve with one control point to (x, y), drawn as the equal cubic. */
public class QuadraticCurveTo extends AbstractPathShape implements IControlPointCurve {

    public QuadraticCurveTo() {
        this(false);
    }

    public QuadraticCurveTo(boolean relative) {
        super(relative);
    }

    @Override
    public Point getLastControlPoint() {
        return point(0);
    }

    @Override
    public void draw(PdfCanvas canvas) {
        drawQuadratic(canvas, getLastControlPoint());
    }

    void drawQuadratic(PdfCanvas canvas, Point control) {
        Point end = getEndingPoint();
        double x1 = start.getX() + 2 * (control.getX() - start.getX()) / 3;
        double y1 = start.getY() + 2 * (control.getY() - start.getY()) / 3;
        double x2 = end.getX() + 2 * (control.getX() - end.getX()) / 3;
        double y2 = end.getY() + 2 * (control.getY() - end.getY()) / 3;
        canvas.curveTo(pt(x1), pt(y1), pt(x2), pt(y2), pt(end.getX()), pt(end.getY()));
    }
}
