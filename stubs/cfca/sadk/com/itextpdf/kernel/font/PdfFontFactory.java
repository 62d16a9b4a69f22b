// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.font;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import cfca.sadk.com.itextpdf.io.font.FontProgram;
import cfca.sadk.com.itextpdf.io.font.FontProgramFactory;

/**
 * Makes PdfFonts. TrueType fonts are always shown as embedded subset Type0 fonts with Identity-H
 * (the encoding and embedded arguments are accepted; Identity-H is the only encoding callers use).
 */
public final class PdfFontFactory {

    private PdfFontFactory() {
    }

    public static PdfFont createFont(FontProgram fontProgram, String encoding, boolean embedded) throws IOException {
        if (fontProgram == null) {
            throw new IOException("font program is null");
        }
        return new PdfFont(fontProgram);
    }

    /** fontProgram: a font file path ("x.ttc,0" for collections) or a standard 14 font name. */
    public static PdfFont createFont(String fontProgram, String encoding, boolean embedded) throws IOException {
        return createFont(fontProgram, encoding, embedded, false);
    }

    public static PdfFont createFont(String fontProgram, String encoding, boolean embedded, boolean cached)
            throws IOException {
        Standard14Fonts.FontName std = Standard14Fonts.getMappedFontName(fontProgram);
        if (std != null && !new java.io.File(fontProgram).isFile()) {
            return new PdfFont(std);
        }
        return new PdfFont(FontProgramFactory.createFont(fontProgram, cached));
    }

    public static PdfFont createFont(byte[] fontProgram, String encoding, boolean embedded, boolean cached)
            throws IOException {
        return new PdfFont(FontProgramFactory.createFont(fontProgram));
    }
}
