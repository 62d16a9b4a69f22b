// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener;

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.geom.Vector;

/** A found text, its rectangle and the direction its text runs in. */
public class DefaultPdfTextLocation implements IPdfTextLocation {

    private final int pageNr;
    private final Rectangle rectangle;
    private final String text;
    private final Vector orientationVector;

    public DefaultPdfTextLocation(int pageNr, Rectangle rectangle, String text, Vector orientationVector) {
        this.pageNr = pageNr;
        this.rectangle = rectangle;
        this.text = text;
        this.orientationVector = orientationVector;
    }

    @Override
    public Rectangle getRectangle() {
        return rectangle;
    }

    @Override
    public String toString() {
        return text + " " + rectangle + " page " + pageNr + " direction " + orientationVector;
    }
}
