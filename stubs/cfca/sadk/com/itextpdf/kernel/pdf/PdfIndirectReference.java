// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSObjectKey;

/** A reference to an indirect object. */
public class PdfIndirectReference extends PdfObject {

    private final COSObject object;

    public PdfIndirectReference(COSObject object) {
        this.object = object;
    }

    /** A reference to an object read from a file (its key known). */
    public PdfIndirectReference(COSObjectKey key, COSBase target) {
        this(new COSObject(target, key));
    }

    public int getObjNumber() {
        return (int) object.getObjectNumber();
    }

    public int getGenNumber() {
        return object.getGenerationNumber();
    }

    public PdfObject getRefersTo() {
        return wrap(object.getObject());
    }

    @Override
    public boolean isIndirectReference() {
        return true;
    }

    @Override
    public COSObject getCOSObject() {
        return object;
    }

    @Override
    public String toString() {
        return getObjNumber() + " " + getGenNumber() + " R";
    }
}
