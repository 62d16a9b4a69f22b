package cfca.sadk.seal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;
import cfca.sadk.paperless.util.PaperlessP7Util;
import cfca.sadk.seal.base.bean.appearance.AbstractAppearance;
import cfca.sadk.seal.base.bean.appearance.GraphicAppearance;
import cfca.sadk.seal.base.bean.appearance.TextAppearance;
import cfca.sadk.seal.base.bean.sign.SealResultInfo;
import cfca.sadk.seal.base.bean.sign.SealVerifyResult;
import cfca.sadk.seal.base.bean.sign.SignInfoConfig;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.util.AsynCFCASigner;
import cfca.sadk.seal.base.util.CFCANoCertP7Signer;
import cfca.sadk.seal.base.util.PaperlessTSAClient;
import cfca.sadk.seal.base.util.VerifyProxy;
import cfca.sadk.system.Mechanisms;
import cfca.sadk.timestamp.client.api.TimestampConfig;
import cfca.sadk.timestamp.client.bean.HashAlgorithm;
import cfca.sadk.util.KeyUtil;
import cfca.sadk.x509.certificate.X509Cert;
import tsa.LocalTimeStampServer;

/** Seals signed by the default signer (and the two-phase signers), checked by VerifyProxy. */
class SealSignatureUtilTest {

    static byte[] pdf() throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.addPage(new PDPage(PDRectangle.A4));
            doc.save(out);
            return out.toByteArray();
        }
    }

    static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.drawOval(2, 2, 56, 56);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A key pair and a self-signed signing certificate valid from notBefore to notAfter. */
    static SignInfoConfig config(boolean sm2, long notBefore, long notAfter) throws Exception {
        KeyPair keys = KeyUtil.generateKeyPair(sm2 ? Mechanisms.K_SM2 : Mechanisms.K_RSA, sm2 ? 256 : 2048,
                BCSoftLib.INSTANCE());
        X500Name name = new X500Name("CN=Seal Test,O=Security,C=CN");
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(notBefore),
                new Date(notBefore), new Date(notAfter), name, keys.getPublic());
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
        byte[] cert = builder.build(new JcaContentSignerBuilder(sm2 ? "SM3withSM2" : "SHA256withRSA")
                .setProvider(BCSoftLib.provider()).build(keys.getPrivate())).getEncoded();
        SignInfoConfig config = new SignInfoConfig();
        config.setSignAlg(sm2 ? Mechanisms.M_SM3_SM2 : Mechanisms.M_SHA256_RSA);
        config.setPrivateKey(keys.getPrivate());
        config.setChain(new X509Cert[] {new X509Cert(cert)});
        return config;
    }

    static SignInfoConfig config(boolean sm2) throws Exception {
        long now = System.currentTimeMillis();
        return config(sm2, now - 86400000L, now + 86400000L);
    }

    static <T extends AbstractAppearance> T place(T appearance, String name) {
        appearance.setPageNum(1);
        appearance.setRectangle(new Rectangle(100, 100, 120, 120));
        appearance.setSignFieldName(name);
        return appearance;
    }

    static GraphicAppearance image(String name) throws Exception {
        GraphicAppearance appearance = place(new GraphicAppearance(), name);
        appearance.setStamperSr(png());
        return appearance;
    }

    static SealVerifyResult verify(byte[] signed, String name) throws Exception {
        SealVerifyResult result = new VerifyProxy(signed).verifySignature();
        assertTrue(result.isVerifyResult(), result.getFailReason());
        assertTrue(result.getVerifyInfos().containsKey(name));
        return result;
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void imageSealIsSignedAndVerifies(boolean sm2) throws Exception {
        SealResultInfo sealed = SealSignatureUtil.signGraphic(pdf(), image("img"), config(sm2));
        assertTrue(sealed.getSignStatus());
        verify(sealed.getSignedPDFData(), "img");
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void textSealIsSignedAndVerifies(boolean sm2) throws Exception {
        TextAppearance text = place(new TextAppearance(), "txt");
        text.setSignText("Sealed copy");
        SealResultInfo sealed = SealSignatureUtil.signText(pdf(), text, config(sm2));
        verify(sealed.getSignedPDFData(), "txt");
    }

    @Test
    void sealCarriesTheTimeStampOfTheServer() throws Exception {
        LocalTimeStampServer server = new LocalTimeStampServer().start();
        try {
            SignInfoConfig config = config(false);
            PaperlessTSAClient tsa = new PaperlessTSAClient(HashAlgorithm.SHA256, new TimestampConfig(server.getUrl()));
            config.setTsaClient(tsa);
            SealResultInfo sealed = SealSignatureUtil.signGraphic(pdf(), image("ts"), config);
            SealVerifyResult result = verify(sealed.getSignedPDFData(), "ts");
            byte[] p7 = result.getVerifyInfos().get("ts").getPdfPKCS7().getContentsKey();
            assertEquals(tsa.getSignTime(), PaperlessP7Util.getInstance(p7).getTSADate());
        } finally {
            server.stop();
        }
    }

    @Test
    void placeholderThenOutsidePkcs1SignatureVerifies() throws Exception {
        SignInfoConfig config = config(false);
        java.security.PrivateKey key = config.getPrivateKey();
        config.setPrivateKey(null);
        config.setAsyn(true);
        CFCANoCertP7Signer placeholder = new CFCANoCertP7Signer(config);
        config.setP7Signer(placeholder);
        byte[] blank = SealSignatureUtil.signGraphic(pdf(), image("two"), config).getSignedPDFData();

        // the outside signer: PKCS#1 v1.5 over the DigestInfo of the document hash
        Signature rsa = Signature.getInstance("NONEwithRSA");
        rsa.initSign(key);
        rsa.update(new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE),
                placeholder.getHashValue()).getEncoded());
        SignInfoConfig second = config(false);
        second.setChain(config.getCerts());
        SealResultInfo combined = AsyncSignatureUtil.combineExternalP7Signature(blank, image("two"),
                new AsynCFCASigner(second, rsa.sign()));
        verify(combined.getSignedPDFData(), "two");
    }

    @Test
    void expiredCertificateIsRefused() throws Exception {
        long now = System.currentTimeMillis();
        SignInfoConfig expired = config(false, now - 2 * 86400000L, now - 86400000L);
        SealException e = assertThrows(SealException.class,
                () -> SealSignatureUtil.signGraphic(pdf(), image("old"), expired));
        assertTrue(String.valueOf(e.getMessage()).contains("expired")
                || String.valueOf(e.getCause()).contains("expired"), String.valueOf(e.getMessage()));
    }
}
