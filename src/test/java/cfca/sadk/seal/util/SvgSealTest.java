/*
 * Checks that an SVG seal image ends up as real vector drawing and glyphs in a PDF. The first test
 * turns on the process-wide SVG switch in SysEnv, signs a page with the seal, and restores the
 * switch. It then replays the page and the seal annotation through Drawn and compares each legend
 * glyph's outline bounds with the seal font's own outline. The second test drives the textPath
 * renderer directly on a canvas and reads back the glyphs it shows. The third test needs the SVG
 * switch off, so every test must leave it as it found it.
 */
package cfca.sadk.seal.util;

import static cfca.sadk.seal.Fixtures.config;
import static cfca.sadk.seal.Fixtures.pdf;
import static cfca.sadk.seal.Fixtures.place;
import static cfca.sadk.seal.Fixtures.verify;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.DrawObject;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.state.Concatenate;
import org.apache.pdfbox.contentstream.operator.state.Restore;
import org.apache.pdfbox.contentstream.operator.state.Save;
import org.apache.pdfbox.contentstream.operator.state.SetMatrix;
import org.apache.pdfbox.contentstream.operator.text.BeginText;
import org.apache.pdfbox.contentstream.operator.text.EndText;
import org.apache.pdfbox.contentstream.operator.text.MoveText;
import org.apache.pdfbox.contentstream.operator.text.SetFontAndSize;
import org.apache.pdfbox.contentstream.operator.text.ShowText;
import org.apache.pdfbox.contentstream.operator.text.ShowTextAdjusted;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDVectorFont;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;
import org.junit.jupiter.api.Test;

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfWriter;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import cfca.sadk.com.itextpdf.svg.renderers.SvgDrawContext;
import cfca.sadk.com.itextpdf.svg.renderers.impl.PathSvgNodeRenderer;
import cfca.sadk.com.itextpdf.svg.renderers.impl.TextPathSvgNodeRenderer;
import cfca.sadk.com.itextpdf.svg.renderers.impl.TextSvgNodeRenderer;
import cfca.sadk.seal.base.bean.appearance.GraphicAppearance;
import cfca.sadk.seal.base.config.SysEnv;
import cfca.sadk.seal.base.exception.SealException;

/** A round SVG seal (ring, star, legend on a circular textPath) drawn into a signed seal. */
class SvgSealTest {

    private static final String LEGEND = "印章测试SEAL";

    /**
     * The 200x200 image has three parts. The defs path "arc" is two 60-unit arcs that form a
     * closed circle around (100,100), and the legend runs along it. The stroked ring should appear
     * as "c" and "S" operators, and the filled star built from L segments as "l" and "f".
     */
    private static final byte[] SVG = ("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\""
            + " width=\"200\" height=\"200\"><defs><path id=\"arc\" d=\"M 40 100 A 60 60 0 1 1 160 100 A 60 60 0 1 1 40 100\"/></defs>"
            + "<circle cx=\"100\" cy=\"100\" r=\"95\" fill=\"none\" stroke=\"red\" stroke-width=\"5\"/>"
            + "<path d=\"M100 60 L112 92 L146 92 L118 112 L129 146 L100 126 L71 146 L82 112 L54 92 L88 92 Z\" fill=\"red\"/>"
            + "<text font-size=\"20\" fill=\"red\"><textPath xlink:href=\"#arc\" startOffset=\"10\">" + LEGEND
            + "</textPath></text></svg>").getBytes(StandardCharsets.UTF_8);

    /** Records the operators of an appearance (form XObjects included) and the glyphs it shows. */
    private static final class Drawn extends PDFStreamEngine {
        /**
         * Names are recorded before dispatch, so operators with no registered processor are listed
         * as well. Path operators such as c, l, S and f are never registered but still get
         * recorded.
         */
        final List<String> operators = new ArrayList<String>();
        /**
         * The key is the glyph's Unicode text, so showing the same character twice keeps only the
         * later outline.
         */
        final Map<String, GeneralPath> glyphs = new HashMap<String, GeneralPath>();

        /**
         * PDFStreamEngine only acts on registered operators. Without DrawObject, nested form
         * XObjects would never be entered. Without the text operators, showGlyph would never be
         * called.
         */
        Drawn() {
            addOperator(new BeginText(this));
            addOperator(new EndText(this));
            addOperator(new SetFontAndSize(this));
            addOperator(new ShowText(this));
            addOperator(new ShowTextAdjusted(this));
            addOperator(new MoveText(this));
            addOperator(new SetMatrix(this));
            addOperator(new Concatenate(this));
            addOperator(new Save(this));
            addOperator(new Restore(this));
            addOperator(new DrawObject(this));
        }

        @Override
        protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
            operators.add(operator.getName());
            super.processOperator(operator, operands);
        }

        @Override
        protected void showGlyph(Matrix matrix, PDFont font, int code, Vector displacement) throws IOException {
            // The cast needs every shown font to be a vector font, and a glyph with no Unicode
            // mapping is stored under a null key.
            glyphs.put(font.toUnicode(code), ((PDVectorFont) font).getPath(code));
        }
    }

    @Test
    void svgSealShowsItsPathsAndLegend() throws Exception {
        // The flag is static and global, so its earlier value is kept here to put back afterwards.
        boolean before = SysEnv.isSupportSVG();
        SysEnv.setSupportSVG(true);
        byte[] signed;
        try {
            GraphicAppearance seal = place(new GraphicAppearance(), "svg");
            seal.setStamperSr(SVG);
            signed = SealSignatureUtil.signGraphic(pdf(), seal, config(false)).getSignedPDFData();
        } finally {
            // The flag is restored in finally so that a failed signing cannot leave SVG support on
            // for the other tests.
            SysEnv.setSupportSVG(before);
        }
        verify(signed, "svg");
        Drawn drawn = new Drawn();
        try (PDDocument doc = Loader.loadPDF(signed)) {
            PDPage page = doc.getPage(0);
            drawn.processPage(page);
            // The seal is drawn in the first annotation's appearance and not in the page content,
            // so both are processed.
            drawn.showAnnotation(page.getAnnotations().get(0));
        }
        assertTrue(drawn.operators.contains("c") && drawn.operators.contains("S"), "ring: " + drawn.operators);
        assertTrue(drawn.operators.contains("l") && drawn.operators.contains("f"), "star: " + drawn.operators);
        // each legend glyph is shown, with the outline the seal font has for that character
        try (TrueTypeFont ttf = new TTFParser().parse(new RandomAccessReadBufferedFile(new File("config/simsun_new.ttf")))) {
            for (char c : LEGEND.toCharArray()) {
                GeneralPath shown = drawn.glyphs.get(String.valueOf(c));
                assertTrue(shown != null, c + " not shown: " + drawn.glyphs.keySet());
                // The character is looked up in the Unicode cmap, and its glyph outline's bounds
                // must equal the shown outline's bounds exactly.
                Rectangle2D expected = ttf.getGlyph().getGlyph(ttf.getUnicodeCmapLookup().getGlyphId(c)).getPath().getBounds2D();
                // A blank glyph would give empty bounds on both sides and pass the equality check
                // for nothing, so empty bounds are refused here.
                assertFalse(expected.isEmpty());
                assertEquals(expected, shown.getBounds2D(), String.valueOf(c));
            }
        }
    }

    @Test
    void textPathWithoutOpacityIsDrawn() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This API numbers pages from 1, and PDFBox below counts from 0, so both refer to the same
        // first page.
        PdfDocument doc = new PdfDocument(new PdfReader(new ByteArrayInputStream(pdf())), new PdfWriter(out));
        SvgDrawContext context = new SvgDrawContext(new PdfCanvas(doc.getPage(1)));
        // The viewport has the same 200x200 size as the SVG the arc comes from.
        context.setCurrentViewPort(new Rectangle(200, 200));
        PathSvgNodeRenderer arc = new PathSvgNodeRenderer();
        arc.setAttributesAndStyles(Collections.singletonMap("d", "M 40 100 A 60 60 0 1 1 160 100 A 60 60 0 1 1 40 100"));
        // The name "arc" must be registered so that the textPath's "#arc" reference resolves to
        // this path.
        context.addNamedObject("arc", arc);
        TextSvgNodeRenderer text = new TextSvgNodeRenderer();
        // The parent text is given no attributes at all, so no opacity is set on it.
        text.setAttributesAndStyles(new HashMap<String, String>());
        TextPathSvgNodeRenderer textPath = new TextPathSvgNodeRenderer();
        textPath.setParent(text);
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("xlink:href", "#arc");
        // The characters to draw come from this attribute, not from a child node.
        attributes.put("text_content", "SEAL");
        attributes.put("font-size", "20");
        textPath.setAttributesAndStyles(attributes);
        textPath.draw(context);
        // Closing the document writes it into out, and that must happen before out is read.
        doc.close();
        Drawn drawn = new Drawn();
        try (PDDocument pd = Loader.loadPDF(out.toByteArray())) {
            drawn.processPage(pd.getPage(0));
        }
        // The set must match exactly, so a missing glyph and an extra glyph both fail the test.
        assertEquals(new HashSet<String>(Arrays.asList("S", "E", "A", "L")), drawn.glyphs.keySet());
    }

    @Test
    void svgIsRefusedUnlessSupportIsOn() throws Exception {
        // This holds only while the default is off and the first test has put the flag back.
        assertFalse(SysEnv.isSupportSVG());
        assertThrows(SealException.class, () -> new GraphicAppearance().setStamperSr(SVG));
    }
}
