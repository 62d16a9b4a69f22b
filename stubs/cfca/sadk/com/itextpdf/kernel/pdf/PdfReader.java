// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.io.InputStream;

import cfca.sadk.com.itextpdf.io.source.ArrayRandomAccessSource;
import cfca.sadk.com.itextpdf.io.source.RandomAccessFileOrArray;
import cfca.sadk.com.itextpdf.io.util.StreamUtil;

/** The bytes of a PDF file to open, and the password to open it with. */
public class PdfReader {

    private final byte[] bytes;
    private byte[] openPassword;

    public PdfReader(byte[] bytes) throws IOException {
        if (bytes == null) {
            throw new IOException("pdf data is null");
        }
        this.bytes = bytes;
    }

    public PdfReader(InputStream is) throws IOException {
        this(StreamUtil.inputStreamToArray(is));
    }

    /** The user or owner password; set it before a document is opened on this reader. */
    public void setOpenPassword(byte[] openPassword) {
        this.openPassword = openPassword;
    }

    public byte[] getOpenPassword() {
        return openPassword;
    }

    /** The whole original file. */
    public byte[] getBytes() {
        return bytes;
    }

    public long getFileLength() throws IOException {
        return bytes.length;
    }

    /** A seekable reader over the original file. */
    public RandomAccessFileOrArray getSafeFile() {
        return new RandomAccessFileOrArray(new ArrayRandomAccessSource(bytes));
    }

    public void close() throws IOException {
        // nothing is held open: the bytes are in memory
    }
}
