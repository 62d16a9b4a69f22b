// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.xobject;

import org.apache.pdfbox.pdmodel.graphics.PDXObject;

import cfca.sadk.com.itextpdf.kernel.pdf.PdfObjectWrapper;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfStream;

/** An external object (form or image). */
public abstract class PdfXObject extends PdfObjectWrapper<PdfStream> {

    protected PdfXObject(PdfStream stream) {
        super(stream);
    }

    public abstract PDXObject getPDXObject();
}
