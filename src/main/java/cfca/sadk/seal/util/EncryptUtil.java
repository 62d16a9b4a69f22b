/*
 * Re-writes a PDF with standard AES-128 encryption, using the given password bytes as both the
 * user and the owner password. The permission flags come from a fixed static value. The encrypted
 * file is produced when the document is closed in the finally block. A source that already needs a
 * password ends as a SealException without the library exception attached.
 */
package cfca.sadk.seal.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.com.itextpdf.kernel.crypto.BadPasswordException;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfWriter;
import cfca.sadk.com.itextpdf.kernel.pdf.WriterProperties;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.util.ParamsCheckUtil;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for encrypting the PDF file<br/>
 */
public class EncryptUtil {

    private static Logger businessLog = LoggerFactory.getLogger(EncryptUtil.class);

    private static int encryptionType = WriterProperties.ENCRYPTION_AES_128;
    /**
     * Permission flags passed unchanged to setStandardEncryption.
     */
    private static int permissions = 512;

    /**
     * Set password for PDF file
     * @param sourceStream          [Source PDF {@link java.io.InputStream}]
     * @param userPassword          [User password]
     * @param outputStream          [PDF procedure with the target password {@link java.io.OutputStream}]
     * @throws SealException        [Exception]
     */
    public static void encrypt(InputStream sourceStream, byte[] userPassword, OutputStream outputStream) throws SealException {
        PdfDocument document = null;
        businessLog.info("encrypt pdf begin...");
        // Only the source stream is checked here; a null password or output stream reaches the
        // writer as given.
        if(null == sourceStream){
            throw new IllegalArgumentException("sourceStream is null");
        }
        long t1 = System.currentTimeMillis();
        try {
            PdfReader pdfReader = new PdfReader(sourceStream);
            WriterProperties writerProperties = new WriterProperties();
            // The same bytes serve as user and owner password, so whoever opens the file with them
            // also has owner rights.
            writerProperties.setStandardEncryption(userPassword, userPassword, permissions, encryptionType);
            writerProperties.addXmpMetadata();
            PdfWriter writer = new PdfWriter(outputStream, writerProperties);

            document = new PdfDocument(pdfReader, writer);

            // Runs on the opened document before close, so its SealException is rethrown unchanged
            // and the output is still closed in finally.
            ParamsCheckUtil.checkSignature(document);
        } catch (BadPasswordException be) {
            businessLog.error("the pdf file has set userPassword", be);
            // Opening an already password-protected source raises BadPasswordException; only the
            // log keeps that original exception.
            throw new SealException("the pdf file has set userPassword");
        } catch (SealException e){
            businessLog.error("encrypt pdf file,set userPassword failed", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("encrypt pdf file,set userPassword failed", e);
            throw new SealException("encrypt pdf file,set userPassword failed", e);
        } finally {
            if(document != null){
                // Closing writes the encrypted bytes to the output stream; it also runs after a
                // failed check.
                document.close();
            }
            long t2 = System.currentTimeMillis();
            businessLog.info("encrypt pdf end...cost=" + (t2 - t1) + " ms");
        }
    }
}
