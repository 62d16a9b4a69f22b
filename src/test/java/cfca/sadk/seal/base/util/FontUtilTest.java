package cfca.sadk.seal.base.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;

class FontUtilTest {

    /** A text seal with font size 0 gets the largest size whose text still fits the rectangle. */
    @Test
    void sizeZeroFitsTheTextIntoTheRectangle() throws Exception {
        FontUtil fontUtil = FontUtil.getInstance();
        PdfFont font = fontUtil.subsetFont("电子印章");
        // CJK glyphs are one em wide; the size that fits a 100 x 30 box is capped by the width
        assertEquals(40f, font.getWidth("电子印章", 10), 0.01f);
        float size = fontUtil.normalizeFontSize(0f, font, new Rectangle(100, 30), "电子印章");
        assertTrue(size > 0 && font.getWidth("电子印章", size) <= 100, "size " + size);
    }
}
