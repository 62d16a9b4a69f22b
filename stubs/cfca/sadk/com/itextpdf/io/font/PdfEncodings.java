// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.font;

import java.nio.charset.Charset;

/** Text to bytes. */
public final class PdfEncodings {

    private PdfEncodings() {
    }

    /** With no encoding each char becomes one byte (its low 8 bits); otherwise the named charset. */
    public static byte[] convertToBytes(String text, String encoding) {
        if (text == null) {
            return new byte[0];
        }
        if (encoding != null && !encoding.isEmpty() && Charset.isSupported(encoding)) {
            return text.getBytes(Charset.forName(encoding));
        }
        byte[] b = new byte[text.length()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) text.charAt(i);
        }
        return b;
    }
}
