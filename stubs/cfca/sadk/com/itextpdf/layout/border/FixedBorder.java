// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.border;

import cfca.sadk.com.itextpdf.kernel.color.Color;

/**
 * A solid border of the given width drawn as a ring just outside the box of its block (the block keeps
 * its width and height), with the given stroke opacity.
 */
public class FixedBorder extends Border {

    private final float opacity;

    public FixedBorder(Color color, float width, float opacity) {
        super(color, width);
        this.opacity = opacity;
    }

    public float getOpacity() {
        return opacity;
    }
}
