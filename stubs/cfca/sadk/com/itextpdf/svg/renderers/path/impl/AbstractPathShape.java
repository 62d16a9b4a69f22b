// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.path.impl;

import cfca.sadk.com.itextpdf.kernel.geom.Point;
import cfca.sadk.com.itextpdf.styledxmlparser.css.util.CssUtils;
import cfca.sadk.com.itextpdf.svg.renderers.path.IPathShape;

/**
 * One segment of path data. Coordinates are kept absolute, in SVG user units; draw() writes them
 * in points. A relative segment adds the starting point to its coordinate pairs.
 */
public abstract class AbstractPathShape implements IPathShape, IOperatorConverter {

    protected final boolean relative;
    protected String[] coordinates;
    protected Point start;
    /** The segment before this one in the same path (null for the first). */
    protected IPathShape previous;

    protected AbstractPathShape(boolean relative) {
        this.relative = relative;
    }

    @Override
    public boolean isRelative() {
        return relative;
    }

    public void setPrevious(IPathShape previous) {
        this.previous = previous;
    }

    @Override
    public void setCoordinates(String[] coordinates, Point startingPoint) {
        this.start = startingPoint;
        this.coordinates = relative
                ? makeCoordinatesAbsolute(coordinates, new double[] {startingPoint.getX(), startingPoint.getY()})
                : coordinates;
    }

    @Override
    public String[] makeCoordinatesAbsolute(String[] relativeCoordinates, double[] startXY) {
        String[] absolute = new String[relativeCoordinates.length];
        for (int i = 0; i < absolute.length; i++) {
            absolute[i] = String.valueOf(Double.parseDouble(relativeCoordinates[i]) + startXY[i % 2]);
        }
        return absolute;
    }

    @Override
    public Point getEndingPoint() {
        return point(coordinates.length - 2);
    }

    /** The coordinate pair starting at index i, in user units. */
    protected Point point(int i) {
        return new Point(Double.parseDouble(coordinates[i]), Double.parseDouble(coordinates[i + 1]));
    }

    /** Coordinate i in points. */
    protected double pt(int i) {
        return pt(Double.parseDouble(coordinates[i]));
    }

    protected static double pt(double userUnits) {
        return CssUtils.parseAbsoluteLength(String.valueOf(userUnits));
    }

    /** A control point mirrored through this segment's start, or the start when there is none. */
    protected Point reflect(Point control) {
        return control == null ? start : new Point(2 * start.getX() - control.getX(), 2 * start.getY() - control.getY());
    }
}
