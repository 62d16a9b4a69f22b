// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.xobject;

import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfStream;

/** A form XObject (a reusable piece of content with its own resources). */
public class PdfFormXObject extends PdfXObject {

    private final PDFormXObject form;

    /** A new, empty form with the bounding box; needs no document. */
    public PdfFormXObject(Rectangle bbox) {
        this(new PDFormXObject(new COSStream()));
        form.setBBox(bbox.toPDRectangle());
        form.setResources(new PDResources());
    }

    public PdfFormXObject(PDFormXObject form) {
        super(new PdfStream(form.getCOSObject()));
        this.form = form;
    }

    public PDFormXObject getPDFormXObject() {
        return form;
    }

    @Override
    public PDFormXObject getPDXObject() {
        return form;
    }

    public Rectangle getBBox() {
        return Rectangle.fromPD(form.getBBox());
    }
}
