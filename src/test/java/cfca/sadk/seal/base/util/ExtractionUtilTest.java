/*
 * Tests ExtractionUtil's plain-text extraction over small PDFs built in memory with one line of
 * Helvetica text per page: the whole document, a single page, a page past the end, and the text
 * between a prefix and a postfix.
 */
package cfca.sadk.seal.base.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.jupiter.api.Test;

import cfca.sadk.seal.base.exception.SealException;

class ExtractionUtilTest {

    /**
     * One Letter-size page per string, each with its text at (72, 700).
     */
    private static byte[] pdf(String... pages) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (String text : pages) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    cs.newLineAtOffset(72, 700);
                    cs.showText(text);
                    cs.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    @Test
    void extractsEachPageOnceInOrder() throws Exception {
        byte[] pdf = pdf("first page", "second page");
        String all = ExtractionUtil.simpleTextExtraction(new ByteArrayInputStream(pdf));
        assertTrue(all.indexOf("first page") >= 0 && all.indexOf("second page") > all.indexOf("first page"), all);
        // The first and last index of "first" agree, so page one's text appears exactly once in
        // the full extraction.
        assertEquals(all.indexOf("first"), all.lastIndexOf("first"), all);
        assertEquals("second page", ExtractionUtil.simpleTextExtraction(new ByteArrayInputStream(pdf), 2).trim());
        SealException e = assertThrows(SealException.class,
                () -> ExtractionUtil.simpleTextExtraction(new ByteArrayInputStream(pdf), 3));
        // The page-bounds text may sit in the message or in the cause, so both are joined before
        // the check.
        assertTrue((e.getMessage() + e.getCause()).contains("1 and 2 current page is 3"), e.getMessage());
    }

    @Test
    void textBetweenPrefixAndPostfixComesFromTheLastPageHoldingBoth() throws Exception {
        byte[] pdf = pdf("Total: 10 EUR", "Total: 25 EUR", "no sum here");
        // The first two pages both hold the prefix and the postfix; the expected " 25 " shows that
        // the second page wins and the spaces around the number are kept.
        assertEquals(" 25 ", ExtractionUtil.simpleTextExtraction(new ByteArrayInputStream(pdf), "Total:", "EUR"));
    }
}
