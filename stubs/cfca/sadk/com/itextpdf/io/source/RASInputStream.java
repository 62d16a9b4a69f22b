// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.source;

import java.io.IOException;
import java.io.InputStream;

/** An InputStream over a random access source. */
public class RASInputStream extends InputStream {

    private final IRandomAccessSource source;
    private long position;

    public RASInputStream(IRandomAccessSource source) {
        this.source = source;
    }

    @Override
    public int read() throws IOException {
        int b = source.get(position);
        if (b >= 0) {
            position++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int n = source.get(position, b, off, len);
        if (n > 0) {
            position += n;
        }
        return n <= 0 ? -1 : n;
    }
}
