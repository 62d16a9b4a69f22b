/*
 * Tests keyword location through PDFUtil and the KMP helpers in KMPUtil. keywordPdf builds an A4
 * document with known text positions, including a keyword split over a regular and a bold run and
 * pages rotated 90, 180 or 270 degrees, and assertRect compares a found rectangle against expected
 * coordinates within tolerances. The view helper turns page coordinates into view coordinates for
 * each rotation, so expectations on turned pages come from the same origins the text was drawn at.
 * Out-of-range pages are expected to raise SealException.
 */
package cfca.sadk.seal.base.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.util.Matrix;
import org.junit.jupiter.api.Test;

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.seal.base.bean.sign.KeywordPosition;
import cfca.sadk.seal.base.exception.SealException;

/** Keyword positions through PDFUtil's searches (KeywordProcessTool behind them). */
public class KeywordLocationTest {

    /**
     * A4 width and height in points, used by view to map page coordinates on turned pages.
     */
    private static final float W = PDRectangle.A4.getWidth();
    private static final float H = PDRectangle.A4.getHeight();

    /**
     * Page 1 holds "Signer:" twice at (72, 700), "Date:" at (72, 400) and "Amount" split over a
     * regular and a bold run at (72, 600), all Helvetica 12. Then one page per rotation, each with
     * "xx Signer:" from (300, 400) and the split "Amount" from (200, 300), turned so that they
     * read from left to right in the view.
     */
    public static byte[] keywordPdf(int... rotations) throws Exception {
        PDType1Font regular = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage first = new PDPage(PDRectangle.A4);
            doc.addPage(first);
            try (PDPageContentStream cs = new PDPageContentStream(doc, first)) {
                // Two hits on one line let the test check the offset of the second one from the
                // first.
                show(cs, regular, bold, new Matrix(1, 0, 0, 1, 72, 700), "Signer: here and Signer: there", null);
                show(cs, regular, bold, new Matrix(1, 0, 0, 1, 72, 400), "Date: today", null);
                // "Amount" is split into regular "Amo" and bold "unt", so its hit has to span two
                // text runs.
                show(cs, regular, bold, new Matrix(1, 0, 0, 1, 72, 600), "Total Amo", "unt due");
            }
            for (int rotation : rotations) {
                PDPage page = new PDPage(PDRectangle.A4);
                // setRotation turns the view, and getRotateInstance turns the text by the same
                // angle around its origin.
                page.setRotation(rotation);
                doc.addPage(page);
                double angle = Math.toRadians(rotation);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    show(cs, regular, bold, Matrix.getRotateInstance(angle, 300, 400), "xx Signer: here", null);
                    show(cs, regular, bold, Matrix.getRotateInstance(angle, 200, 300), "Total Amo", "unt due");
                }
            }
            doc.save(out);
            return out.toByteArray();
        }
    }

    private static void show(PDPageContentStream cs, PDType1Font regular, PDType1Font bold, Matrix at, String text,
            String boldText) throws Exception {
        cs.beginText();
        cs.setFont(regular, 12);
        cs.setTextMatrix(at);
        cs.showText(text);
        // The bold run continues where the regular text ended, inside the same text object.
        if (boldText != null) {
            cs.setFont(bold, 12);
            cs.showText(boldText);
        }
        cs.endText();
    }

    /** Left, bottom and height within half a point; the width within three (split runs are measured in the first run's font). */
    private static void assertRect(float x, float y, float width, Rectangle r) {
        String s = r.getX() + " " + r.getY() + " " + r.getWidth() + " " + r.getHeight();
        assertEquals(x, r.getX(), 0.5f, s);
        assertEquals(y, r.getY(), 0.5f, s);
        assertEquals(width, r.getWidth(), 3f, s);
        // Every hit is expected to be as tall as the 12-point font size.
        assertEquals(12, r.getHeight(), 0.5f, s);
    }

    @Test
    void findsEveryHitAlsoAcrossRunsAndOnRotatedPages() throws Exception {
        int[] rotations = {90, 180, 270};
        byte[] pdf = keywordPdf(rotations);
        // Helvetica 12: "Signer:" is 38 wide, "Signer: here and " 92 and "Total " 30; the descent
        // line lies 2.5 below the baseline
        HashMap<Integer, List<Rectangle>> signer = PDFUtil.locationExtraction(pdf, "Signer:");
        // One entry for page 1 and one for each of the three rotated pages.
        assertEquals(4, signer.size());
        assertEquals(2, signer.get(1).size());
        assertRect(72, 697.5f, 38, signer.get(1).get(0));
        // 72 + 92 = 164: the second "Signer:" starts right after "Signer: here and ".
        assertRect(164, 697.5f, 38, signer.get(1).get(1));
        // 72 + 30 = 102: "Amount" starts after "Total " and is about 44 wide across both runs.
        assertRect(102, 597.5f, 44, PDFUtil.locationExtraction(pdf, "Amount", 1).get(0));
        for (int i = 0; i < rotations.length; i++) {
            // view coordinates of the text origins (300, 400) and (200, 300) on the turned page
            float[] a = view(rotations[i], 300, 400);
            float[] b = view(rotations[i], 200, 300);
            // The hits lie 15 to the right of the origin for "xx " and 30 for "Total ", with the
            // bottom 2.5 below the baseline.
            assertRect(a[0] + 15, a[1] - 2.5f, 38, signer.get(i + 2).get(0));
            assertRect(b[0] + 30, b[1] - 2.5f, 44,
                    PDFUtil.locationExtraction(new ByteArrayInputStream(pdf), "Amount").get(i + 2).get(0));
        }

        HashMap<String, List<Rectangle>> several = PDFUtil.mutiLocationsExtraction(pdf,
                Arrays.asList("Signer:", "Date:", "Nowhere"));
        // A keyword with no hit gets no key at all rather than an empty list.
        assertFalse(several.containsKey("Nowhere"));
        // 5 = 2 hits on page 1 plus one on each of the three rotated pages; index 3 is the hit on
        // page 3, the 180-degree page.
        assertEquals(5, several.get("Signer:").size());
        assertEquals(3, several.get("Signer:").get(3).getPageNum());
        // "Date:" is 28.7 wide and starts at (72, 397.5).
        assertRect(72, 397.5f, 28.7f, several.get("Date:").get(0));
        assertTrue(PDFUtil.locationExtraction(pdf, "Nowhere").isEmpty());
    }

    @Test
    void kmpSearchesGiveTheMatchFoundInTheWholeInput() {
        int[] next = KMPUtil.kmpnext("ABAC");
        // In "xx ABABAC yy" the partial match from 3 fails at index 6 and the next table resumes
        // the search so that the match spans 5 to 8 inclusive.
        KeywordPosition p = KMPUtil.getFirstPosition("xx ABABAC yy", "ABAC", next, true);
        assertEquals("5 8", p.getStartIndex() + " " + p.getEndIndex());
        // Without the flag the same start index comes back.
        assertEquals(5, KMPUtil.getFirstPosition("xx ABABAC yy", "ABAC", next).getStartIndex());
        // "wow" ends with "w", a one-character prefix of "world", reported as start 2 and length
        // 1.
        assertArrayEquals(new int[] {2, 1}, KMPUtil.getEqualsSubString("wow", "world", KMPUtil.kmpnext("world")));
        // a whole match followed by more text: the partial match at the end ("AA" from 4) is reported
        assertArrayEquals(new int[] {4, 2}, KMPUtil.getEqualsSubString("AABxAA", "AAB", KMPUtil.kmpnext("AAB")));
        List<Integer> found = new ArrayList<Integer>();
        // Every hit of "ab" is appended to the given list: 0, 3, 6 and 10.
        KMPUtil.kmpList("abXabYabZZab", "ab", KMPUtil.kmpnext("ab"), found);
        assertEquals(Arrays.asList(0, 3, 6, 10), found);
    }

    @Test
    void turnedPagesGiveViewRectanglesWithTheirPageAlsoForAPageRange() throws Exception {
        byte[] pdf = keywordPdf(90);
        // With one rotation given, the rotated page is page 2.
        Rectangle hit = PDFUtil.locationExtraction(pdf, "Signer:").get(2).get(0);
        assertEquals(2, hit.getPageNum());
        // Searching pages 1 to 2 with both flags must give the same rectangle as the
        // whole-document search.
        assertRect(hit.getX(), hit.getY(), 38,
                PDFUtil.locationExtraction(pdf, "Signer:", 1, 2, true, true).get(2).get(0));
        // upright text on a page turned afterwards: "Date:" from (72, 397.5), 28.7 x 12, seen turned
        try (PDDocument doc = Loader.loadPDF(pdf); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // The page is turned after drawing, so the text stays upright in page space while the
            // result is reported in the turned view.
            doc.getPage(0).setRotation(90);
            doc.save(out);
            Rectangle r = PDFUtil.locationExtraction(out.toByteArray(), "Date:", 1).get(0);
            // For 90 degrees view y = W - x, and the far edge 72 + 28.7 = 100.7 gives y = W -
            // 100.7.
            assertEquals(W - 100.7f, r.getY(), 0.5f);
            // Width and height swap in the turned view, so the height is now the text width.
            assertEquals(28.7f, r.getHeight(), 0.5f);
        }
    }

    @Test
    void severalKeywordsFindOneWithASpaceUnderItsOwnName() throws Exception {
        byte[] pdf = keywordPdf();
        // A keyword containing a space is still found as one hit.
        Rectangle one = PDFUtil.locationExtraction(pdf, "Signer: here", 1).get(0);
        // The multi-keyword search keys the hit by the full keyword, space included, and gives the
        // same rectangle.
        assertRect(one.getX(), one.getY(), one.getWidth(),
                PDFUtil.mutiLocationsExtraction(pdf, Arrays.asList("Signer: here")).get("Signer: here").get(0));
    }

    private static float[] view(int rotation, float x, float y) {
        // Rotation 90 maps (x, y) to (y, W - x), 180 to (W - x, H - y) and any other value, here
        // 270, to (H - y, x); for example (300, 400) at 90 gives (400, W - 300).
        return rotation == 90 ? new float[] {y, W - x} : rotation == 180 ? new float[] {W - x, H - y}
                : new float[] {H - y, x};
    }

    @Test
    void pageOutOfRangeIsRefused() throws Exception {
        byte[] pdf = keywordPdf();
        // The document without rotations has only one page, so page 2 is out of range.
        assertThrows(SealException.class, () -> PDFUtil.locationExtraction(pdf, "Signer:", 2));
    }
}
