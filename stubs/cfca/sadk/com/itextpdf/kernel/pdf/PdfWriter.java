// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.io.OutputStream;

/** Where a document is written when it is closed. */
public class PdfWriter {

    private final OutputStream outputStream;
    private final WriterProperties properties;
    private boolean closed;

    public PdfWriter(OutputStream outputStream) {
        this(outputStream, new WriterProperties());
    }

    public PdfWriter(OutputStream outputStream, WriterProperties properties) {
        this.outputStream = outputStream;
        this.properties = properties;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public WriterProperties getProperties() {
        return properties;
    }

    /** True once closed: nothing more may be written through this writer. */
    public boolean isClosed() {
        return closed;
    }

    public void close() throws IOException {
        closed = true;
        outputStream.close();
    }
}
