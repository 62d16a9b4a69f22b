// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.xobject;

import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import cfca.sadk.com.itextpdf.io.image.ImageData;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfStream;

/** An image XObject made from image data. */
public class PdfImageXObject extends PdfXObject {

    private final PDImageXObject image;

    public PdfImageXObject(ImageData imageData) {
        this(imageData.toPDImage(null));
    }

    public PdfImageXObject(PDImageXObject image) {
        super(new PdfStream(image.getCOSObject()));
        this.image = image;
    }

    public PDImageXObject getPDImageXObject() {
        return image;
    }

    @Override
    public PDImageXObject getPDXObject() {
        return image;
    }
}
