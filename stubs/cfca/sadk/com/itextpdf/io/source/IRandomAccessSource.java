// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.source;

import java.io.IOException;

/** Random read access to a sequence of bytes. */
public interface IRandomAccessSource {

    /** The byte at position, or -1 past the end. */
    int get(long position) throws IOException;

    /** Reads up to len bytes at position into bytes[off..]; -1 past the end. */
    int get(long position, byte[] bytes, int off, int len) throws IOException;

    long length();
}
