// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.utils;

import cfca.sadk.com.itextpdf.styledxmlparser.css.util.CssUtils;
import cfca.sadk.com.itextpdf.svg.renderers.impl.ISvgTextNodeRenderer;

/** Text helpers. */
public class SvgTextUtil {

    /** The renderer's font-size in points, or the parent's size when it has none. */
    public static float resolveFontSize(ISvgTextNodeRenderer renderer, float parentFontSize) {
        String fontSize = renderer.getAttribute("font-size");
        return fontSize == null || fontSize.trim().isEmpty() ? parentFontSize : CssUtils.parseAbsoluteFontSize(fontSize);
    }
}
