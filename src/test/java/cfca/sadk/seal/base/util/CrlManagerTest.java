package cfca.sadk.seal.base.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.x509.certificate.X509Cert;

class CrlManagerTest {

    @TempDir
    Path dir;

    @Test
    void revokedSerialIsFoundUnderTheCertificatesIssuer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair ca = generator.generateKeyPair();
        X500Name caName = new X500Name("CN=CRL Test CA,O=Security,C=CN");
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate());
        Date now = new Date();

        X509v2CRLBuilder crlBuilder = new X509v2CRLBuilder(caName, now);
        crlBuilder.addCRLEntry(BigInteger.valueOf(0x1ab), now, 1);
        X509CRLHolder crl = crlBuilder.build(signer);
        Path sub = Files.createDirectories(dir.resolve("ca"));
        Files.write(sub.resolve("ca.crl"), crl.getEncoded());
        Files.write(dir.resolve("readme.txt"), new byte[] {1});

        CrlManager.init(dir.toString());

        // the issuer key comes from a certificate of that CA, as ParamsCheckUtil passes it
        X509Cert user = new X509Cert(new JcaX509v3CertificateBuilder(caName, BigInteger.valueOf(0x1ab), now,
                new Date(now.getTime() + 60000), new X500Name("CN=user"), ca.getPublic()).build(signer).getEncoded());
        assertTrue(CrlManager.isRevoked(user.getIssuer(), user.getSerialNumber().toString(16)));
        assertFalse(CrlManager.isRevoked(user.getIssuer(), "1ac"));
        assertFalse(CrlManager.isRevoked("CN=Other CA", "1ab"));
    }

    @Test
    void missingDirectoryIsRejected() {
        assertThrows(SealException.class, () -> CrlManager.init(new File(dir.toFile(), "none").getPath()));
    }
}
