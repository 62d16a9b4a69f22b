// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.path.impl;

import cfca.sadk.com.itextpdf.kernel.geom.Point;

/** Path data T/t: a quadratic curve whose control point mirrors the previous quadratic's. */
public class QuadraticSmoothCurveTo extends QuadraticCurveTo {

    private Point control;

    public QuadraticSmoothCurveTo() {
        this(false);
    }

    public QuadraticSmoothCurveTo(boolean relative) {
        super(relative);
    }

    @Override
    public Point getLastControlPoint() {
        boolean quadratic = previous instanceof QuadraticCurveTo;
        if (control == null) {
            control = reflect(quadratic ? ((IControlPointCurve) previous).getLastControlPoint() : null);
        }
        return control;
    }
}
