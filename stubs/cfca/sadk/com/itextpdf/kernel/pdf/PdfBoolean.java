// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSBoolean;

/** A PDF boolean. */
public class PdfBoolean extends PdfObject {

    private final COSBoolean value;

    public PdfBoolean(COSBoolean value) {
        this.value = value;
    }

    @Override
    public COSBoolean getCOSObject() {
        return value;
    }
}
