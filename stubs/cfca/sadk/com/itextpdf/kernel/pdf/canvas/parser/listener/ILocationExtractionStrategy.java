// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener;

import java.util.Collection;

/** A listener that finds places of one text on the page last read. */
public interface ILocationExtractionStrategy extends IEventListener {

    Collection<IPdfTextLocation> getResultantLocations();
}
