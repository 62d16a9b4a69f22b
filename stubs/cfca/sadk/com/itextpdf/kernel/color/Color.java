// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.color;

import java.util.Arrays;

/** An RGB colour with components 0..1. */
public class Color {

    public static final Color BLACK = new Color(0f, 0f, 0f);
    public static final Color WHITE = new Color(1f, 1f, 1f);
    public static final Color RED = new Color(1f, 0f, 0f);

    private final float[] colorValue;

    public Color(float r, float g, float b) {
        this.colorValue = new float[] {r, g, b};
    }

    /** RGB components 0..1 (a copy). */
    public float[] getColorValue() {
        return colorValue.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color && Arrays.equals(colorValue, ((Color) o).colorValue);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(colorValue);
    }
}
