// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.font;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import cfca.sadk.com.itextpdf.io.font.FontProgram;
import cfca.sadk.com.itextpdf.kernel.PdfException;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;

/**
 * A font made without a document: a TrueType program shown as an embedded, subset Type0 font with
 * Identity-H, or a standard 14 font. It is bound to each document it is used in (getPDFont).
 */
public class PdfFont {

    private final FontProgram fontProgram;
    private final PDType1Font standardFont;
    private final Map<PdfDocument, PDFont> bound = new WeakHashMap<PdfDocument, PDFont>();

    public PdfFont(FontProgram fontProgram) {
        this.fontProgram = fontProgram;
        this.standardFont = null;
    }

    public PdfFont(Standard14Fonts.FontName name) {
        this.fontProgram = null;
        this.standardFont = new PDType1Font(name);
    }

    public FontProgram getFontProgram() {
        return fontProgram;
    }

    /** This font loaded into doc (once per document). */
    public synchronized PDFont getPDFont(PdfDocument doc) {
        if (standardFont != null) {
            return standardFont;
        }
        PDFont f = bound.get(doc);
        if (f == null) {
            try {
                f = PDType0Font.load(doc.getPDDocument(), fontProgram.getTrueTypeFont(), true);
            } catch (IOException e) {
                throw new PdfException(e);
            }
            bound.put(doc, f);
            doc.registerSubsetFont(f);
        }
        return f;
    }

    /** Width of text at fontSize, in points. */
    public float getWidth(String text, float fontSize) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        if (standardFont != null) {
            try {
                return standardFont.getStringWidth(text) * fontSize / 1000f;
            } catch (IOException | IllegalArgumentException e) {
                throw new PdfException(e);
            }
        }
        long units = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            units += fontProgram.getWidth(fontProgram.getGlyphId(cp));
            i += Character.charCount(cp);
        }
        return units * fontSize / 1000f;
    }

    /** How far the glyphs of text reach below the baseline at fontSize (negative or 0). */
    public int getDescent(String text, float fontSize) {
        if (standardFont != null) {
            return (int) (standardFont.getFontDescriptor().getDescent() * fontSize / 1000f);
        }
        int min = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            min = Math.min(min, fontProgram.getGlyphBottom(fontProgram.getGlyphId(cp)));
            i += Character.charCount(cp);
        }
        return (int) (min * fontSize / 1000f);
    }

}
