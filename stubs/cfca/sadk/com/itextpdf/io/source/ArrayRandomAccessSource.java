// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.source;

/** A source over a byte array. */
public class ArrayRandomAccessSource implements IRandomAccessSource {

    private final byte[] array;

    public ArrayRandomAccessSource(byte[] array) {
        this.array = array;
    }

    @Override
    public int get(long position) {
        return position < 0 || position >= array.length ? -1 : array[(int) position] & 0xff;
    }

    @Override
    public int get(long position, byte[] bytes, int off, int len) {
        if (position < 0 || position >= array.length) {
            return -1;
        }
        int n = (int) Math.min(len, array.length - position);
        System.arraycopy(array, (int) position, bytes, off, n);
        return n;
    }

    @Override
    public long length() {
        return array.length;
    }
}
