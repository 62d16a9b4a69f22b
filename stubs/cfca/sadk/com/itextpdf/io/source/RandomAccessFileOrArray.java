// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.source;

import java.io.IOException;

/** A seekable reader over a source (here: the bytes of a PDF file). */
public class RandomAccessFileOrArray {

    private final IRandomAccessSource source;
    private long position;

    public RandomAccessFileOrArray(IRandomAccessSource source) {
        this.source = source;
    }

    /** A view over the same bytes, independent of this reader's position. */
    public IRandomAccessSource createSourceView() {
        return new WindowRandomAccessSource(source, 0, source.length());
    }

    public long getPosition() throws IOException {
        return position;
    }

    public void seek(long pos) throws IOException {
        this.position = pos;
    }

    public int read() throws IOException {
        int b = source.get(position);
        if (b >= 0) {
            position++;
        }
        return b;
    }
}
