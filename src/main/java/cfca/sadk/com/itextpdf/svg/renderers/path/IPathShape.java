/*
 * Contract for one path operator: set coordinates from a start point, draw on a canvas, report the
 * end point.
 */
package cfca.sadk.com.itextpdf.svg.renderers.path;

import cfca.sadk.com.itextpdf.kernel.geom.Point;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;

public interface IPathShape {

    public void draw(PdfCanvas canvas);

    public void setCoordinates(String[] coordinates, Point startingPoint);

    public Point getEndingPoint();

    public boolean isRelative();
}
