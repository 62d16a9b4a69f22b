/*
 * Checks that EncryptUtil writes a password-protected copy of a PDF that PDFBox opens only with
 * that password and a 128-bit key, with the page kept. A file that already has a user password is
 * refused with a fixed message.
 */
package cfca.sadk.seal.util;

import static cfca.sadk.seal.Fixtures.pdf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.junit.jupiter.api.Test;

import cfca.sadk.seal.base.exception.SealException;

class EncryptUtilTest {

    @Test
    void encryptedCopyOpensOnlyWithThePasswordAndIsNotEncryptedAgain() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EncryptUtil.encrypt(new ByteArrayInputStream(pdf()), "s3cret".getBytes(), out);
        byte[] encrypted = out.toByteArray();

        // Opening without a password fails, so the given bytes act as the user password and not
        // only as an owner password.
        assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(encrypted).close());
        try (PDDocument doc = Loader.loadPDF(encrypted, "s3cret")) {
            assertTrue(doc.isEncrypted());
            assertEquals(128, doc.getEncryption().getLength());
            assertEquals(1, doc.getNumberOfPages());
        }
        // Encrypting the output a second time throws, so a document cannot get a second password.
        SealException again = assertThrows(SealException.class,
                () -> EncryptUtil.encrypt(new ByteArrayInputStream(encrypted), "other".getBytes(), new ByteArrayOutputStream()));
        assertEquals("the pdf file has set userPassword", again.getMessage());
    }
}
