// Example: seals a PDF with an image seal, verifies the result and writes the sealed PDF.
// Usage (see README): SealExample <in.pdf> <seal.png> <keystore.p12> <store password> <out.pdf>
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.seal.base.bean.appearance.GraphicAppearance;
import cfca.sadk.seal.base.bean.sign.SealResultInfo;
import cfca.sadk.seal.base.bean.sign.SealVerifyResult;
import cfca.sadk.seal.base.bean.sign.SignInfoConfig;
import cfca.sadk.seal.base.bean.sign.VerifyInfo;
import cfca.sadk.seal.base.util.VerifyProxy;
import cfca.sadk.seal.util.SealSignatureUtil;
import cfca.sadk.system.Mechanisms;

public class SealExample {

    public static void main(String[] args) throws Exception {
        // The store password also unlocks the key entry below, so the key must be protected by the
        // same password.
        char[] password = args[3].toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(Files.newInputStream(Paths.get(args[2])), password);
        // Only the first alias is used, so the store's first entry must be the key entry holding
        // the signing key and its chain.
        String alias = store.aliases().nextElement();

        SignInfoConfig config = new SignInfoConfig();
        // The SHA-256 with RSA mechanism means the loaded private key must be an RSA key.
        config.setSignAlg(Mechanisms.M_SHA256_RSA);
        config.setPrivateKey((PrivateKey) store.getKey(alias, password));
        config.setChain(store.getCertificateChain(alias));

        GraphicAppearance appearance = new GraphicAppearance();
        appearance.setPageNum(1);
        // The seal is drawn on page 1 at x 100, y 100 with a 120 by 120 box.
        appearance.setRectangle(new Rectangle(100, 100, 120, 120));
        appearance.setSignFieldName("seal");
        appearance.setStamperSr(Files.readAllBytes(Paths.get(args[1])));

        // Sealing works on the in-memory PDF bytes; the result carries the signed PDF, and nothing
        // is written to disk yet.
        SealResultInfo sealed = SealSignatureUtil.signGraphic(Files.readAllBytes(Paths.get(args[0])), appearance, config);
        System.out.println("sealed: " + sealed.getSignStatus() + ", field " + appearance.getSignFieldName());

        // Verification parses the same signed bytes that are written out at the end.
        SealVerifyResult verified = new VerifyProxy(sealed.getSignedPDFData()).verifySignature();
        System.out.println("verified: " + verified.isVerifyResult()
                + (verified.getFailReason() == null ? "" : ", " + verified.getFailReason()));
        // Prints one line per entry in the verification map, with the signer's certificate
        // subject.
        for (VerifyInfo info : verified.getVerifyInfos().values()) {
            System.out.println("  signature " + info.getSignatureName() + " on page " + info.getPageNum()
                    + " by " + info.getX509Certificate().getSubjectX500Principal());
        }
        // The signed PDF is written whether or not verification succeeded.
        Files.write(Paths.get(args[4]), sealed.getSignedPDFData());
        System.out.println("written: " + args[4]);
    }
}
