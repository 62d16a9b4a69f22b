package cfca.sadk.seal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.junit.jupiter.api.Test;

import cfca.sadk.seal.base.exception.SealException;

class EncryptUtilTest {

    @Test
    void encryptedCopyOpensOnlyWithThePasswordAndIsNotEncryptedAgain() throws Exception {
        byte[] source;
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            source = out.toByteArray();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EncryptUtil.encrypt(new ByteArrayInputStream(source), "s3cret".getBytes(), out);
        byte[] encrypted = out.toByteArray();

        assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(encrypted).close());
        try (PDDocument doc = Loader.loadPDF(encrypted, "s3cret")) {
            assertTrue(doc.isEncrypted());
            assertEquals(128, doc.getEncryption().getLength());
            assertEquals(1, doc.getNumberOfPages());
        }
        SealException again = assertThrows(SealException.class,
                () -> EncryptUtil.encrypt(new ByteArrayInputStream(encrypted), "other".getBytes(), new ByteArrayOutputStream()));
        assertEquals("the pdf file has set userPassword", again.getMessage());
    }
}
