// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.path.impl;

import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;

/**
 * Path data A/a: an elliptical arc (rx ry x-axis-rotation large-arc-flag sweep-flag x y), drawn as
 * cubic curves of at most a quarter turn each (centre found as in the SVG specification's
 * implementation notes).
 */
public class EllipticalCurveTo extends AbstractPathShape {

    public EllipticalCurveTo() {
        this(false);
    }

    public EllipticalCurveTo(boolean relative) {
        super(relative);
    }

    @Override
    public String[] makeCoordinatesAbsolute(String[] relativeCoordinates, double[] startXY) {
        String[] absolute = relativeCoordinates.clone();
        absolute[5] = String.valueOf(Double.parseDouble(relativeCoordinates[5]) + startXY[0]);
        absolute[6] = String.valueOf(Double.parseDouble(relativeCoordinates[6]) + startXY[1]);
        return absolute;
    }

    @Override
    public void draw(PdfCanvas canvas) {
        double x1 = start.getX();
        double y1 = start.getY();
        double rx = Math.abs(Double.parseDouble(coordinates[0]));
        double ry = Math.abs(Double.parseDouble(coordinates[1]));
        double phi = Math.toRadians(Double.parseDouble(coordinates[2]));
        boolean largeArc = Double.parseDouble(coordinates[3]) != 0;
        boolean sweep = Double.parseDouble(coordinates[4]) != 0;
        double x2 = Double.parseDouble(coordinates[5]);
        double y2 = Double.parseDouble(coordinates[6]);
        if (rx == 0 || ry == 0) {
            canvas.lineTo(pt(x2), pt(y2));
            return;
        }
        if (x1 == x2 && y1 == y2) {
            return;
        }
        double cos = Math.cos(phi);
        double sin = Math.sin(phi);
        double dx = (x1 - x2) / 2;
        double dy = (y1 - y2) / 2;
        double xp = cos * dx + sin * dy;
        double yp = -sin * dx + cos * dy;
        double lambda = xp * xp / (rx * rx) + yp * yp / (ry * ry);
        if (lambda > 1) {
            rx *= Math.sqrt(lambda);
            ry *= Math.sqrt(lambda);
        }
        double num = rx * rx * ry * ry - rx * rx * yp * yp - ry * ry * xp * xp;
        double den = rx * rx * yp * yp + ry * ry * xp * xp;
        double coef = (largeArc == sweep ? -1 : 1) * Math.sqrt(Math.max(0, num / den));
        double cxp = coef * rx * yp / ry;
        double cyp = -coef * ry * xp / rx;
        double cx = cos * cxp - sin * cyp + (x1 + x2) / 2;
        double cy = sin * cxp + cos * cyp + (y1 + y2) / 2;
        double theta = Math.atan2((yp - cyp) / ry, (xp - cxp) / rx);
        double delta = Math.atan2((-yp - cyp) / ry, (-xp - cxp) / rx) - theta;
        if (sweep && delta < 0) {
            delta += 2 * Math.PI;
        } else if (!sweep && delta > 0) {
            delta -= 2 * Math.PI;
        }
        int n = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2) - 1e-9);
        double step = delta / n;
        double k = 4.0 / 3 * Math.tan(step / 4);
        for (int i = 0; i < n; i++) {
            double a = theta + i * step;
            double b = a + step;
            double[] c1 = map(Math.cos(a) - k * Math.sin(a), Math.sin(a) + k * Math.cos(a), cx, cy, rx, ry, cos, sin);
            double[] c2 = map(Math.cos(b) + k * Math.sin(b), Math.sin(b) - k * Math.cos(b), cx, cy, rx, ry, cos, sin);
            double[] p = map(Math.cos(b), Math.sin(b), cx, cy, rx, ry, cos, sin);
            canvas.curveTo(pt(c1[0]), pt(c1[1]), pt(c2[0]), pt(c2[1]), pt(p[0]), pt(p[1]));
        }
    }

    private static double[] map(double u, double v, double cx, double cy, double rx, double ry, double cos, double sin) {
        return new double[] {cx + rx * u * cos - ry * v * sin, cy + rx * u * sin + ry * v * cos};
    }
}
