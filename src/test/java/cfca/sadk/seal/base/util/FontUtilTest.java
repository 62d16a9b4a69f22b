package cfca.sadk.seal.base.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfWriter;
import cfca.sadk.com.itextpdf.kernel.pdf.StampingProperties;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;

class FontUtilTest {

    @Test
    void subsetFontShowsTheSealTextInAnIncrementalUpdate() throws Exception {
        byte[] source;
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            source = out.toByteArray();
        }
        FontUtil fontUtil = FontUtil.getInstance();
        PdfFont font = fontUtil.subsetFont("电子印章");
        // CJK glyphs are one em wide; the size that fits a 100 x 30 box is capped by the width
        assertEquals(40f, font.getWidth("电子印章", 10), 0.01f);
        float size = fontUtil.normalizeFontSize(0f, font, new Rectangle(100, 30), "电子印章");
        assertTrue(size > 0 && font.getWidth("电子印章", size) <= 100, "size " + size);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfDocument pdf = new PdfDocument(new PdfReader(source), new PdfWriter(out),
                new StampingProperties().useAppendMode(), false);
        new PdfCanvas(pdf.getPage(1)).beginText().setFontAndSize(font, size).moveText(72, 700)
                .showText("电子印章").endText();
        pdf.close();

        byte[] result = out.toByteArray();
        assertArrayEquals(source, Arrays.copyOf(result, source.length));
        try (PDDocument doc = Loader.loadPDF(result)) {
            assertEquals("电子印章", new PDFTextStripper().getText(doc).trim());
        }
    }
}
