// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.impl;

import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.svg.renderers.ISvgNodeRenderer;

/** A renderer of text content. */
public interface ISvgTextNodeRenderer extends ISvgNodeRenderer {

    float getTextContentLength(float parentFontSize, PdfFont font);

    float[] getRelativeTranslation();

    boolean containsRelativeMove();

    boolean containsAbsolutePositionChange();

    float[][] getAbsolutePositionChanges();
}
