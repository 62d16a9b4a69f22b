/*
 * Covers the multi-field and lifecycle paths of sealing. Cross-page seals are cut into slices
 * named base_0, base_1 and so on, all carrying one PKCS#7. Blank signature fields are created,
 * sealed into later, then revoked. Further tests seal several appearances in one call, open
 * encrypted input, report bytes appended after the last signature, and use caller-supplied
 * signers. The helpers cross, slicePages and blankNames build cross-page appearances and read the
 * results back. OwnSigner acts as an outside signing backend and is also used by
 * SealSignatureUtilTest to turn a hash into a whole PKCS#7. The test that changes the static
 * SysEnv flag restores it in finally.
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
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.com.itextpdf.signatures.SignatureUtil;
import cfca.sadk.paperless.util.PaperlessP7Util;
import cfca.sadk.seal.base.bean.appearance.AbstractAppearance;
import cfca.sadk.seal.base.bean.appearance.BlankAppearance;
import cfca.sadk.seal.base.bean.appearance.GraphicAppearance;
import cfca.sadk.seal.base.bean.appearance.TextAppearance;
import cfca.sadk.seal.base.bean.sign.SealResultInfo;
import cfca.sadk.seal.base.bean.sign.SealVerifyResult;
import cfca.sadk.seal.base.bean.sign.SignInfoConfig;
import cfca.sadk.seal.base.bean.sign.VerifyConfig;
import cfca.sadk.seal.base.bean.sign.VerifyInfo;
import cfca.sadk.seal.base.config.SysEnv;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.external.AbstractExternalP7Signer;
import cfca.sadk.seal.base.util.AsynCFCAAttributeSigner;
import cfca.sadk.seal.base.util.CFCANoCertP7Signer;
import cfca.sadk.seal.base.util.CFCAP1Signer;
import cfca.sadk.seal.base.util.PdfHashUtil;
import cfca.sadk.seal.base.util.PDFUtil;
import cfca.sadk.seal.base.util.PaperlessTSAClient;
import cfca.sadk.seal.base.util.VerifyProxy;
import cfca.sadk.system.Mechanisms;
import cfca.sadk.timestamp.client.api.TimestampConfig;
import cfca.sadk.timestamp.client.bean.HashAlgorithm;
import tsa.LocalTimeStampServer;

/** Cross-page seals, blank fields and sealing into them, several seals per call, verifying and revoking. */
class SignJobsTest {

    /**
     * Builds a PNG graphic appearance spanning pages start to end. Callers pass -1 for the last
     * page, and one test gives the range reversed.
     */
    static GraphicAppearance cross(String name, int start, int end) throws Exception {
        GraphicAppearance a = image(name);
        a.setStartPageNum(start);
        a.setEndPageNum(end);
        a.setImageFormat("png");
        return a;
    }

    /** Slice pages by field name; all slices carry the one PKCS#7. */
    static int[] slicePages(SealVerifyResult result, String base, int count) {
        Map<String, VerifyInfo> infos = result.getVerifyInfos();
        // The map must hold exactly count slices, so an extra or a missing slice fails here before
        // any lookup.
        assertEquals(count, infos.size());
        int[] pages = new int[count];
        for (int i = 0; i < count; i++) {
            VerifyInfo info = infos.get(base + "_" + i);
            // Slice i is looked up by its key base_i. A missing key would throw a
            // NullPointerException on this line.
            pages[i] = info.getPageNum();
            // Each slice's PKCS#7 bytes must equal slice 0's, which proves that a single signature
            // covers every page.
            assertArrayEquals(infos.get(base + "_0").getPdfPKCS7().getContentsKey(), info.getPdfPKCS7().getContentsKey());
        }
        // pages[i] is the page number of slice i, kept in slice order for the callers' array
        // comparisons.
        return pages;
    }

    static List<String> blankNames(byte[] pdf) throws Exception {
        // The iText document is closed in finally, even when reading the names throws.
        PdfDocument doc = new PdfDocument(new PdfReader(pdf));
        try {
            // Blank signature names are fields that have no signature value. The test compares
            // them as an ordered list.
            return new SignatureUtil(doc).getBlankSignatureNames();
        } finally {
            doc.close();
        }
    }

    @Test
    void crossPageSealSlicesEveryPageUnderOneSignature() throws Exception {
        // style 4 (default): left/right stripes straddling each page boundary, -1 = last page
        SealResultInfo sealed = SealSignatureUtil.signCrossPage(pdf(3), cross("x", 1, -1), config(false));
        // Three pages have two boundaries, 1|2 and 2|3, and each boundary gets two stripes, giving
        // 2 × 2 = 4 slices.
        assertEquals(4, sealed.getSignedNum());
        // The four slices lie on pages 1, 2, 2 and 3, because page 2 carries one stripe from each
        // boundary.
        assertArrayEquals(new int[] {1, 2, 2, 3}, slicePages(verify(sealed.getSignedPDFData(), "x_0"), "x", 4));

        // style 5: the whole image reused as a left stripe on every page of the range (given reversed)
        GraphicAppearance left = cross("l", 3, 1);
        left.setCrossPageStyle(5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This is the stream form with config(true). The reversed range 3..1 still yields slices
        // on pages 1, 2 and 3, in that order.
        AsyncSignatureUtil.signCrossPage(new ByteArrayInputStream(pdf(3)), out, left, config(true));
        SealVerifyResult result = verify(out.toByteArray(), "l_0");
        assertArrayEquals(new int[] {1, 2, 3}, slicePages(result, "l", 3));
        // The last slice's rectangle starts at x 0, the left edge of page 3.
        assertEquals(0, result.getVerifyInfos().get("l_2").getRect().getX(), 0.01);
    }

    @Test
    void crossPageTopStripesSitAtThePageTop() throws Exception {
        // style 7: the slices are laid out in PDF coordinates, so they stay at the top edge
        GraphicAppearance top = cross("t", 1, 2);
        top.setCrossPageStyle(7);
        Rectangle slice = verify(SealSignatureUtil.signCrossPage(pdf(2), top, config(false)).getSignedPDFData(), "t_0")
                .getVerifyInfos().get("t_0").getRect();
        // The slice's top, y plus height, must come to 842 within half a point.
        assertEquals(842, slice.getY() + slice.getHeight(), 0.5);
    }

    @Test
    void crossPageRangeMistakesAreRefused() throws Exception {
        SealException same = assertThrows(SealException.class,
                () -> SealSignatureUtil.signCrossPage(pdf(3), cross("x", 2, 2), config(false)));
        // A start page equal to the end page is refused, and the reason appears only in the cause.
        assertTrue(String.valueOf(same.getCause()).contains("must not be equal"), String.valueOf(same.getCause()));
        SealException range = assertThrows(SealException.class,
                () -> SealSignatureUtil.signCrossPage(pdf(3), cross("x", 1, 5), config(false)));
        // An end page of 5 on a three-page file fails with a message that begins with pageNum
        // error.
        assertTrue(range.getMessage().startsWith("pageNum error"), range.getMessage());
        // -1 to -1 on a one-page file leaves no page pair to split over
        GraphicAppearance onePage = cross("x", -1, -1);
        onePage.setCrossPageStyle(1);
        // Both -1 values resolve to page 1 of a single-page file, so style 1 has no boundary to
        // split over and is refused.
        assertThrows(SealException.class, () -> SealSignatureUtil.signCrossPage(pdf(1), onePage, config(false)));
    }

    @Test
    void blankFieldsAreCreatedSealedAndRevoked(@TempDir Path dir) throws Exception {
        // J7: two blank fields, unsigned
        BlankAppearance second = place(new BlankAppearance(), "b2");
        // b2 is moved to a rectangle of its own, while b1 keeps the position that place gives it.
        second.setRectangle(new Rectangle(300, 100, 100, 60));
        SealResultInfo blank = SealSignatureUtil.createBlankSignatureList(pdf(),
                Arrays.asList(place(new BlankAppearance(), "b1"), second));
        // The result joins the names of all created fields with a comma, in list order.
        assertEquals("b1,b2", blank.getSignFieldName());
        // Creating blank fields writes no signature value: the signature count is 0 while both
        // names are listed as blank.
        assertEquals(0, PDFUtil.getSignatureNum(blank.getSignedPDFData()));
        assertEquals(Arrays.asList("b1", "b2"), blankNames(blank.getSignedPDFData()));

        // J8: a text seal into b1 (two-phase entry point), a mixed seal into b2 (stream form)
        BlankAppearance text = new BlankAppearance();
        // A BlankAppearance carrying only a name and text seals into the existing b1 field instead
        // of creating a new one.
        text.setSignFieldName("b1");
        text.setSignText("Approved");
        SealResultInfo once = AsyncSignatureUtil.createBlankSignature(blank.getSignedPDFData(), text, config(false));
        assertEquals("b1", once.getSignFieldName());
        // After b1 is sealed, only b2 remains blank.
        assertEquals(Collections.singletonList("b2"), blankNames(once.getSignedPDFData()));
        BlankAppearance mixed = new BlankAppearance();
        mixed.setSignFieldName("b2");
        // signType 3 is given both a text and a stamp image, which makes the mixed seal.
        mixed.setSignType(3);
        mixed.setSignText("2024-01-01");
        mixed.setStamperSr(png());
        ByteArrayOutputStream twice = new ByteArrayOutputStream();
        // Sealing b2 with config(true) adds a second signature, so verifying the result finds two
        // entries.
        SealSignatureUtil.signBlank(new ByteArrayInputStream(once.getSignedPDFData()), twice, mixed, config(true));
        assertEquals(2, verify(twice.toByteArray(), "b2").getVerifyInfos().size());

        // J12: the last signature goes, the file is the earlier revision again and still verifies
        ByteArrayOutputStream revoked = new ByteArrayOutputStream();
        assertTrue(RevokeUtil.revokeLastSignature(twice.toByteArray(), revoked).isRevoked());
        // The output is byte-for-byte equal to once, that is, the earlier revision itself rather
        // than a rewritten copy.
        assertArrayEquals(once.getSignedPDFData(), revoked.toByteArray());
        verify(revoked.toByteArray(), "b1");
        // with a single signature the field is removed instead
        revoked.reset();
        assertTrue(RevokeUtil.revokeLastSignature(once.getSignedPDFData(), revoked).isRevoked());
        // Revoking the only signature leaves a file with no signatures.
        assertEquals(0, PDFUtil.getSignatureNum(revoked.toByteArray()));

        // J13: signed and blank fields all removed
        File dest = dir.resolve("none.pdf").toFile();
        // This overload writes to a file path. The file read back must have neither signatures nor
        // blank field names.
        assertTrue(RevokeUtil.revokeAllSignature(once.getSignedPDFData(), dest.getPath()).isRevoked());
        byte[] none = Files.readAllBytes(dest.toPath());
        assertEquals(0, PDFUtil.getSignatureNum(none));
        assertTrue(blankNames(none).isEmpty());
    }

    @Test
    void blankFieldMistakesAreRefused() throws Exception {
        SealException unnamed = assertThrows(SealException.class,
                () -> SealSignatureUtil.createBlankSignature(pdf(), place(new BlankAppearance(), " ")));
        // A name consisting of a single space counts as no name, and the message is exactly
        // fieldName is null.
        assertEquals("fieldName is null", unnamed.getMessage());
        byte[] signed = SealSignatureUtil.signGraphic(pdf(), image("s"), config(false)).getSignedPDFData();
        SealException alreadySigned = assertThrows(SealException.class,
                () -> SealSignatureUtil.createBlankSignature(signed, place(new BlankAppearance(), "b")));
        // Blank fields can be added only to an unsigned file; a file with one seal is reported as
        // having 1 signature.
        assertTrue(alreadySigned.getMessage().contains("has 1 signature"), alreadySigned.getMessage());
        BlankAppearance missing = place(new BlankAppearance(), "s");
        missing.setSignText("x");
        SealException notBlank = assertThrows(SealException.class, () -> SealSignatureUtil.signBlank(signed, missing, config(false)));
        // signBlank needs a blank field of the given name. s holds a signature and is not blank,
        // so it is reported as not existing.
        assertTrue(notBlank.getMessage().contains("s not exists"), notBlank.getMessage());
        // Null input and empty input are both refused by the revoke calls.
        assertThrows(SealException.class, () -> RevokeUtil.revokeLastSignature((byte[]) null, new ByteArrayOutputStream()));
        assertThrows(SealException.class, () -> RevokeUtil.revokeAllSignature(new byte[0], dest()));
    }

    /**
     * Target path for the refused revokeAllSignature call, built under the JVM's temp directory.
     */
    private static String dest() {
        return new File(System.getProperty("java.io.tmpdir"), "unused.pdf").getPath();
    }

    @Test
    void severalCoordinatesInOneCall() throws Exception {
        TextAppearance first = place(new TextAppearance(), "c1");
        first.setSignText("One");
        TextAppearance second = place(new TextAppearance(), "c2");
        second.setSignText("Two");
        second.setRectangle(new Rectangle(300, 300, 100, 50));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SealResultInfo sealed = AsyncSignatureUtil.signCoordinates(new ByteArrayInputStream(pdf()), out,
                Arrays.<AbstractAppearance>asList(first, second), config(false));
        assertEquals(2, sealed.getSignedNum());
        Map<String, VerifyInfo> both = verify(out.toByteArray(), "c1").getVerifyInfos();
        assertEquals(new HashSet<>(Arrays.asList("c1", "c2")), both.keySet());
        // The two fields carry identical PKCS#7 bytes, so one signature covers both appearances.
        assertArrayEquals(both.get("c1").getPdfPKCS7().getContentsKey(), both.get("c2").getPdfPKCS7().getContentsKey());

        // signing order k: only entry k is sealed; past the list's end is refused
        SignInfoConfig onlySecond = config(false);
        // Signing order 2 seals only the second entry of the list, so the count is 1 and only c2
        // verifies.
        onlySecond.setSigningOrder(2);
        out.reset();
        assertEquals(1, AsyncSignatureUtil.signCoordinates(new ByteArrayInputStream(pdf()), out,
                Arrays.<AbstractAppearance>asList(first, second), onlySecond).getSignedNum());
        assertEquals(Collections.singleton("c2"), verify(out.toByteArray(), "c2").getVerifyInfos().keySet());
        // Order 3 points past the end of a two-entry list, so the call is refused.
        onlySecond.setSigningOrder(3);
        assertThrows(SealException.class, () -> AsyncSignatureUtil.signCoordinates(new ByteArrayInputStream(pdf()),
                new ByteArrayOutputStream(), Arrays.<AbstractAppearance>asList(first, second), onlySecond));

        SealException mixedTypes = assertThrows(SealException.class, () -> AsyncSignatureUtil.signCoordinates(
                new ByteArrayInputStream(pdf()), new ByteArrayOutputStream(),
                Arrays.<AbstractAppearance>asList(first, image("g")), config(false)));
        // A text appearance and a graphic appearance in one list are refused with this exact
        // message.
        assertEquals("appearanceList must contain the same type!", mixedTypes.getMessage());
    }

    @Test
    void passwordProtectedSealVerifiesThroughEveryConstructor() throws Exception {
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // EncryptUtil writes an encrypted copy with the open password pw. The config must carry
        // the same password to read it.
        EncryptUtil.encrypt(new ByteArrayInputStream(pdf()), "pw".getBytes(), encrypted);
        SignInfoConfig config = config(false);
        config.setOpenPassword("pw".getBytes());
        byte[] sealed = SealSignatureUtil.signGraphic(encrypted.toByteArray(), image("p"), config).getSignedPDFData();

        // The stream constructor takes the password and a default VerifyConfig. It must list p as
        // the only signature.
        VerifyProxy fromStream = new VerifyProxy(new ByteArrayInputStream(sealed), "pw".getBytes(), new VerifyConfig());
        assertEquals(Collections.singletonList("p"), fromStream.getSignatureNames());
        assertTrue(fromStream.verifySignature(true, true).isVerifyResult());
        // The PdfReader constructor must also verify, and must report the seal on page 1.
        SealVerifyResult fromReader = new VerifyProxy(new PdfReader(sealed), "pw".getBytes(), new VerifyConfig()).verifySignature();
        assertTrue(fromReader.isVerifyResult(), fromReader.getFailReason());
        assertEquals(1, fromReader.getVerifyInfos().get("p").getPageNum());
    }

    @Test
    void bytesAfterTheLastSignatureAreReported() throws Exception {
        byte[] sealed = SealSignatureUtil.signGraphic(pdf(), image("u"), config(false)).getSignedPDFData();
        // A fresh seal ends exactly where its signed range ends, so nothing is uncovered and the
        // result is null, not an empty array.
        assertNull(new VerifyProxy().getUncoveredBytes(sealed));
        byte[] tail = "\n% later\n%%EOF\n".getBytes();
        byte[] changed = Arrays.copyOf(sealed, sealed.length + tail.length);
        // The tail is appended after the signed file and ends with its own %%EOF marker.
        System.arraycopy(tail, 0, changed, sealed.length, tail.length);
        // The uncovered bytes returned are exactly the appended tail.
        assertArrayEquals(tail, new VerifyProxy().getUncoveredBytes(changed));
        SealVerifyResult result = new VerifyProxy(changed).verifySignature(false, true);
        assertFalse(result.isVerifyResult());
        // With a tail present, verification fails with type 3, and the tail is handed back as the
        // uncovered data.
        assertEquals(3, result.getFailType());
        assertArrayEquals(tail, result.getUnCoverageData());
        // a file that does not end in %%EOF
        assertEquals(9, new VerifyProxy(Arrays.copyOf(changed, changed.length - 3)).verifySignature().getFailType());
        sealed[12] ^= 1; // a byte the signature covers: the signature no longer verifies
        // changed was copied before this flip, so only sealed is altered. With a covered byte
        // changed, getUncoveredBytes throws instead of returning a tail.
        assertThrows(GeneralSecurityException.class, () -> new VerifyProxy().getUncoveredBytes(sealed));
    }

    /** A caller's own signing backend (or an outside service): hashes the byte ranges and packages a PKCS#7 with the library's helpers. */
    static class OwnSigner extends AbstractExternalP7Signer {
        /**
         * room is the size returned as the estimate, and so the space reserved for the PKCS#7. It
         * is 0 where only signHash is called.
         */
        final int room;
        /**
         * Counts calls to sign; the test expects exactly one per seal.
         */
        int calls;

        OwnSigner(SignInfoConfig config, int room) {
            // signInfoConfig is the inherited field that sign and signHash read for the algorithm,
            // key and certificates.
            this.signInfoConfig = config;
            this.room = room;
        }

        @Override
        public int getEstimatedSize() {
            return room;
        }

        @Override
        public void modifySigningDictionary(PdfDictionary signDic) {
            // The Filter and SubFilter set here end up in the signature dictionary. The test reads
            // the subfilter back as adbe.pkcs7.detached.
            signDic.put(PdfName.Filter, PdfName.Adobe_PPKLite);
            signDic.put(PdfName.SubFilter, PdfName.Adbe_pkcs7_detached);
        }

        @Override
        public byte[] sign(InputStream data) throws GeneralSecurityException {
            // The count goes up before hashing, so an attempt that fails still counts.
            calls++;
            try {
                // data streams the covered byte ranges. They are hashed with the config's sign
                // algorithm, and the resulting hash is then packaged.
                return signHash(PdfHashUtil.calculateHashOfSourceData(data, signInfoConfig.getSignAlg(), null));
            } catch (Exception e) {
                // Any failure is wrapped, because sign may only throw GeneralSecurityException.
                throw new GeneralSecurityException(e);
            }
        }

        /** A whole detached PKCS#7 over a document hash. */
        byte[] signHash(byte[] hash) throws Exception {
            // The base class's p7SignByHash builds the detached PKCS#7 from the hash with the
            // config's key and certificates.
            return p7SignByHash(signInfoConfig.getSignAlg(), hash, signInfoConfig.getPrivateKey(), signInfoConfig.getCerts(),
                    getSession(null));
        }
    }

    @Test
    void ownSignerIsUsedInsteadOfTheDefault() throws Exception {
        SignInfoConfig config = config(false);
        OwnSigner signer = new OwnSigner(config, 8192);
        config.setP7Signer(signer);
        SealVerifyResult result = verify(SealSignatureUtil.signGraphic(pdf(), image("own"), config).getSignedPDFData(), "own");
        // A single call to sign shows that the own signer replaced the default for the whole seal.
        assertEquals(1, signer.calls);
        assertEquals(PdfName.Adbe_pkcs7_detached, result.getVerifyInfos().get("own").getPdfPKCS7().getFilterSubtype());
        // a PKCS#7 larger than the room the signer reserved is refused
        config.setP7Signer(new OwnSigner(config, 100));
        SealException small = assertThrows(SealException.class, () -> SealSignatureUtil.signGraphic(pdf(), image("small"), config));
        assertTrue(small.getMessage().contains("Not enough space"), small.getMessage());
    }

    @Test
    void pkcs1SignerSignsWithTheConfiguredKey() throws Exception {
        SignInfoConfig config = config(false);
        CFCAP1Signer signer = new CFCAP1Signer(config);
        assertEquals("RSA", signer.getEncryptionAlgorithm());
        assertEquals("SHA-256", signer.getHashAlgorithm());
        byte[] message = "to be signed".getBytes();
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(config.getSignCert().getPublicKey());
        check.update(message);
        // The raw signature must verify with a plain SHA256withRSA Signature and the certificate's
        // public key.
        assertTrue(check.verify(signer.sign(message)));
        // With config(true) the signer reports SM2 instead of RSA.
        assertEquals("SM2", new CFCAP1Signer(config(true)).getEncryptionAlgorithm());
    }
    /** Two-phase sealing with AsynCFCAAttributeSigner: signed attributes without a signing time, and a whole PKCS#7 given a time stamp. */
    @Test
    void attributeSignerCompletesAPreparedSeal() throws Exception {
        SignInfoConfig config = config(false);
        PrivateKey key = config.getPrivateKey();
        config.setPrivateKey(null);
        config.setAsyn(true);
        // Phase one runs as in SealSignatureUtilTest, except that the placeholder has no signing
        // time. The signed attributes below therefore leave signingTime out.
        CFCANoCertP7Signer placeholder = new CFCANoCertP7Signer(config); // no signing time set
        config.setP7Signer(placeholder);
        byte[] blank = SealSignatureUtil.signGraphic(pdf(), image("two"), config).getSignedPDFData();
        byte[] hash = placeholder.getHashValue();
        SignInfoConfig second = config(false);
        second.setPrivateKey(key);
        second.setChain(new Certificate[] {PDFUtil.certFrom(config.getSignCert().getEncoded())});

        // the outside signer signs content type and document hash
        ASN1EncodableVector attributes = new ASN1EncodableVector();
        attributes.add(new Attribute(CMSAttributes.contentType, new DERSet(PKCSObjectIdentifiers.data)));
        attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(hash))));
        Signature rsa = Signature.getInstance("SHA256withRSA");
        rsa.initSign(key);
        // Only content type and message digest are signed, as a DER SET, matching a placeholder
        // that has no time.
        rsa.update(new DERSet(attributes).getEncoded(ASN1Encoding.DER));
        second.setOriginHash(hash);
        second.setP7Signer(placeholder);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Combining reads the prepared PDF and writes the finished seal to out, which must verify
        // under the name two.
        AsyncSignatureUtil.combineExternalP7Signature(new ByteArrayInputStream(blank), out, image("two"),
                new AsynCFCAAttributeSigner(second, rsa.sign()));
        verify(out.toByteArray(), "two");

        // a whole PKCS#7 from outside gets the server's time stamp, the document hash being known
        LocalTimeStampServer server = new LocalTimeStampServer().start();
        try {
            PaperlessTSAClient tsa = new PaperlessTSAClient(HashAlgorithm.SHA256, new TimestampConfig(server.getUrl()));
            // OwnSigner with room 0 only turns the hash into a whole PKCS#7. The attribute signer
            // takes that blob together with the mechanism.
            AsynCFCAAttributeSigner signer = new AsynCFCAAttributeSigner(new OwnSigner(second, 0).signHash(hash), Mechanisms.M_SHA256_RSA);
            // The origin hash and the TSA client set here are what the time stamp check below
            // depends on.
            signer.setOriginHash(hash);
            signer.setTsaClient(tsa);
            out.reset();
            AsyncSignatureUtil.combineExternalP7Signature(new ByteArrayInputStream(blank), out, image("two"), signer);
            byte[] p7 = verify(out.toByteArray(), "two").getVerifyInfos().get("two").getPdfPKCS7().getContentsKey();
            // The time the client recorded must equal the time stamp date inside the embedded
            // PKCS#7.
            assertEquals(tsa.getSignTime(), PaperlessP7Util.getInstance(p7).getTSADate());
        } finally {
            server.stop();
        }
    }

    @Test
    void crossPageSlicesTakeTheCallersRectangleSize() throws Exception {
        // with useDPIChangeSize off, the 60 x 60 pixel image fills the 120 x 120 rectangle; style 4 halves its width
        boolean before = SysEnv.isUseDPIChangeSize();
        SysEnv.setUseDPIChangeSize(false);
        try {
            Rectangle slice = verify(SealSignatureUtil.signCrossPage(pdf(2), cross("r", 1, 2), config(false)).getSignedPDFData(), "r_0")
                    .getVerifyInfos().get("r_0").getRect();
            // Style 4 over two pages gives width 120 / 2 = 60, while the height stays at the full
            // 120.
            assertEquals(60, slice.getWidth(), 0.5);
            assertEquals(120, slice.getHeight(), 0.5);
        } finally {
            SysEnv.setUseDPIChangeSize(before);
        }
    }
}
