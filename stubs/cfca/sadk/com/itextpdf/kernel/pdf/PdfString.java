// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.cos.COSString;

/** A PDF string. */
public class PdfString extends PdfObject {

    private final COSString string;

    public PdfString(COSString string) {
        this.string = string;
    }

    /** The raw bytes, one char per byte (text with a UTF-16 byte order mark is decoded). */
    public String getValue() {
        byte[] b = string.getBytes();
        if (b.length >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff) {
            return string.getString();
        }
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /** The text string decoded (PDFDocEncoding or UTF-16). */
    public String toUnicodeString() {
        return string.getString();
    }

    @Override
    public COSString getCOSObject() {
        return string;
    }

    @Override
    public String toString() {
        return string.getString();
    }
}
