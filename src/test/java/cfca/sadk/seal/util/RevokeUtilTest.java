/*
 * Checks RevokeUtil on PDFs made by SealSignatureUtil. revokeBlankSignature removes named blank
 * signature fields and reports success only when every name is one of them. revokeLastSignature
 * cuts off the last signing revision and must give back the earlier file byte for byte. The last
 * two tests vary the bytes after the final %%EOF (CR LF, or nothing at all) so that the returned
 * file keeps its exact original ending.
 */
package cfca.sadk.seal.util;

import static cfca.sadk.seal.Fixtures.config;
import static cfca.sadk.seal.Fixtures.image;
import static cfca.sadk.seal.Fixtures.pdf;
import static cfca.sadk.seal.Fixtures.place;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.seal.base.bean.appearance.AbstractAppearance;
import cfca.sadk.seal.base.bean.appearance.BlankAppearance;
import cfca.sadk.seal.base.bean.appearance.GraphicAppearance;

class RevokeUtilTest {

    /** A one-page PDF with the blank signature fields s1 and s2. */
    private static byte[] pdfWithBlankSignatureFields() throws Exception {
        BlankAppearance second = place(new BlankAppearance(), "s2");
        // s2 moves to x 300, y 100, so it does not overlap s1.
        second.setRectangle(new Rectangle(300, 100, 100, 60));
        return SealSignatureUtil.createBlankSignatureList(pdf(), Arrays.asList(place(new BlankAppearance(), "s1"), second))
                .getSignedPDFData();
    }

    @Test
    void removesTheNamedBlankField() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(RevokeUtil.revokeBlankSignature(new ByteArrayInputStream(pdfWithBlankSignatureFields()), out,
                Collections.singletonList("s1")).isRevoked());
        // Only s2 is left, and its widget is the one annotation that remains on the page.
        assertEquals(Collections.singletonList("s2"), SignJobsTest.blankNames(out.toByteArray()));
        try (PDDocument doc = Loader.loadPDF(out.toByteArray())) {
            assertEquals(1, doc.getPage(0).getAnnotations().size());
        }
    }

    @Test
    void notRevokedWhenANameIsNoBlankField() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // "missing" is no blank field, so the call as a whole reports not revoked.
        assertFalse(RevokeUtil.revokeBlankSignature(new ByteArrayInputStream(pdfWithBlankSignatureFields()), out,
                Arrays.asList("s1", "missing")).isRevoked());
    }

    @Test
    void revokingTwoSealsOfOneCallGivesBackAnOriginalEndingInCrLf() throws Exception {
        byte[] lf = pdf();
        // The copy is one byte longer: the last byte of the fixture becomes CR and a LF is added,
        // so the file ends in CR LF.
        byte[] original = Arrays.copyOf(lf, lf.length + 1); // %%EOF CR LF
        original[lf.length - 1] = '\r';
        original[lf.length] = '\n';
        GraphicAppearance second = image("g2");
        second.setRectangle(new Rectangle(300, 100, 100, 60));
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        SealSignatureUtil.signGraphic(new ByteArrayInputStream(original), sealed,
                Arrays.<AbstractAppearance>asList(image("g1"), second), config(false));
        ByteArrayOutputStream revoked = new ByteArrayOutputStream();
        assertTrue(RevokeUtil.revokeLastSignature(sealed.toByteArray(), revoked).isRevoked());
        assertArrayEquals(original, revoked.toByteArray());
    }

    @Test
    void revokingTheLastOfTwoSealsGivesBackTheFirstRevisionWhenTheLastMarkerEndsTheFile() throws Exception {
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        SealSignatureUtil.signGraphic(new ByteArrayInputStream(pdf()), first,
                Collections.<AbstractAppearance>singletonList(image("g1")), config(false));
        GraphicAppearance second = image("g2");
        second.setRectangle(new Rectangle(300, 100, 100, 60));
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        SealSignatureUtil.signGraphic(new ByteArrayInputStream(first.toByteArray()), sealed,
                Collections.<AbstractAppearance>singletonList(second), config(false));
        byte[] twoSeals = sealed.toByteArray();
        ByteArrayOutputStream revoked = new ByteArrayOutputStream();
        // the file ends right after its last %%EOF, with no line break
        assertTrue(RevokeUtil.revokeLastSignature(Arrays.copyOf(twoSeals, twoSeals.length - 1), revoked).isRevoked());
        // The result is the one-seal file exactly, so only the second revision was cut.
        assertArrayEquals(first.toByteArray(), revoked.toByteArray());
    }
}
