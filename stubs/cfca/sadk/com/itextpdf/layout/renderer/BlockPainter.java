// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.renderer;

import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.layout.border.Border;
import cfca.sadk.com.itextpdf.layout.border.FixedBorder;
import cfca.sadk.com.itextpdf.layout.element.AbstractElement;
import cfca.sadk.com.itextpdf.layout.element.AbstractElement.Property;
import cfca.sadk.com.itextpdf.layout.element.Cell;
import cfca.sadk.com.itextpdf.layout.element.IBlockElement;
import cfca.sadk.com.itextpdf.layout.element.Paragraph;
import cfca.sadk.com.itextpdf.layout.element.Table;
import cfca.sadk.com.itextpdf.layout.element.Text;
import cfca.sadk.com.itextpdf.layout.layout.LayoutArea;
import cfca.sadk.com.itextpdf.layout.property.TextAlignment;
import cfca.sadk.com.itextpdf.layout.property.VerticalAlignment;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.util.Matrix;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lays out and draws text blocks with PDFBox: runs of styled text broken into lines to a width, placed
 * by horizontal and vertical alignment inside a box; cells, tables and single aligned lines.
 */
public final class BlockPainter {

    /** Line height as a multiple of the font size. */
    static final float LEADING = 1.2f;

    static final float DEFAULT_FONT_SIZE = 12f;

    /** Horizontal shear of simulated italics (about 12 degrees). */
    static final float ITALIC_SKEW = 0.21f;

    private static final PDFont DEFAULT_FONT = new PDType1Font(Standard14Fonts.FontName.HELVETICA);

    private BlockPainter() {
    }

    /** A piece of text with everything needed to draw it. */
    public static final class Run {
        final String text;
        final PDFont font;
        final float size;
        final float[] fill;
        final float[] stroke;
        final boolean bold;
        final boolean italic;
        final float rise;
        final Float lineHeight;

        public Run(String text, PDFont font, float size, float[] fill, float[] stroke, boolean bold,
                   boolean italic, float rise, Float lineHeight) {
            this.text = text == null ? "" : text;
            this.font = font;
            this.size = size;
            this.fill = fill;
            this.stroke = stroke;
            this.bold = bold;
            this.italic = italic;
            this.rise = rise;
            this.lineHeight = lineHeight;
        }
    }

    private static final class Glyph {
        final Run run;
        final String text;
        final float width;

        Glyph(Run run, String text, float width) {
            this.run = run;
            this.text = text;
            this.width = width;
        }
    }

    private static final class Line {
        final List<Glyph> glyphs = new ArrayList<Glyph>();
        float width;
        float height;
        float ascent;
        float descent;

        void measure(Run fallback, boolean tight) {
            width = 0;
            ascent = 0;
            descent = 0;
            height = 0;
            List<Run> runs = new ArrayList<Run>();
            for (Glyph g : glyphs) {
                width += g.width;
                if (!runs.contains(g.run)) {
                    runs.add(g.run);
                }
            }
            if (runs.isEmpty() && fallback != null) {
                runs.add(fallback);
            }
            for (Run r : runs) {
                float a = ascent(r.font) * r.size;
                float d = descent(r.font) * r.size;
                ascent = Math.max(ascent, a);
                descent = Math.min(descent, d);
                float h = tight ? a - d : (r.lineHeight != null ? r.lineHeight : r.size * LEADING);
                height = Math.max(height, h);
            }
        }
    }

    // ------------------------------------------------------------------ fonts and colours

    public static PDFont toPDFont(PdfFont font, PdfDocument document) {
        return font == null ? DEFAULT_FONT : font.getPDFont(document);
    }

    static float[] rgb(Color color) {
        return color == null ? null : color.getColorValue();
    }

    static float ascent(PDFont font) {
        PDFontDescriptor fd = font.getFontDescriptor();
        if (fd != null && fd.getAscent() > 0) {
            return fd.getAscent() / 1000f;
        }
        return 0.8f;
    }

    static float descent(PDFont font) {
        PDFontDescriptor fd = font.getFontDescriptor();
        if (fd != null && fd.getDescent() < 0) {
            return fd.getDescent() / 1000f;
        }
        return -0.2f;
    }

    /** Width of the text in points, or -1 when the font cannot show it. */
    public static float width(PDFont font, String text, float size) {
        try {
            return font.getStringWidth(text) / 1000f * size;
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
    }

    /** The run of a Text element with the properties it has or inherits. */
    public static Run run(Text text, PdfDocument document) {
        return run(text.getText(), text, document, null, null, null);
    }

    static Run run(String text, AbstractElement<?> element, PdfDocument document, Color stroke, Boolean bold,
                   Boolean italic) {
        PdfFont font = element.getProperty(Property.FONT);
        Float size = element.getProperty(Property.FONT_SIZE);
        Color color = element.getProperty(Property.FONT_COLOR);
        Boolean b = bold != null ? bold : element.<Boolean>getProperty(Property.BOLD);
        Boolean i = italic != null ? italic : element.<Boolean>getProperty(Property.ITALIC);
        Float rise = element.getProperty(Property.TEXT_RISE);
        Float height = element instanceof Text ? element.<Float>getProperty(Property.HEIGHT) : null;
        return new Run(text, toPDFont(font, document), size == null ? DEFAULT_FONT_SIZE : size, rgb(color),
                rgb(stroke), b != null && b, i != null && i, rise == null ? 0 : rise, height);
    }

    // ------------------------------------------------------------------ line breaking

    private static List<Line> breakLines(List<Run> runs, float maxWidth, boolean tight) {
        List<Line> lines = new ArrayList<Line>();
        Line line = new Line();
        for (Run run : runs) {
            String s = run.text;
            for (int k = 0; k < s.length(); ) {
                int cp = s.codePointAt(k);
                k += Character.charCount(cp);
                if (cp == '\n') {
                    lines.add(line);
                    line = new Line();
                    continue;
                }
                if (cp == '\r') {
                    continue;
                }
                String ch = new String(Character.toChars(cp));
                float w = width(run.font, ch, run.size);
                if (w < 0) {
                    continue;
                }
                float used = 0;
                for (Glyph g : line.glyphs) {
                    used += g.width;
                }
                if (maxWidth > 0 && used + w > maxWidth + 0.01f && !line.glyphs.isEmpty() && !" ".equals(ch)) {
                    Line next = new Line();
                    int space = -1;
                    for (int j = line.glyphs.size() - 1; j > 0; j--) {
                        if (" ".equals(line.glyphs.get(j).text)) {
                            space = j;
                            break;
                        }
                    }
                    if (space > 0) {
                        next.glyphs.addAll(line.glyphs.subList(space + 1, line.glyphs.size()));
                        line.glyphs.subList(space, line.glyphs.size()).clear();
                    }
                    lines.add(line);
                    line = next;
                }
                line.glyphs.add(new Glyph(run, ch, w));
            }
        }
        lines.add(line);
        Run fallback = runs.isEmpty() ? null : runs.get(0);
        for (Line l : lines) {
            l.measure(fallback, tight);
        }
        return lines;
    }

    private static float totalHeight(List<Line> lines) {
        float h = 0;
        for (Line l : lines) {
            h += l.height;
        }
        return h;
    }

    // ------------------------------------------------------------------ drawing

    private static void drawLine(PDPageContentStream cs, Line line, float x, float baseline) throws IOException {
        int i = 0;
        while (i < line.glyphs.size()) {
            Run run = line.glyphs.get(i).run;
            StringBuilder sb = new StringBuilder();
            float w = 0;
            while (i < line.glyphs.size() && line.glyphs.get(i).run == run) {
                sb.append(line.glyphs.get(i).text);
                w += line.glyphs.get(i).width;
                i++;
            }
            drawString(cs, run, sb.toString(), x, baseline);
            x += w;
        }
    }

    /** Shows one string at the baseline point, with simulated bold (fill and stroke) and italic (shear). */
    static void drawString(PDPageContentStream cs, Run run, String text, float x, float baseline)
            throws IOException {
        cs.saveGraphicsState();
        if (run.fill != null) {
            cs.setNonStrokingColor(run.fill[0], run.fill[1], run.fill[2]);
        }
        float[] stroke = run.stroke != null ? run.stroke : run.fill;
        if (run.bold) {
            if (stroke != null) {
                cs.setStrokingColor(stroke[0], stroke[1], stroke[2]);
            }
            cs.setLineWidth(run.size / 30f);
        }
        cs.beginText();
        cs.setFont(run.font, run.size);
        if (run.bold) {
            cs.setRenderingMode(RenderingMode.FILL_STROKE);
        }
        cs.setTextMatrix(run.italic ? new Matrix(1, 0, ITALIC_SKEW, 1, x, baseline)
                : Matrix.getTranslateInstance(x, baseline));
        if (run.rise != 0) {
            cs.setTextRise(run.rise);
        }
        cs.showText(text);
        cs.endText();
        cs.restoreGraphicsState();
    }

    private static float alignX(TextAlignment alignment, float left, float boxWidth, float lineWidth) {
        if (alignment == TextAlignment.CENTER) {
            return left + (boxWidth - lineWidth) / 2;
        }
        if (alignment == TextAlignment.RIGHT) {
            return left + boxWidth - lineWidth;
        }
        return left;
    }

    private static float alignY(VerticalAlignment alignment, float top, float boxHeight, float contentHeight) {
        if (alignment == VerticalAlignment.MIDDLE) {
            return top - (boxHeight - contentHeight) / 2;
        }
        if (alignment == VerticalAlignment.BOTTOM) {
            return top - (boxHeight - contentHeight);
        }
        return top;
    }

    private static void drawLines(PDPageContentStream cs, List<Line> lines, float top, float left, float width,
                                  TextAlignment alignment) throws IOException {
        for (Line line : lines) {
            float baseline = top - (line.height - (line.ascent - line.descent)) / 2 - line.ascent;
            drawLine(cs, line, alignX(alignment, left, width, line.width), baseline);
            top -= line.height;
        }
    }

    private static List<Run> runs(Paragraph paragraph, PdfDocument document) {
        List<Run> runs = new ArrayList<Run>();
        for (Text t : paragraph.getChildren()) {
            runs.add(run(t, document));
        }
        return runs;
    }

    private static void drawBorder(PDPageContentStream cs, Border border, float x, float y, float w, float h)
            throws IOException {
        if (border == null || border.getWidth() <= 0) {
            return;
        }
        float bw = border.getWidth();
        cs.saveGraphicsState();
        if (border instanceof FixedBorder && ((FixedBorder) border).getOpacity() < 1f) {
            PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
            gs.setStrokingAlphaConstant(((FixedBorder) border).getOpacity());
            cs.setGraphicsStateParameters(gs);
        }
        float[] c = rgb(border.getColor());
        if (c != null) {
            cs.setStrokingColor(c[0], c[1], c[2]);
        }
        cs.setLineWidth(bw);
        cs.addRect(x - bw / 2, y - bw / 2, w + bw, h + bw);
        cs.stroke();
        cs.restoreGraphicsState();
    }

    private static float paragraphHeight(Paragraph p, float width, PdfDocument document) {
        Float h = p.getProperty(Property.HEIGHT);
        if (h != null) {
            return h;
        }
        Float w = p.getProperty(Property.WIDTH);
        return totalHeight(breakLines(runs(p, document), w != null ? w : width, false));
    }

    private static float cellContentHeight(Cell cell, float width, PdfDocument document) {
        Float h = cell.getProperty(Property.HEIGHT);
        if (h != null) {
            return h;
        }
        float total = 0;
        for (IBlockElement child : cell.getChildren()) {
            if (child instanceof Paragraph) {
                total += paragraphHeight((Paragraph) child, width, document);
            }
        }
        if (cell.getChildren().isEmpty()) {
            Float size = cell.getProperty(Property.FONT_SIZE);
            total = (size == null ? DEFAULT_FONT_SIZE : size) * LEADING;
        }
        return total;
    }

    /** Draws a paragraph's lines inside the box, by its own text and vertical alignment. */
    static void drawParagraph(PDPageContentStream cs, PdfDocument document, Paragraph p, float left, float top,
                              float width, float height) throws IOException {
        List<Line> lines = breakLines(runs(p, document), width, false);
        VerticalAlignment va = p.getProperty(Property.VERTICAL_ALIGNMENT);
        TextAlignment ta = p.getProperty(Property.TEXT_ALIGNMENT);
        drawLines(cs, lines, alignY(va, top, height, totalHeight(lines)), left, width, ta);
        drawBorder(cs, p.<Border>getProperty(Property.BORDER), left, top - height, width, height);
    }

    /** Draws a cell's border and paragraphs in the box (no padding). */
    public static void drawCell(DrawContext context, Cell cell, Rectangle box) throws IOException {
        PDPageContentStream cs = context.getStream();
        PdfDocument document = context.getDocument();
        drawBorder(cs, cell.<Border>getProperty(Property.BORDER), box.getX(), box.getY(), box.getWidth(),
                box.getHeight());
        // Unlike iText, whose Cell has a default padding of 2 points that it takes off the box
        // before laying out its content, this stub measures and places the paragraphs against the
        // box edges themselves.
        float content = 0;
        for (IBlockElement child : cell.getChildren()) {
            if (child instanceof Paragraph) {
                content += paragraphHeight((Paragraph) child, box.getWidth(), document);
            }
        }
        VerticalAlignment va = cell.getProperty(Property.VERTICAL_ALIGNMENT);
        float top = alignY(va, box.getY() + box.getHeight(), box.getHeight(), content);
        for (IBlockElement child : cell.getChildren()) {
            if (!(child instanceof Paragraph)) {
                continue;
            }
            Paragraph p = (Paragraph) child;
            float ph = paragraphHeight(p, box.getWidth(), document);
            Float pw = p.getProperty(Property.WIDTH);
            float width = pw != null ? pw : box.getWidth();
            float left = box.getX();
            float pTop = top;
            if (p.isSelfBorder()) {
                left = box.getX() + (box.getWidth() - width) / 2;
                pTop = box.getY() + box.getHeight() - (box.getHeight() - ph) / 2;
            }
            drawParagraph(cs, document, p, left, pTop, width, ph);
            top -= ph;
        }
    }

    /** Draws a cell whose top-left corner is at the given point, sized by its width and height. */
    public static void drawCellAt(DrawContext context, Cell cell, float left, float top, float availableWidth,
                                  int pageNumber) {
        Float w = cell.getProperty(Property.WIDTH);
        float width = w != null ? w : availableWidth;
        float height = cellContentHeight(cell, width, context.getDocument());
        Rectangle box = new Rectangle(left, top - height, width, height);
        drawWithRenderer(context, cell, box, pageNumber);
    }

    private static void drawWithRenderer(DrawContext context, Cell cell, Rectangle box, int pageNumber) {
        IRenderer renderer = cell.getNextRenderer();
        if (renderer == null) {
            renderer = new CellRenderer(cell);
        }
        if (renderer instanceof CellRenderer) {
            ((CellRenderer) renderer).setOccupiedArea(new LayoutArea(pageNumber, box));
        }
        renderer.draw(context);
    }

    /**
     * Draws a table at its fixed position: the columns split the width by their percentages, each row
     * is as high as its tallest cell (an explicit table height is shared out over the rows), and rows go
     * down from the top of the table, whose bottom edge is the fixed position.
     */
    public static void drawTable(DrawContext context, Table table, float pageWidth) {
        PdfDocument document = context.getDocument();
        float width = table.getFixedWidth() >= 0 ? table.getFixedWidth() : pageWidth * table.getWidthPercent() / 100f;
        float[] weights = table.getColumnWeights();
        int columns = weights.length;
        float sum = 0;
        for (float f : weights) {
            sum += f;
        }
        float[] colWidths = new float[columns];
        for (int i = 0; i < columns; i++) {
            colWidths[i] = sum > 0 ? width * weights[i] / sum : width / columns;
        }
        List<Cell> cells = table.getCells();
        int rows = (cells.size() + columns - 1) / columns;
        float[] rowHeights = new float[rows];
        float natural = 0;
        for (int i = 0; i < cells.size(); i++) {
            int r = i / columns;
            rowHeights[r] = Math.max(rowHeights[r], cellContentHeight(cells.get(i), colWidths[i % columns], document));
        }
        for (float h : rowHeights) {
            natural += h;
        }
        Float explicit = table.getProperty(Property.HEIGHT);
        if (explicit != null && explicit > natural && rows > 0) {
            float extra = (explicit - natural) / rows;
            for (int r = 0; r < rows; r++) {
                rowHeights[r] += extra;
            }
            natural = explicit;
        }
        float top = table.getFixedBottom() + natural;
        for (int i = 0; i < cells.size(); i++) {
            int r = i / columns;
            int c = i % columns;
            if (c == 0 && r > 0) {
                top -= rowHeights[r - 1];
            }
            float x = table.getFixedLeft();
            for (int k = 0; k < c; k++) {
                x += colWidths[k];
            }
            drawWithRenderer(context, cells.get(i),
                    new Rectangle(x, top - rowHeights[r], colWidths[c], rowHeights[r]), table.getPageNumber());
        }
    }

    /**
     * Shows the runs as unbroken lines anchored at (x, y): the alignment picks which side of the text
     * box (or its centre) sits on the point, BOTTOM putting the lowest descender line there; the whole
     * is turned by angle (radians) about the point.
     */
    public static void showTextAligned(PDPageContentStream cs, List<Run> runs, float x, float y,
                                       TextAlignment horizontal, VerticalAlignment vertical, float angle)
            throws IOException {
        List<Line> lines = breakLines(runs, 0, true);
        float height = totalHeight(lines);
        float width = 0;
        for (Line l : lines) {
            width = Math.max(width, l.width);
        }
        float left = horizontal == TextAlignment.CENTER ? -width / 2 : horizontal == TextAlignment.RIGHT ? -width : 0;
        float top = vertical == VerticalAlignment.TOP ? 0 : vertical == VerticalAlignment.MIDDLE ? height / 2 : height;
        cs.saveGraphicsState();
        cs.transform(Matrix.getRotateInstance(angle, x, y));
        drawLines(cs, lines, top, left, width, horizontal);
        cs.restoreGraphicsState();
    }

    /**
     * Draws the run inside the box (broken into lines to its width when wrap is set), placed by the
     * alignments.
     */
    public static void drawTextBox(PDPageContentStream cs, Run run, float left, float bottom, float width,
                                   float height, TextAlignment horizontal, VerticalAlignment vertical, boolean wrap)
            throws IOException {
        List<Line> lines = breakLines(Collections.singletonList(run), wrap ? width : 0, false);
        float top = alignY(vertical, bottom + height, height, totalHeight(lines));
        drawLines(cs, lines, top, left, width, horizontal);
    }

    /** The text's width in points, leaving out the characters the font cannot show. */
    public static float visibleWidth(PDFont font, String text, float size) {
        float total = 0;
        for (int k = 0; k < text.length(); ) {
            int cp = text.codePointAt(k);
            k += Character.charCount(cp);
            total += Math.max(0, width(font, new String(Character.toChars(cp)), size));
        }
        return total;
    }

    public static float ascentOf(PDFont font) {
        return ascent(font);
    }

    public static float descentOf(PDFont font) {
        return descent(font);
    }

    /** A content-stream writer into the given output, naming resources in the given dictionary. */
    public static PDPageContentStream open(PDDocument document, PDResources resources, OutputStream out) {
        PDAppearanceStream holder = new PDAppearanceStream(new COSStream());
        holder.setResources(resources);
        return new PDPageContentStream(document, holder, out);
    }
}
