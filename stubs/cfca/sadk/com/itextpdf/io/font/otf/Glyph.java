// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.font.otf;

/** A glyph the font has for a code point (callers only test whether there is one). */
public class Glyph {
}
