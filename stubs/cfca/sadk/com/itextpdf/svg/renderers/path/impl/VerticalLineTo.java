// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.path.impl;

import cfca.sadk.com.itextpdf.kernel.geom.Point;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;

/** Path data V/v: a line to y at the current x. */
public class VerticalLineTo extends AbstractPathShape {

    public VerticalLineTo() {
        this(false);
    }

    public VerticalLineTo(boolean relative) {
        super(relative);
    }

    @Override
    public String[] makeCoordinatesAbsolute(String[] relativeCoordinates, double[] startXY) {
        return new String[] {String.valueOf(Double.parseDouble(relativeCoordinates[0]) + startXY[1])};
    }

    @Override
    public Point getEndingPoint() {
        return new Point(start.getX(), Double.parseDouble(coordinates[0]));
    }

    @Override
    public void draw(PdfCanvas canvas) {
        canvas.lineTo(pt(start.getX()), pt(0));
    }
}
