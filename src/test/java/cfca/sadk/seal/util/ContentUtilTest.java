/*
 * Tests that ContentUtil draws text and images onto a fixture PDF, and reads the results back with
 * PDFBox. Text is extracted, rendered to pixels to measure its transparency, or checked against
 * the font-size limit. Images are counted through the page resources. The text helper builds a
 * 12-point red text appearance in a 20-high rectangle at (100, 100), so only the width decides
 * whether the text fits.
 */
package cfca.sadk.seal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;

import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.seal.Fixtures;
import cfca.sadk.seal.base.bean.appearance.GraphicAppearance;
import cfca.sadk.seal.base.bean.appearance.TextAppearance;
import cfca.sadk.seal.base.config.SysEnv;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.util.ExtractionUtil;

class ContentUtilTest {

    static TextAppearance text(String text, float width) {
        TextAppearance appearance = Fixtures.place(new TextAppearance(), null);
        appearance.setRectangle(new Rectangle(100, 100, width, 20));
        appearance.setSignText(text);
        appearance.setFontSize(12);
        appearance.setFontColor(Color.RED);
        return appearance;
    }

    @Test
    void addTextToPdfWritesReadableText() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ContentUtil.addTextToPdf(Fixtures.pdf(), out,
                Collections.singletonList(text("Invoice 发票 42", 200)));
        // Mixed Latin and CJK text must come back from extraction unchanged, so the font used must
        // cover both scripts.
        String pageText = ExtractionUtil.simpleTextExtraction(new ByteArrayInputStream(out.toByteArray()));
        assertTrue(pageText.contains("Invoice 发票 42"), pageText);
    }

    @Test
    void addTextToPdfDrawsTheTextWithItsTransparency() throws Exception {
        TextAppearance faint = text("Faint", 200);
        faint.setTransparency(0.3f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ContentUtil.addTextToPdf(Fixtures.pdf(), out, Collections.singletonList(faint));
        try (PDDocument doc = Loader.loadPDF(out.toByteArray())) {
            // Rendering at 300 dpi gives enough pixels that the strokes of the text are sampled.
            BufferedImage page = new PDFRenderer(doc).renderImageWithDPI(0, 300);
            int leastGreen = 255;
            for (int y = 0; y < page.getHeight(); y++) {
                for (int x = 0; x < page.getWidth(); x++) {
                    // Green is bits 8 to 15 of the packed RGB value, and the minimum over the page
                    // is the strongest red ink found.
                    leastGreen = Math.min(leastGreen, page.getRGB(x, y) >> 8 & 0xff);
                }
            }
            // opaque red text has pixels with no green at all; at 30% it is blended with the white page
            assertTrue(leastGreen > 150, "least green " + leastGreen);
        }
    }

    @Test
    void addTextToPdfChecksTheFontSizeAgainstTheRectangleWhenConfigured() throws Exception {
        // The overflow check is switched on only for this test and reset in finally, since SysEnv
        // is shared by all tests.
        SysEnv.setCheckFontSizeOverflow(true);
        try {
            byte[] pdf = Fixtures.pdf();
            // Nineteen characters at 12 points do not fit a rectangle 60 wide, so drawing throws
            // instead of clipping.
            assertThrows(SealException.class, () -> ContentUtil.addTextToPdf(pdf, new ByteArrayOutputStream(),
                    Collections.singletonList(text("far too long for it", 60))));
        } finally {
            SysEnv.setCheckFontSizeOverflow(false);
        }
    }

    /** Images drawn on the first page, directly or inside form XObjects. */
    static int images(byte[] pdf) throws Exception {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            return images(doc.getPage(0).getResources());
        }
    }

    /**
     * Counts image XObjects and descends into form XObjects, since a drawn image may be wrapped in
     * one. Null resources count as zero.
     */
    static int images(PDResources resources) throws Exception {
        int n = 0;
        for (COSName name : resources == null ? Collections.<COSName>emptyList() : resources.getXObjectNames()) {
            PDXObject xobject = resources.getXObject(name);
            n += xobject instanceof PDImageXObject ? 1
                    : xobject instanceof PDFormXObject ? images(((PDFormXObject) xobject).getResources()) : 0;
        }
        return n;
    }

    @Test
    void addImageToPdfDrawsOneImageEachOrOneSharedImage() throws Exception {
        GraphicAppearance first = Fixtures.image(null);
        GraphicAppearance second = Fixtures.image(null);
        second.setRectangle(new Rectangle(300, 300, 60, 60));
        ByteArrayOutputStream each = new ByteArrayOutputStream();
        // Without the sharing flag each appearance draws its own image, giving two images. With
        // true one image object is reused, so only one is found.
        ContentUtil.addImageToPdf(Fixtures.pdf(), each, Arrays.asList(first, second));
        assertEquals(2, images(each.toByteArray()));
        ByteArrayOutputStream shared = new ByteArrayOutputStream();
        ContentUtil.addImageToPdf(Fixtures.pdf(), shared, Arrays.asList(first, second), true);
        assertEquals(1, images(shared.toByteArray()));

        // The fixture has one page, so pointing an appearance at page 2 must throw.
        first.setPageNum(2);
        assertThrows(SealException.class, () -> ContentUtil.addImageToPdf(Fixtures.pdf(),
                new ByteArrayOutputStream(), Collections.singletonList(first)));
    }
}
