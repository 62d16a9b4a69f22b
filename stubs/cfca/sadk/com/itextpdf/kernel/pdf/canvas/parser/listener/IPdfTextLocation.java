// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener;

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;

/** A place on a page where some text was found. */
public interface IPdfTextLocation {

    Rectangle getRectangle();
}
