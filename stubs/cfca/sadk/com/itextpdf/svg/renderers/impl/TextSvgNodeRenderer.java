// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.impl;

import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import cfca.sadk.com.itextpdf.styledxmlparser.css.util.CssUtils;
import cfca.sadk.com.itextpdf.svg.renderers.ISvgNodeRenderer;
import cfca.sadk.com.itextpdf.svg.renderers.SvgDrawContext;

/**
 * The text and tspan elements: the element's own text (text_content) at x, y (moved by dx, dy and
 * anchored by text-anchor) in the font resolveFont gives, then its tspan and textPath children. A
 * tspan without x or y goes on where the text before it ended.
 */
public class TextSvgNodeRenderer extends GroupSvgNodeRenderer {

    private float cursorX;
    private float cursorY;

    public TextSvgNodeRenderer() {
        super(true);
    }

    @Override
    protected GroupSvgNodeRenderer emptyCopy() {
        return new TextSvgNodeRenderer();
    }

    @Override
    protected void doDraw(SvgDrawContext context) {
        TextSvgNodeRenderer outer = getParent() instanceof TextSvgNodeRenderer ? (TextSvgNodeRenderer) getParent() : null;
        cursorX = first("x", outer == null ? 0 : outer.cursorX) + first("dx", 0);
        cursorY = first("y", outer == null ? 0 : outer.cursorY) + first("dy", 0);
        String text = getAttribute("text_content");
        if (text != null && !text.isEmpty()) {
            PdfCanvas canvas = context.getCurrentCanvas();
            String size = getAttribute("font-size");
            float fontSize = size == null ? 12 : CssUtils.parseAbsoluteFontSize(size);
            PdfFont font = resolveFont(context, text);
            float width = font.getWidth(text, fontSize);
            String anchor = getAttribute("text-anchor");
            float x = cursorX - ("middle".equals(anchor) ? width / 2 : "end".equals(anchor) ? width : 0);
            canvas.beginText();
            canvas.setFontAndSize(font, fontSize);
            String weight = getAttribute("font-weight");
            Color fill = getColor("fill", Color.BLACK);
            if (fill != null && ("bold".equals(weight) || "bolder".equals(weight) || "700".equals(weight) || "800".equals(weight) || "900".equals(weight))) {
                // bold drawn as fill and a thin stroke of the fill colour
                canvas.setStrokeColor(fill);
                canvas.setLineWidth(fontSize / 30);
                canvas.setTextRenderingMode(2);
            } else if (fill == null) {
                canvas.setTextRenderingMode(getColor("stroke", null) == null ? 3 : 1);
            }
            // the canvas has y pointing down; the text matrix turns the glyphs upright again
            canvas.setTextMatrix(1, 0, 0, -1, x, cursorY);
            canvas.showText(text);
            canvas.endText();
            cursorX = x + width;
        }
        for (ISvgNodeRenderer child : children) {
            child.draw(context);
            if (child instanceof TextSvgNodeRenderer) {
                cursorX = ((TextSvgNodeRenderer) child).cursorX;
                cursorY = ((TextSvgNodeRenderer) child).cursorY;
            }
        }
    }

    private float first(String key, float absent) {
        String value = getAttribute(key);
        if (value == null || value.trim().isEmpty()) {
            return absent;
        }
        return CssUtils.parseAbsoluteLength(value.trim().split("[\\s,]+")[0]);
    }
}
