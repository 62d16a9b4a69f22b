// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.keyword;

import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.LineSegment;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.geom.Vector;

/**
 * A run of glyphs shown in one font and size along one baseline, with its text and geometry in
 * page space. The ascent and descent lines are one font size apart (descent below the baseline by
 * the font's descent), so their distance is the size that font widths are measured with.
 */
public class TextChunk {

    private final String text;
    private final TextChunkLocationDefaultImp location;
    private final PdfFont pdfFont;
    private final float fontSize;
    private final float descent;

    /**
     * @param descent the font's descent in text space units of one em (zero or negative)
     */
    public TextChunk(String text, TextChunkLocationDefaultImp location, PdfFont pdfFont, float fontSize, float descent) {
        this.text = text;
        this.location = location;
        this.pdfFont = pdfFont;
        this.fontSize = fontSize;
        this.descent = descent;
    }

    public String getText() {
        return text;
    }

    public TextChunkLocationDefaultImp getLocation() {
        return location;
    }

    public PdfFont getPdfFont() {
        return pdfFont;
    }

    public float getFontSize() {
        return fontSize;
    }

    public LineSegment getAscentLine() {
        return shiftedBaseline((descent + 1) * fontSize);
    }

    public LineSegment getDescentLine() {
        return shiftedBaseline(descent * fontSize);
    }

    /**
     * The chunk's box in its own direction: x and y are the start of the descent line, the width
     * runs along the text and the height (the font size) across it.
     */
    public Rectangle getRectangle() {
        Vector corner = getDescentLine().getStartPoint();
        float length = location.distParallelEnd() - location.distParallelStart();
        return new Rectangle(corner.get(0), corner.get(1), length, fontSize);
    }

    /** Same direction and baselines less than a third of the larger font size apart. */
    public boolean sameLine(TextChunk other) {
        return location.sameLine(other.location, Math.max(fontSize, other.fontSize) / 3);
    }

    private LineSegment shiftedBaseline(float distance) {
        Vector o = location.getOrientationVector();
        // glyph "up": the text direction turned by +90 degrees
        Vector shift = new Vector(-o.get(1) * distance, o.get(0) * distance, 0);
        return new LineSegment(location.getStartLocation().add(shift));
    }
}
