// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser;

import cfca.sadk.com.itextpdf.io.font.FontProgram;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.Vector;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfPage;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.IEventListener;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.keyword.TextChunk;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.keyword.TextChunkLocationDefaultImp;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a page's text with PDFBox's text extraction and hands its listener the page's text chunks
 * in reading order (glyphs of one font and size that follow each other on a baseline make one
 * chunk) and its plain text. One processor may serve many pages; each page replaces what the
 * listener held, and reset() clears it.
 */
public class PdfKeywordCanvasProcessor {

    private final IEventListener eventListener;

    public PdfKeywordCanvasProcessor(IEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public IEventListener getEventListener() {
        return eventListener;
    }

    public void processPageContent(PdfPage page) throws IOException {
        PDPage pdPage = page.getPDPage();
        PDDocument document = page.getDocument().getPDDocument();
        int pageNum = document.getPages().indexOf(pdPage) + 1;
        GlyphCollector collector = new GlyphCollector(pdPage.getCropBox());
        collector.setStartPage(pageNum);
        collector.setEndPage(pageNum);
        StringWriter text = new StringWriter();
        collector.writeText(document, text);
        eventListener.pageTextOccurred(pageNum, collector.readingOrder(), text.toString());
    }

    public void reset() {
        eventListener.reset();
    }

    /** Records every glyph in content order while the stripper writes the page's plain text. */
    private static final class GlyphCollector extends PDFTextStripper {

        private final float originX;
        private final float originY;
        private final List<Run> runs = new ArrayList<Run>();
        private final Map<PDFont, PageFont> fonts = new HashMap<PDFont, PageFont>();

        GlyphCollector(PDRectangle cropBox) throws IOException {
            // positions come relative to the crop box's lower left corner; page space is restored
            originX = cropBox.getLowerLeftX();
            originY = cropBox.getLowerLeftY();
        }

        @Override
        protected void processTextPosition(TextPosition position) {
            String unicode = position.getUnicode();
            if (unicode != null && !unicode.isEmpty()) {
                add(position, unicode);
            }
            super.processTextPosition(position);
        }

        private void add(TextPosition position, String unicode) {
            Matrix m = position.getTextMatrix();
            float size = (float) Math.hypot(m.getShearX(), m.getScaleY());
            float sx = m.getTranslateX() + originX;
            float sy = m.getTranslateY() + originY;
            float ex = position.getEndX() + originX;
            float ey = position.getEndY() + originY;
            float dx = m.getScaleX();
            float dy = m.getShearY();
            float len = (float) Math.hypot(dx, dy);
            if (len == 0 || size == 0) {
                return;
            }
            Vector orientation = new Vector(dx / len, dy / len, 0);
            float advance = ((ex - sx) * dx + (ey - sy) * dy) / len;
            pdfFont(position.getFont()).learn(unicode, advance / size);
            Run last = runs.isEmpty() ? null : runs.get(runs.size() - 1);
            if (last != null && last.continuedBy(position.getFont(), size, orientation, sx, sy)) {
                last.text.append(unicode);
                last.end = new Vector(ex, ey, 1);
            } else {
                runs.add(new Run(unicode, position.getFont(), size, orientation, new Vector(sx, sy, 1), new Vector(ex, ey, 1)));
            }
        }

        /** The runs as chunks, sorted by direction, then line (top first), then along the line. */
        List<TextChunk> readingOrder() {
            final List<TextChunk> chunks = new ArrayList<TextChunk>();
            for (Run run : runs) {
                chunks.add(new TextChunk(run.text.toString(),
                        new TextChunkLocationDefaultImp(run.start, run.end, run.orientation),
                        pdfFont(run.font), run.size, descent(run.font)));
            }
            Collections.sort(chunks, new Comparator<TextChunk>() {
                @Override
                public int compare(TextChunk a, TextChunk b) {
                    int c = Integer.compare(direction(a), direction(b));
                    return c != 0 ? c : Float.compare(a.getLocation().distPerpendicular(), b.getLocation().distPerpendicular());
                }
            });
            // chunks whose baselines lie within a third of the font size form one line
            final Map<TextChunk, Integer> line = new HashMap<TextChunk, Integer>();
            TextChunk lineStart = null;
            int lineNo = 0;
            for (TextChunk chunk : chunks) {
                if (lineStart == null || !lineStart.sameLine(chunk)) {
                    lineStart = chunk;
                    lineNo++;
                }
                line.put(chunk, lineNo);
            }
            Collections.sort(chunks, new Comparator<TextChunk>() {
                @Override
                public int compare(TextChunk a, TextChunk b) {
                    int c = Integer.compare(line.get(a), line.get(b));
                    return c != 0 ? c : Float.compare(a.getLocation().distParallelStart(), b.getLocation().distParallelStart());
                }
            });
            return chunks;
        }

        private static int direction(TextChunk chunk) {
            Vector o = chunk.getLocation().getOrientationVector();
            return (int) Math.round(Math.toDegrees(Math.atan2(o.get(1), o.get(0))));
        }

        private PageFont pdfFont(PDFont font) {
            PageFont pdfFont = fonts.get(font);
            if (pdfFont == null) {
                pdfFont = new PageFont();
                fonts.put(font, pdfFont);
            }
            return pdfFont;
        }

        /** The font's descent in ems, between -0.5 and 0 (-0.2 when the font does not say). */
        private static float descent(PDFont font) {
            PDFontDescriptor descriptor = font.getFontDescriptor();
            float descent = descriptor == null ? 0 : descriptor.getDescent() / 1000f;
            if (descent == 0 || descent < -0.5f || descent > 0) {
                descent = -0.2f;
            }
            return descent;
        }
    }

    /** Glyphs of one font and size that follow each other along one baseline. */
    private static final class Run {

        final StringBuilder text;
        final PDFont font;
        final float size;
        final Vector orientation;
        final Vector start;
        Vector end;

        Run(String text, PDFont font, float size, Vector orientation, Vector start, Vector end) {
            this.text = new StringBuilder(text);
            this.font = font;
            this.size = size;
            this.orientation = orientation;
            this.start = start;
            this.end = end;
        }

        boolean continuedBy(PDFont nextFont, float nextSize, Vector nextOrientation, float x, float y) {
            if (nextFont != font || Math.abs(nextSize - size) > size / 100
                    || orientation.dot(nextOrientation) < 0.999f) {
                return false;
            }
            float dx = x - end.get(0);
            float dy = y - end.get(1);
            float along = dx * orientation.get(0) + dy * orientation.get(1);
            float across = dx * orientation.get(1) - dy * orientation.get(0);
            // small kerning either way keeps the run; a wider gap or another line starts a new one
            return Math.abs(across) < size / 20 && along > -size / 5 && along < size / 5;
        }
    }

    /**
     * A font of the page as far as text widths go: each character's advance in ems, learnt from
     * the glyphs shown on the page (characters it has not seen count as the mean width).
     */
    private static final class PageFont extends PdfFont {

        private final Map<Character, Float> widths = new HashMap<Character, Float>();
        private float total;

        PageFont() {
            super((FontProgram) null);
        }

        void learn(String unicode, float ems) {
            float each = ems / unicode.length();
            for (int i = 0; i < unicode.length(); i++) {
                Float before = widths.put(unicode.charAt(i), each);
                total += before == null ? each : each - before;
            }
        }

        @Override
        public float getWidth(String text, float fontSize) {
            float mean = widths.isEmpty() ? 0.5f : total / widths.size();
            float ems = 0;
            for (int i = 0; i < text.length(); i++) {
                Float w = widths.get(text.charAt(i));
                ems += w == null ? mean : w;
            }
            return ems * fontSize;
        }
    }
}
