// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.impl;

import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import cfca.sadk.com.itextpdf.styledxmlparser.css.util.CssUtils;
import cfca.sadk.com.itextpdf.svg.renderers.ISvgNodeRenderer;
import cfca.sadk.com.itextpdf.svg.renderers.SvgDrawContext;

/** The basic shapes: circle, ellipse, rect, line, polyline and polygon. */
public class ShapeSvgNodeRenderer extends AbstractSvgNodeRenderer {

    private final String tag;

    public ShapeSvgNodeRenderer(String tag) {
        this.tag = tag;
    }

    @Override
    public ISvgNodeRenderer createDeepCopy() {
        ShapeSvgNodeRenderer copy = new ShapeSvgNodeRenderer(tag);
        deepCopyAttributesAndStyles(copy);
        return copy;
    }

    @Override
    protected void doDraw(SvgDrawContext context) {
        PdfCanvas canvas = context.getCurrentCanvas();
        if ("circle".equals(tag)) {
            float r = length("r");
            if (r <= 0) {
                return;
            }
            canvas.circle(length("cx"), length("cy"), r);
        } else if ("ellipse".equals(tag)) {
            float cx = length("cx");
            float cy = length("cy");
            float rx = length("rx");
            float ry = length("ry");
            if (rx <= 0 || ry <= 0) {
                return;
            }
            canvas.ellipse(cx - rx, cy - ry, cx + rx, cy + ry);
        } else if ("rect".equals(tag)) {
            float w = length("width");
            float h = length("height");
            if (w <= 0 || h <= 0) {
                return;
            }
            // This stub ignores the rx and ry attributes, so a rounded rectangle comes out with
            // square corners, unlike iText's rectangle renderer, which rounds them.
            canvas.rectangle(length("x"), length("y"), w, h);
        } else if ("line".equals(tag)) {
            canvas.moveTo(length("x1"), length("y1"));
            canvas.lineTo(length("x2"), length("y2"));
            if (getColor("stroke", null) != null) {
                canvas.stroke();
            } else {
                canvas.endPath();
            }
            return;
        } else {
            String points = getAttribute("points");
            String[] numbers = points == null ? new String[0] : points.trim().split("[\\s,]+");
            if (numbers.length < 4) {
                return;
            }
            canvas.moveTo(CssUtils.parseAbsoluteLength(numbers[0]), CssUtils.parseAbsoluteLength(numbers[1]));
            for (int i = 2; i + 1 < numbers.length; i += 2) {
                canvas.lineTo(CssUtils.parseAbsoluteLength(numbers[i]), CssUtils.parseAbsoluteLength(numbers[i + 1]));
            }
            if ("polygon".equals(tag)) {
                canvas.closePath();
            }
        }
        paint(canvas);
    }
}
