/*
 * Tests CrlManager.init and isRevoked against a temporary directory: a CRL in a subdirectory
 * revokes one serial under its issuer name while a stray non-CRL file sits at the top level, and a
 * directory that does not exist is rejected with SealException.
 */
package cfca.sadk.seal.base.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cfca.sadk.seal.Fixtures;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.x509.certificate.X509Cert;

class CrlManagerTest {

    @TempDir
    Path dir;

    @Test
    void revokedSerialIsFoundUnderTheCertificatesIssuer() throws Exception {
        KeyPair ca = Fixtures.keys(false);
        String caName = "CN=CRL Test CA,O=Security,C=CN";
        // the issuer key comes from a certificate of that CA, as ParamsCheckUtil passes it
        X509Cert user = new X509Cert(Fixtures.cert("CN=user", Fixtures.keys(false).getPublic(), caName, ca.getPrivate(),
                KeyUsage.digitalSignature));
        Date now = new Date();
        X509v2CRLBuilder crlBuilder = new X509v2CRLBuilder(new X500Name(caName), now);
        // Revokes the user's serial at the current time with reason code 1.
        crlBuilder.addCRLEntry(user.getSerialNumber(), now, 1);
        X509CRLHolder crl = crlBuilder.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate()));
        // The CRL sits one level down in ca/ and a one-byte readme.txt at the top, so init must
        // search subdirectories and get past a file that is not a CRL.
        Path sub = Files.createDirectories(dir.resolve("ca"));
        Files.write(sub.resolve("ca.crl"), crl.getEncoded());
        Files.write(dir.resolve("readme.txt"), new byte[] {1});

        CrlManager.init(dir.toString());

        // Serials are passed as lowercase hexadecimal strings, as BigInteger.toString(16) gives.
        String serial = user.getSerialNumber().toString(16);
        assertTrue(CrlManager.isRevoked(user.getIssuer(), serial));
        // The next serial and another issuer name are both reported unrevoked, so a hit needs
        // issuer and serial to match together.
        assertFalse(CrlManager.isRevoked(user.getIssuer(), user.getSerialNumber().add(BigInteger.ONE).toString(16)));
        assertFalse(CrlManager.isRevoked("CN=Other CA", serial));
    }

    @Test
    void missingDirectoryIsRejected() {
        // A path under the temporary directory that was never created.
        assertThrows(SealException.class, () -> CrlManager.init(new File(dir.toFile(), "none").getPath()));
    }
}
