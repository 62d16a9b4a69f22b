// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.canvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;

import cfca.sadk.com.itextpdf.io.image.ImageData;
import cfca.sadk.com.itextpdf.io.util.StreamUtil;
import cfca.sadk.com.itextpdf.kernel.PdfException;
import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.AffineTransform;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfPage;
import cfca.sadk.com.itextpdf.kernel.pdf.extgstate.PdfExtGState;
import cfca.sadk.com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import cfca.sadk.com.itextpdf.kernel.pdf.xobject.PdfImageXObject;
import cfca.sadk.com.itextpdf.kernel.pdf.xobject.PdfXObject;

/**
 * Writes content operators for a page (appended after its content) or a form XObject. Resources
 * go into the page's or form's resources. The operators are written out at release() or when the
 * document is closed.
 */
public class PdfCanvas {

    private final PdfDocument document;
    private final PdfPage page;
    private final PdfFormXObject form;
    private final PDResources resources;
    /**
     * Operators collect in this buffer and reach the page or form only in release(); in iText they
     * go into the content stream as each method is called.
     */
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();
    private final Deque<CanvasGraphicsState> saved = new ArrayDeque<CanvasGraphicsState>();
    private CanvasGraphicsState state = new CanvasGraphicsState();
    private boolean released;

    public PdfCanvas(PdfPage page) {
        this.document = page.getDocument();
        this.page = page;
        this.form = null;
        PDPage p = page.getPDPage();
        PDResources r = p.getResources();
        this.resources = r == null ? new PDResources() : r;
        p.setResources(resources);
        document.registerCanvas(this);
    }

    public PdfCanvas(PdfFormXObject form, PdfDocument document) {
        this.document = document;
        this.page = null;
        this.form = form;
        PDFormXObject f = form.getPDFormXObject();
        PDResources r = f.getResources();
        if (r == null) {
            r = new PDResources();
            f.setResources(r);
        }
        this.resources = r;
        if (document != null) {
            document.registerCanvas(this);
        }
    }

    public PdfDocument getDocument() {
        return document;
    }

    /** Whether this canvas draws on the form XObject. */
    public boolean isOver(PdfFormXObject other) {
        return form != null && form.getPDFormXObject().getCOSObject() == other.getPDFormXObject().getCOSObject();
    }

    public CanvasGraphicsState getGraphicsState() {
        return state;
    }

    // ---- graphics state

    public PdfCanvas saveState() {
        saved.push(state);
        state = new CanvasGraphicsState(state);
        return op("q");
    }

    public PdfCanvas restoreState() {
        // An unbalanced restore (empty stack) is passed over and Q is still written, whereas iText
        // throws on unbalanced save and restore operators.
        if (!saved.isEmpty()) {
            state = saved.pop();
        }
        return op("Q");
    }

    public PdfCanvas concatMatrix(double a, double b, double c, double d, double e, double f) {
        // The matrix is only written out; unlike iText, the transformation is not added to the
        // current transformation matrix kept in the graphics state.
        return op(a, b, c, d, e, f, "cm");
    }

    public PdfCanvas concatMatrix(AffineTransform transform) {
        double[] m = new double[6];
        transform.getMatrix(m);
        return concatMatrix(m[0], m[1], m[2], m[3], m[4], m[5]);
    }

    public PdfCanvas setLineWidth(float width) {
        state.setLineWidth(width);
        return op(width, "w");
    }

    public PdfCanvas setFillColor(Color color) {
        state.setFillColor(color);
        // This always writes rg with the first three values, whatever the color's space; iText
        // chooses the operator from the color space, such as g for gray or k for CMYK.
        float[] v = color.getColorValue();
        return op(v[0], v[1], v[2], "rg");
    }

    public PdfCanvas setStrokeColor(Color color) {
        state.setStrokeColor(color);
        // As in setFillColor, this always writes RG with three values; iText would write G or K
        // for a gray or CMYK color.
        float[] v = color.getColorValue();
        return op(v[0], v[1], v[2], "RG");
    }

    public PdfCanvas setExtGState(PdfExtGState extGState) {
        COSName name = resources.add(extGState.toPD());
        return raw("/" + name.getName() + " gs");
    }

    // ---- paths

    public PdfCanvas moveTo(double x, double y) {
        return op(x, y, "m");
    }

    public PdfCanvas lineTo(double x, double y) {
        return op(x, y, "l");
    }

    public PdfCanvas curveTo(double x1, double y1, double x2, double y2, double x3, double y3) {
        return op(x1, y1, x2, y2, x3, y3, "c");
    }

    public PdfCanvas rectangle(double x, double y, double width, double height) {
        return op(x, y, width, height, "re");
    }

    /** An elliptic arc inside the rectangle (x1,y1)-(x2,y2), from startAng over extent degrees. */
    public PdfCanvas arc(double x1, double y1, double x2, double y2, double startAng, double extent) {
        List<double[]> parts = bezierArc(x1, y1, x2, y2, startAng, extent);
        if (!parts.isEmpty()) {
            double[] p = parts.get(0);
            moveTo(p[0], p[1]);
            for (double[] c : parts) {
                curveTo(c[2], c[3], c[4], c[5], c[6], c[7]);
            }
        }
        return this;
    }

    public PdfCanvas ellipse(double x1, double y1, double x2, double y2) {
        return arc(x1, y1, x2, y2, 0, 360);
    }

    public PdfCanvas circle(double x, double y, double r) {
        return ellipse(x - r, y - r, x + r, y + r);
    }

    public PdfCanvas closePath() {
        return op("h");
    }

    public PdfCanvas stroke() {
        return op("S");
    }

    public PdfCanvas fill() {
        return op("f");
    }

    public PdfCanvas eoFill() {
        return op("f*");
    }

    public PdfCanvas fillStroke() {
        return op("B");
    }

    public PdfCanvas endPath() {
        return op("n");
    }

    /**
     * Cubic Bezier pieces (each {x0,y0,x1,y1,x2,y2,x3,y3}) approximating the arc of the ellipse
     * inscribed in (x1,y1)-(x2,y2), from startAng over extent degrees (counter-clockwise from the
     * positive x axis), at most 90 degrees per piece.
     */
    public static List<double[]> bezierArc(double x1, double y1, double x2, double y2, double startAng,
            double extent) {
        List<double[]> parts = new ArrayList<double[]>();
        if (extent == 0) {
            return parts;
        }
        double cx = (x1 + x2) / 2;
        double cy = (y1 + y2) / 2;
        double rx = Math.abs(x2 - x1) / 2;
        double ry = Math.abs(y2 - y1) / 2;
        int n = (int) Math.ceil(Math.abs(extent) / 90 - 1e-9);
        double step = Math.toRadians(extent / n);
        double k = 4.0 / 3.0 * Math.tan(step / 4);
        double a = Math.toRadians(startAng);
        for (int i = 0; i < n; i++, a += step) {
            double cos0 = Math.cos(a);
            double sin0 = Math.sin(a);
            double cos1 = Math.cos(a + step);
            double sin1 = Math.sin(a + step);
            parts.add(new double[] {cx + rx * cos0, cy + ry * sin0, cx + rx * (cos0 - k * sin0),
                cy + ry * (sin0 + k * cos0), cx + rx * (cos1 + k * sin1), cy + ry * (sin1 - k * cos1),
                cx + rx * cos1, cy + ry * sin1});
        }
        return parts;
    }

    // ---- text

    public PdfCanvas beginText() {
        return op("BT");
    }

    public PdfCanvas endText() {
        return op("ET");
    }

    public PdfCanvas setFontAndSize(PdfFont font, float size) {
        // Only the font is kept in the graphics state; iText also records the font size there.
        state.setFont(font);
        COSName name = resources.add(font.getPDFont(document));
        return raw("/" + name.getName() + " " + num(size) + " Tf");
    }

    public PdfCanvas moveText(double x, double y) {
        return op(x, y, "Td");
    }

    public PdfCanvas setTextMatrix(double a, double b, double c, double d, double e, double f) {
        return op(a, b, c, d, e, f, "Tm");
    }

    public PdfCanvas setTextRenderingMode(int mode) {
        // The mode is only written; iText also records it in the graphics state.
        return op(mode, "Tr");
    }

    /** Shows text with the current font (set with setFontAndSize). */
    public PdfCanvas showText(String text) {
        PdfFont font = state.getFont();
        if (font == null) {
            throw new PdfException("Font and size must be set before writing any text");
        }
        PDFont pd = font.getPDFont(document);
        try {
            if (pd instanceof PDType0Font && pd.willBeSubset()) {
                for (int i = 0; i < text.length(); ) {
                    int cp = text.codePointAt(i);
                    ((PDType0Font) pd).addToSubset(cp);
                    i += Character.charCount(cp);
                }
            }
            return raw(hex(pd.encode(text)) + " Tj");
        } catch (IOException | IllegalArgumentException e) {
            throw new PdfException(e);
        }
    }

    // ---- images and XObjects

    /** Draws the XObject with the matrix (for images the unit square is scaled by a and d). */
    public PdfCanvas addXObject(PdfXObject xObject, float a, float b, float c, float d, float e, float f) {
        return doXObject(name(xObject.getPDXObject(), null), a, b, c, d, e, f);
    }

    /** Draws a form XObject at (x, y). */
    public PdfCanvas addXObject(PdfXObject xObject, float x, float y) {
        return addXObject(xObject, 1, 0, 0, 1, x, y);
    }

    public PdfXObject addImage(ImageData image, float a, float b, float c, float d, float e, float f) {
        PDImageXObject img = image.toPDImage(document);
        doXObject(name(img, null), a, b, c, d, e, f);
        return new PdfImageXObject(img);
    }

    /** Draws the image scaled into rect (inline images are written as XObjects too). */
    public PdfXObject addImage(ImageData image, Rectangle rect, boolean asInline) {
        return addImage(image, rect.getWidth(), 0, 0, rect.getHeight(), rect.getX(), rect.getY());
    }

    /**
     * Draws an existing image XObject with the matrix under the resource name given (null: a new
     * name) and returns the name used, so following calls can share one resource.
     */
    public PdfName addImage(PdfImageXObject image, float a, float b, float c, float d, float e, float f,
            PdfName name) {
        COSName used = name(image.getPDImageXObject(), name);
        doXObject(used, a, b, c, d, e, f);
        return new PdfName(used);
    }

    private COSName name(PDXObject xObject, PdfName wanted) {
        if (wanted == null) {
            return xObject instanceof PDImageXObject ? resources.add((PDImageXObject) xObject)
                    : resources.add(xObject, xObject instanceof PDFormXObject ? "Fm" : "Im");
        }
        resources.put(wanted.getCOSObject(), xObject);
        return wanted.getCOSObject();
    }

    private PdfCanvas doXObject(COSName name, float a, float b, float c, float d, float e, float f) {
        op("q");
        op(a, b, c, d, e, f, "cm");
        raw("/" + name.getName() + " Do");
        return op("Q");
    }

    // ---- output

    /**
     * A content stream writing into this canvas after its operators so far, with the page's resources;
     * null unless this is an open canvas on that page.
     */
    public PDPageContentStream streamOn(PdfPage target) {
        if (page != target || released) {
            return null;
        }
        PDAppearanceStream into = new PDAppearanceStream(new COSStream());
        into.setResources(resources);
        return new PDPageContentStream(document.getPDDocument(), into, content);
    }

    /** Writes the operators into the page or form; the canvas is done afterwards. */
    public void release() {
        if (released) {
            return;
        }
        // In iText, release only drops the canvas's references; here it is the step that writes
        // the buffered operators, and any drawing after it throws.
        released = true;
        if (document != null) {
            document.unregisterCanvas(this);
        }
        byte[] bytes = content.toByteArray();
        markResources(resources.getCOSObject());
        if (page != null) {
            page.appendContent(bytes);
        } else {
            COSStream s = form.getPDFormXObject().getCOSObject();
            try {
                byte[] old = new byte[0];
                if (s.hasData()) {
                    try (InputStream in = s.createInputStream()) {
                        old = StreamUtil.inputStreamToArray(in);
                    }
                }
                try (OutputStream out = s.createOutputStream(COSName.FLATE_DECODE)) {
                    out.write(old);
                    out.write(bytes);
                }
            } catch (IOException e) {
                throw new PdfException(e);
            }
            s.setNeedToBeUpdated(true);
        }
    }

    private static void markResources(COSDictionary res) {
        res.setNeedToBeUpdated(true);
        for (COSName key : res.keySet()) {
            COSDictionary sub = res.getCOSDictionary(key);
            if (sub != null) {
                sub.setNeedToBeUpdated(true);
            }
        }
    }

    private PdfCanvas op(Object... operandsAndOperator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < operandsAndOperator.length; i++) {
            Object o = operandsAndOperator[i];
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(o instanceof Number ? num(((Number) o).doubleValue()) : o.toString());
        }
        return raw(sb.toString());
    }

    private PdfCanvas raw(String line) {
        if (released) {
            throw new PdfException("The canvas was already released.");
        }
        byte[] b = (line + "\n").getBytes(StandardCharsets.US_ASCII);
        content.write(b, 0, b.length);
        return this;
    }

    private static String num(double v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e15) {
            return Long.toString((long) v);
        }
        return BigDecimal.valueOf(v).setScale(5, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("<");
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.append('>').toString();
    }
}
