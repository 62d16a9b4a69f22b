// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.border;

import cfca.sadk.com.itextpdf.kernel.color.Color;

/** A border drawn around a block; NO_BORDER switches it off. */
public abstract class Border {

    public static final Border NO_BORDER = null;

    protected final Color color;

    protected final float width;

    protected Border(Color color, float width) {
        this.color = color;
        this.width = width;
    }

    public Color getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
