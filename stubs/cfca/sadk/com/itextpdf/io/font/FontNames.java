// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.font;

/** Names of a font. */
public class FontNames {

    private final String fontName;

    public FontNames(String fontName) {
        this.fontName = fontName;
    }

    /** The PostScript name. */
    public String getFontName() {
        return fontName;
    }
}
