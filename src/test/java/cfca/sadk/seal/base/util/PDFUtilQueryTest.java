/*
 * Exercises the read-only PDF queries of PDFUtil and the coordinate conversions of CoordinateUtil,
 * against small documents built in memory with PDFBox or made by sealing a fixture. Page-size and
 * coordinate cases use pages rotated by 90 degrees. They show that sizes and rectangles are
 * reported in the viewer's orientation, with width and height swapped, and that converting there
 * and back gives the starting rectangle. The other cases pin the exact edges of the length limit,
 * the supplementary-character check, certificate parsing and image splitting, where remainders and
 * DPI scaling decide the expected numbers.
 */
package cfca.sadk.seal.base.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.Test;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.com.itextpdf.forms.fields.PdfSignatureFormField;
import cfca.sadk.com.itextpdf.io.image.ImageData;
import cfca.sadk.com.itextpdf.kernel.geom.PageSize;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfPage;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.seal.Fixtures;
import cfca.sadk.seal.base.config.SysEnv;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.util.SealSignatureUtil;

class PDFUtilQueryTest {

    @Test
    void pageCountAndSizeFollowTheRotation() throws Exception {
        byte[] pdf;
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.addPage(new PDPage(PDRectangle.A4));
            // This page is 300 wide and 500 high but rotated by 90 degrees, so its reported size
            // is expected to be 500 by 300.
            PDPage turned = new PDPage(new PDRectangle(300, 500));
            turned.setRotation(90);
            doc.addPage(turned);
            doc.save(out);
            pdf = out.toByteArray();
        }
        assertEquals(2, PDFUtil.getPageNums(pdf));
        Rectangle first = PDFUtil.getPageSize(pdf, 1);
        assertEquals(PDRectangle.A4.getWidth(), first.getWidth(), 0.01f);
        assertEquals(PDRectangle.A4.getHeight(), first.getHeight(), 0.01f);
        Rectangle second = PDFUtil.getPageSize(pdf, 2);
        assertEquals(500, second.getWidth(), 0.01f);
        assertEquals(300, second.getHeight(), 0.01f);
        // Pages are numbered from 1, and asking for page 3 of a two-page document throws instead
        // of returning null.
        assertThrows(SealException.class, () -> PDFUtil.getPageSize(pdf, 3));
    }

    @Test
    void signatureCountAndSignatureFieldOfASealedPdf() throws Exception {
        byte[] sealed = SealSignatureUtil.signGraphic(Fixtures.pdf(), Fixtures.image("q"), Fixtures.config(false))
                .getSignedPDFData();
        assertEquals(1, PDFUtil.getSignatureNum(sealed));
        // Bytes that are not a PDF count as zero signatures instead of throwing.
        assertEquals(0, PDFUtil.getSignatureNum(new byte[] {1, 2, 3}));
        PdfSignatureFormField field = PDFUtil.getSignatureFormField(new ByteArrayInputStream(sealed), "q");
        assertEquals("q", field.getFieldName().toUnicodeString());
        // A field name that is not in the document gives null.
        assertNull(PDFUtil.getSignatureFormField(new ByteArrayInputStream(sealed), "other"));
    }

    @Test
    void checkLengthAcceptsTheMaximumAndRejectsMore() throws Exception {
        long max = SysEnv.getMaxPdfFileLength();
        // The limit is held in process-wide SysEnv, so the finally block restores it and later
        // tests are not affected.
        SysEnv.setMaxPdfFileLength(1000);
        try {
            // The limit is inclusive: exactly 1000 bytes passes and 1001 throws.
            PDFUtil.checkLength(1000);
            assertThrows(SealException.class, () -> PDFUtil.checkLength(1001));
        } finally {
            SysEnv.setMaxPdfFileLength(max);
        }
    }

    @Test
    void containsUCS4GlyphOnlyForWellFormedSupplementaryCharacters() {
        // The surrogate pair forms one code point above the Basic Multilingual Plane. CJK text
        // inside that plane does not count, and neither does a high surrogate with no low half or
        // a null string.
        assertTrue(PDFUtil.containsUCS4Glyph("seal \uD840\uDC00"));
        assertFalse(PDFUtil.containsUCS4Glyph("印章 seal"));
        assertFalse(PDFUtil.containsUCS4Glyph("lone \uD840 surrogate"));
        assertFalse(PDFUtil.containsUCS4Glyph(null));
    }

    @Test
    void certFromReadsDerAndRejectsGarbage() throws Exception {
        KeyPair keys = Fixtures.keys(false);
        byte[] der = Fixtures.cert("CN=Query", keys.getPublic(), "CN=Query", keys.getPrivate(), KeyUsage.digitalSignature);
        assertEquals("CN=Query", PDFUtil.certFrom(der).getSubjectX500Principal().getName());
        assertThrows(PKIException.class, () -> PDFUtil.certFrom(new byte[] {1, 2, 3}));
    }

    @Test
    void subImagesGivesTheRemainderToTheLastColumn() throws Exception {
        // 100 pixels in 3 columns gives 100 / 3 = 33 for each column, and the last column also
        // takes the remainder, 100 - 2 * 33 = 34.
        ImageData[] parts = PDFUtil.subImages(new ByteArrayInputStream(Fixtures.png(100, 20)), "png", 3);
        float[] widths = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            widths[i] = parts[i].getWidth();
        }
        assertArrayEquals(new float[] {33, 33, 34}, widths);
    }

    @Test
    void splitImageInHalvesPutsThemOnFacingEdgesAtTheDefaultDpi() throws Exception {
        PdfDocument document = new PdfDocument(new PdfReader(Fixtures.pdf(2)));
        // 96 pixels at the default 96 dpi are 72 points; each half is 36 points wide
        List<PDFUtil.SplittedImage> parts = PDFUtil.splitImage(document, new ByteArrayInputStream(Fixtures.png(96, 48)),
                "png", 1, 2, 2);
        document.close();
        // The two halves land on facing pages 1 and 2 of the two-page fixture.
        assertEquals(2, parts.size());
        assertEquals(1, parts.get(0).pageNo);
        // The first half sits against the right edge of page 1, so its x is the A4 width minus the
        // 36-point half. The second half starts at x 0 on page 2.
        assertEquals(PDRectangle.A4.getWidth() - 36, parts.get(0).imageRect.getX(), 0.01);
        assertEquals(2, parts.get(1).pageNo);
        assertEquals(0, parts.get(1).imageRect.getX(), 0.01);
        assertEquals(36, parts.get(1).imageRect.getWidth(), 0.01);
        // The stored bytes are the cropped pixels, 96 / 2 = 48 wide, whatever the size in points.
        assertEquals(48, ImageIO.read(new ByteArrayInputStream(parts.get(1).imageBytes)).getWidth());
    }

    @Test
    void coordinatesFollowTheUpperLeftOriginAndThePageRotation() throws Exception {
        // A rectangle given from the upper-left origin is flipped to the lower-left origin: y =
        // 800 - 100 - 40 = 660, the page height minus the top offset minus the rectangle height.
        Rectangle lowerLeft = CoordinateUtil.convert(new PageSize(new Rectangle(0, 0, 600, 800)),
                new Rectangle(50, 100, 200, 40));
        assertEquals(800 - 100 - 40, lowerLeft.getY(), 0.01);
        // A null rectangle is refused with SealException.
        assertThrows(SealException.class, () -> CoordinateUtil.convert(new PageSize(600, 800), null));

        byte[] pdf;
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage(new PDRectangle(600, 800));
            page.setRotation(90);
            doc.addPage(page);
            doc.save(out);
            pdf = out.toByteArray();
        }
        PdfDocument document = new PdfDocument(new PdfReader(pdf));
        PdfPage page = document.getPage(1);
        Rectangle view = new Rectangle(50, 100, 200, 40);
        // On the 600 by 800 page rotated 90 degrees, the view rectangle maps to x = 600 - 40 - 100
        // = 460 and y = 50, and width and height swap, so the width becomes 40.
        Rectangle onPage = CoordinateUtil.rectangleToTransformedCoordinate(page, view);
        assertEquals(600 - 40 - 100, onPage.getX(), 0.01);
        assertEquals(50, onPage.getY(), 0.01);
        assertEquals(40, onPage.getWidth(), 0.01);
        // Converting back must reproduce the view rectangle, which shows the two methods undo each
        // other for this rotation.
        Rectangle back = CoordinateUtil.rectangleToUntransformedCoordinate(page, onPage);
        assertEquals(view.getX(), back.getX(), 0.01);
        assertEquals(view.getY(), back.getY(), 0.01);
        assertEquals(view.getWidth(), back.getWidth(), 0.01);
        document.close();
    }
}
