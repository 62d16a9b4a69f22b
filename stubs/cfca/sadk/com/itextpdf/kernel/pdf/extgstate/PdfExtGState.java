// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.extgstate;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfObject;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfObjectWrapper;

/** A graphics state parameter dictionary (opacity, blend mode). */
public class PdfExtGState extends PdfObjectWrapper<PdfDictionary> {

    public PdfExtGState() {
        super(new PdfDictionary());
        getPdfObject().getCOSObject().setItem(COSName.TYPE, COSName.EXT_G_STATE);
    }

    public PdfExtGState put(PdfName key, PdfObject value) {
        getPdfObject().put(key, value);
        return this;
    }

    /** ca */
    public PdfExtGState setFillOpacity(float opacity) {
        getPdfObject().getCOSObject().setFloat(COSName.CA_NS, opacity);
        return this;
    }

    /** CA */
    public PdfExtGState setStrokeOpacity(float opacity) {
        getPdfObject().getCOSObject().setFloat(COSName.CA, opacity);
        return this;
    }

    /**
     * Not part of iText's PdfExtGState: it gives PDFBox a view of this same dictionary rather than
     * a copy, so later setter calls still show through it.
     */
    public PDExtendedGraphicsState toPD() {
        COSDictionary d = getPdfObject().getCOSObject();
        return new PDExtendedGraphicsState(d);
    }
}
