// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.font;

import java.io.IOException;

import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.GlyphData;
import org.apache.fontbox.ttf.HeaderTable;
import org.apache.fontbox.ttf.TrueTypeFont;

import cfca.sadk.com.itextpdf.io.font.otf.Glyph;
import cfca.sadk.com.itextpdf.kernel.PdfException;

/** A TrueType/OpenType font program (fontbox TrueTypeFont). */
public class FontProgram {

    private final TrueTypeFont font;
    private final CmapLookup cmap;
    private final float scale;
    private final FontMetrics metrics;
    private final FontNames names;

    public FontProgram(TrueTypeFont font) throws IOException {
        this.font = font;
        this.cmap = font.getUnicodeCmapLookup(false);
        this.scale = 1000f / font.getUnitsPerEm();
        HeaderTable head = font.getHeader();
        this.metrics = new FontMetrics(new int[] {(int) (head.getXMin() * scale), (int) (head.getYMin() * scale),
            (int) (head.getXMax() * scale), (int) (head.getYMax() * scale)});
        this.names = new FontNames(font.getName());
    }

    public TrueTypeFont getTrueTypeFont() {
        return font;
    }

    public FontMetrics getFontMetrics() {
        return metrics;
    }

    public FontNames getFontNames() {
        return names;
    }

    /** Glyph id of a code point, 0 when the font has none. */
    public int getGlyphId(int codePoint) {
        return cmap == null ? 0 : cmap.getGlyphId(codePoint);
    }

    /** The glyph of a Unicode code point, null when the font has none. */
    public Glyph getGlyph(int codePoint) {
        return getGlyphId(codePoint) == 0 ? null : new Glyph();
    }

    /** Advance width of a glyph id in 1000 units per em. */
    public int getWidth(int gid) {
        try {
            return Math.round(font.getAdvanceWidth(gid) * scale);
        } catch (IOException e) {
            throw new PdfException(e);
        }
    }

    /** Lowest point of a glyph id in 1000 units per em (0 for empty glyphs). */
    public int getGlyphBottom(int gid) {
        try {
            GlyphData g = font.getGlyph().getGlyph(gid);
            return g == null ? 0 : Math.round(g.getYMinimum() * scale);
        } catch (IOException e) {
            throw new PdfException(e);
        }
    }
}
