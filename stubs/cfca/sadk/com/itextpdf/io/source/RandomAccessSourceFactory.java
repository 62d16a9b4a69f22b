// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.source;

import java.io.IOException;

/** Makes sources; createRanged joins (offset, length) pairs, as a signature's /ByteRange lists them. */
public class RandomAccessSourceFactory {

    public RandomAccessSourceFactory() {
    }

    public IRandomAccessSource createSource(byte[] data) {
        return new ArrayRandomAccessSource(data);
    }

    /** The concatenation of the ranges: ranges holds offset, length, offset, length, ... */
    public IRandomAccessSource createRanged(IRandomAccessSource source, long[] ranges) throws IOException {
        final IRandomAccessSource[] parts = new IRandomAccessSource[ranges.length / 2];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new WindowRandomAccessSource(source, ranges[2 * i], ranges[2 * i + 1]);
        }
        return new IRandomAccessSource() {
            @Override
            public int get(long position) throws IOException {
                for (IRandomAccessSource p : parts) {
                    if (position < p.length()) {
                        return p.get(position);
                    }
                    position -= p.length();
                }
                return -1;
            }

            @Override
            public int get(long position, byte[] bytes, int off, int len) throws IOException {
                for (IRandomAccessSource p : parts) {
                    if (position < p.length()) {
                        return p.get(position, bytes, off, len);
                    }
                    position -= p.length();
                }
                return -1;
            }

            @Override
            public long length() {
                long n = 0;
                for (IRandomAccessSource p : parts) {
                    n += p.length();
                }
                return n;
            }
        };
    }
}
