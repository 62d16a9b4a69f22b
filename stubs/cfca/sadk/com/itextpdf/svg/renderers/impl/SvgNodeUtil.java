// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.impl;

import cfca.sadk.com.itextpdf.svg.renderers.ISvgNodeRenderer;

/** Node helpers. */
public class SvgNodeUtil {

    /**
     * The offset (x, y) in points of a text's start point that the canvas does not already carry.
     * This renderer applies every ancestor's transform to the canvas, so it is (0, 0).
     */
    public static float[] getStartPoint(ISvgNodeRenderer renderer) {
        return new float[] {0, 0};
    }
}
