// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.font.otf;

/** A glyph of a font: its id, advance width (1000 units per em) and Unicode code point. */
public class Glyph {

    private final int code;
    private final int width;
    private final int unicode;

    public Glyph(int code, int width, int unicode) {
        this.code = code;
        this.width = width;
        this.unicode = unicode;
    }

    public int getCode() {
        return code;
    }

    public int getWidth() {
        return width;
    }

    public int getUnicode() {
        return unicode;
    }
}
