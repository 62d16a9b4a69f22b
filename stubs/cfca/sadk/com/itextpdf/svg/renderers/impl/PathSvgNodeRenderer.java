// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.impl;

import cfca.sadk.com.itextpdf.kernel.geom.Point;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import cfca.sadk.com.itextpdf.svg.exceptions.SvgProcessingException;
import cfca.sadk.com.itextpdf.svg.renderers.ISvgNodeRenderer;
import cfca.sadk.com.itextpdf.svg.renderers.SvgDrawContext;
import cfca.sadk.com.itextpdf.svg.renderers.path.IPathShape;
import cfca.sadk.com.itextpdf.svg.renderers.path.impl.AbstractPathShape;
import cfca.sadk.com.itextpdf.svg.renderers.path.impl.PathShapeMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The path element: its d data drawn segment by segment through PathShapeMapper's shapes. */
public class PathSvgNodeRenderer extends AbstractSvgNodeRenderer {

    private static final Pattern TOKEN = Pattern.compile("[MmLlHhVvCcSsQqTtAaZz]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    @Override
    public ISvgNodeRenderer createDeepCopy() {
        PathSvgNodeRenderer copy = new PathSvgNodeRenderer();
        deepCopyAttributesAndStyles(copy);
        return copy;
    }

    @Override
    protected void doDraw(SvgDrawContext context) {
        String d = getAttribute("d");
        if (d == null) {
            return;
        }
        PdfCanvas canvas = context.getCurrentCanvas();
        PathShapeMapper mapper = new PathShapeMapper();
        Point current = new Point(0, 0);
        Point subpathStart = current;
        IPathShape previous = null;
        List<String> tokens = new ArrayList<String>();
        Matcher m = TOKEN.matcher(d);
        while (m.find()) {
            tokens.add(m.group());
        }
        int i = 0;
        while (i < tokens.size()) {
            String operator = tokens.get(i++);
            if (!Character.isLetter(operator.charAt(0))) {
                throw new SvgProcessingException("path data must start with a command: " + d);
            }
            Integer count = mapper.getArgumentCount().get(operator.toUpperCase(Locale.ROOT));
            boolean first = true;
            do {
                // pairs after a moveto's first are implicit linetos
                String letter = !first && "M".equalsIgnoreCase(operator) ? ("M".equals(operator) ? "L" : "l") : operator;
                if (i + count > tokens.size()) {
                    throw new SvgProcessingException("path data ends early: " + d);
                }
                String[] coordinates = tokens.subList(i, i + count).toArray(new String[count]);
                i += count;
                IPathShape shape = mapper.getMapping().get(letter);
                if (shape instanceof AbstractPathShape) {
                    ((AbstractPathShape) shape).setPrevious(previous);
                }
                shape.setCoordinates(coordinates, "Z".equalsIgnoreCase(letter) ? subpathStart : current);
                shape.draw(canvas);
                current = shape.getEndingPoint();
                if ("M".equalsIgnoreCase(letter)) {
                    subpathStart = current;
                }
                previous = shape;
                first = false;
            } while (count > 0 && i < tokens.size() && !Character.isLetter(tokens.get(i).charAt(0)));
        }
        paint(canvas);
    }
}
