/*
 * Exercises the seal signing entry points end to end. Each test builds a PDF, an appearance and a
 * signing configuration from the shared fixtures, seals through SealSignatureUtil or
 * AsyncSignatureUtil, and hands the signed bytes to the fixture verify along with the field name
 * it expects. Besides single-pass sealing it covers details of text appearances, a time stamp
 * taken from a local server, and refusal of certificates that are expired or lack the digital
 * signature key usage. It also covers two-phase sealing, in which a placeholder signer reserves
 * room and yields the document hash, and an outside signer's result over that hash is then
 * combined into the prepared PDF.
 */
package cfca.sadk.seal.util;

import static cfca.sadk.seal.Fixtures.DAY;
import static cfca.sadk.seal.Fixtures.config;
import static cfca.sadk.seal.Fixtures.image;
import static cfca.sadk.seal.Fixtures.pdf;
import static cfca.sadk.seal.Fixtures.place;
import static cfca.sadk.seal.Fixtures.verify;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Calendar;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import cfca.sadk.paperless.util.PaperlessP7Util;
import cfca.sadk.seal.base.bean.appearance.TextAppearance;
import cfca.sadk.seal.base.bean.sign.SealResultInfo;
import cfca.sadk.seal.base.bean.sign.SealVerifyResult;
import cfca.sadk.seal.base.bean.sign.SignInfoConfig;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.external.AbstractExternalP7Signer;
import cfca.sadk.seal.base.util.AsynCFCAAttributeSigner;
import cfca.sadk.seal.base.util.AsynCFCASigner;
import cfca.sadk.seal.base.util.CFCANoCertP7Signer;
import cfca.sadk.seal.base.util.PDFUtil;
import cfca.sadk.seal.base.util.PaperlessTSAClient;
import cfca.sadk.system.Mechanisms;
import cfca.sadk.timestamp.client.api.TimestampConfig;
import cfca.sadk.timestamp.client.bean.HashAlgorithm;
import tsa.LocalTimeStampServer;

/** Seals signed by the default signer, the two-phase signers and a time-stamp server, checked by VerifyProxy. */
class SealSignatureUtilTest {

    /**
     * Runs twice. With false it seals through the synchronous graphic entry point with
     * config(false); with true it uses the asynchronous entry point with config(true). Both entry
     * points and both configurations are covered.
     */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void imageSealIsSignedAndVerifies(boolean sm2) throws Exception {
        // the two-phase entry point seals at once when no placeholder signer is set
        SealResultInfo sealed = sm2 ? AsyncSignatureUtil.createBlankSignature(pdf(), image("img"), config(true))
                : SealSignatureUtil.signGraphic(pdf(), image("img"), config(false));
        // The sign status must be true before the bytes are checked. verify is then told which
        // field name it must find.
        assertTrue(sealed.getSignStatus());
        verify(sealed.getSignedPDFData(), "img");
    }

    @Test
    void textSealVerifiesAndItsFieldNameCannotBeUsedTwice() throws Exception {
        // place gives the appearance the field name txt. The same appearance object is reused
        // below to provoke the duplicate-name refusal.
        TextAppearance text = place(new TextAppearance(), "txt");
        text.setSignText("Sealed copy");
        SignInfoConfig config = config(false);
        byte[] sealed = SealSignatureUtil.signText(pdf(), text, config).getSignedPDFData();
        verify(sealed, "txt");
        // The second call seals the already sealed bytes with the same appearance and config, so
        // the name txt is already taken in that file.
        SealException again = assertThrows(SealException.class, () -> SealSignatureUtil.signText(sealed, text, config));
        // The expected text may sit in the message or in the wrapped cause, so both are joined
        // before searching. The plain message serves as the failure text.
        assertTrue((again.getMessage() + again.getCause()).contains("txt is exists"), again.getMessage());
    }

    @Test
    void textSealTransparencyComesBeforeTheText() throws Exception {
        TextAppearance text = place(new TextAppearance(), "faint");
        text.setSignText("Faint");
        // With transparency 0.4 the appearance stream must carry a graphics state operator before
        // any text is drawn.
        text.setTransparency(0.4f);
        byte[] sealed = SealSignatureUtil.signText(pdf(), text, config(false)).getSignedPDFData();
        try (PDDocument doc = Loader.loadPDF(sealed)) {
            PDAppearanceStream ap = doc.getDocumentCatalog().getAcroForm().getField("faint").getWidgets().get(0)
                    .getNormalAppearanceStream();
            // ISO-8859-1 maps each content-stream byte to exactly one char, so no byte is lost and
            // the indexOf positions match byte offsets.
            String ops = new String(ap.getContentStream().toByteArray(), "ISO-8859-1");
            // The first " gs" must exist and come before the first BT, so the graphics state is
            // set before the text object opens. The whole stream is printed on failure.
            assertTrue(ops.indexOf(" gs") >= 0 && ops.indexOf(" gs") < ops.indexOf("BT"), ops);
        }
    }

    @Test
    void textSealBeyondTheBasicPlaneEmbedsAFontThatMapsItBack() throws Exception {
        TextAppearance text = place(new TextAppearance(), "ucs4");
        text.setSignText("张\uD842\uDFB7A"); // U+20BB7 is drawn with config/UCS4.ttf
        byte[] sealed = SealSignatureUtil.signText(pdf(), text, config(false)).getSignedPDFData();
        try (PDDocument doc = Loader.loadPDF(sealed)) {
            // Flattening merges the widget appearance into the page content, where PDFTextStripper
            // reads text; without it the seal text would not be extracted.
            doc.getDocumentCatalog().getAcroForm().flatten();
            // Getting back the exact string, surrogate pair included, shows the embedded font maps
            // each glyph back to its code point.
            assertEquals("张\uD842\uDFB7A", new PDFTextStripper().getText(doc).trim());
        }
    }

    @Test
    void sealCarriesTheTimeStampOfTheServer() throws Exception {
        // The server is started before signing and stopped in finally, so a failing assertion does
        // not leave it running.
        LocalTimeStampServer server = new LocalTimeStampServer().start();
        try {
            SignInfoConfig config = config(false);
            // The TSA client hashes with SHA-256 and points at the local server. Once set on the
            // config, it is used while the seal is signed.
            PaperlessTSAClient tsa = new PaperlessTSAClient(HashAlgorithm.SHA256, new TimestampConfig(server.getUrl()));
            config.setTsaClient(tsa);
            SealResultInfo sealed = SealSignatureUtil.signGraphic(pdf(), image("ts"), config);
            SealVerifyResult result = verify(sealed.getSignedPDFData(), "ts");
            // getContentsKey gives the PKCS#7 stored in the signature. The time the client
            // recorded must equal the time stamp date found inside it.
            byte[] p7 = result.getVerifyInfos().get("ts").getPdfPKCS7().getContentsKey();
            assertEquals(tsa.getSignTime(), PaperlessP7Util.getInstance(p7).getTSADate());
        } finally {
            server.stop();
        }
    }

    /** Phase one reserves the room and gives the hash; phase two embeds what an outside signer made of it. */
    @ParameterizedTest
    @ValueSource(strings = {"pkcs1", "attributes", "pkcs7"})
    void placeholderThenOutsideSignatureVerifies(String outside) throws Exception {
        SignInfoConfig config = config(false);
        PrivateKey key = config.getPrivateKey();
        // Removing the private key and turning asyn on makes phase one a placeholder pass. The
        // CFCANoCertP7Signer reserves the room and records the hash of the covered bytes.
        config.setPrivateKey(null);
        config.setAsyn(true);
        CFCANoCertP7Signer placeholder = new CFCANoCertP7Signer(config);
        // The signing time is fixed here so that the attributes branch can sign the very same time
        // as its signingTime attribute.
        placeholder.setSigningTime(Calendar.getInstance());
        config.setP7Signer(placeholder);
        byte[] blank = SealSignatureUtil.signGraphic(pdf(), image("two"), config).getSignedPDFData();
        // getHashValue is read only after signGraphic has run, because that run produces the hash.
        byte[] hash = placeholder.getHashValue();

        // A fresh config carries the key taken from the first one, plus a chain rebuilt from the
        // encoded signing certificate.
        SignInfoConfig second = config(false);
        second.setPrivateKey(key);
        second.setChain(new Certificate[] {PDFUtil.certFrom(config.getSignCert().getEncoded())});
        AbstractExternalP7Signer signer;
        if ("pkcs7".equals(outside)) {
            // The pkcs7 case: the outside side returns a whole detached PKCS#7 over the hash.
            // OwnSigner gets room 0 because only signHash is used here.
            signer = new AsynCFCASigner(new SignJobsTest.OwnSigner(second, 0).signHash(hash), Mechanisms.M_SHA256_RSA);
        } else if ("attributes".equals(outside)) {
            // the outside signer signs the signed attributes: content type, signing time, document hash
            ASN1EncodableVector attributes = new ASN1EncodableVector();
            // DERSet DER-encodes the three attributes as a sorted SET, which is the form CMS signs
            // signed attributes in.
            attributes.add(new Attribute(CMSAttributes.contentType, new DERSet(PKCSObjectIdentifiers.data)));
            attributes.add(new Attribute(CMSAttributes.signingTime,
                    new DERSet(new DERUTCTime(placeholder.getSigningTime().getTime()))));
            attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(hash))));
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initSign(key);
            rsa.update(new DERSet(attributes).getEncoded(ASN1Encoding.DER));
            // The attribute signer receives the original hash and the phase-one placeholder
            // through the second config.
            second.setOriginHash(hash);
            second.setP7Signer(placeholder);
            signer = new AsynCFCAAttributeSigner(second, rsa.sign());
        } else {
            // PKCS#1 v1.5 over the DigestInfo of the document hash
            Signature rsa = Signature.getInstance("NONEwithRSA");
            rsa.initSign(key);
            rsa.update(new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), hash)
                    .getEncoded());
            signer = new AsynCFCASigner(second, rsa.sign());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Phase two reads the prepared PDF from a stream and writes the finished file to out. It
        // finds the field by the appearance name two.
        SealResultInfo combined = AsyncSignatureUtil.combineExternalP7Signature(new ByteArrayInputStream(blank), out,
                image("two"), signer);
        assertEquals("two", combined.getSignFieldName());
        verify(out.toByteArray(), "two");

        // the signed field must exist in the prepared PDF
        SealException missing = assertThrows(SealException.class,
                () -> AsyncSignatureUtil.combineExternalP7Signature(blank, image("other"), new AsynCFCASigner(second, hash)));
        // A field named other is absent from the prepared PDF, so combining is refused. The
        // message and the cause are joined as above.
        assertTrue((missing.getMessage() + missing.getCause()).contains("other not exists"), missing.getMessage());
    }

    @Test
    void expiredCertificateAndOneWithoutDigitalSignatureAreRefused() throws Exception {
        long now = System.currentTimeMillis();
        // A validity window from two days ago to one day ago lies wholly in the past, so signing
        // must report the certificate as expired.
        SignInfoConfig expired = config(false, KeyUsage.digitalSignature, now - 2 * DAY, now - DAY);
        SealException e = assertThrows(SealException.class,
                () -> SealSignatureUtil.signGraphic(pdf(), image("old"), expired));
        assertTrue((e.getMessage() + e.getCause()).contains("expired"), e.getMessage());
        // Key encipherment alone and no key usage at all, each with a current validity window,
        // must both be refused with a keyUsage message.
        for (int usage : new int[] {KeyUsage.keyEncipherment, 0}) {
            SignInfoConfig wrong = config(false, usage, now - DAY, now + DAY);
            SealException u = assertThrows(SealException.class,
                    () -> SealSignatureUtil.signGraphic(pdf(), image("ku"), wrong));
            assertTrue((u.getMessage() + u.getCause()).contains("keyUsage"), u.getMessage() + u.getCause());
        }
    }
}
