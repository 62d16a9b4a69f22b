// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.annot;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

import cfca.sadk.com.itextpdf.kernel.pdf.PdfArray;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfObjectWrapper;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfPage;

/** An annotation dictionary. Knowing its document (optional) lets getPage() find the page. */
public class PdfAnnotation extends PdfObjectWrapper<PdfDictionary> {

    public static final PdfName HIGHLIGHT_OUTLINE = new PdfName("O");

    private final PdfDocument document;

    public PdfAnnotation(PdfDictionary dictionary, PdfDocument document) {
        super(dictionary);
        this.document = document;
    }

    /** The page dictionary in /P. */
    public PdfDictionary getPageObject() {
        return getPdfObject().getAsDictionary(PdfName.P);
    }

    /** The page of this annotation: by /P, else by searching the pages' /Annots; null without a document. */
    public PdfPage getPage() {
        if (document == null) {
            return null;
        }
        PdfDictionary p = getPageObject();
        if (p != null) {
            return document.getPage(p);
        }
        COSDictionary self = getPdfObject().getCOSObject();
        for (int i = 1; i <= document.getNumberOfPages(); i++) {
            PdfPage page = document.getPage(i);
            COSArray annots = page.getPDPage().getCOSObject().getCOSArray(COSName.ANNOTS);
            if (annots != null) {
                for (int j = 0; j < annots.size(); j++) {
                    COSBase a = annots.getObject(j);
                    if (a == self) {
                        return page;
                    }
                }
            }
        }
        return null;
    }

    public PdfArray getRectangle() {
        return getPdfObject().getAsArray(PdfName.Rect);
    }

    public PdfAnnotation setFlags(int flags) {
        getPdfObject().getCOSObject().setInt(COSName.F, flags);
        return this;
    }
}
