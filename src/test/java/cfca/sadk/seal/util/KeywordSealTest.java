/*
 * Places seals at text hits that PDFUtil.locationExtraction finds in
 * KeywordLocationTest.keywordPdf, then checks both validity and position. seals verifies every
 * signature, keeps those whose name carries a given prefix on page 1, and sorts them left to right
 * so they pair by index with the keyword hits. assertCentredOn compares centres, so the checks
 * hold whatever the seal's size. The tests cover one keyword through the sync and async signers,
 * several keywords each with its own appearance and signer, and a password-protected PDF limited
 * by a page range or a page array.
 */
package cfca.sadk.seal.util;

import static cfca.sadk.seal.Fixtures.config;
import static cfca.sadk.seal.Fixtures.image;
import static cfca.sadk.seal.Fixtures.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.seal.base.bean.appearance.GraphicAppearance;
import cfca.sadk.seal.base.bean.appearance.TextAppearance;
import cfca.sadk.seal.base.bean.sign.SealVerifyResult;
import cfca.sadk.seal.base.bean.sign.SignInfoConfig;
import cfca.sadk.seal.base.bean.sign.VerifyInfo;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.util.KeywordLocationTest;
import cfca.sadk.seal.base.util.PDFUtil;
import cfca.sadk.seal.base.util.VerifyProxy;

/** Seals placed at keyword hits (one keyword or several), verified and found where the keyword is. */
class KeywordSealTest {

    /** Verifies every signature and gives the seal rectangles of those whose name starts with prefix. */
    private static List<Rectangle> seals(byte[] signed, String prefix, int expected) throws Exception {
        SealVerifyResult result = new VerifyProxy(signed).verifySignature();
        assertTrue(result.isVerifyResult(), result.getFailReason());
        List<Rectangle> rects = new ArrayList<Rectangle>();
        for (String name : result.getVerifyInfos().keySet()) {
            VerifyInfo info = result.getVerifyInfos().get(name);
            // Only names beginning with prefix + "_1_" count, and each of them must report page 1.
            if (name.startsWith(prefix + "_1_")) {
                assertEquals(1, info.getPageNum());
                rects.add(info.getRect());
            }
        }
        // On a count mismatch, the failure message lists every signature name.
        assertEquals(expected, rects.size(), result.getVerifyInfos().keySet().toString());
        // Sorting by x gives the order used to pair seals with keyword hits.
        rects.sort((a, b) -> Float.compare(a.getX(), b.getX()));
        return rects;
    }

    /** The seal's centre lies at the keyword's centre, shifted along x by dx. */
    private static void assertCentredOn(Rectangle keyword, float dx, Rectangle seal) {
        // Both centres must agree within half a point, in x and in y.
        assertEquals(keyword.getX() + keyword.getWidth() / 2 + dx, seal.getX() + seal.getWidth() / 2, 0.5f);
        assertEquals(keyword.getY() + keyword.getHeight() / 2, seal.getY() + seal.getHeight() / 2, 0.5f);
    }

    @Test
    void imageSealRightOfEveryHitAndTextSealOnTheKeywordFromStreams() throws Exception {
        byte[] pdf = KeywordLocationTest.keywordPdf();
        List<Rectangle> signers = PDFUtil.locationExtraction(pdf, "Signer:", 1);
        GraphicAppearance beside = image("seal");
        // With page number 0, both "Signer:" hits on page 1 are sealed, and two seals are
        // expected.
        beside.setPageNum(0);
        beside.setKeywordStyle(3);
        byte[] signed = SealSignatureUtil.signKeyword(pdf, beside, config(false), "Signer:").getSignedPDFData();
        List<Rectangle> seals = seals(signed, "seal", 2);
        for (int i = 0; i < 2; i++) { // the 120 x 120 seal starts at the keyword's right edge
            Rectangle hit = signers.get(i);
            // The expected shift is half the hit's width plus 60, half the seal's width.
            assertCentredOn(hit, hit.getWidth() / 2 + 60, seals.get(i));
        }

        TextAppearance text = place(new TextAppearance(), "date");
        text.setSignText("Approved");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The text seal is added to the already signed bytes, and seals then verifies both
        // signatures.
        AsyncSignatureUtil.signKeyword(new ByteArrayInputStream(signed), out, text, config(true), "Date:");
        // The text seal has no keyword style set and lands centred on "Date:" with no shift.
        assertCentredOn(PDFUtil.locationExtraction(pdf, "Date:", 1).get(0), 0,
                seals(out.toByteArray(), "date", 1).get(0));
    }

    @Test
    void missingKeywordIsRefused() throws Exception {
        SealException e = assertThrows(SealException.class,
                () -> SealSignatureUtil.signKeyword(KeywordLocationTest.keywordPdf(), image("x"), config(false), "Nowhere"));
        // A keyword absent from the PDF fails with a message that contains "not found".
        assertTrue(e.getMessage().contains("not found"), e.getMessage());
    }

    @Test
    void severalKeywordsEachWithItsOwnAppearanceAndSigner() throws Exception {
        byte[] pdf = KeywordLocationTest.keywordPdf();
        HashMap<String, GraphicAppearance> images = new HashMap<String, GraphicAppearance>();
        images.put("Signer:", image("img"));
        images.put("Date:", image("day"));
        HashMap<String, SignInfoConfig> signers = new HashMap<String, SignInfoConfig>();
        signers.put("Signer:", config(false));
        signers.put("Date:", config(true));
        // One call signs both keywords: "img" at each "Signer:" hit and "day" at the single
        // "Date:" hit.
        byte[] signed = SealSignatureUtil.signGraphicKeywords(pdf, images, signers).getSignedPDFData();
        assertEquals(2, seals(signed, "img", 2).size());
        assertCentredOn(PDFUtil.locationExtraction(pdf, "Date:", 1).get(0), 0, seals(signed, "day", 1).get(0));

        HashMap<String, TextAppearance> texts = new HashMap<String, TextAppearance>();
        TextAppearance text = place(new TextAppearance(), "txt");
        text.setSignText("Seen");
        texts.put("Amount", text);
        HashMap<String, SignInfoConfig> signer = new HashMap<String, SignInfoConfig>();
        // A text appearance whose keyword has no signer config is refused.
        assertThrows(SealException.class, () -> SealSignatureUtil.signTextKeywords(pdf, texts, signer));
        signer.put("Amount", config(false));
        // The text seal goes onto the bytes that already hold three seals, and seals checks that
        // every signature still verifies.
        byte[] stamped = SealSignatureUtil.signTextKeywords(signed, texts, signer).getSignedPDFData();
        assertCentredOn(PDFUtil.locationExtraction(pdf, "Amount", 1).get(0), 0, seals(stamped, "txt", 1).get(0));
    }

    @Test
    void pageRangeOrArrayOnAPasswordProtectedPdf() throws Exception {
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // The keyword PDF is encrypted with open password "pw", and the config carries the same
        // password to open it.
        EncryptUtil.encrypt(new ByteArrayInputStream(KeywordLocationTest.keywordPdf()), "pw".getBytes(), encrypted);
        SignInfoConfig config = config(false);
        config.setOpenPassword("pw".getBytes());
        GraphicAppearance ranged = image("r");
        ranged.setStartPageNum(1);
        ranged.setEndPageNum(1);
        assertEquals(2,
                SealSignatureUtil.signKeyword(encrypted.toByteArray(), ranged, config, "Signer:").getSignedNum());
        TextAppearance listed = place(new TextAppearance(), "l");
        listed.setSignText("Seen");
        listed.setPageArray(new int[] {1});
        // Page array {1} holds the one "Date:" hit, so one seal is signed.
        assertEquals(1, SealSignatureUtil.signKeyword(encrypted.toByteArray(), listed, config, "Date:").getSignedNum());
    }
}
