/*
 * Signs the fixture PDF through several SealSignatureUtil paths and checks each result with
 * VerifyProxy or Fixtures.verify. These paths are an image into an existing blank field, a mixed
 * image-and-text seal, an attached digest for RSA and SM2, and a second signature added later.
 * Some tests inspect the appearance stream with PDFBox to check geometry. Others change the signed
 * bytes or the signature dictionary and expect a given fail type. Two tests change global state in
 * this JVM: one registers a SubFilter for good, and one switches a HotSpot option, which it
 * restores.
 */
package cfca.sadk.seal.util;

import static cfca.sadk.seal.Fixtures.config;
import static cfca.sadk.seal.Fixtures.image;
import static cfca.sadk.seal.Fixtures.pdf;
import static cfca.sadk.seal.Fixtures.place;
import static cfca.sadk.seal.Fixtures.png;
import static cfca.sadk.seal.Fixtures.verify;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.sun.management.HotSpotDiagnosticMXBean;

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.seal.base.bean.appearance.BlankAppearance;
import cfca.sadk.seal.base.bean.appearance.GraphicAppearance;
import cfca.sadk.seal.base.bean.appearance.MixAppearance;
import cfca.sadk.seal.base.bean.sign.SealVerifyResult;
import cfca.sadk.seal.base.bean.sign.SignInfoConfig;
import cfca.sadk.seal.base.bean.sign.VerifyConfig;
import cfca.sadk.seal.base.util.VerifyProxy;
import cfca.sadk.system.Mechanisms;

/** Seals through the engine's signer paths (image into a blank field, mixed, attached digest, later revisions), then verified. */
class SealAndVerifyTest {

    @Test
    void blankFieldIsSealedInPlace() throws Exception {
        BlankAppearance blank = place(new BlankAppearance(), "blank");
        // The blank field is made first; the same bean, now given image bytes, is then signed into
        // it.
        byte[] withField = SealSignatureUtil.createBlankSignature(pdf(), blank).getSignedPDFData();
        blank.setStamperSr(png());
        byte[] sealed = SealSignatureUtil.signBlank(withField, blank, config(false)).getSignedPDFData();
        verify(sealed, "blank");
        assertEquals(Arrays.asList("blank"), new VerifyProxy(sealed).getSignatureNames());
        try (PDDocument doc = Loader.loadPDF(sealed)) { // the seal is drawn at the field's size
            PDField field = doc.getDocumentCatalog().getAcroForm().getField("blank");
            assertEquals(120, field.getWidgets().get(0).getNormalAppearanceStream().getBBox().getWidth(), 0.01);
        }
    }

    @Test
    void mixedSealInABlankFieldKeepsItsImageAboveTheText() throws Exception {
        BlankAppearance blank = place(new BlankAppearance(), "mixed");
        blank.setRectangle(new Rectangle(100, 100, 200, 160));
        byte[] withField = SealSignatureUtil.createBlankSignature(pdf(), blank).getSignedPDFData();
        // Sign type 3 with both image bytes and sign text gives the mixed seal whose layout is
        // checked below.
        blank.setSignType(3);
        blank.setSignText("2024-01-01");
        blank.setStamperSr(png());
        blank.setTextRectHeightPercent(0.25f); // the text box is the lowest 40 points
        byte[] sealed = SealSignatureUtil.signBlank(withField, blank, config(false)).getSignedPDFData();
        try (PDDocument doc = Loader.loadPDF(sealed)) {
            List<Object> ops = new PDFStreamParser(doc.getDocumentCatalog().getAcroForm().getField("mixed")
                    .getWidgets().get(0).getNormalAppearanceStream()).parse();
            int cm = ops.indexOf(Operator.getOperator("cm")); // the image's matrix: a b c d e f cm
            // In a 160-high field the text takes 0.25 × 160 = 40 at the bottom, so the image is
            // 160 − 40 = 120 high and starts at y 40.
            assertEquals(120, ((COSNumber) ops.get(cm - 3)).floatValue(), 0.01); // height
            assertEquals(40, ((COSNumber) ops.get(cm - 1)).floatValue(), 0.01); // bottom
        }
    }

    @Test
    void mixedSealVerifies() throws Exception {
        MixAppearance mix = place(new MixAppearance(), "mix");
        mix.setStamperSr(png());
        mix.setSignText("2024-01-01");
        // The text box here has a fixed height of 30 rather than a share of the field.
        mix.setTextRectHeight(30);
        verify(SealSignatureUtil.signGraphic(pdf(), mix, config(true)).getSignedPDFData(), "mix");
    }

    @Test
    void laterSealKeepsTheEarlierSignatureValid() throws Exception {
        SignInfoConfig config = config(false);
        byte[] once = SealSignatureUtil.signGraphic(pdf(), image("first"), config).getSignedPDFData();
        GraphicAppearance next = image("second");
        next.setRectangle(new Rectangle(300, 300, 80, 80));
        byte[] twice = SealSignatureUtil.signGraphic(once, next, config).getSignedPDFData();
        // The second seal is appended as a new revision: the once-signed bytes are an exact
        // prefix, so the first signature still covers the same bytes.
        assertArrayEquals(once, Arrays.copyOf(twice, once.length));
        // Verification passes, and both signatures appear in the result.
        assertEquals(2, verify(twice, "first").getVerifyInfos().size());
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void attachedDigestSealVerifies(boolean sm2) throws Exception {
        SignInfoConfig config = config(sm2);
        if (!sm2) {
            // The RSA run signs with SHA-1 with RSA; the SM2 run keeps the config's own algorithm.
            config.setSignAlg(Mechanisms.M_SHA1_RSA);
        }
        // With second hash on, the signature must carry a digest value, which the assertion below
        // reads back.
        config.setSecondHash(true);
        SealVerifyResult result = verify(SealSignatureUtil.signGraphic(pdf(), image("att"), config).getSignedPDFData(), "att");
        assertNotNull(result.getVerifyInfos().get("att").getPdfPKCS7().getRsaData()); // the digest rides in the PKCS#7
    }

    @Test
    void changedByteIsReported() throws Exception {
        byte[] sealed = SealSignatureUtil.signGraphic(pdf(), image("t"), config(false)).getSignedPDFData();
        sealed[12] ^= 1; // inside the binary comment of the header: the file still parses
        SealVerifyResult result = new VerifyProxy(sealed).verifySignature();
        assertFalse(result.isVerifyResult());
        // A changed signed byte gives fail type 2.
        assertEquals(2, result.getFailType());
    }

    @Test
    void laterUpdateIsIgnoredWhenModificationsAreNotChecked() throws Exception {
        byte[] sealed = SealSignatureUtil.signGraphic(pdf(), image("m"), config(false)).getSignedPDFData();
        // ISO-8859-1 maps each byte to one char and back, so the signed bytes pass through
        // unchanged and only the appended update is new.
        byte[] changed = (new String(sealed, "ISO-8859-1") + "\n% later\n%%EOF\n").getBytes("ISO-8859-1");
        // The update after the signature does not fail verification when modifications are not
        // checked.
        SealVerifyResult result = new VerifyProxy(changed).verifySignature(true, false);
        assertTrue(result.isVerifyResult(), result.getFailReason());
    }

    @Test
    void unknownSubFilterIsRefusedUntilAdded() throws Exception {
        SignInfoConfig config = config(false);
        // The own signer writes a SubFilter the verifier does not know.
        config.setP7Signer(new SignJobsTest.OwnSigner(config, 8192) {
            @Override
            public void modifySigningDictionary(PdfDictionary signDic) {
                super.modifySigningDictionary(signDic);
                signDic.put(PdfName.SubFilter, new PdfName("x.custom.detached"));
            }
        });
        byte[] sealed = SealSignatureUtil.signGraphic(pdf(), image("x"), config).getSignedPDFData();
        SealVerifyResult refused = new VerifyProxy(sealed).verifySignature();
        // An unknown SubFilter fails verification with type 12.
        assertEquals(12, refused.getFailType(), refused.getFailReason());
        VerifyConfig lenient = new VerifyConfig();
        lenient.setCheckUnknownSig(false);
        // With the unknown-signature check off, the signature is still listed, and it still
        // records error type 12 for itself.
        assertEquals(12, new VerifyProxy(sealed, null, lenient).verifySignature().getVerifyInfos().get("x").getSingleSigErrorType());
        // addSubFilter is static, so the name stays registered for every later verification in
        // this JVM.
        VerifyConfig.addSubFilter("x.custom.detached");
        verify(sealed, "x");
    }
    @Test
    void failureWithoutAMessageGivesAFailureResult() throws Exception {
        byte[] sealed = SealSignatureUtil.signGraphic(pdf(), image("d"), config(false)).getSignedPDFData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument doc = Loader.loadPDF(sealed)) { // a later revision drops the optional /M
            // The field's /V is the signature dictionary; it is flagged for update so
            // saveIncremental writes it without /M as a new revision.
            COSDictionary v = doc.getDocumentCatalog().getAcroForm().getField("d").getCOSObject().getCOSDictionary(COSName.V);
            v.removeItem(COSName.M);
            v.setNeedToBeUpdated(true);
            doc.saveIncremental(out);
        }
        HotSpotDiagnosticMXBean vm = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
        String shown = vm.getVMOption("ShowCodeDetailsInExceptionMessages").getValue();
        vm.setVMOption("ShowCodeDetailsInExceptionMessages", "false"); // a NullPointerException has no message, as on Java 8
        try {
            // Verifying the changed file must give fail type 2 even when the exception carries no
            // message.
            assertEquals(2, new VerifyProxy(out.toByteArray()).verifySignature().getFailType());
        } finally {
            // The option is restored in finally, so other tests in this JVM see its earlier value
            // even if the assertion fails.
            vm.setVMOption("ShowCodeDetailsInExceptionMessages", shown);
        }
    }
}
