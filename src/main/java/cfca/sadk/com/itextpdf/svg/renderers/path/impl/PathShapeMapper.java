/*
 * Builds the two lookup tables that map path operator letters to shape objects and to argument
 * counts. Each upper-case letter gets a shape built with no argument. Most lower-case letters get
 * the same class built with true. Every call returns a new HashMap filled with new shape
 * instances, so a caller can change a map without affecting later calls.
 */
package cfca.sadk.com.itextpdf.svg.renderers.path.impl;

import cfca.sadk.com.itextpdf.svg.renderers.path.IPathShape;
import cfca.sadk.com.itextpdf.svg.renderers.path.IPathShapeMapper;

import java.util.HashMap;
import java.util.Map;

public class PathShapeMapper implements IPathShapeMapper{

    @Override
    public Map<String, IPathShape> getMapping() {
        Map<String, IPathShape> result = new HashMap<>();
        result.put("L", new LineTo());
        result.put("l", new LineTo(true));
        result.put("V", new VerticalLineTo());
        result.put("v", new VerticalLineTo(true));
        result.put("H", new HorizontalLineTo());
        result.put("h", new HorizontalLineTo(true));
        result.put("Z", new ClosePath());
        // This key evaluates to "z", and unlike the other lower-case keys it gets a ClosePath
        // built with no flag, the same as "Z".
        result.put("Z".toLowerCase(), new ClosePath());
        result.put("M", new MoveTo());
        result.put("m", new MoveTo(true));
        result.put("C", new CurveTo());
        result.put("c", new CurveTo(true));
        result.put("S", new SmoothSCurveTo());
        result.put("s", new SmoothSCurveTo(true));
        result.put("Q", new QuadraticCurveTo());
        result.put("q", new QuadraticCurveTo(true));
        result.put("T", new QuadraticSmoothCurveTo());
        result.put("t", new QuadraticSmoothCurveTo(true));
        result.put("A", new EllipticalCurveTo());
        result.put("a", new EllipticalCurveTo(true));
        return result;
    }

    @Override
    public Map<String, Integer> getArgumentCount() {
        // only the absolute (upper-case) operators are listed
        Map<String, Integer> result = new HashMap<>();
        result.put("L", 2);
        result.put("V", 1);
        result.put("H", 1);
        result.put("Z", 0);
        result.put("M", 2);
        // C takes 6 numbers in SVG path syntax: two control points and an end point, each as x and
        // y.
        result.put("C", 6);
        result.put("S", 4);
        result.put("Q", 4);
        result.put("T", 2);
        result.put("A", 7);
        return result;
    }
}
