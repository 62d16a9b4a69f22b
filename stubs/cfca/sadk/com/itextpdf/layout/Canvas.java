// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout;

import cfca.sadk.com.itextpdf.kernel.PdfException;
import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import cfca.sadk.com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import cfca.sadk.com.itextpdf.layout.element.AbstractElement.Property;
import cfca.sadk.com.itextpdf.layout.element.Cell;
import cfca.sadk.com.itextpdf.layout.element.IBlockElement;
import cfca.sadk.com.itextpdf.layout.property.TextAlignment;
import cfca.sadk.com.itextpdf.layout.property.VerticalAlignment;
import cfca.sadk.com.itextpdf.layout.renderer.BlockPainter;
import cfca.sadk.com.itextpdf.layout.renderer.DrawContext;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Layout inside a fixed area. Over a form XObject (area: its bounding box) blocks and text are collected
 * and appended to the XObject's stream at close(); over a canvas, aligned text goes straight into it.
 */
public class Canvas {

    private final PdfDocument pdfDocument;

    private final Rectangle rootArea;

    private final PdfFormXObject formXObject;

    private final PdfCanvas pdfCanvas;

    private final Style rootStyle = new Style();

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private PDPageContentStream stream;

    private Color strokeColor;

    /** Text render mode "fill, then stroke" (simulated bold). */
    private static final int FILL_STROKE = 2;

    private static final float ITALIC_SKEW = 0.21f;

    private static final PdfFont DEFAULT_FONT = new PdfFont(Standard14Fonts.FontName.HELVETICA);

    public Canvas(PdfFormXObject formXObject, PdfDocument pdfDocument) {
        this.formXObject = formXObject;
        this.pdfCanvas = null;
        this.pdfDocument = pdfDocument;
        this.rootArea = formXObject.getBBox();
    }

    public Canvas(PdfCanvas pdfCanvas, PdfDocument pdfDocument, Rectangle rootArea) {
        this.formXObject = null;
        this.pdfCanvas = pdfCanvas;
        this.pdfDocument = pdfDocument;
        this.rootArea = rootArea;
    }

    private PDPageContentStream stream() {
        if (formXObject == null) {
            throw new PdfException("Blocks can only be added to a canvas over a form XObject");
        }
        if (stream == null) {
            PDFormXObject form = formXObject.getPDFormXObject();
            PDResources resources = form.getResources();
            if (resources == null) {
                resources = new PDResources();
                form.setResources(resources);
            }
            stream = BlockPainter.open(pdfDocument.getPDDocument(), resources, buffer);
        }
        return stream;
    }

    public Canvas setFont(PdfFont font) {
        rootStyle.setFont(font);
        return this;
    }

    public Canvas setFontSize(float fontSize) {
        rootStyle.setFontSize(fontSize);
        return this;
    }

    /** Colour of the outline of simulated bold text. */
    public Canvas setStrokeColor(Color color) {
        this.strokeColor = color;
        return this;
    }

    /** Draws a cell with its top-left corner at the top-left of the area. */
    public Canvas add(IBlockElement element) {
        if (!(element instanceof Cell)) {
            throw new PdfException("Only cells can be added to a canvas");
        }
        Cell cell = (Cell) element;
        cell.setParent(rootStyle);
        BlockPainter.drawCellAt(new DrawContext(pdfDocument, stream()), cell, rootArea.getX(),
                rootArea.getY() + rootArea.getHeight(), rootArea.getWidth(), 1);
        return this;
    }

    /**
     * Shows one line of text with its bottom (descender line) on (x, y), aligned horizontally by the
     * alignment and turned by radAngle about that point; bold is simulated by stroking the glyphs with
     * the stroke colour, italic by shearing them.
     */
    public Canvas showTextAligned(String text, float x, float y, TextAlignment textAlign, float radAngle,
                                  boolean isBold, boolean isItalic) {
        PdfFont font = rootStyle.getProperty(Property.FONT);
        float size = sizeOrDefault();
        if (pdfCanvas == null) {
            BlockPainter.Run run = new BlockPainter.Run(text, BlockPainter.toPDFont(font, pdfDocument), size, null,
                    strokeColor == null ? null : strokeColor.getColorValue(), isBold, isItalic, 0, null);
            try {
                BlockPainter.showTextAligned(stream(), Collections.singletonList(run), x, y, textAlign,
                        VerticalAlignment.BOTTOM, radAngle);
            } catch (IOException e) {
                throw new PdfException(e);
            }
            return this;
        }
        PDFont pdFont = BlockPainter.toPDFont(font, pdfDocument);
        float width = BlockPainter.visibleWidth(pdFont, text, size);
        float dx = textAlign == TextAlignment.CENTER ? -width / 2 : textAlign == TextAlignment.RIGHT ? -width : 0;
        float dy = -BlockPainter.descentOf(pdFont) * size;
        double cos = Math.cos(radAngle);
        double sin = Math.sin(radAngle);
        pdfCanvas.saveState();
        pdfCanvas.concatMatrix(cos, sin, -sin, cos, x, y);
        if (isBold) {
            if (strokeColor != null) {
                pdfCanvas.setStrokeColor(strokeColor);
            }
            pdfCanvas.setLineWidth(size / 30f);
        }
        pdfCanvas.beginText();
        pdfCanvas.setFontAndSize(font == null ? DEFAULT_FONT : font, size);
        if (isBold) {
            pdfCanvas.setTextRenderingMode(FILL_STROKE);
        }
        pdfCanvas.setTextMatrix(1, 0, isItalic ? ITALIC_SKEW : 0, 1, dx, dy);
        pdfCanvas.showText(text);
        pdfCanvas.endText();
        pdfCanvas.restoreState();
        return this;
    }

    private float sizeOrDefault() {
        Float size = rootStyle.getProperty(Property.FONT_SIZE);
        return size == null ? 12f : size;
    }

    /** Appends what was drawn to the form XObject's stream (a canvas keeps what it was given). */
    public void close() {
        if (stream == null) {
            return;
        }
        // what a canvas over the same form holds (a graphics state, say) was drawn first
        pdfDocument.releaseCanvases(formXObject);
        try {
            stream.close();
            stream = null;
            byte[] drawn = buffer.toByteArray();
            buffer.reset();
            COSStream cos = formXObject.getPDFormXObject().getCOSObject();
            byte[] old = new byte[0];
            if (cos.hasData()) {
                try (InputStream in = cos.createInputStream()) {
                    old = readAll(in);
                }
            }
            try (OutputStream out = cos.createOutputStream(COSName.FLATE_DECODE)) {
                out.write(old);
                out.write('\n');
                out.write(drawn);
            }
            cos.setNeedToBeUpdated(true);
        } catch (IOException e) {
            throw new PdfException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}
