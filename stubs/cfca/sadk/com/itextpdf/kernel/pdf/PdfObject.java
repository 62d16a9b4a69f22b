// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.common.COSObjectable;

/** A PDF object: a view over a PDFBox COS object (changes go straight into it). */
public abstract class PdfObject implements COSObjectable {

    @Override
    public abstract COSBase getCOSObject();

    /** The wrapper matching the COS object's type; null for null or COSNull. */
    public static PdfObject wrap(COSBase base) {
        if (base == null) {
            return null;
        } else if (base instanceof COSStream) {
            return new PdfStream((COSStream) base);
        } else if (base instanceof COSDictionary) {
            return new PdfDictionary((COSDictionary) base);
        } else if (base instanceof COSArray) {
            return new PdfArray((COSArray) base);
        } else if (base instanceof COSName) {
            return new PdfName((COSName) base);
        } else if (base instanceof COSNumber) {
            return new PdfNumber((COSNumber) base);
        } else if (base instanceof COSString) {
            return new PdfString((COSString) base);
        } else if (base instanceof COSBoolean) {
            return new PdfBoolean((COSBoolean) base);
        } else if (base instanceof COSObject) {
            return new PdfIndirectReference((COSObject) base);
        }
        return null;
    }

    /** The COS object to store for a wrapper (null stays null). */
    static COSBase cos(PdfObject obj) {
        return obj == null ? null : obj.getCOSObject();
    }

    /** obj as a type, or null when it is not one. */
    static <T extends PdfObject> T as(PdfObject obj, Class<T> type) {
        return type.isInstance(obj) ? type.cast(obj) : null;
    }

    public boolean isIndirectReference() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PdfObject && getCOSObject().equals(((PdfObject) o).getCOSObject());
    }

    @Override
    public int hashCode() {
        return getCOSObject().hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(getCOSObject());
    }
}
