// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.source;

import java.io.IOException;

/** A window (offset, length) of another source. */
public class WindowRandomAccessSource implements IRandomAccessSource {

    private final IRandomAccessSource source;
    private final long offset;
    private final long length;

    public WindowRandomAccessSource(IRandomAccessSource source, long offset, long length) {
        this.source = source;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public int get(long position) throws IOException {
        return position < 0 || position >= length ? -1 : source.get(offset + position);
    }

    @Override
    public int get(long position, byte[] bytes, int off, int len) throws IOException {
        if (position < 0 || position >= length) {
            return -1;
        }
        return source.get(offset + position, bytes, off, (int) Math.min(len, length - position));
    }

    @Override
    public long length() {
        return length;
    }
}
