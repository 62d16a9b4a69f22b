package cfca.sadk.seal.base.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;

class PDFUtilPageTest {

    @Test
    void pageCountAndSizeFollowTheRotation() throws Exception {
        byte[] pdf;
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.A4));
            PDPage turned = new PDPage(new PDRectangle(300, 500));
            turned.setRotation(90);
            doc.addPage(turned);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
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
    }
}
