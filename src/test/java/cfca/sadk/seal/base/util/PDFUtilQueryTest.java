package cfca.sadk.seal.base.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.com.itextpdf.io.image.ImageData;
import cfca.sadk.com.itextpdf.kernel.geom.PageSize;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfPage;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.seal.base.config.SysEnv;
import cfca.sadk.seal.base.exception.SealException;

class PDFUtilQueryTest {

    static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** A DER certificate for subject's key, signed with issuerKey; a CA certificate when ca is set. */
    static byte[] cert(String subject, KeyPair subjectKeys, String issuer, PrivateKey issuerKey, boolean ca)
            throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 86400000L), new X500Name(subject),
                subjectKeys.getPublic());
        builder.addExtension(Extension.keyUsage, true,
                new KeyUsage(ca ? KeyUsage.keyCertSign : KeyUsage.digitalSignature));
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)).getEncoded();
    }

    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    void checkLengthAcceptsTheMaximumAndRejectsMore() throws Exception {
        long max = SysEnv.getMaxPdfFileLength();
        SysEnv.setMaxPdfFileLength(1000);
        try {
            PDFUtil.checkLength(1000);
            assertThrows(SealException.class, () -> PDFUtil.checkLength(1001));
        } finally {
            SysEnv.setMaxPdfFileLength(max);
        }
    }

    @Test
    void containsUCS4GlyphOnlyForWellFormedSupplementaryCharacters() {
        assertTrue(PDFUtil.containsUCS4Glyph("seal \uD840\uDC00"));
        assertFalse(PDFUtil.containsUCS4Glyph("印章 seal"));
        assertFalse(PDFUtil.containsUCS4Glyph("lone \uD840 surrogate"));
        assertFalse(PDFUtil.containsUCS4Glyph(null));
    }

    @Test
    void certFromReadsDerAndRejectsGarbage() throws Exception {
        KeyPair keys = keys();
        byte[] der = cert("CN=Query", keys, "CN=Query", keys.getPrivate(), false);
        assertEquals("CN=Query", PDFUtil.certFrom(der).getSubjectX500Principal().getName());
        assertThrows(PKIException.class, () -> PDFUtil.certFrom(new byte[] {1, 2, 3}));
    }

    @Test
    void subImagesGivesTheRemainderToTheLastColumn() throws Exception {
        ImageData[] parts = PDFUtil.subImages(new ByteArrayInputStream(png(100, 20)), "png", 3);
        float[] widths = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            widths[i] = parts[i].getWidth();
        }
        assertArrayEquals(new float[] {33, 33, 34}, widths);
    }

    @Test
    void splitImageInHalvesPutsThemOnFacingEdgesAtTheDefaultDpi() throws Exception {
        byte[] pdf;
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.addPage(new PDPage(PDRectangle.A4));
            doc.addPage(new PDPage(PDRectangle.A4));
            doc.save(out);
            pdf = out.toByteArray();
        }
        PdfDocument document = new PdfDocument(new PdfReader(pdf));
        // 96 pixels at the default 96 dpi are 72 points; each half is 36 points wide
        List<PDFUtil.SplittedImage> parts = PDFUtil.splitImage(document, new ByteArrayInputStream(png(96, 48)),
                "png", 1, 2, 2);
        document.close();
        assertEquals(2, parts.size());
        assertEquals(1, parts.get(0).pageNo);
        assertEquals(PDRectangle.A4.getWidth() - 36, parts.get(0).imageRect.getX(), 0.01);
        assertEquals(2, parts.get(1).pageNo);
        assertEquals(0, parts.get(1).imageRect.getX(), 0.01);
        assertEquals(36, parts.get(1).imageRect.getWidth(), 0.01);
        assertEquals(48, ImageIO.read(new ByteArrayInputStream(parts.get(1).imageBytes)).getWidth());
    }

    @Test
    void coordinatesFollowTheUpperLeftOriginAndThePageRotation() throws Exception {
        Rectangle lowerLeft = CoordinateUtil.convert(new PageSize(new Rectangle(0, 0, 600, 800)),
                new Rectangle(50, 100, 200, 40));
        assertEquals(800 - 100 - 40, lowerLeft.getY(), 0.01);
        assertThrows(SealException.class, () -> CoordinateUtil.convert(new PageSize(600, 800), null));

        byte[] pdf;
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage(new PDRectangle(600, 800));
            page.setRotation(90);
            doc.addPage(page);
            doc.save(out);
            pdf = out.toByteArray();
        }
        PdfDocument document = new PdfDocument(new PdfReader(pdf));
        PdfPage page = document.getPage(1);
        Rectangle view = new Rectangle(50, 100, 200, 40);
        Rectangle onPage = CoordinateUtil.rectangleToTransformedCoordinate(page, view);
        assertEquals(600 - 40 - 100, onPage.getX(), 0.01);
        assertEquals(50, onPage.getY(), 0.01);
        assertEquals(40, onPage.getWidth(), 0.01);
        Rectangle back = CoordinateUtil.rectangleToUntransformedCoordinate(page, onPage);
        assertEquals(view.getX(), back.getX(), 0.01);
        assertEquals(view.getY(), back.getY(), 0.01);
        assertEquals(view.getWidth(), back.getWidth(), 0.01);
        document.close();
    }
}
