// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.util;

import java.io.IOException;
import java.io.InputStream;

/** Stream helpers. */
public final class StreamUtil {

    private StreamUtil() {
    }

    /** Reads the stream to its end. */
    public static byte[] inputStreamToArray(InputStream is) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
