/*
 * Test helpers that build inputs in memory: blank A4 PDFs via PDFBox, a PNG seal image, RSA or SM2
 * key pairs, X.509 certificates, signer settings over a new self-signed certificate, and a fixed
 * signature placement. Certificate serials come from one shared atomic counter seeded with the
 * start time, so certificates made in the same run get distinct serials. config builds on keys and
 * cert, image on place and png, and verify checks a signed PDF through VerifyProxy with JUnit
 * assertions.
 */
package cfca.sadk.seal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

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

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;
import cfca.sadk.seal.base.bean.appearance.AbstractAppearance;
import cfca.sadk.seal.base.bean.appearance.GraphicAppearance;
import cfca.sadk.seal.base.bean.sign.SealVerifyResult;
import cfca.sadk.seal.base.bean.sign.SignInfoConfig;
import cfca.sadk.seal.base.util.VerifyProxy;
import cfca.sadk.system.Mechanisms;
import cfca.sadk.util.KeyUtil;
import cfca.sadk.x509.certificate.X509Cert;

/** What the tests share: blank PDFs, a seal image, keys, certificates, signer settings, placing and verifying. */
public final class Fixtures {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86400000, used as the default validity margin
     * either side of now.
     */
    public static final long DAY = 86400000L;

    /**
     * Incremented before each use, so the first certificate gets the seed plus one and later ones
     * count up from there.
     */
    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

    private Fixtures() {
    }

    /** A PDF of n blank A4 pages. */
    public static byte[] pdf(int n) throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Each page is a new A4 page; the document and stream are closed by try-with-resources
            // after the bytes are taken.
            for (int i = 0; i < n; i++) {
                doc.addPage(new PDPage(PDRectangle.A4));
            }
            doc.save(out);
            return out.toByteArray();
        }
    }

    public static byte[] pdf() throws Exception {
        return pdf(1);
    }

    /** A width x height PNG with a red ring. */
    public static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        // The ring is inset 2 pixels on each side: for 60 x 60 it spans (2, 2) to (58, 58), and
        // the rest of the ARGB image stays transparent.
        g.drawOval(2, 2, width - 4, height - 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static byte[] png() throws Exception {
        return png(60, 60);
    }

    public static KeyPair keys(boolean sm2) throws Exception {
        // SM2 keys use 256 bits and RSA keys 2048, both generated through the BCSoftLib software
        // library.
        return KeyUtil.generateKeyPair(sm2 ? Mechanisms.K_SM2 : Mechanisms.K_RSA, sm2 ? 256 : 2048, BCSoftLib.INSTANCE());
    }

    /**
     * A DER certificate for key, signed with issuerKey, valid from notBefore to notAfter; keyUsage 0 leaves
     * the extension out, keyCertSign makes it a CA certificate.
     */
    public static byte[] cert(String subject, PublicKey key, String issuer, PrivateKey issuerKey, int keyUsage,
            long notBefore, long notAfter) throws Exception {
        // Issuer and subject are parsed as X.500 names; the serial is the next counter value.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.valueOf(SERIAL.incrementAndGet()), new Date(notBefore), new Date(notAfter),
                new X500Name(subject), key);
        // keyUsage 0 omits the key usage extension; any other value is written as a critical
        // extension.
        if (keyUsage != 0) {
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        }
        // Basic constraints is always written and critical; cA is true only when the keyCertSign
        // bit is set, so digitalSignature alone gives an end-entity certificate.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints((keyUsage & KeyUsage.keyCertSign) != 0));
        // The signing algorithm follows the issuer key: an RSA key signs with SHA256withRSA, and
        // any other algorithm is taken as SM2 and signs with SM3withSM2.
        String alg = "RSA".equals(issuerKey.getAlgorithm()) ? "SHA256withRSA" : "SM3withSM2";
        return builder.build(new JcaContentSignerBuilder(alg).setProvider(BCSoftLib.provider()).build(issuerKey))
                .getEncoded();
    }

    public static byte[] cert(String subject, PublicKey key, String issuer, PrivateKey issuerKey, int keyUsage)
            throws Exception {
        // Valid from one day before now to one day after, so the certificate is current while the
        // test runs.
        long now = System.currentTimeMillis();
        return cert(subject, key, issuer, issuerKey, keyUsage, now - DAY, now + DAY);
    }

    /** Signer settings over a new key and a self-signed certificate with the given key usage and validity. */
    public static SignInfoConfig config(boolean sm2, int keyUsage, long notBefore, long notAfter) throws Exception {
        KeyPair keys = keys(sm2);
        // Subject and issuer are the same name and the certificate is signed with its own key, so
        // it is self-signed and the chain holds just this one certificate.
        String name = "CN=Seal Test,O=Security,C=CN";
        SignInfoConfig config = new SignInfoConfig();
        // The signature mechanism matches the key type: SM3 with SM2 or SHA-256 with RSA.
        config.setSignAlg(sm2 ? Mechanisms.M_SM3_SM2 : Mechanisms.M_SHA256_RSA);
        config.setPrivateKey(keys.getPrivate());
        config.setChain(new X509Cert[] {new X509Cert(cert(name, keys.getPublic(), name, keys.getPrivate(), keyUsage,
                notBefore, notAfter))});
        return config;
    }

    public static SignInfoConfig config(boolean sm2) throws Exception {
        long now = System.currentTimeMillis();
        // Defaults to digitalSignature only, so the certificate is not a CA, valid one day either
        // side of now.
        return config(sm2, KeyUsage.digitalSignature, now - DAY, now + DAY);
    }

    /** Page 1, a 120 x 120 rectangle at (100, 100) from the upper left, the field name given. */
    public static <T extends AbstractAppearance> T place(T appearance, String name) {
        appearance.setPageNum(1);
        appearance.setRectangle(new Rectangle(100, 100, 120, 120));
        appearance.setSignFieldName(name);
        return appearance;
    }

    /**
     * An image seal at the place position, with the 60 x 60 PNG as its stamp.
     */
    public static GraphicAppearance image(String name) throws Exception {
        GraphicAppearance appearance = place(new GraphicAppearance(), name);
        appearance.setStamperSr(png());
        return appearance;
    }

    /** Every signature verifies and one of them is the field name. */
    public static SealVerifyResult verify(byte[] signed, String name) throws Exception {
        // Verifies every signature in the document; the failure reason becomes the assertion
        // message.
        SealVerifyResult result = new VerifyProxy(signed).verifySignature();
        assertTrue(result.isVerifyResult(), result.getFailReason());
        // On a missing field the message lists the field names that were found.
        assertTrue(result.getVerifyInfos().containsKey(name), result.getVerifyInfos().keySet().toString());
        return result;
    }
}
