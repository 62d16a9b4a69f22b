// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSNumber;

/** A PDF number; integral values are stored as integers. */
public class PdfNumber extends PdfObject {

    private final COSNumber number;

    public PdfNumber(COSNumber number) {
        this.number = number;
    }

    public PdfNumber(int value) {
        this(COSInteger.get(value));
    }

    public PdfNumber(double value) {
        this(value == Math.rint(value) && Math.abs(value) < Long.MAX_VALUE
                ? (COSNumber) COSInteger.get((long) value) : new COSFloat((float) value));
    }

    public float floatValue() {
        return number.floatValue();
    }

    public int intValue() {
        return number.intValue();
    }

    public long longValue() {
        return number.longValue();
    }

    public double getValue() {
        return number instanceof COSInteger ? number.longValue() : number.floatValue();
    }

    @Override
    public COSNumber getCOSObject() {
        return number;
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
