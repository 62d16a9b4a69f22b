// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSFloat;

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;

/** A PDF array; get and the getAs methods resolve indirect objects. */
public class PdfArray extends PdfObject {

    private final COSArray array;

    public PdfArray() {
        this(new COSArray());
    }

    public PdfArray(COSArray array) {
        this.array = array;
    }

    public PdfArray(float[] values) {
        this();
        for (float v : values) {
            array.add(new COSFloat(v));
        }
    }

    @Override
    public COSArray getCOSObject() {
        return array;
    }

    public void add(PdfObject value) {
        array.add(cos(value));
    }

    public PdfObject get(int index) {
        return wrap(array.getObject(index));
    }

    public PdfDictionary getAsDictionary(int index) {
        return as(get(index), PdfDictionary.class);
    }

    public PdfNumber getAsNumber(int index) {
        return as(get(index), PdfNumber.class);
    }

    public void remove(int index) {
        array.remove(index);
    }

    public int size() {
        return array.size();
    }

    /** The rectangle of a [llx lly urx ury] array (corners normalised). */
    public Rectangle toRectangle() {
        float x1 = getAsNumber(0).floatValue();
        float y1 = getAsNumber(1).floatValue();
        float x2 = getAsNumber(2).floatValue();
        float y2 = getAsNumber(3).floatValue();
        return new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }
}
