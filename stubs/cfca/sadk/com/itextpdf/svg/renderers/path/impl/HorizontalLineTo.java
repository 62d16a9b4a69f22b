// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.path.impl;

import cfca.sadk.com.itextpdf.kernel.geom.Point;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;

/** Path data H/h: a line to x at the current y. */
public class HorizontalLineTo extends AbstractPathShape {

    public HorizontalLineTo() {
        this(false);
    }

    public HorizontalLineTo(boolean relative) {
        super(relative);
    }

    @Override
    public String[] makeCoordinatesAbsolute(String[] relativeCoordinates, double[] startXY) {
        return new String[] {String.valueOf(Double.parseDouble(relativeCoordinates[0]) + startXY[0])};
    }

    @Override
    public Point getEndingPoint() {
        return new Point(Double.parseDouble(coordinates[0]), start.getY());
    }

    @Override
    public void draw(PdfCanvas canvas) {
        canvas.lineTo(pt(0), pt(start.getY()));
    }
}
